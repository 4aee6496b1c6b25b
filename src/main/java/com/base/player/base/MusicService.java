package com.base.player.base;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * 听视频（只放声音）模式的后台音频服务。VideoPlayer 以 action "com.yoogoo.music.aidl" 绑定，
 * 通过 MusicServerManager 把当前地址、进度和集数交过来，由这里的播放器接着播放声音。
 */
public class MusicService extends Service {

    private static final String TAG = "MusicService";

    private LibVLC libVlc;
    private MediaPlayer player;

    private String url;
    private int serial;
    /** 开播后要跳到的位置（秒） */
    private int pendingSecond;

    private final MediaPlayer.c eventListener = new MediaPlayer.c() {
        @Override
        public void onEvent(MediaPlayer.b event) {
            switch (event.o) {
                case 260: // playing
                case 268: // position changed
                    // Taken because binder calls read and replace player and pendingSecond under
                    // the same lock.
                    synchronized (MusicService.this) {
                        // 打开后才知道长度；直播没有长度，不能跳
                        if (pendingSecond > 0 && player != null) {
                            // With no length, as in a live stream, the seek is dropped.
                            // pendingSecond is still cleared so it is not retried on every event.
                            if (player.getLength() > 0) {
                                player.setTime(pendingSecond * 1000L);
                            }
                            pendingSecond = 0;
                        }
                    }
                    break;
                case 265: // end reached
                    Log.i(TAG, "end reached, serial " + serial);
                    break;
                case 266: // error
                    Log.e(TAG, "play error: " + url);
                    break;
                default:
                    break;
            }
        }
    };

    private final MusicServerManager.Stub binder = new MusicServerManager.Stub() {

        @Override
        public void startPlay(String url, int second, int shiyi, int serial, int meta, int columnId,
                String mediaId) {
            Log.i(TAG, "startPlay " + url + " second " + second + " shiyi " + shiyi + " serial " + serial
                    + " meta " + meta + " column " + columnId + " media " + mediaId);
            synchronized (MusicService.this) {
                // The previous player is always released first. url and serial are stored even for
                // an empty url, so getSerial reports it while nothing plays.
                releasePlayer();
                MusicService.this.url = url;
                MusicService.this.serial = serial;
                pendingSecond = second;
                if (url == null || url.length() == 0) {
                    return;
                }
                player = new MediaPlayer(libVlc);
                player.a(eventListener);
                Media media = new Media(libVlc, Uri.parse(url));
                media.a(false, false);
                player.a(media);
                media.x();
                player.a_();
            }
        }

        @Override
        public void stopPlayback() {
            synchronized (MusicService.this) {
                releasePlayer();
            }
        }

        @Override
        public boolean isPlaying() {
            synchronized (MusicService.this) {
                return player != null && player.isPlaying();
            }
        }

        @Override
        public int getCurrentSecond() {
            synchronized (MusicService.this) {
                if (player == null) {
                    return 0;
                }
                // Until a pending seek is applied, this reports the target, for example 90 for a
                // start at second 90, not the real position near 0.
                if (pendingSecond > 0) {
                    return pendingSecond;
                }
                return (int) (player.getTime() / 1000);
            }
        }

        @Override
        public int getSerial() {
            // Read without the lock.
            return serial;
        }

        @Override
        public int getDuration() {
            synchronized (MusicService.this) {
                return player == null ? 0 : (int) (player.getLength() / 1000);
            }
        }

        @Override
        public void seekTo(int second, int shiyi) {
            Log.i(TAG, "seekTo " + second + " shiyi " + shiyi);
            synchronized (MusicService.this) {
                // Ignored when nothing is playing. Before the length is known the seek is kept for
                // the event listener to apply.
                if (player == null) {
                    return;
                }
                if (player.getLength() > 0) {
                    player.setTime(second * 1000L);
                    pendingSecond = 0;
                } else {
                    pendingSecond = second;
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        libVlc = org.videolan.libvlc.util.f.a(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            releasePlayer();
        }
        super.onDestroy();
    }

    /**
     * The caller must hold the MusicService lock.
     */
    private void releasePlayer() {
        if (player != null) {
            player.b();
            player.x();
            player = null;
        }
    }
}
