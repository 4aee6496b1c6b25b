/*
 * Stand-in for the MediaPlayer of the app's (obfuscated) libvlc fork, not the real library: the
 * native player cannot run here. Obfuscated names as the app calls them (a_() play, b() stop,
 * x() release, a(Media) setMedia, a(c) setEventListener, i() getVLCVout), plus the fork's readable
 * helpers the app uses (play(url), resume(), stop(), release(), ...).
 *
 * It takes the address of the media it is given and opens it off the main thread
 * (standin.player.StreamProbe: the address must answer, an HLS playlist gives the length), then
 * reports through the event listener, on the main looper, what libvlc reports: Opening (258),
 * Buffering (259), Playing (260), Paused (261), Stopped (262), EndReached (265),
 * EncounteredError (266), TimeChanged (267) and PositionChanged (268, twice a second while playing).
 * When playback starts, the vout callbacks get a new layout (the size an HLS master playlist gives,
 * else 0x0). It keeps its state (opening, playing, paused, stopped, the time after setTime); the time
 * runs on SystemClock.uptimeMillis(). It renders nothing and plays no sound.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import standin.player.StreamProbe;

public class MediaPlayer {

    private static final String TAG = "VLC/MediaPlayer";

    /** Event (real name MediaPlayer.Event). */
    public static class b {
        /** event type */
        public int o;
        private final long time;
        private final float position;
        private final float buffering;

        b(int type, long time, float position, float buffering) {
            this.o = type;
            this.time = time;
            this.position = position;
            this.buffering = buffering;
        }

        /** time changed: the time in ms */
        public long a() {
            return time;
        }

        /** position changed: 0..1 */
        public float b() {
            return position;
        }

        /** buffering: percent */
        public float g() {
            return buffering;
        }
    }

    /** EventListener */
    public interface c {
        void onEvent(MediaPlayer.b event);
    }

    private static final int EVENT_OPENING = 258;
    private static final int EVENT_BUFFERING = 259;
    private static final int EVENT_PLAYING = 260;
    private static final int EVENT_PAUSED = 261;
    private static final int EVENT_STOPPED = 262;
    private static final int EVENT_END_REACHED = 265;
    private static final int EVENT_ERROR = 266;
    private static final int EVENT_TIME_CHANGED = 267;
    private static final int EVENT_POSITION_CHANGED = 268;

    private static final long TICK_MS = 500;

    private static final int STATE_IDLE = 0;
    private static final int STATE_OPENING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_STOPPED = 4;
    private static final int STATE_ENDED = 5;
    private static final int STATE_ERROR = 6;
    private static final int STATE_RELEASED = 7;

    private final LibVLC libVLC;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object tickToken = new Object();
    private final Vout vout = new Vout();

    private c listener;
    private Media media;
    /** the media has been opened (its length is known) */
    private boolean opened;
    private int state = STATE_IDLE;
    /** bumped when the media changes or the player stops: a pending open is dropped */
    private volatile int generation;
    private long lengthMs;
    /** time at startedAt (or the time while not playing) */
    private long timeMs;
    private long startedAt;
    private int videoWidth;
    private int videoHeight;
    private boolean looping;
    private boolean seekable = true;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    /** setEventListener */
    public synchronized void a(c listener) {
        this.listener = listener;
    }

    /** setMedia */
    public synchronized void a(Media media) {
        if (state == STATE_RELEASED) {
            return;
        }
        handler.removeCallbacksAndMessages(tickToken);
        generation++;
        this.media = media;
        opened = false;
        state = STATE_IDLE;
        lengthMs = 0;
        timeMs = 0;
    }

    /** Called as b(-1, 0) before play; it changes nothing here. */
    public void b(int a, int b) {
    }

    /** play */
    public void a_() {
        synchronized (this) {
            if (media == null) {
                return;
            }
            switch (state) {
                case STATE_PAUSED:
                    state = STATE_PLAYING;
                    startedAt = SystemClock.uptimeMillis();
                    post(EVENT_PLAYING, 0);
                    scheduleTick();
                    return;
                case STATE_IDLE:
                case STATE_STOPPED:
                case STATE_ENDED:
                case STATE_ERROR:
                    break;
                default:
                    // opening, playing or released
                    return;
            }
            if (opened) {
                if (state != STATE_IDLE) {
                    timeMs = 0;
                }
                startPlaying();
                return;
            }
            state = STATE_OPENING;
            post(EVENT_OPENING, 0);
            postBuffering(0f);
            final int gen = generation;
            final Uri uri = media.getUri();
            new Thread("VLC-open") {
                @Override
                public void run() {
                    final StreamProbe.Result r = StreamProbe.probe(libVLC.getContext(), uri, null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpened(gen, uri, r);
                        }
                    });
                }
            }.start();
        }
    }

    private synchronized void onOpened(int gen, Uri uri, StreamProbe.Result r) {
        if (gen != generation || state != STATE_OPENING) {
            return;
        }
        if (!r.ok()) {
            Log.w(TAG, "cannot open " + uri + ": " + r.error);
            state = STATE_ERROR;
            post(EVENT_ERROR, 0);
            return;
        }
        opened = true;
        lengthMs = r.durationMs;
        videoWidth = r.width;
        videoHeight = r.height;
        if (lengthMs > 0 && timeMs > lengthMs) {
            timeMs = lengthMs;
        }
        postBuffering(100f);
        startPlaying();
    }

    private void startPlaying() {
        state = STATE_PLAYING;
        startedAt = SystemClock.uptimeMillis();
        post(EVENT_PLAYING, 0);
        final int w = videoWidth;
        final int h = videoHeight;
        handler.post(new Runnable() {
            @Override
            public void run() {
                vout.newLayout(w, h);
            }
        });
        scheduleTick();
    }

    /** stop */
    public void b() {
        synchronized (this) {
            if (state == STATE_IDLE || state == STATE_STOPPED || state == STATE_RELEASED) {
                return;
            }
            handler.removeCallbacksAndMessages(tickToken);
            generation++;
            if (state == STATE_OPENING) {
                opened = false;
            }
            state = STATE_STOPPED;
            timeMs = 0;
            post(EVENT_STOPPED, 0);
        }
    }

    /** release */
    public synchronized void x() {
        handler.removeCallbacksAndMessages(tickToken);
        generation++;
        state = STATE_RELEASED;
        listener = null;
        media = null;
    }

    /** getVLCVout */
    public org.videolan.libvlc.b i() {
        return vout;
    }

    public synchronized void pause() {
        if (state == STATE_PLAYING) {
            timeMs = currentTime();
            state = STATE_PAUSED;
            handler.removeCallbacksAndMessages(tickToken);
            post(EVENT_PAUSED, 0);
        }
    }

    /** Like libvlc, true while opening or playing. */
    public synchronized boolean isPlaying() {
        return state == STATE_PLAYING || state == STATE_OPENING;
    }

    public void setMute(boolean mute) {
        // no sound output
    }

    public void setVolume(int volume) {
        // no sound output
    }

    public synchronized long getLength() {
        return lengthMs;
    }

    public synchronized long getTime() {
        return currentTime();
    }

    public synchronized void setTime(long time) {
        if (state == STATE_RELEASED) {
            return;
        }
        timeMs = Math.max(0, lengthMs > 0 ? Math.min(time, lengthMs) : time);
        startedAt = SystemClock.uptimeMillis();
    }

    // ---- readable helpers of the fork ----

    public void play(String url) {
        startPlay(url);
    }

    /** setMedia(url) and play; SurfacePlayer has its own. */
    public int startPlay(String url) {
        Media m = new Media(libVLC, Uri.parse(url));
        a(m);
        m.x();
        a_();
        return 0;
    }

    public void resume() {
        a_();
    }

    public void stop() {
        b();
    }

    public void release() {
        b();
        x();
    }

    public void dispose() {
        release();
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVideoSize(int width, int height) {
        // nothing is rendered
    }

    public void setAspectMode(int mode) {
        // nothing is rendered
    }

    public void setScaleMode(int mode) {
        // nothing is rendered
    }

    /** Nothing is rendered, so there is no frame to save. */
    public boolean takeSnapshot(String file, int width, int height) {
        return false;
    }

    public long getCurrentPosition() {
        return getTime();
    }

    public synchronized boolean isSeekable() {
        return seekable && lengthMs > 0;
    }

    public synchronized void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    // ---- clock and events ----

    private long currentTime() {
        if (state != STATE_PLAYING) {
            return timeMs;
        }
        long t = timeMs + (SystemClock.uptimeMillis() - startedAt);
        return lengthMs > 0 ? Math.min(t, lengthMs) : t;
    }

    private void scheduleTick() {
        handler.removeCallbacksAndMessages(tickToken);
        final int gen = generation;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                tick(gen);
            }
        }, tickToken, SystemClock.uptimeMillis() + TICK_MS);
    }

    private synchronized void tick(int gen) {
        if (gen != generation || state != STATE_PLAYING) {
            return;
        }
        long t = currentTime();
        if (lengthMs > 0 && t >= lengthMs) {
            if (looping) {
                timeMs = 0;
                startedAt = SystemClock.uptimeMillis();
                post(EVENT_POSITION_CHANGED, 0);
                scheduleTick();
            } else {
                timeMs = lengthMs;
                state = STATE_ENDED;
                post(EVENT_POSITION_CHANGED, lengthMs);
                post(EVENT_END_REACHED, lengthMs);
            }
            return;
        }
        post(EVENT_TIME_CHANGED, t);
        post(EVENT_POSITION_CHANGED, t);
        scheduleTick();
    }

    /** Sends an event to the listener on the main looper. */
    private void post(int type, long time) {
        float position = lengthMs > 0 ? (float) time / lengthMs : 0f;
        dispatch(new b(type, time, position, 0f));
    }

    private void postBuffering(float percent) {
        dispatch(new b(EVENT_BUFFERING, currentTime(), 0f, percent));
    }

    private void dispatch(final b event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                c l;
                synchronized (MediaPlayer.this) {
                    l = listener;
                }
                if (l != null) {
                    l.onEvent(event);
                }
            }
        });
    }

    /** The video output: keeps the views and callbacks; draws nothing. */
    private class Vout implements org.videolan.libvlc.b {

        private final List<org.videolan.libvlc.b.a> callbacks = new ArrayList<org.videolan.libvlc.b.a>();
        private boolean attached;

        @Override
        public void a(SurfaceView view) {
        }

        @Override
        public void a(TextureView view) {
        }

        @Override
        public void a(TextureView.SurfaceTextureListener surfaceTextureListener) {
        }

        @Override
        public synchronized void a(org.videolan.libvlc.b.a callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void a() {
            synchronized (this) {
                attached = true;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (org.videolan.libvlc.b.a cb : snapshot()) {
                        cb.a(Vout.this);
                    }
                }
            });
        }

        @Override
        public synchronized void b(org.videolan.libvlc.b.a callback) {
            callbacks.remove(callback);
        }

        void newLayout(int width, int height) {
            synchronized (this) {
                if (!attached) {
                    return;
                }
            }
            for (org.videolan.libvlc.b.a cb : snapshot()) {
                cb.a(this, width, height, width, height, 1, 1);
            }
        }

        private synchronized List<org.videolan.libvlc.b.a> snapshot() {
            return new ArrayList<org.videolan.libvlc.b.a>(callbacks);
        }
    }
}
