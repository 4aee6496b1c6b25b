/*
 * Wraps the libVLC media player so a TextureView or SurfaceView can show video while owner code
 * receives PlayerListener callbacks. A constructor stores the view and listener, then setupPlayer
 * hands the view and this object to the object returned by i() and registers eventListener. Player
 * events are turned into listener calls, with end-of-media debounced through the main-thread
 * EventHandler. The playState field guards the start, stop and pause overrides so each reaches the
 * superclass only on a state change, and releasePlayer marks the player released and detaches this
 * object from that output.
 */
package com.privenor.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

@SuppressWarnings("deprecation")
public class SurfacePlayer extends MediaPlayer implements LibVLC.b,
        org.videolan.libvlc.b.a {
	protected static final String LOG_TAG = "SoftPlayer";

	/**
	 * Message codes for EventHandler: code 0 recomputes the surface size and
	 * MSG_NOTICE_END_TIMEOUT carries the debounced end notice.
	 */
	private final static int MSG_NOTICE_END = 0;
	private final static int MSG_SURFACE_READY = 1;
	private final static int MSG_NOTICE_END_TIMEOUT = 2;

	/**
	 * Values for playState; RELEASED makes the video-size callback return early.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSED = 2;
	private static final int STATE_STOPPED = 3;
	private static final int STATE_RELEASED = 4;

	private TextureView textureView = null;

	private SurfaceView surfaceView = null;

	/**
	 * Surface size in pixels; zero or less means unknown, so updateSurfaceSize and a(vout) fall
	 * back to the view's current size.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	private TextureView.SurfaceTextureListener surfaceTextureListener = null;

	private String mediaPath;

	/**
	 * Visible and video dimensions and the sample aspect ratio come from a(vout, ...). They stay
	 * zero until that callback runs, and updateSurfaceSize returns early while they are zero.
	 */
	private int visibleHeight;

	private int visibleWidth;

	private int sarNum;

	private int sarDen;

	/**
	 * Kept so the mute setting can be reapplied each time the video size is reported.
	 */
	private boolean muted = false;

	private int displayMode;

	private float position = 0f;

	private int videoWidth;

	private int videoHeight;

	private Handler handler;

	/**
	 * Seek target waiting for the next position-changed event; -1 means none.
	 */
	private long pendingSeekTime = -1;

	private Context context;

	private LibVLC libVlc;

	private boolean hardwareDecoding;

	/**
	 * Tracks the last requested state so repeated start, stop or pause calls are not forwarded
	 * twice.
	 */
	private int playState = STATE_IDLE;

	/**
	 * Turns player events into PlayerListener calls. With no callback, nothing happens, not even
	 * the pending-seek handling.
	 */
	private MediaPlayer.c eventListener = new MediaPlayer.c() {

		@Override
		public void onEvent(MediaPlayer.b event) {
			Log.d(LOG_TAG, "onEvent " + event.o + " " + event.a()
					+ " " + event.b());
			if (callback == null) {
				return;
			}
			switch (event.o) {
			case 259: // buffering
				callback.onPlayerBuffering(event.g());
				break;

			case 261: // paused
				callback.onPlayerPaused();
				break;

			case 265: // end reached
				// The end is not reported at once. A 200 ms timer is (re)armed, and pause, stop or
				// seekTo cancel it, so the listener hears of the end only if none of those follow
				// within 200 ms.
				handler.removeMessages(MSG_NOTICE_END_TIMEOUT);
				handler.sendEmptyMessageDelayed(MSG_NOTICE_END_TIMEOUT, 200);

				Log.i(LOG_TAG, "send MSG_NOTICE_END aaa");
				break;

			case 266: // encountered error
				callback.onPlayerEncounteredError();
				break;

			case 268: // position changed
				// A target stored by seekTo is applied here; if the length is 0 or less the target
				// is dropped rather than retried.
				if (pendingSeekTime >= 0) {
					if (getDuration() > 0) {
						setTime(pendingSeekTime);
					}
					pendingSeekTime = -1;
				}
				callback.onPlayerPositionChanged();
				position = event.b();
				break;

			case 262: // stopped
				callback.onPlayerStoped();
				break;
			}
		}
	};

	protected PlayerListener callback;

	@SuppressWarnings("deprecation")
	public SurfacePlayer(Context context, TextureView textureView,
			PlayerListener callback,
			TextureView.SurfaceTextureListener surfaceTextureListener) {
		// The superclass gets the result of f.a(context), and setupPlayer fetches libVlc from the
		// same call.
		super(org.videolan.libvlc.util.f.a(context));
		this.context = context;
		this.textureView = textureView;
		this.callback = callback;
		this.surfaceTextureListener = surfaceTextureListener;
		setupPlayer();
	}

	public SurfacePlayer(Context context, SurfaceView surfaceView,
			PlayerListener callback) {
		super(org.videolan.libvlc.util.f.a(context));
		this.context = context;
		this.surfaceView = surfaceView;
		this.callback = callback;
		setupPlayer();
	}

	/**
	 * Needs textureView when surfaceView is null. Sizes read here are 0 if the view is not laid
	 * out yet, and a(vout) fills them in later. The view, the texture listener and this object are
	 * handed to i()'s result before the event listener is registered, and the state is reset to
	 * IDLE.
	 */
	private void setupPlayer() {
		this.libVlc = org.videolan.libvlc.util.f.a(context);
		handler = new EventHandler(Looper.getMainLooper());
		org.videolan.libvlc.b pof = i();
		if (surfaceView != null) {
			surfaceWidth = surfaceView.getWidth();
			surfaceHeight = surfaceView.getHeight();
			pof.a(surfaceView);
		} else {
			surfaceWidth = textureView.getWidth();
			surfaceHeight = textureView.getHeight();
			pof.a(textureView);
			pof.a(surfaceTextureListener);
		}
		pof.a(this);
		pof.a();
		a(eventListener);
		playState = STATE_IDLE;
	}

	/**
	 * Read by startPlay, so it affects only media started afterwards; g() flips it.
	 */
	public void setHardwareDecoding(boolean hardwareDecoding){
		this.hardwareDecoding = hardwareDecoding;
	}

	/**
	 * Builds a Media from the path, applies the decoding flag, passes it to a(media) and calls
	 * a_(); always returns 0. Because a_() forwards only when playState is not PLAYING, a second
	 * startPlay while playing does not reach super.a_().
	 */
	public int startPlay(String path) {
		this.mediaPath = path;
		Media media = new Media(libVlc, Uri.parse(path));
		if(hardwareDecoding){
			media.a(true,false);
		}else{
			media.a(false,false);
		}

		a(media);
		media.x();
		b(-1, 0);
		a_();
		Log.i(LOG_TAG, "startPlay " + path);
		playState = STATE_PLAYING;
		return 0;
	}

	@Override
	public void a_() {
		Log.i(LOG_TAG, "play start");
		if (mediaPath != null
				&& playState != STATE_PLAYING
		) {
			super.a_();
			playState = STATE_PLAYING;
		}
		Log.i(LOG_TAG, "play end");
	}

	@Override
	public void b() {
		Log.i(LOG_TAG, "stop start");
		if (playState != STATE_STOPPED) {
			super.b();
			handler.removeMessages(MSG_NOTICE_END_TIMEOUT);
			playState = STATE_STOPPED;
		}
		Log.i(LOG_TAG, "stop end");
	}

	@Override
	public void pause() {
		Log.i(LOG_TAG, "pause start");
		if (playState == STATE_PLAYING) {
			super.pause();
			handler.removeMessages(MSG_NOTICE_END_TIMEOUT);
			playState = STATE_PAUSED;
		}
		Log.i(LOG_TAG, "pause end");
	}

	/**
	 * Does not seek at once: the time is stored and applied on the next position-changed event,
	 * and a later seekTo before then replaces it. Also cancels a pending end notice.
	 */
	public void seekTo(long pos) {
		Log.i(LOG_TAG, "seekTo " + pos);
		handler.removeMessages(MSG_NOTICE_END_TIMEOUT);
		pendingSeekTime = pos;
		Log.i(LOG_TAG, "seekTo end");
	}

	@Override
	public boolean isPlaying() {
		boolean ret = super.isPlaying();
		return ret;
	}

	/**
	 * eventListener treats a result of 0 or less as an unknown length.
	 */
	public long getDuration() {
		return super.getLength();
	}

	public long getCurrentTime() {
		return getTime();
	}

	/**
	 * A negative mode keeps the current one but still recomputes the size.
	 */
	public void setDisplayMode(int mode) {
		if (mode >= 0) {
			displayMode = mode;
		}
		updateSurfaceSize();
		Log.i(LOG_TAG, "setDisplayMode " + mode);
	}

	@Override
	public void setMute(boolean muted) {
		this.muted = muted;
		super.setMute(this.muted);
	}

	/**
	 * Positive values set here take precedence over the view size in updateSurfaceSize and
	 * a(vout).
	 */
	public void setSurfaceSize(int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
	}

	/**
	 * Posted to the main looper and handled by handleSurfaceReady.
	 */
	public void requestSurfaceReady() {
		handler.sendEmptyMessage(MSG_SURFACE_READY);
	}

	/**
	 * Returns false whatever the action or size.
	 */
	public boolean handleSurfaceEvent(String action, int w, int h) {
		return false;
	}

	/**
	 * Clearing mediaPath stops a_() from forwarding, and RELEASED makes later size callbacks
	 * return early. The detach is guarded because i() may return null.
	 */
	public void releasePlayer() {
		mediaPath = null;
		playState = STATE_RELEASED;
		org.videolan.libvlc.b pof = i();
		if (pof != null) {
			pof.b(this);
			pof.a((TextureView.SurfaceTextureListener)null);
		}
	}

	@Override
	public void g() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("hardware_acceleration",
				"" + pref.getString("hardware_acceleration", "0"));
		editor.putString("aout", "0");
		editor.apply();
		hardwareDecoding = !hardwareDecoding;
		if (callback != null) {
			callback.onPlayerEncounteredError();
		}
	}

	@Override
	public void a(org.videolan.libvlc.b vout, int visibleWidth,
			int visibleHeight, int videoWidth, int videoHeight, int sarNum,
			int sarDen) {
		if (playState == STATE_RELEASED) {
			return;
		}
		this.visibleWidth = visibleWidth;
		this.visibleHeight = visibleHeight;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
		this.sarNum = sarNum;
		this.sarDen = sarDen;
		if (callback != null) {
			callback.onVideoSizeChanged(videoWidth, videoHeight);
			callback.onPlayerPlaying();
			setMute(muted);
		}
	}

	private void updateSurfaceSize() {
		// Positive stored sizes win; only unknown sizes are re-read from the view.
		if (surfaceView != null) {
			surfaceWidth = surfaceWidth > 0 ? surfaceWidth : surfaceView
					.getWidth();
			surfaceHeight = surfaceHeight > 0 ? surfaceHeight : surfaceView
					.getHeight();
		} else {
			surfaceWidth = surfaceWidth > 0 ? surfaceWidth : textureView
					.getWidth();
			surfaceHeight = surfaceHeight > 0 ? surfaceHeight : textureView
					.getHeight();
		}
		Log.i(LOG_TAG, "changeSurfaceSize start " + surfaceWidth + " "
				+ surfaceHeight + " " + visibleWidth + " " + visibleHeight
				+ " " + displayMode);
		int dw = surfaceWidth, dh = surfaceHeight;
		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Swaps the sides so the longer one follows the device orientation, e.g. 1080x1920 in
		// landscape becomes 1920x1080.
		if (dw > dh && isPortrait || dw < dh && !isPortrait) {
			int d = dw;
			dw = dh;
			dh = d;
		}

		// Returns before any division while the surface or the reported visible area is still
		// zero.
		if (dw * dh == 0 || visibleWidth * visibleHeight == 0) {
			Log.e(LOG_TAG, "Invalid surface size");
			return;
		}

		double displayWidth, displayHeight;
		// Width is scaled by the sample aspect ratio, e.g. SAR 4/3 with 720x576 gives 960x576, an
		// aspect of 1.667.
		double videoSarAspect = (double) sarNum / (double) sarDen;
		if (videoSarAspect == 1.0) {
			displayWidth = videoWidth;
			displayHeight = videoHeight;
		} else {
			displayWidth = videoSarAspect * videoWidth;
			displayHeight = (double) videoHeight;
		}
		double aspect_ratio = displayWidth / displayHeight;
		double screenAR = (double) dw / (double) dh;

		// The computed dimensions are not applied to any view.
		switch (displayMode) {
		// Fits the whole picture, e.g. aspect 1.333 on a 1920x1080 surface (1.778) keeps dh at
		// 1080 and sets dw to 1440.
		case 0:
			if (screenAR < aspect_ratio) {
				dh = (int) (dw / aspect_ratio);
			} else {
				dw = (int) (dh * aspect_ratio);
			}
			break;
		// Modes 2 and 3 keep the surface width or height and derive the other side from the
		// aspect.
		case 2:
			dh = (int) (dw / aspect_ratio);
			break;
		case 3:
			dw = (int) (dh * aspect_ratio);
			break;
		// Modes 4 and 5 fit a fixed 16:9 or 4:3 box inside the surface, as mode 0 does.
		case 4:
			if (screenAR < 16.0 / 9.0) {
				dh = (int) (dw / (16.0 / 9.0));
			} else {
				dw = (int) (dh * (16.0 / 9.0));
			}
			break;
		case 5:
			if (screenAR < 4.0 / 3.0) {
				dh = (int) (dw / (4.0 / 3.0));
			} else {
				dw = (int) (dh * (4.0 / 3.0));
			}
			break;
		// Uses the picture's own size, with the width corrected by the sample aspect.
		case 6:
		dw = (int) displayWidth;
		dh = videoHeight;
			break;
		}




	}

	/**
	 * Runs on the main thread from the delayed end message.
	 */
	private void notifyEndReached() {
		if (callback != null) {
			callback.onPlayerEndReached();
		}
	}

	private void handleSurfaceReady() {
	}

	/**
	 * Created on the main looper in setupPlayer, so the end notice and surface work run on the
	 * main thread.
	 */
	class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(LOG_TAG, "handleMessage " + msg.what);
			switch (msg.what) {
			case MSG_NOTICE_END_TIMEOUT: {
				// Drops any duplicate end message still queued so the listener hears of the end
				// once.
				removeMessages(MSG_NOTICE_END_TIMEOUT);
				notifyEndReached();
			}
				break;
			case MSG_SURFACE_READY: {
				handleSurfaceReady();
			}
				break;
			case 0: {
				updateSurfaceSize();
			}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void a(org.videolan.libvlc.b vout) {
		
		 if (surfaceWidth <= 0 || surfaceHeight <= 0) {
             if(surfaceView != null){
             	surfaceWidth = surfaceView.getWidth();
             	surfaceHeight = surfaceView.getHeight();
             }else{
             	surfaceWidth = textureView.getWidth();
             	surfaceHeight = textureView.getHeight();
             }
         }
	}

	@Override
	public void b(org.videolan.libvlc.b vout) {
		
	}
	
}
