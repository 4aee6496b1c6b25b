/*
 * Wraps a video surface and its overlay views in one inflated player view and drives playback
 * through one of two engines: an ijkplayer IMediaPlayer when useIjkPlayer is set, or a
 * SurfacePlayer whose PlayerListener callbacks this class implements. startPlay stores the URL and
 * resume position, then either opens the stream at once or sets pendingOpen so that the surface
 * callbacks open it once a surface exists. Engine events pass through internal listeners, which
 * update shared flags (seeking, completed, firstPlayTimeMs, lastPosSecond), toggle the cover and
 * loading views and resize the surface before forwarding to the PlayerEventListener and any
 * external listeners. The host must relay its lifecycle through onResume, onHostPause, onStop and
 * onDestroy, which pause, resume, recreate or release the engine. Replaced ijk players are
 * released on background threads.
 */
package com.base.player.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.player.PlaybackStateListener;
import com.base.player.PlayerEventListener;
import com.base.player.gesture.GestureTouchListener;
import com.base.uplog.UplogManager;
import com.base.util.ToastUtils;
import com.base.widget.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;
import com.privenor.player.PlayerListener;
import com.privenor.player.SurfacePlayer;
import com.privenor.view.DisplayUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Holds all player state on the instance, so one object serves one surface. Most methods branch on
 * useIjkPlayer and touch either mediaPlayer or surfacePlayer, never both.
 */
public class VideoPlayerBase implements PlayerListener {

    private static final String TAG = "VideoPlayerBase";

    // Default surface scale mode (16:9)
    private static final int DEFAULT_SCALE_MODE = 4;

    /**
     * Incremented by each constructor call; the new value becomes that instance's instanceId,
     * which appears only in log lines and getInstanceId.
     */
    public static int instanceCount = 0;

    private Activity activity = null;
    public View rootView = null;
    public SurfaceView surfaceView = null;
    private TextureView textureView = null;
    private ImageView coverImage = null;
    private View loadingView = null;
    private View loadingView2 = null;
    private TextView speedText = null;
    private RelativeLayout containerLayout = null;
    private AnimationDrawable loadingAnimation = null;
    private LinearLayout surfaceParent = null;
    private GestureTouchListener overlayHelper = null;
    private PlayerEventListener playerEventListener = null;
    private RelativeLayout musicContainer;
    private ImageView liveMusicIcon;
    private CircleImageView musicCover;
    private TextView musicTitle;

    /**
     * Set by startPlay and read when the stream is actually opened, which may happen later in a
     * surface callback. It also decides whether MyApplication.isDownLoad is set, by checking for
     * loopback or file URLs.
     */
    public String url = null;
    private SurfacePlayer surfacePlayer = null;

    /**
     * Set when the surface goes away and cleared when a new one is ready. onResume reads it to
     * choose between restarting playback from scratch and simply resuming.
     */
    private boolean surfaceDestroyed = false;
    /**
     * True between surface creation and destruction; startPlay only opens at once when this is
     * true and otherwise defers through pendingOpen.
     */
    private boolean surfaceReady = false;
    /**
     * Marks that startPlay ran before a surface existed; the surface-created and texture-available
     * callbacks perform the deferred open and then clear it.
     */
    private boolean pendingOpen = false;
    /**
     * Set by onHostPause (and onStop in the SurfacePlayer path) when it really paused playback;
     * onResume only performs its resume work while this is set, then clears it.
     */
    private boolean pausedOnPause = false;
    /**
     * Resume position in seconds, consumed once: after the stream opens or becomes prepared it is
     * passed to seekToSecond and reset to 0, so a value of 0 means start from the beginning.
     */
    public int lastPosSecond = 0;
    /**
     * Wall-clock time of the first playing event since the last startPlay; 0 until then. hasPlayed
     * tests it, and startPlay resets it to 0.
     */
    private long firstPlayTimeMs = 0L;
    public long playStartTime = 0;
    private int smallWidth = 0;
    private int smallHeight = 0;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private volatile boolean fullScreen = true;
    /**
     * While true, getPositionSecond reports seekSecond instead of the engine position, so a
     * progress display does not jump back during a seek. Seek completion, buffering end, rendering
     * start and the playing events clear it.
     */
    private volatile boolean seeking = false;
    public int seekSecond = 0;
    public int durationSecond = 0;
    public int posSecond = 0;
    private boolean completed = false;
    /**
     * When true, updateSurfaceSize treats the short side of the display as the full-screen width;
     * when false it uses the long side.
     */
    private boolean swapAxes = true;
    private int scaleMode = DEFAULT_SCALE_MODE;

    private PlaybackStateListener playbackController = null;


    private volatile boolean muted = false;
    private int instanceId = 0;
    /**
     * Invoked when a texture surface is destroyed and whenever stopPlayback stops an existing
     * engine, which includes every release triggered by a new open.
     */
    private Callback2 releaseCallback = null;


    /**
     * SurfacePlayer path only: set by onStop when the engine is not playing afterwards, and tells
     * resumePlayback to rebuild the SurfacePlayer instead of calling resume on it.
     */
    private boolean pauseOnStop = false;

    private SurfaceHolder surfaceHolder = null;
    private IMediaPlayer mediaPlayer = null;
    /**
     * Public switch between the two engines; it is never changed inside this class, so callers
     * must set it before startPlay.
     */
    public boolean useIjkPlayer = true;

    /**
     * Given to SurfacePlayer when it renders into the TextureView; it mirrors the surface flags
     * and performs any pending SurfacePlayer open once the texture is available.
     */
    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1,
                                                int arg2) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {

            Log.i(TAG, "onSurfaceTextureDestroyed .....");
            // Clearing surfaceReady here makes a later startPlay defer its open until the texture
            // or surface is available again.
            surfaceDestroyed = true;
            surfaceReady = false;
            if (releaseCallback != null) {
                releaseCallback.call();
            }
            // Returning true tells the framework that the SurfaceTexture may be released now,
            // since nothing will render into it after this point.
            return true;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1,
                                              int arg2) {

            surfaceReady = true;
            surfaceDestroyed = false;
            // Paints the surface black and clears its tag; a null tag lets the next video-size or
            // buffering event schedule clearBackgroundRunnable, which makes it transparent again.
            surfaceView.setBackgroundColor(0xFF000000);
            surfaceView.setTag(null);
            // Performs the open that startPlay deferred: drop any old engine, build a fresh
            // SurfacePlayer, restore mute, play, then seek to the saved resume position if there
            // is one.
            if (pendingOpen) {
                resetPlayer();
                if (useSurfaceView)
                    surfacePlayer = new SurfacePlayer(activity, surfaceView, VideoPlayerBase.this);
                else
                    surfacePlayer = new SurfacePlayer(activity, textureView, VideoPlayerBase.this, textureListener);
                surfacePlayer.setMute(muted);
                if (playerEventListener != null) {
                    playerEventListener.onPlayStart();
                }
                surfacePlayer.play(url);
                if (lastPosSecond > 0) {
                    seekToSecond(lastPosSecond);
                    lastPosSecond = 0;
                }
                pendingOpen = false;
                pauseOnStop=false;
            }
        }
    };

    /**
     * Registered on the SurfaceView's holder in the constructor; it drives both engines because
     * the SurfaceView is what they draw into.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed .....");
            surfaceDestroyed = true;
            surfaceReady = false;
            // The branch has no body, so destroying the SurfaceView only updates the two flags and
            // does not invoke releaseCallback.
            if (releaseCallback != null) {
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated .....");
            surfaceReady = true;
            if (useIjkPlayer) {
                // An existing ijk player with no pending open means the surface was recreated
                // under a live player (for example after the host returned to the foreground), so
                // it is reattached to the holder and restarted rather than reopened.
                if (mediaPlayer != null && !pendingOpen) {
                    Log.i(TAG, "surfaceCreated .....mIJKMediaPlayer.setDisplay(");
                    mediaPlayer.setDisplay(surfaceHolder);
                    showCover(false);
                    try {
                        mediaPlayer.start();
                    } catch (Exception e) {
                        Log.e(TAG, "start_play_error:" + e.getMessage());
                    }

                    if (playerEventListener != null) {
                        playerEventListener.onPlayStart();
                    }
                } else {
                    // openVideo returns early when url is still null, so a surface created before
                    // any startPlay opens nothing here.
                    Log.i(TAG, "surfaceCreated .....openVideo");
                    openVideo("surfaceCreated");
                    pendingOpen = false;
                    if (playerEventListener != null) {
                        playerEventListener.onPlayStart();
                    }
                }
            } else {
                // The SurfacePlayer path repeats the texture-available logic so a deferred open
                // works with either view type.
                surfaceDestroyed = false;
                surfaceView.setBackgroundColor(0xFF000000);
                surfaceView.setTag(null);

                if (pendingOpen) {
                    resetPlayer();
                    if (useSurfaceView)
                        surfacePlayer = new SurfacePlayer(activity, surfaceView, VideoPlayerBase.this);
                    else
                        surfacePlayer = new SurfacePlayer(activity, textureView, VideoPlayerBase.this, textureListener);
                    surfacePlayer.setMute(muted);
                    if (playerEventListener != null) {
                        playerEventListener.onPlayStart();
                    }
                    surfacePlayer.play(url);
                    if (lastPosSecond > 0) {
                        seekToSecond(lastPosSecond);
                        lastPosSecond = 0;
                    }
                    pendingOpen = false;
                    pauseOnStop=false;
                }
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {

        }
    };

    /**
     * Message 1, sent by showGuide with a 10 second delay, hides the guide button; other message
     * codes are ignored.
     */
    private Handler hideGuideHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideGuide();
                    break;
            }
        }
    };

    private boolean useSurfaceView;
    private MediaBean mediaBean;
    private boolean isMusicMode;
    /**
     * Queue of ijk players waiting to be reset and released on a background thread;
     * releaseResources appends to it, and each worker thread removes at most one entry, the
     * oldest.
     */
    ArrayList<IMediaPlayer> releasingPlayers = new ArrayList<IMediaPlayer>();

    /**
     * Polls every 2000 ms until the engine reports a positive duration, and stops once rootView is
     * null. It is posted on the shared ToastUtils handler after playback starts and removed in
     * onDestroy.
     */
    private Runnable durationPoller = new Runnable() {
        public void run() {
            if (durationSecond == 0) {
                durationSecond = getDurationSecond();
            }
            if (durationSecond <= 0 && rootView!=null) {
                ToastUtils.getInstance().getHandler().postDelayed(durationPoller, 2000);
            }
        }
    };
    /**
     * Turns the surface background from black to transparent and sets the tag to an empty string,
     * marking that the switch is done so the size and buffering events do not schedule it again.
     */
    private Runnable clearBackgroundRunnable = new Runnable() {
        public void run() {
            surfaceView.setBackgroundResource(R.color.ysj_transparency);
            surfaceView.setTag("");
        }
    };

    /**
     * ijk path: stores the new video size, recomputes the surface size from it, and clears the
     * black background straight away (0 ms delay), whereas the SurfacePlayer path waits 1000 or
     * 1500 ms.
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int w, int h,
                                       int arg3, int arg4) {

            Log.i(TAG, "onVideoSizeChanged, w = " + w + ", h = " + h);
            if (playerEventListener != null) {
                playerEventListener.onVideoSizeChanged(w, h);
            }

            videoWidth = w;
            videoHeight = h;

            updateSurfaceSize();
            Log.i(TAG, "onVideoSizeChanged,transparencyRunable postDelayed");
            // A null tag means the background is still black after a surface (re)creation;
            // removing first keeps at most one pending run.
            if (surfaceView.getTag() == null) {
                surfaceView.removeCallbacks(clearBackgroundRunnable);
                surfaceView.postDelayed(clearBackgroundRunnable, 0);
            }
        }
    };

    /**
     * Runs when prepareAsync finishes: hides loading, lets the external listener see the player
     * first, seeks to the saved resume position and starts playback.
     */
    IMediaPlayer.OnPreparedListener internalPreparedListener = new IMediaPlayer.OnPreparedListener() {

        public void onPrepared(IMediaPlayer mp) {
            Log.i(TAG,"--------onPrepared-------");
            showLoading(false);

            if(preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }

            Log.i(TAG,"--------onPrepared------- mLastPosSecond " + lastPosSecond + " mDurSecond " + durationSecond);

            if(lastPosSecond > 0) {
                // Play recovery
                seekToSecond(lastPosSecond);
                lastPosSecond = 0;
            }

            try {
                mediaPlayer.start();
            } catch (Exception e) {
                // do nothing
            }
            // Volume is set per player instance, so the mute state is applied again to the newly
            // prepared player. Clearing pausedInternally allows onResume to resume it later.
            setMuted(muted);
            pausedInternally = false;
        }
    };
    private IMediaPlayer.OnPreparedListener preparedListener;

    /**
     * Marks completion for isCompleted and stops the ijk engine before notifying, so a caller that
     * restarts from onComplete works on a stopped player.
     */
    private IMediaPlayer.OnCompletionListener internalCompletionListener = new IMediaPlayer.OnCompletionListener() {

        public void onCompletion(IMediaPlayer mp) {
            Log.i(TAG, "onCompletion meida player complete!");
            completed = true;
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                // do nothing
            }

            if (playerEventListener != null) {
                playerEventListener.onComplete(false);
            }
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        }
    };
    private IMediaPlayer.OnCompletionListener completionListener;

    /**
     * Handles both engine errors and the exceptions openVideo catches: notifies the event
     * listener, sends a failure log with the URL and both codes, then forwards to the external
     * error listener.
     */
    private IMediaPlayer.OnErrorListener internalErrorListener = new IMediaPlayer.OnErrorListener() {

        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            Log.i(TAG, "on player error: " + framework_err + " impl_err " + impl_err);

            if (playerEventListener != null) {
                playerEventListener.onError();
            }
            UplogManager.sendPlayerFail(mediaBean,0,null,url,"on player error: " + framework_err + " impl_err " + impl_err);
            if (errorListener != null) {
                errorListener.onError(mp, framework_err, impl_err);
            }

            // Returning true reports the error as handled to the player.
            return true;
        }
    };
    private IMediaPlayer.OnErrorListener errorListener;

    private IMediaPlayer.OnBufferingUpdateListener internalBufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (bufferingListener != null) {
                bufferingListener.onBufferingUpdate(mp, percent);
            }
        }
    };
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;
    /**
     * Time of the last resume-position snapshot taken during live buffering; it limits snapshots
     * to one every 10 seconds.
     */
    private long lastInfoRecordTime = System.currentTimeMillis();
    private int idleCounter = 0;
    // Reopen a live stream when it stalls on buffering
    private boolean trackLiveBuffering = false;

    /**
     * Forwards every info event first, then reacts to buffering start, buffering end and
     * first-frame rendering, but only while an ijk player exists.
     */
    private IMediaPlayer.OnInfoListener internalInfoListener = new IMediaPlayer.OnInfoListener() {

        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            Log.i(TAG, "----------onInfo ....." + arg1 + "-----" + arg2);
            if (infoListener != null) {
                infoListener.onInfo(mp, arg1, arg2);
            }
            if (mediaPlayer != null) {
                if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    if (playerEventListener != null) {
                        playerEventListener.onBuffering(0);
                    }
                    if (seeking) {

                    }
                    // When buffering starts on media whose meta is 0 and live tracking is on, the
                    // stream is reopened from its URL instead of waiting for the buffer to refill.
                    if(mediaBean !=null && mediaBean.getMeta() == 0 && !TextUtils.isEmpty(url)) {
                        if(trackLiveBuffering) {
                            Log.i(TAG, "----------//1.m3u8 .....");
                            // At most once every 10 seconds the current position plus 8 seconds is
                            // saved as the resume point; for example, a stall at 42 s gives
                            // lastPosSecond = 50, which the prepared listener seeks to after the
                            // reopen.
                            if(System.currentTimeMillis() - lastInfoRecordTime > 10000) {
                                int pos = (int)(mediaPlayer.getCurrentPosition() / 1000);
                                lastPosSecond = 8 + pos;
                                lastInfoRecordTime = System.currentTimeMillis();
                            }
                            // 2.Re-open the video url
                            openVideo("info");
                        }
                    }
                } else if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    if (seeking) {

                    }
                    // Buffering end counts as the start of playback: it clears the seek state and
                    // the cover and loading views, then reports playing through onPlaybackStarted.
                    seeking = false;
                    showCover(false);
                    showLoading(false);
                    if (playerEventListener != null) {
                        playerEventListener.onBuffering(100);
                    }
                    //some movie may not call onPlayerPlaying event
                    onPlaybackStarted();
                } else if (arg1 == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The first rendered frame also removes the cover and the loading view, and
                    // reports playing.
                    showCover(false);
                    showLoading(false);
                    onPlaybackStarted();
                }
            }

            return true;
        }
    };
    private IMediaPlayer.OnInfoListener infoListener;

    /**
     * Clears the seek state so getPositionSecond reads the engine again, then forwards to the
     * external listener.
     */
    private IMediaPlayer.OnSeekCompleteListener internalSeekListener = new IMediaPlayer.OnSeekCompleteListener() {

        public void onSeekComplete(IMediaPlayer mp) {
            Log.d(TAG, "onSeekComplete");
            seeking = false;
            showLoading(false);
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete(mp);
            }

        }
    };
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private ImageButton guide;


    /**
     * Inflates the player layout, looks up every child view and registers the surface callback, so
     * the surface may be created at any time after the view is attached. Playback does not start
     * until startPlay.
     */
    @SuppressLint("InflateParams")
    public VideoPlayerBase(Activity act, boolean isFullScreen,
                           boolean swapAxes, boolean useSurfaceView) {
        activity = act;
        instanceId = ++instanceCount;
        this.useSurfaceView = useSurfaceView;
        // Live-buffer reopening is enabled from the constructor argument, before the line below
        // overwrites the useSurfaceView field.
        trackLiveBuffering = useSurfaceView;
        this.swapAxes = swapAxes;
        rootView = LayoutInflater.from(activity).inflate(R.layout.ysj_baseplayer_main, null);
        surfaceView = rootView.findViewById(R.id.surface);
        this.useSurfaceView = true;
        if (this.useSurfaceView) {
            surfaceView.setVisibility(View.VISIBLE);
            surfaceView.getHolder().addCallback(surfaceCallback);
        } else {
            surfaceView.setVisibility(View.GONE);
        }
        // Stored so openVideo and resumePlayback can attach ijk players to this holder; openVideo
        // does nothing while it is null.
        surfaceHolder = surfaceView.getHolder();
        containerLayout = rootView.findViewById(R.id.view_to_add);
        coverImage = rootView.findViewById(R.id.surface_cleanscreen);
        loadingView = rootView.findViewById(R.id.player_loadingfirst);
        loadingView2 = rootView.findViewById(R.id.player_loadingfirst2);
        speedText = rootView.findViewById(R.id.speed);
        musicContainer = rootView.findViewById(R.id.view_music);
        musicCover = rootView.findViewById(R.id.img_music);
        liveMusicIcon = rootView.findViewById(R.id.img_music_live);
        musicTitle = rootView.findViewById(R.id.tv_title_music);

        guide = rootView.findViewById(R.id.view_guide);
        // The loading animation is the background drawable of the second loading view, so that
        // view's layout must give it an AnimationDrawable or this cast fails.
        loadingAnimation = (AnimationDrawable) loadingView2.getBackground();
        showLoading(false);

        surfaceParent = rootView.findViewById(R.id.surface_parent);
        surfaceView.setKeepScreenOn(true);
        showCover(true);
        fullScreen = isFullScreen;
        // Any click on the guide hides it right away, without waiting for the delayed hide
        // message.
        guide.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                guide.setVisibility(View.GONE);
            }
        });
    }

    public int getInstanceId() {
        return instanceId;
    }

    /**
     * Adds caller overlays into the container layer above the surface; a null view or null params
     * is ignored.
     */
    public void addView(View v, RelativeLayout.LayoutParams p) {
        if (v != null && p != null)
            containerLayout.addView(v, p);
    }

    /**
     * Frames the surface with a 3 dp padding on every side over the main colour background.
     */
    public void applyFullScreenPadding() {
        if (surfaceParent != null) {
            surfaceParent.setBackgroundColor(activity.getResources()
                    .getColor(R.color.ysj_uhd_maincolor));
            surfaceParent
                    .setPadding(
                            DisplayUtils.dip2px(
                                    activity.getApplicationContext(), 3),
                            DisplayUtils.dip2px(
                                    activity.getApplicationContext(), 3),
                            DisplayUtils.dip2px(
                                    activity.getApplicationContext(), 3),
                            DisplayUtils.dip2px(
                                    activity.getApplicationContext(), 3));
        }
    }

    /**
     * Removes the padding frame and sets a black background behind the surface.
     */
    public void applyNormalPadding() {
        if (surfaceParent != null) {

            surfaceParent.setBackgroundColor(activity.getResources().getColor(
                    R.color.ysj_black));
            surfaceParent.setPadding(0, 0, 0, 0);
        }
    }

    public void removeView(View v) {
        if (v != null)
            containerLayout.removeView(v);
    }

    /**
     * A negative rate hides the label; otherwise it shows the formatted bytes per second, for
     * example 1536 becomes 1.50K/S.
     */
    public void showSpeed(long r) {
        if (r < 0)
            hideSpeed();
        else {
            speedText.setText(formatSpeed(r) + "/S");
            speedText.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpeed() {
        speedText.setVisibility(View.GONE);
    }

    public void setReleaseCallback(Callback2 cb) {
        releaseCallback = cb;
    }

    /**
     * Whatever is passed, execution always reaches the else branch, which clears the speed text,
     * stops the animation and hides the loading view.
     */
    public void showLoading(boolean isLoading) {
        if (isLoading && false) {
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation.start();
        } else {
            speedText.setText("");
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    public boolean isLocked() {

        return false;
    }

    /**
     * Uses powers of 1024 with two decimals: 512 gives 512B, 1536 gives 1.50K and 2621440 gives
     * 2.50M. Values of 1024 and above switch to K, and 1048576 and above to M.
     */
    public static String formatSpeed(long bytes) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (bytes >= 1024 * 1024) {
            return format.format(bytes / 1024. / 1024.) + "M";
        } else if (bytes >= 1024) {
            return format.format(bytes / 1024.) + "K";
        } else
            return bytes + "B";
    }


    public boolean isCompleted() {

        return completed;
    }

    /**
     * Reads the view's visibility rather than a separate flag.
     */
    public boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    public void setPlayerEventListener(PlayerEventListener listener) {
        playerEventListener = listener;
    }

    public void setPlaybackController(PlaybackStateListener c) {
        playbackController = c;
    }

    /**
     * Passing false marks the player as paused internally, so onResume does not resume the ijk
     * engine until the prepared listener or resumePlayback clears the mark.
     */
    public void setAutoPlay(boolean autoPlay) {
        pausedInternally = !autoPlay;
    }

    /**
     * Stored for updateSurfaceSize and pushed to an existing SurfacePlayer at once; ijk sizing
     * only changes on the next size recalculation.
     */
    public void setScaleMode(int mode) {
        scaleMode = mode;
        if (surfacePlayer != null) {
            surfacePlayer.setScaleMode(scaleMode);
        }
    }

    /**
     * Small-screen layout uses exactly these values; while the height is below 10 pixels,
     * small-screen sizing is skipped entirely.
     */
    public void setSmallScreenSize(int width, int height) {
        Log.i(TAG, "setSmallScreenSize");
        smallWidth = width;
        smallHeight = height;
        updateSurfaceSize();
    }

    /**
     * The controller is notified before and after the flag flip so it can prepare for and then
     * react to the resize.
     */
    public void switchToSmallScreen() {
        if (playbackController != null) {
            playbackController.onBeforeExitFullScreen();
        }
        fullScreen = false;
        updateSurfaceSize();
        if (playbackController != null) {
            playbackController.onAfterExitFullScreen();
        }
    }

    public void switchToFullScreen() {
        if (playbackController != null) {
            playbackController.onBeforeEnterFullScreen();
        }
        fullScreen = true;
        updateSurfaceSize();
        if (playbackController != null) {
            playbackController.onAfterEnterFullScreen();
        }
    }

    public void toggleScreen() {
        if (isFullScreen() == true) {
            switchToSmallScreen();
        } else {
            switchToFullScreen();
        }
    }

    /**
     * Only sets the flag; unlike the switch methods it neither resizes nor notifies the
     * controller.
     */
    public void setFullScreen(boolean f) {
        fullScreen = f;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }


    public void setSwapAxes(boolean swap) {
        swapAxes = swap;
        updateSurfaceSize();
    }

    /**
     * Picks a window size and derives the surface size from the video size and scaleMode. Example:
     * a 1080x1920 display with swapAxes gives a 1080x1920 window; scale mode 4 then yields height
     * 1080*9/16 = 607.
     */
    private void updateSurfaceSize() {
        Resources res = surfaceView.getContext().getResources();
        int winWidth = Math.max(res.getDisplayMetrics().heightPixels,
                res.getDisplayMetrics().widthPixels);
        int winHeight = Math.min(res.getDisplayMetrics().heightPixels,
                res.getDisplayMetrics().widthPixels);
        // With swapped axes the short display side becomes the width, so full screen is sized as
        // portrait.
        if (swapAxes) {
            winHeight = Math.max(res.getDisplayMetrics().heightPixels,
                    res.getDisplayMetrics().widthPixels);
            winWidth = Math.min(res.getDisplayMetrics().heightPixels,
                    res.getDisplayMetrics().widthPixels);
        }


        // Small-screen sizing replaces the display size with the stored small size and gives up
        // while that size is not yet set.
        if (isFullScreen() == false) {
            winWidth = smallWidth;
            winHeight = smallHeight;
            if (winHeight < 10) {
                return;
            }
        }

        int w = winWidth;
        int h = winHeight;
        // Until the video size is known, the window size is applied unchanged.
        if (videoHeight > 0) {
            switch (scaleMode) {
                case 0:
                    // keep the video's aspect ratio inside the window
                    if (videoWidth * h > videoHeight * w) {
                        // Video 1280x720 in a 1080x1920 window: 1280*1920 > 720*1080, so the width
                        // stays 1080 and the height becomes 720*1080/1280 = 607.
                        h = videoHeight * w / videoWidth;
                    } else {
                        w = videoWidth * h / videoHeight;
                    }
                    break;
                case 4:
                    // Height is 9/16 of the window width whatever the video size; 1080 gives 607.
                    h = winWidth * 9 / 16;
                    break;
                case 5:
                    // Height is 3/4 of the window width; 1080 gives 810.
                    h = winWidth * 3 / 4;
                    break;
                default:
                    break;
            }
        }

        applySurfaceSize(w, h);
    }

    /**
     * Sizes the surface's parent layout rather than the SurfaceView itself, so the padding frame
     * stays around the video.
     */
    private void applySurfaceSize(int w, int h) {
        ViewGroup.LayoutParams params = surfaceParent.getLayoutParams();
        params.width = w;
        params.height = h;

        Log.i(TAG, "setSurfaceViewSize: w = " + w + ", h = " + h + ", " + "w1 = " + smallWidth + ", " + "h1 = " + smallHeight + ", full = " + isFullScreen());
        surfaceParent.setLayoutParams(params);
    }

    /**
     * Showing loads the media image blurred through Glide, or a default drawable when there is no
     * image. Hiding uses alpha 0 plus a transparent image, so the view stays laid out.
     */
    public void showCover(boolean show) {
        if (show) {
            if (mediaBean != null && !TextUtils.isEmpty(mediaBean.getImage())) {
                Glide.with(MyApplication.getmContext())
                        .load(mediaBean.getImage())
                        .placeholder(R.color.ysj_transparency)
                        .error(R.color.ysj_transparency)
                        .diskCacheStrategy(DiskCacheStrategy.ALL) //蒙板的缓存模式
                        .bitmapTransform(new BlurTransformation(MyApplication.getmContext(), 4, 12))
                        .into(coverImage);
            } else {
                coverImage.setImageResource(R.drawable.ysj_play_before_bg);
            }
            coverImage.setAlpha(1.0f);
        } else {
            coverImage.setAlpha(0.0f);
            coverImage.setImageResource(R.color.ysj_transparency);
        }
    }

    /**
     * Music mode shows the music panel with the title and a spinning image whose target depends on
     * the media's meta; leaving music mode hides the panel and stops both animations.
     */
    public void setMusicMode(boolean isMusic, MediaBean content, int index) {
        isMusicMode = isMusic;
        if (isMusic) {
            musicContainer.setVisibility(View.VISIBLE);
            coverImage.setBackgroundColor(0x00000000);
            String title = "";
            if (content != null) {
                title = content.getTitle();
                // For meta 2 the episode string built from index is appended to the title and the
                // cover itself spins; for meta 0 the separate icon spins over a white cover; any
                // other value spins the cover without a suffix.
                if (content.getMeta() == 2) {
                    liveMusicIcon.setVisibility(View.GONE);
                    title += "(" + rootView.getResources().getString(R.string.ysj_home_drama_play_serial, index) + ")";
                    ImageLoader.getInstance().displayImage(content.getImage(), musicCover);
                    Animation cover = AnimationUtils.loadAnimation(activity, R.anim.ysj_music_animation);
                    LinearInterpolator lin = new LinearInterpolator();//设置插值器
                    cover.setInterpolator(lin);
                    musicCover.startAnimation(cover);
                } else if (content.getMeta() == 0) {
                    liveMusicIcon.setVisibility(View.VISIBLE);
                    musicCover.setImageResource(R.color.ysj_white);
                    ImageLoader.getInstance().displayImage(content.getImage(), liveMusicIcon);
                    Animation live = AnimationUtils.loadAnimation(activity, R.anim.ysj_music_animation);
                    LinearInterpolator lin = new LinearInterpolator();//设置插值器
                    live.setInterpolator(lin);
                    liveMusicIcon.startAnimation(live);
                } else {
                    liveMusicIcon.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(content.getImage(), musicCover);
                    Animation media = AnimationUtils.loadAnimation(activity, R.anim.ysj_music_animation);
                    LinearInterpolator lin = new LinearInterpolator();//设置插值器
                    media.setInterpolator(lin);
                    musicCover.startAnimation(media);
                }
            }
            // A null content leaves the title empty while the panel is still shown.
            musicTitle.setText(title);
        } else {
            musicContainer.setVisibility(View.GONE);
            coverImage.setBackgroundColor(0x00000000);
            musicCover.clearAnimation();
            liveMusicIcon.clearAnimation();
        }

    }

    /**
     * Shows the guide only while the stored flag is still true, schedules its hide after 10
     * seconds and clears the flag, so it appears at most once until the preference is reset.
     */
    public void showGuide() {
        if (shouldShowGuide()) {
            guide.setVisibility(View.VISIBLE);
            guide.requestFocus();
            hideGuideHandler.sendEmptyMessageDelayed(1, 10 * 1000);
            markGuideShown();
        }
    }

    public boolean isGuideVisible() {
        return guide.getVisibility() == View.VISIBLE;
    }

    public void hideGuide() {
        guide.setVisibility(View.GONE);
    }

    /**
     * Reads a flag from a private preferences file; it defaults to true, so the first call on a
     * fresh install returns true.
     */
    private boolean shouldShowGuide() {
        SharedPreferences sp = null;
        sp = activity.getSharedPreferences("privenor_gudie",
                activity.MODE_PRIVATE);
        return sp.getBoolean("need_guide_for_full", true);
    }

    private void markGuideShown() {
        SharedPreferences sp = null;
        sp = activity.getSharedPreferences("privenor_gudie",
                activity.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before showGuide returns.
        sp.edit().putBoolean("need_guide_for_full", false).commit();
    }

    /**
     * Attaches a new gesture helper to the cover image, replacing any earlier one; the enable and
     * query methods below act on whichever helper is current.
     */
    public void setOverlayListener(GestureTouchListener.GestureCallback l) {
        overlayHelper = new GestureTouchListener(coverImage, l);
    }

    public void setOverlayEnabled(boolean enable) {
        if (overlayHelper != null) {
            overlayHelper.setViewEnabled(enable);
        }
    }

    /**
     * Reports false when no helper has been created yet.
     */
    public boolean isOverlayActive() {
        return overlayHelper != null ? overlayHelper.isViewEnabled() : false;
    }

    /**
     * The mute state is kept even when no engine exists, so each new engine and each prepared ijk
     * player picks it up.
     */
    public void setMuted(boolean m) {
        muted = m;
        if (useIjkPlayer) {
            if (mediaPlayer != null) {
                if (muted) {
                    mediaPlayer.setVolume(0, 0);
                } else {
                    mediaPlayer.setVolume(1, 1);
                }
            }
        } else {
            if (surfacePlayer != null)
                surfacePlayer.setMute(muted);

        }
    }

    /**
     * Entry point for a new stream: records the old engine's duration and position, saves the
     * resume second and URL, sets the cover, then opens now or defers until a surface is ready.
     */
    public void startPlay(String u, int pos, boolean withCover) {
        durationSecond = getDurationSecond();
        posSecond = getPositionSecond();

        seeking = false;
        completed = false;

        // Loopback and file URLs skip the loading call.
        if (u != null && !u.contains("127.0.0.1")
                && !u.contains("file://")) {
            showLoading(true);
        }
        lastPosSecond = pos;
        url = u;
        // playStartTime is refreshed only when no playing event has arrived since the previous
        // startPlay; firstPlayTimeMs is then reset so the next playing event records a new
        // first-play time.
        if (firstPlayTimeMs == 0)
            playStartTime = System.currentTimeMillis();
        firstPlayTimeMs = 0;
        if (withCover) {
            showCover(true);
        } else {
            showCover(false);
        }
        // With ijk, the open happens now if the surface exists, otherwise surfaceCreated performs
        // it. The event listener is invoked without a null check here, so it must be set before
        // this call.
        if (useIjkPlayer) {
            if (surfaceReady) {
                openVideo("startPlay");
            } else {
                pendingOpen = true;
            }
            playerEventListener.onPlayStart();
        } else {

            // SurfacePlayer path: the old engine is dropped and a fresh SurfacePlayer is built for
            // every call, then it plays the URL and seeks to the resume second.
            pendingOpen = false;
            if (surfaceReady) {
                Log.i(TAG, "mSurfaceCreated start");
                resetPlayer();
                if (useSurfaceView)
                    surfacePlayer = new SurfacePlayer(activity, surfaceView, this);
                else
                    surfacePlayer = new SurfacePlayer(activity, textureView, this, textureListener);
                surfacePlayer.setMute(muted);
                if (playerEventListener != null) {
                    playerEventListener.onPlayStart();
                }

                surfacePlayer.play(url);
                if (lastPosSecond > 0) {
                    seekToSecond(lastPosSecond);
                    lastPosSecond = 0;
                }
            } else {
                pendingOpen = true;
            }
        }
    }

    /**
     * Acts only while the active engine reports playing; pause exceptions from ijk are swallowed.
     */
    public void pausePlayback() {
        if (isPlaying()) {
            if (useIjkPlayer) {
                if (mediaPlayer != null) {
                    Log.i(TAG, "pauseindex, " + instanceId);
                    try {
                        mediaPlayer.pause();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            } else {
                if (surfacePlayer != null) {
                    Log.i(TAG, "pauseindex, " + instanceId);
                    surfacePlayer.pause();
                }
            }
        }
    }

    /**
     * Acts only while not playing. For ijk the display is reattached before starting, in case the
     * surface was recreated while paused.
     */
    public void resumePlayback() {
        if (!isPlaying()) {
            if (useIjkPlayer) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(surfaceHolder);
                    mediaPlayer.start();
                    pausedInternally = false;
                }
            } else {
                if (surfacePlayer != null) {
                    Log.i(TAG, "resumeindex, " + instanceId);
                    Log.i(TAG, "resumeindex, " + "isPauseOnStop " + pauseOnStop);
                    // After onStop left the SurfacePlayer stopped, the position is read from the
                    // old engine before resetPlayer discards it, then replayed on a new one.
                    if (pauseOnStop) {
                        // recreate the player and continue from the last position
                        int last = getPositionSecond();
                        Log.i(TAG, "resumeindex, " + "last: == " + last);
                        resetPlayer();
                        if (useSurfaceView)
                            surfacePlayer = new SurfacePlayer(activity, surfaceView, this);
                        else
                            surfacePlayer = new SurfacePlayer(activity, textureView, this, textureListener);
                        surfacePlayer.setMute(muted);
                        if (playerEventListener != null) {
                            playerEventListener.onPlayStart();
                        }

                        // This rebuild uses scale mode 0 rather than the stored scaleMode.
                        surfacePlayer.setScaleMode(0);
                        lastPosSecond = last;
                        Log.i(TAG, "resumeindex, " + "mLastPosSecond: === " + lastPosSecond);
                        surfacePlayer.play(url);
                        if (lastPosSecond > 0) {
                            seekToSecond(lastPosSecond);
                            lastPosSecond = 0;
                        }

                        pauseOnStop = false;
                    } else {
                        surfacePlayer.resume();
                        pauseOnStop = false;
                    }
                }
            }
        }
    }

    /**
     * Releases the current ijk player directly on the calling thread but keeps the field, so later
     * calls still see a non-null player.
     */
    public void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    /**
     * Clearing pendingOpen cancels a deferred open. Duration and position are captured before
     * stopping so they stay readable from the public fields.
     */
    public void stopPlayback() {
        pendingOpen = false;

        if (playerEventListener != null) {
            playerEventListener.onStop();
        }
        showLoading(false);
        if (useIjkPlayer) {
            if (mediaPlayer != null) {
                durationSecond = getDurationSecond();
                posSecond = getPositionSecond();
                if (releaseCallback != null) {
                    releaseCallback.call();
                }
                try {
                    mediaPlayer.stop();
                } catch (Exception e) {

                }
            }
        } else {
            if (surfacePlayer != null) {
                durationSecond = getDurationSecond();
                posSecond = getPositionSecond();
                if (releaseCallback != null) {
                    releaseCallback.call();
                }
                surfacePlayer.stop();
            }
        }
    }

    /**
     * Single step shared by every engine replacement.
     */
    private void resetPlayer() {
        releaseResources();
    }


    /**
     * ijk path: samples elapsed time and received bytes since the last open, stops the old player
     * and hands it to a background thread for reset and release; the SurfacePlayer path just stops
     * the engine.
     */
    private void releaseResources() {
        if (useIjkPlayer) {
            if (mediaPlayer != null) {
                // Measured against the sample taken in openVideo, so playElapsedMs and
                // trafficBytes cover the lifetime of the player being replaced; TrafficStats
                // counts the device's total received bytes.
                playElapsedMs = System.currentTimeMillis()
                        - lastSampleTime;
                trafficBytes = TrafficStats
                        .getTotalRxBytes() - lastSampleRxBytes;
                lastSampleTime = System.currentTimeMillis();
                lastSampleRxBytes = TrafficStats.getTotalRxBytes();

                // Also fires the stop event and releaseCallback, and clears pendingOpen.
                stopPlayback();

                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                    // do nothing
                }
                // The field is cleared at once so nothing on this thread touches the player again
                // while it is being released.
                releasingPlayers.add(mediaPlayer);
                mediaPlayer = null;
            }

            // release the old player off the main thread
            new Thread() {
                public void run() {

                    // Locks the queue so two worker threads never release the same player; each
                    // thread handles only the oldest entry and ignores any failure.
                    synchronized (releasingPlayers) {
                        try {
                            if (releasingPlayers.size() > 0) {
                                releasingPlayers.get(0).reset();
                                releasingPlayers.get(0).release();
                                releasingPlayers.remove(0);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }.start();
        } else if (surfacePlayer != null) {
            surfacePlayer.stop();
        }
    }

    /**
     * Filled in by releaseResources for the ijk player just replaced; both stay 0 until the first
     * replacement.
     */
    public long playElapsedMs;
    public long trafficBytes;
    private long lastSampleTime;
    private long lastSampleRxBytes;
    /**
     * Timestamps from onHostPause and onResume; comparing them ignores a repeated pause or resume
     * and any pair closer than 500 ms.
     */
    private long pauseTime = 0;
    private long resumeTime = 0;
    /**
     * True when the host paused while the ijk player was not playing, or after setAutoPlay(false);
     * onResume then leaves the ijk player paused.
     */
    private boolean pausedInternally = false;

    /**
     * Converts seconds to milliseconds for the engine and records the target so getPositionSecond
     * reports it until the seek completes; nothing happens while no engine exists.
     */
    public void seekToSecond(int second) {
        if (useIjkPlayer) {
            if (mediaPlayer != null) {
                seekSecond = second;
                seeking = true;
                mediaPlayer.seekTo(second * 1000);
            }
        } else {
            if (surfacePlayer != null) {
                Log.i(TAG, "seekToSecond second : " + second + "and MyApplication.isNeedOrder :" + MyApplication.isNeedOrder);
                // In the SurfacePlayer path, when the application flag is set, an
                // ACTION_SHOW_ORDER broadcast carrying the target second is sent before seeking.
                if (MyApplication.isNeedOrder) {
                    Intent i = new Intent("ACTION_SHOW_ORDER");
                    i.putExtra("second", second);
                    activity.sendBroadcast(i);
                }
                seekSecond = second;
                seeking = true;
                surfacePlayer.seekTo(
                        (long) (second * 1000));
            }
        }
    }

    /**
     * Returns whole seconds, truncated from milliseconds; 0 when no engine exists.
     */
    public int getPositionSecond() {
        int ret = 0;
        if (useIjkPlayer) {
            if (seeking) {
                ret = seekSecond;
            } else {
                if (mediaPlayer != null) {
                    Log.i("Feynman", "current: " + mediaPlayer.getCurrentPosition() / 1000);
                    ret = (int) (mediaPlayer.getCurrentPosition() / 1000);
                }
            }
        } else {
            if (seeking) {
                ret = seekSecond;
            } else {
                if (surfacePlayer != null) {
                    ret = (int) (surfacePlayer.getCurrentPosition() / 1000);
                }
            }
        }

        return ret;
    }

    /**
     * Whole seconds truncated from milliseconds; 0 when no engine exists or the duration is not
     * yet known, which is why the duration poller retries.
     */
    public int getDurationSecond() {
        int ret = 0;
        if (useIjkPlayer) {
            if (mediaPlayer != null) {
                ret = (int) (mediaPlayer.getDuration() / 1000);
            }
        } else {
            if (surfacePlayer != null) {
                ret = (int) (surfacePlayer.getDuration() / 1000);
            }
        }

        return ret;
    }

    public boolean isPlaying() {
        boolean ret = false;
        if (useIjkPlayer) {
            if (mediaPlayer != null) {
                ret = mediaPlayer.isPlaying();
            }
        } else {
            if (surfacePlayer != null) {
                ret = surfacePlayer.isPlaying();
            }
        }

        return ret;
    }

    public boolean hasPlayed() {
        return firstPlayTimeMs > 0;
    }

    /**
     * An existing ijk player always counts as seekable; the SurfacePlayer is asked.
     */
    public boolean isSeekable() {
        boolean ret = false;
        if (useIjkPlayer) {
            if (mediaPlayer != null) {
                ret = true;
            }
        } else {
            if (surfacePlayer != null) {
                ret = surfacePlayer.isSeekable();
            }
        }

        return ret;
    }


    /**
     * Only affects the SurfacePlayer; the ijk path ignores it.
     */
    public void setSeekable(boolean seekable) {
        if (surfacePlayer != null)
            surfacePlayer.setSeekable(seekable);
    }


    /**
     * ijk counterpart of onPlayerPlaying: records the first-play time once, reports playing and
     * starts the duration poller. The cover is hidden even in music mode.
     */
    private void onPlaybackStarted() {

        seeking = false;

        showCover(false);
        showLoading(false);

        if (firstPlayTimeMs <= 0) {
            firstPlayTimeMs = System.currentTimeMillis();
            playStartTime = firstPlayTimeMs;
        }

        if (playerEventListener != null) {
            playerEventListener.onPlaying();
        }

        if (rootView != null) {
            ToastUtils.getInstance().getHandler().postDelayed(durationPoller, 2000);
        }
    }

    /**
     * SurfacePlayer playing callback: updates the global playing and local-file flags, clears
     * seeking and, outside music mode, hides the cover and loading.
     */
    @Override
    public void onPlayerPlaying() {
        MyApplication.isPlaying = true;
        if (url != null) {
            if (url.contains("127.0.0.1")
                    || url.contains("file://")) {
                MyApplication.isDownLoad = true;
            } else {
                MyApplication.isDownLoad = false;
            }
        }

        seeking = false;
        if (!isMusicMode) {
            showCover(false);
            showLoading(false);
        }
        if (firstPlayTimeMs <= 0) {
            firstPlayTimeMs = System.currentTimeMillis();
            playStartTime = firstPlayTimeMs;
        }

        if (playerEventListener != null) {
            playerEventListener.onPlaying();
        }

        if (rootView != null) {
            ToastUtils.getInstance().getHandler().postDelayed(durationPoller, 2000);
        }
    }

    /**
     * Forwards the pause and clears the global playing flag.
     */
    @Override
    public void onPlayerPaused() {
        Log.v(TAG, "---onPlayerPaused");
        if (playerEventListener != null) {
            playerEventListener.onPause();
        }
        MyApplication.isPlaying = false;
    }

    @Override
    public void onPlayerStoped() {
        if (playerEventListener != null) {
            playerEventListener.onStop();
        }
        MyApplication.isPlaying = false;
    }

    /**
     * Stops the SurfacePlayer at the end of the stream and reports completion, as the ijk
     * completion listener does.
     */
    @Override
    public void onPlayerEndReached() {
        completed = true;
        if (surfacePlayer != null) {
            surfacePlayer.stop();
        }
        if (playerEventListener != null) {
            playerEventListener.onComplete(false);
        }
    }

    @Override
    public void onPlayerPositionChanged() {
        seeking = false;
    }

    /**
     * Progress runs to 100; at 100 the seek state clears and the black background is scheduled to
     * clear after 1000 ms. Any buffering progress also sets the global playing flag.
     */
    @Override
    public void onPlayerBuffering(float p) {
        Log.i(TAG, "onPlayerBuffering, " + p);
        if (p == 100) {
            seeking = false;
            if (surfaceView.getTag() == null) {
                surfaceView.removeCallbacks(clearBackgroundRunnable);
                surfaceView.postDelayed(clearBackgroundRunnable, 1000);
            }
        }
        if (playerEventListener != null) {
            playerEventListener.onBuffering(p);
        }
        MyApplication.isPlaying = true;
        if (url != null) {
            if (url.contains("127.0.0.1")
                    || url.contains("file://")) {
                MyApplication.isDownLoad = true;
            } else {
                MyApplication.isDownLoad = false;
            }
        }
    }

    /**
     * Unlike the ijk error listener, this path sends no failure log.
     */
    @Override
    public void onPlayerEncounteredError() {
        if (playerEventListener != null) {
            playerEventListener.onError();
        }
        MyApplication.isPlaying = false;
    }

    /**
     * SurfacePlayer size event: same resize as the ijk listener, but the background clears after
     * 1500 ms.
     */
    @Override
    public void onVideoSizeChanged(int w, int h) {
        Log.i(TAG, "onVideoSizeChanged, w = " + w + ", h = " + h);
        if (playerEventListener != null) {
            playerEventListener.onVideoSizeChanged(w, h);
        }

        videoWidth = w;
        videoHeight = h;

        updateSurfaceSize();
        if (surfaceView.getTag() == null) {
            surfaceView.removeCallbacks(clearBackgroundRunnable);
            surfaceView.postDelayed(clearBackgroundRunnable, 1500);
        }
    }

    /**
     * Host resume. For ijk it first resumes at once if the surface survived and nothing paused
     * internally, or shows the cover if the surface is gone. The debounced block below then undoes
     * a pause made by onHostPause.
     */
    public void onResume() {
        Log.i(TAG, "onResumeindex, " + instanceId);
        Log.i(TAG, "onResumeindex, mUtcMsOnResume" + resumeTime);
        Log.i(TAG, "onResumeindex, mUtcMsOnPause" + pauseTime);
        if (useIjkPlayer) {
            if (!surfaceDestroyed) {
                if (!pausedInternally) {
                    Log.i(TAG, "onPause");
                    resumePlayback();
                }
            } else {
                showCover(true);
            }
        }
        // Runs only when a pause followed the last resume, more than 500 ms have passed since that
        // resume, and playback was actually paused; for example, a pause at 10,000 ms and a resume
        // at 10,300 ms act here when the previous resume was before 9,800 ms.
        if (resumeTime <= pauseTime
                && (System.currentTimeMillis() - resumeTime) > 500 && pausedOnPause) {

            Log.i(TAG, "onResumeindex, mPauseOnPause" + pausedOnPause);
            Log.i(TAG, "onResumeindex, mSurfaceDestroy" + surfaceDestroyed);
            // With the surface gone, playback restarts from the URL; startPlay writes 0 into
            // lastPosSecond, so the saved position is put back afterwards for the deferred open to
            // seek to.
            if (surfaceDestroyed) {
                int seconds = lastPosSecond;
                startPlay(url, 0, true);
                lastPosSecond = seconds;
                surfaceDestroyed = false;
            } else {
                resumePlayback();
            }

            pausedOnPause = false;
        }

        resumeTime = System.currentTimeMillis();
    }

    /**
     * Host pause: records whether the ijk player was already paused, then pauses and saves the
     * position unless a pause was already handled since the last resume or the previous pause is
     * under 500 ms old. Example: resume at 10,000 ms, previous pause at 8,000 ms, now 12,000 ms;
     * the pause runs.
     */
    public void onHostPause() {
        Log.i(TAG, "onPause");
        if (useIjkPlayer) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                pausedInternally = true;
            }
        }
        // An existing resume position is kept, so a position not yet consumed is not overwritten
        // by the current one.
        if (pauseTime <= resumeTime
                && (System.currentTimeMillis() - pauseTime) > 500) {
            pausedOnPause = true;
            if (lastPosSecond == 0)
                lastPosSecond = getPositionSecond();
            pausePlayback();
        }
        pauseTime = System.currentTimeMillis();
    }

    /**
     * Host stop: the ijk player is paused if playing, otherwise the method returns before the
     * global flag is touched. The SurfacePlayer path runs the same debounced pause as onHostPause
     * and then marks pauseOnStop once the engine is not playing.
     */
    public void onStop() {
        Log.i(TAG, "onStop");
        if (useIjkPlayer) {
            if (mediaPlayer != null) {
                if (!isPlaying()) {
                    return;
                }
                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                    //do nothing
                }
            }
        } else {
            if (surfacePlayer != null && surfacePlayer.isPlaying()) {
                Log.i(TAG, "onStop mMediaPlayer.isPlaying() ");
                if (pauseTime <= resumeTime
                        && (System.currentTimeMillis() - pauseTime) > 500) {
                    pausedOnPause = true;
                    if (lastPosSecond == 0)
                        lastPosSecond = getPositionSecond();
                    pausePlayback();
                }
                pauseTime = System.currentTimeMillis();
            }
            // Checked after the pause above, so a player paused here is also rebuilt by
            // resumePlayback.
            if (surfacePlayer != null && !surfacePlayer.isPlaying()) {
                pauseOnStop = true;
            }
        }
        Log.i(TAG, "onStop isPauseOnStop " + pauseOnStop);
        MyApplication.isPlaying = false;
    }

    /**
     * Stops the duration poller, hides loading, stops and releases the engine, and clears the
     * global playback flags.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        ToastUtils.getInstance().getHandler().removeCallbacks(durationPoller);
        showLoading(false);
        resetPlayer();
        MyApplication.isPlaying = false;
        MyApplication.isDownLoad = false;
    }


    public void updateSurfaceState(boolean showNavBar) {
        if (surfaceView == null) return;

    }

    /**
     * overlayHelper must have been created by setOverlayListener before this call.
     */
    public void setOverlayHidden(boolean h) {

        overlayHelper.setEnabled(h);
    }

    /**
     * Never returns null; an unset URL comes back as an empty string.
     */
    public String getUrl() {
        return url == null ? "" : url;
    }

    /**
     * Builds a fresh ijk player for url: the old one is released, options and listeners are set,
     * then it is prepared asynchronously and starts in the prepared listener. The argument only
     * appears in the log.
     */
    private void openVideo(String where) {
        Log.i(TAG, "----------openVideo ..... where : " + where + " " + url);
        if (url == null || surfaceHolder == null) {
            return;
        }

        Log.i(TAG, "----------openVideo .....release");
        // Releasing first also runs stopPlayback, which fires the stop event and releaseCallback
        // for the old player.
        releaseResources();

        // Starts the elapsed-time and traffic sample that releaseResources closes when this player
        // is replaced.
        lastSampleTime = System.currentTimeMillis();
        lastSampleRxBytes = TrafficStats.getTotalRxBytes();

        try {

            IjkMediaPlayer tmpPlayer = null;
            if (url != null) {

                tmpPlayer = new IjkMediaPlayer();

                //ijkplayer 参数设置
                tmpPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 16 * 1024);
                // Options must be set before setDataSource and prepareAsync for the player to
                // apply them.
                tmpPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                tmpPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                tmpPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0);// 是否开启丢帧
                tmpPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

                // Media with meta 0 gets a 3 second maximum cache, infinite buffering turned off
                // and a packet-buffering value of 10.
                if(mediaBean !=null && mediaBean.getMeta() == 0){
                    Log.i(TAG, "-------------直播") ;
                    tmpPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 3000); //直播最大缓存 3s
                    tmpPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 0);
                    tmpPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 10);
                }
            }

            // tmpPlayer is never null here because url was checked non-null at the top.
            mediaPlayer = tmpPlayer;
            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnBufferingUpdateListener(internalBufferingListener);
            mediaPlayer.setOnInfoListener(internalInfoListener);
            mediaPlayer.setOnSeekCompleteListener(internalSeekListener);
            // The stream is requested with fixed User-Agent and YID headers.
            if (url != null) {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("User-Agent", "#MOBILE");
                headers.put("YID", "#MOBILE");
                mediaPlayer.setDataSource(MyApplication.getmContext(), Uri.parse(url), headers);
            }
            // Rendering goes to the SurfaceView's holder; the player keeps the screen on while it
            // plays.
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setScreenOnWhilePlaying(true);

            // prepareAsync exceptions are swallowed, so a failed prepare only shows up through the
            // error listener.
            try {
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                // do nothing
            }
            // Reports buffering at 0 so the UI shows the open as in progress until buffering end
            // or first frame.
            if (playerEventListener != null) {
                playerEventListener.onBuffering(0);
            }
        } catch (IOException ex) {
            // Open failures are routed through the internal error listener, so listeners and
            // failure logging see them like engine errors.
            Log.e(TAG, "Unable to open content: " + url, ex);
            internalErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Unable to open content: " + url, ex);
            internalErrorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * External listeners are called from inside the internal ones after this class's own handling;
     * each setter replaces the previous listener.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        this.preparedListener = l;
    }

    public void setOnCompletionListener(
            IMediaPlayer.OnCompletionListener l) {
        this.completionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        this.errorListener = l;
    }

    public void setOnBufferingUpdateListener(
            IMediaPlayer.OnBufferingUpdateListener l) {
        this.bufferingListener = l;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        this.seekCompleteListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        this.infoListener = l;
    }

    public void setMediaBean(MediaBean media){
        this.mediaBean = media;
    }
}
