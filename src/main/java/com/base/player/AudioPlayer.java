/*
 * Plays one audio URL through a LibVLC MediaPlayer that the constructor builds, and keeps its own
 * playing flag next to the player. play, pause, resume and release do nothing once mediaPlayer is
 * null. release leaves it null, so a released instance needs initPlayer before it can play again.
 */
package com.base.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class AudioPlayer {

    private static final String TAG = "AudioPlayer";
    private LibVLC vlc;
    private MediaPlayer mediaPlayer;

    /**
     * Only play, pause, resume and release change this flag, so it does not follow the stream
     * ending or failing on its own.
     */
    private boolean playing = false;


    public Context context;


    public AudioPlayer(Context context) {
        this.context = context;
        initPlayer();
    }

    public long getDuration() {
        return mediaPlayer.getLength();
    }

    public long getCurrentPosition() {
        return mediaPlayer.getTime();
    }


    public void initPlayer() {
        vlc = org.videolan.libvlc.util.f.a(context);
        mediaPlayer = new MediaPlayer(vlc);
    }


    public void play(String url) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(50);
            Log.i(TAG, "playAudio:" + url);
            Media media = new Media(vlc, Uri.parse(url));
            media.a(false, false);
            mediaPlayer.a(media);
            media.x();
            // An exception thrown here is printed and swallowed, and playing is still set to true
            // afterwards.
            try {
                mediaPlayer.a_();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playing = true;
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playing = false;
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.a_();
            playing = true;
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.b();
            mediaPlayer.x();
            playing = false;
            mediaPlayer = null;
        }
    }


    public boolean isPlaying() {
        return playing;
    }

}
