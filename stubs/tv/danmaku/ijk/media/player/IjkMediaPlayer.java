/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), not the real library:
 * the native player cannot run here. It takes the address it is given, opens it off the main thread
 * (standin.player.StreamProbe: the address must answer, an HLS playlist gives the length), and reports
 * prepared, video size, rendering start, seek complete, completion and errors through the listeners
 * the app sets, on the main looper. It keeps its state (preparing, playing, paused, stopped, the
 * position after a seek); the position runs on SystemClock.uptimeMillis(). It renders nothing.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.player.StreamProbe;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final String TAG = "IjkMediaPlayer";

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_ERROR = 8;
    private static final int STATE_END = 9;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** token of the pending completion callback */
    private final Object completionToken = new Object();

    private Context context;
    private Uri uri;
    private Map<String, String> headers;
    private int state = STATE_IDLE;
    /** bumped by reset/release: results of an older open are dropped */
    private volatile int generation;
    private long durationMs;
    /** position at startedAt (or the position while not playing) */
    private long positionMs;
    private long startedAt;
    private int videoWidth;
    private int videoHeight;
    private boolean renderingStarted;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public IjkMediaPlayer() {
    }

    /** Options tune the native demuxer/decoder; there is none here, so they are only logged. */
    public void setOption(int category, String name, long value) {
        Log.d(TAG, "setOption " + category + " " + name + "=" + value);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // renders nothing
    }

    @Override
    public synchronized void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null");
        }
        if (state != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        this.context = context;
        this.uri = uri;
        this.headers = headers == null ? null : new HashMap<String, String>(headers);
        state = STATE_INITIALIZED;
    }

    @Override
    public synchronized void prepareAsync() {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        final int gen = generation;
        final Context ctx = context;
        final Uri u = uri;
        final Map<String, String> h = headers;
        new Thread("IjkMediaPlayer-open") {
            @Override
            public void run() {
                final StreamProbe.Result r = StreamProbe.probe(ctx, u, h);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onOpened(gen, r);
                    }
                });
            }
        }.start();
    }

    private void onOpened(int gen, StreamProbe.Result r) {
        synchronized (this) {
            if (gen != generation || state != STATE_PREPARING) {
                return;
            }
            if (r.ok()) {
                state = STATE_PREPARED;
                durationMs = r.durationMs;
                positionMs = 0;
                videoWidth = r.width;
                videoHeight = r.height;
            } else {
                state = STATE_ERROR;
            }
        }
        if (!r.ok()) {
            Log.w(TAG, "cannot open " + uri + ": " + r.error);
            // Every open failure is reported as MEDIA_ERROR_UNKNOWN with extra 0, whereas the real
            // player passes on the native error codes.
            boolean handled = onErrorListener != null
                    && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
            if (!handled && onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
            return;
        }
        if (videoWidth > 0 && videoHeight > 0 && onVideoSizeChangedListener != null) {
            // The sample aspect ratio is always reported as 1:1 here, while the real player passes
            // the ratio of the stream.
            onVideoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        if (onBufferingUpdateListener != null && generation == gen) {
            // Buffering is reported only once, as 100 percent, right after prepare; the real
            // player reports progress as it buffers.
            onBufferingUpdateListener.onBufferingUpdate(this, 100);
        }
    }

    @Override
    public void start() {
        boolean firstFrame = false;
        synchronized (this) {
            switch (state) {
                case STATE_COMPLETED:
                    positionMs = 0;
                    // fall through
                case STATE_PREPARED:
                case STATE_PAUSED:
                    state = STATE_STARTED;
                    startedAt = SystemClock.uptimeMillis();
                    scheduleCompletion();
                    if (!renderingStarted) {
                        renderingStarted = true;
                        firstFrame = true;
                    }
                    break;
                default:
                    // playing already, or not prepared yet: nothing to start
                    break;
            }
        }
        if (firstFrame) {
            // Rendering start is sent on the first start after prepare rather than when a frame is
            // drawn, since nothing is drawn here.
            final int gen = generation;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gen == generation && onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void pause() {
        if (state == STATE_STARTED) {
            positionMs = currentPosition();
            state = STATE_PAUSED;
            handler.removeCallbacksAndMessages(completionToken);
        }
    }

    @Override
    public synchronized void stop() {
        if (state == STATE_STARTED || state == STATE_PAUSED || state == STATE_PREPARED
                || state == STATE_COMPLETED || state == STATE_PREPARING) {
            positionMs = currentPosition();
            state = STATE_STOPPED;
            handler.removeCallbacksAndMessages(completionToken);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // no window to keep on
    }

    @Override
    public synchronized boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public void seekTo(long msec) {
        synchronized (this) {
            if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED
                    && state != STATE_COMPLETED) {
                return;
            }
            if (durationMs > 0) {
                positionMs = Math.max(0, Math.min(msec, durationMs));
                startedAt = SystemClock.uptimeMillis();
                if (state == STATE_COMPLETED) {
                    state = STATE_PAUSED;
                }
                if (state == STATE_STARTED) {
                    scheduleCompletion();
                }
            }
            // a live stream (no length) cannot seek; it still reports the seek as done
        }
        final int gen = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen == generation && onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public synchronized long getCurrentPosition() {
        return currentPosition();
    }

    @Override
    public synchronized long getDuration() {
        return durationMs;
    }

    @Override
    public synchronized void release() {
        reset();
        state = STATE_END;
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public synchronized void reset() {
        generation++;
        handler.removeCallbacksAndMessages(completionToken);
        state = STATE_IDLE;
        uri = null;
        headers = null;
        durationMs = 0;
        positionMs = 0;
        videoWidth = 0;
        videoHeight = 0;
        renderingStarted = false;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // no sound output
    }

    private long currentPosition() {
        if (state != STATE_STARTED) {
            return positionMs;
        }
        long p = positionMs + (SystemClock.uptimeMillis() - startedAt);
        return durationMs > 0 ? Math.min(p, durationMs) : p;
    }

    /** While playing a stream with a length, completion comes when the position reaches it. */
    private void scheduleCompletion() {
        handler.removeCallbacksAndMessages(completionToken);
        if (state != STATE_STARTED || durationMs <= 0) {
            return;
        }
        final int gen = generation;
        long left = Math.max(0, durationMs - currentPosition());
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                synchronized (IjkMediaPlayer.this) {
                    if (gen != generation || state != STATE_STARTED) {
                        return;
                    }
                    if (currentPosition() < durationMs) {
                        scheduleCompletion();
                        return;
                    }
                    positionMs = durationMs;
                    state = STATE_COMPLETED;
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        }, completionToken, SystemClock.uptimeMillis() + left);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
