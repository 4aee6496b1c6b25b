/*
 * Adds on-screen overlays, touch gestures, audio-only playback through a bound music service, and
 * live time-shift handling on top of the base player. The constructor builds the panels and popups
 * on rootView, inflates the stroke/status frame and the share bar, starts the traffic monitor,
 * binds the music service and registers the serial receiver. Touch input arrives at
 * gestureListener, panel actions at controlListener, and base player events at
 * playerEventListener2; each branches on the shared `state` field and on full-screen mode. A
 * horizontal swipe records seekBaseSecond, seekTarget and shiftSecond, and onGestureEnd applies
 * them. Show, hide and progress tasks share one handler, and onDestroy must run to unbind the
 * service and unregister the receiver.
 */
package com.base.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.eventbus.PlayerEvent;
import com.base.localdb.DBManager;
import com.base.player.base.MusicServerManager;
import com.base.player.gesture.BrightnessController;
import com.base.player.gesture.GestureTouchListener;
import com.base.player.gesture.HintPopup;
import com.base.player.gesture.SeekPopup;
import com.base.player.gesture.VolumeController;
import com.base.player.media.UrlUtil;
import com.base.player.overlay.ControlPanel;
import com.base.player.overlay.InfoPanel;
import com.base.player.overlay.LoadingPanel;
import com.base.player.overlay.LockPanel;
import com.base.player.overlay.MenuPanel;
import com.base.player.overlay.SidePanel;
import com.base.sharesdk.ShareUtil;
import com.base.uplog.UplogManager;
import com.base.util.ToastUtils;
import com.base.util.TrafficListener;
import com.base.util.TrafficMonitor;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.base.multiscreen.MtHandler;
import com.quabera.main.ui.DialogShare;
import com.quabera.main.ui.MultiScreenConstant;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.PlayerTransition;
import com.privenor.niceplay.jxysj.R;
import com.privenor.niceplay.VodLocation;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayer extends VideoPlayer2 {
    /**
     * Delay in milliseconds before hideTask hides the controls, counted from when they are shown
     * or a seek-bar drag ends.
     */
    public static final int  HIDE_DELAY_MS  = 4000;
    /**
     * Sentinel value for touch coordinates that have not been recorded yet.
     */
    private static final float UNSET_POS    = -9999F;
    /**
     * Display modes for this player. setState applies each mode's mute rule and view visibility,
     * and every gesture and tap handler branches on the current mode.
     */
    public static final int STATE_NORMAL = 100, STATE_FLOAT = 101, STATE_SMALL = 102,
            STATE_LOCKED = 103;
    private static final String TAG3= "VideoPlayer";
    private int state                   = STATE_NORMAL;
    private VolumeController  dragHelper    =null;
    private ControlPanel controlPanel  = null;
    private InfoPanel    infoPanel     = null;
    private LoadingPanel loadingPanel  = null;
    private SidePanel    sidePanel     = null;
    private LockPanel    lockPanel     = null;
    private MenuPanel menuPanel      = null;
    private BrightnessController    volumeHelper   = null;
    private HintPopup    hintView      = null;
    private SeekPopup    seekHint      = null;
    private PlaybackCallback       backListener  = null;
    /**
     * Previous touch coordinates in the view's own space during a small-mode drag. onMove uses
     * them to compute how far the player moves.
     */
    private float        lastX         = UNSET_POS;
    private float        lastY         = UNSET_POS;
    /**
     * Previous raw screen coordinates. onMove compares them with the incoming raw values to decide
     * whether to re-anchor lastX/lastY.
     */
    private float        prevRawX      = UNSET_POS;
    private float        prevRawY      = UNSET_POS;
    private PlayerControlListener      outerListener = null;
    private GestureTouchListener.GestureCallback gestureCallback = null;
    private PlayerEventListener     playerListener= null;
    /**
     * Gates showing controls, showing the loading indicator and the periodic progress task.
     * disableUpdates clears it and setActive sets it from outside.
     */
    private boolean   active      = true;
    /**
     * Last non-zero serial received by SerialReceiver. onResume prefers it when it differs from
     * the serial the video player holds.
     */
    private int             lastSerial;
    private TextView        statusText  = null;
    private View            strokeView    = null, panelView = null;
    private ImageView       volumeIcon =null;
    private View            shareBar = null;
    private ImageView       shareVolumeIcon = null;
    private ImageView       shareIcon = null;
    /**
     * Playback second captured at the first horizontal scroll of a swipe. Zero means not yet
     * captured, so a position of exactly 0 is recaptured on every scroll event. onGestureEnd
     * resets it.
     */
    private int    seekBaseSecond    = 0;
    /**
     * Second to seek to at the end of a swipe. For live time-shift it instead holds the shift
     * delta. onGestureEnd sets it to -1 so a later gesture without a swipe performs no seek.
     */
    private int  seekTarget = 0;
    private TrafficMonitor  trafficMonitor = null;
    private DialogShare     shareDialog = null;
    /**
     * True while a seek bar is dragged or a swipe seek is under way. While it is set,
     * updateProgressBar does not move the bar's thumb, so the periodic update does not fight the
     * user's finger.
     */
    private boolean         seeking2 = false;
    /**
     * Largest live time-shift offset in seconds, one hour. It caps the pause thread, the swipe
     * hint and the reversed live progress bar.
     */
    private static final int MAX_SHIFT_SECONDS = 3600;
    /**
     * Time-shift offset in seconds chosen by a swipe. It is handed to the music service and to
     * setPreviewType when playback restarts.
     */
    private int shiftSecond = 0;
    /**
     * Shared across all instances and only written to the log here.
     */
    public static int touchIndex =1;
    @SuppressLint("InflateParams")
    public VideoPlayer(Activity activity, boolean cropHorizontal,
                          boolean enableAutoread) {
        // Calling super.setListener registers playerEventListener2 with the base player. This
        // class's own setListener only stores the outer listener, which playerEventListener2
        // forwards to.
        super(activity, cropHorizontal, true, enableAutoread);
        super.setListener( playerEventListener2 );
        // activity3 must be set before the service bind and receiver registration at the end of
        // the constructor, which both use it.
        activity3=activity;
        dragHelper = new VolumeController(activity);
        // All panels attach to rootView and report button presses to the same controlListener.
        controlPanel = new ControlPanel(rootView, controlListener);
        controlPanel.updateLayout(isFullScreen(), getMediaBean());
        infoPanel = new InfoPanel(rootView, controlListener);
        loadingPanel = new LoadingPanel(rootView);
        loadingPanel.hide();
        sidePanel = new SidePanel(rootView, controlListener);
        lockPanel = new LockPanel(rootView, controlListener);
        menuPanel = new MenuPanel(rootView, controlListener);

        // Fills the menu's extra text from whatever media and EPG the base player already holds.
        menuPanel.updateMoreText(getMediaBean(), getEpg());

        volumeHelper = new BrightnessController(activity);
        hintView = new HintPopup(rootView);
        seekHint = new SeekPopup(rootView);
        // Sends touch gestures on the overlay to gestureListener, which dispatches them by state.
        setOverlayListener(gestureListener);
        // Inflates the frame that holds the selection stroke, the small-mode panel with its volume
        // icon, and the status text. It is added at full size over rootView.
        RelativeLayout playerView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.ysj_player_fragment, null);
        strokeView = playerView.findViewById(R.id.stroke);
        panelView= playerView.findViewById(R.id.all_several);
        volumeIcon = (ImageView)playerView.findViewById(R.id.volume);
        // The panel stays hidden until updateStateViews enters STATE_SMALL.
        panelView.setVisibility(View.GONE);
        statusText = (TextView)playerView.findViewById(R.id.text);
        ((ViewGroup) rootView).addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The loading panel is a square of the configured size, centred in the player.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rootView.getResources().getDimensionPixelSize(R.dimen.baseplayer_loading_width2),
                rootView.getResources().getDimensionPixelSize(R.dimen.baseplayer_loading_width2));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) rootView).addView(loadingPanel.getView(), lp);

        // Share bar pinned to the right edge and centred vertically. The 6dp margin is converted
        // with the display density, e.g. density 2.0 gives 12 px.
        shareBar = LayoutInflater.from(rootView.getContext()).inflate(R.layout.ysj_player_live_share, null);
        shareIcon = (ImageView) shareBar.findViewById(R.id.share);
        shareVolumeIcon = (ImageView) shareBar.findViewById(R.id.volume);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rootView.getResources().getDimensionPixelSize(R.dimen.player_live_share_width),
                rootView.getResources().getDimensionPixelSize(R.dimen.player_live_share_height));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = (int) (6 * rootView.getResources().getDisplayMetrics().density);
        ((RelativeLayout) rootView).addView(shareBar, params);
        // Sharing is skipped while no media is loaded.
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getMediaBean() != null) {
                    ShareUtil.shareMedia(rootView.getContext(), getMediaBean());
                }
            }
        });
        // Both volume icons flip the same mute state. setVolumeIconsSelected keeps them in step,
        // and a selected icon means muted.
        shareVolumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVolumeIconsSelected(!areVolumeIconsSelected());
            }
        });
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVolumeIconsSelected(!areVolumeIconsSelected());
            }
        });
        // Initial state: not selected and not muted, with views matching the default STATE_NORMAL.
        setPlayerSelected(false);

        setVolumeIconsSelected(false);
        updateStateViews();
        // The monitor reports through mTrafficsListener. onBuffering stops it at 100% and restarts
        // it when buffering begins again.
        trafficMonitor = new TrafficMonitor(mTrafficsListener);
        trafficMonitor.start();
        // musicServer stays null until onServiceConnected runs. Binding is limited to the app's
        // own package, and BIND_AUTO_CREATE starts the service if needed.
        if(!serviceBound){
            Intent intent=new Intent("com.yoogoo.music.aidl");
            intent.setPackage(activity3.getPackageName());
            activity3.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Listens for serial updates sent from the music side. onDestroy unregisters it.
        serialReceiver=new SerialReceiver();
        activity3.registerReceiver(serialReceiver, new IntentFilter("com.privenor.music.serial"));
    }
    /**
     * Registers the outer listener that playerEventListener2 forwards playback events to. It does
     * not replace the base player's listener.
     */
    public void setListener(  PlayerEventListener listener) {
        this.playerListener = listener;
    }
    @Override
    public boolean  isLocked() {
        Log.i(TAG3, "isLocked : " + (lockPanel.isLocked()||lockPanel.isSoundSelected()));
        return lockPanel.isLocked();
    }

    /**
     * Audio-only mode is held as the sound toggle on the lock panel.
     */
    public boolean isAudioMode() {
        return lockPanel.isSoundSelected();
    }
    /**
     * Sets the panel, share bar and status text visibility for the current state. In STATE_SMALL
     * the status text is shown only when no media is loaded. In STATE_NORMAL at full screen, sound
     * is restored.
     */
    public void updateStateViews() {
        switch (state) {
            case STATE_FLOAT:
                panelView.setVisibility(View.GONE);
                shareBar.setVisibility(View.GONE);
                break;
            case STATE_NORMAL:
                setPlayerSelected(false);
                setStatusHidden(true);
                shareBar.setVisibility(View.GONE);
                panelView.setVisibility(View.GONE);
                if (isFullScreen()) {
                    setVolumeIconsSelected(false);
                }
                break;
            case STATE_SMALL:
                setStatusHidden(getMediaBean() != null);
                panelView.setVisibility(View.VISIBLE);
                shareBar.setVisibility(View.GONE);
                break;
            case STATE_LOCKED:
                panelView.setVisibility(View.GONE);
                shareBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
    /**
     * Showing the status text also deselects the player and hides the loading indicator, so the
     * two never show together.
     */
    private void setStatusHidden(boolean hidden) {
        if (hidden) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            setPlayerSelected(false);
            showLoading(false);
        }
    }
    public boolean isStatusHidden() {
        return statusText.getVisibility() == View.GONE;
    }
    /**
     * A selected stroke marks the chosen small player. In STATE_SMALL the selected player is
     * unmuted with its volume icon visible, and an unselected one is muted with the icon hidden.
     * updateVolumeUi then reapplies the state's mute rule.
     */
    public void setPlayerSelected(boolean b) {
        strokeView.setSelected(b);
        switch(state) {
            case STATE_NORMAL:
                volumeIcon.setVisibility(View.VISIBLE);
                break;
            case STATE_LOCKED:
                panelView.setVisibility(View.GONE);
                break;
            case STATE_SMALL:
                if (b) {
                    setVolumeIconsSelected(false);

                    volumeIcon.setVisibility(View.VISIBLE);
                }else {
                    setVolumeIconsSelected(true);
                    volumeIcon.setVisibility(View.GONE);
                }
                break;
            case STATE_FLOAT:
                volumeIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        updateVolumeUi();
    }
    /**
     * Reapplies the mute rule for the current state. NORMAL re-pushes the current icon state to
     * the player. FLOAT unmutes without changing the icons. LOCKED mutes. SMALL mutes unless the
     * player is selected.
     */
    private void updateVolumeUi() {
        switch(state) {
            case STATE_NORMAL:
                setVolumeIconsSelected(areVolumeIconsSelected());
                break;
            case STATE_FLOAT:
                setMuted(false);
                break;
            case STATE_LOCKED:
                setVolumeIconsSelected(true);
                panelView.setVisibility(View.GONE);
                break;
            case STATE_SMALL:
                setVolumeIconsSelected(isPlayerSelected() ? false : true);
                break;
            default:
                break;
        }
    }

    public boolean isPlayerSelected() {
        return strokeView.isSelected();
    }
    /**
     * Keeps both icons and the player's mute flag together. A selected icon always means muted.
     */
    private void setVolumeIconsSelected(boolean b) {
        shareVolumeIcon.setSelected(b);
        volumeIcon.setSelected(b);
        setMuted(b);
    }
    /**
     * Reads the share-bar icon. It stands for both icons because setVolumeIconsSelected always
     * sets them together.
     */
    public boolean areVolumeIconsSelected() {
        return shareVolumeIcon.isSelected();
    }
    /**
     * The state is stored first so the helpers below read the new value. The per-state mute choice
     * comes next, then hideAll, the view update and the volume update. STATE_SMALL has no case
     * here, so its mute is decided by updateVolumeUi from the selection.
     */
    public void setState(int s) {
        Log.i(TAG3, "setState, " + s);
        state = s;
        switch (state) {
            case STATE_FLOAT:
                setVolumeIconsSelected(false);
                break;
            case STATE_NORMAL:
                setVolumeIconsSelected(false);
                break;
            case STATE_LOCKED:
                setVolumeIconsSelected(true);
                break;
            default:
                break;
        }
        hideAll();
        updateStateViews();
        updateVolumeUi();
    }
    public int getState() {
        return state;
    }
    /**
     * Hides every overlay panel and dismisses the share dialog if one exists.
     */
    public void hideAll() {
        setControlsVisible(false);
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }
    public void setBackListener( PlaybackCallback listener) {
        backListener = listener;
    }
    public void setControlListener( PlayerControlListener c) {
        outerListener = c;
    }
    public void setGestureCallback( GestureTouchListener.GestureCallback g) {
        gestureCallback = g;
        if (sidePanel != null) {
            sidePanel.setGestureCallback(gestureCallback);
        }
    }
    /**
     * Returns the surface to normal padding after a small-mode drag. It does nothing while
     * surfaceView is null.
     */
    private void endDrag(boolean a) {
        if (surfaceView == null) {
            return;
        }
        applyNormalPadding();
    }
    /**
     * The lock is cleared and the overlays hidden before the base class switches, so no panel laid
     * out for the small size remains. The posted event carries false here and true from
     * switchToSmallScreen.
     */
    @Override
    public void switchToFullScreen() {
        lockPanel.setLockSelected(false);
        hideAll();
        super.switchToFullScreen();
        updateStateViews();
        showGuide();
        EventBus.getDefault().post(new PlayerEvent(false));
    }
    @Override
    public void switchToSmallScreen() {
        lockPanel.setLockSelected(false);
        hideAll();
        super.switchToSmallScreen();
        updateStateViews();
        hideGuide();
        EventBus.getDefault().post(new PlayerEvent(true));
    }
    /**
     * Decides whether the loading panel is shown. Local sources, a base player already reporting
     * isLoading, and an inactive player all suppress it. Every hide, including the ones from
     * onComplete and from onBuffering at 100%, reports onPlaying to the outer listener.
     */
    public void showLoading(boolean show,float buffering) {
        Log.i(TAG3, "showLoading show " + show + " and buffering " + buffering);
        if (getUrlBean() != null) {
            String urli = getUrlBean().getUrl();
            // Local sources never show the loading indicator
            if (urli != null
                    && (urli.contains("127.0.0.1") || urli.contains("file://"))) {
                show = false;
            }
        }
        if (show) {
            if(isLoading() || !active) {
                show = false;
            }
        }
        if (show) {
            loadingPanel.setLoadingText();
            loadingPanel.show();
        } else {
            if (buffering > 0) {
                loadingPanel.setLoadingText();
            }
            loadingPanel.hide();
            if (playerListener != null) {
                playerListener.onPlaying();
            }
        }
    }
    /**
     * Static, so the player position saved at touch-down is shared by every instance. Single taps
     * and gesture ends in STATE_SMALL snap the player back to it.
     */
    private static float downX;
    private static float downY;

    /**
     * Refreshes the progress bar every 300 ms while the control panel is showing and the player is
     * active. It stops rescheduling itself as soon as either condition fails.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (active) {
                updateProgressBar();
                if (controlPanel.isShowing()) {
                    ToastUtils.getInstance().getHandler().postDelayed(updateTask, 300);
                }
            }
        }
    };

    /**
     * Runs once a second while a seek bar is being dragged and cancels hideTask each time, so the
     * controls cannot auto-hide under the user's finger. onSeekStop removes it.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            ToastUtils.getInstance().getHandler().removeCallbacks(hideTask);
            ToastUtils.getInstance().getHandler().postDelayed(tickTask, 1000);
        }
    };

    /**
     * Auto-hides the controls after HIDE_DELAY_MS unless the player has been made inactive.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            if (active) {
                setControlsVisible(false);
            }
        }
    };
    /**
     * In multi-screen mode, position and duration come from the remote session handler instead of
     * the local player.
     */
    @Override
    public int getPositionSecond() {
        return MultiScreenConstant.IsMulting?MtHandler.getIntance().getCur():super.getPositionSecond();
    }
    @Override
    public int getDurationSecond() {
        return MultiScreenConstant.IsMulting?MtHandler.getIntance().getDur():super.getDurationSecond();
    }
    /**
     * In multi-screen mode, playing means the remote state is start-play, resume or seek. Every
     * other remote state counts as not playing.
     */
    @Override
    public boolean isPlaying() {
        if (MultiScreenConstant.IsMulting) {
            if (MtHandler.getIntance().getState() != MtHandler.STATE_STARTPLAY
                    && MtHandler.getIntance().getState() != MtHandler.STATE_RESUME
                    && MtHandler.getIntance().getState() != MtHandler.STATE_SEEK) {
                return false;
            } else {
                return true;
            }
        } else {
            return super.isPlaying();
        }
    }

    /**
     * Receives actions from all the overlay panels.
     */
    private PlayerControlListener controlListener =  new PlayerControlListener() {
        @Override
        public void onBack() {
            if (isFullScreen()) {
                switchToSmallScreen();
            } else if (backListener != null) {
                backListener.back();
            }
        }
        @Override
        public void hideControls() {

        }
        @Override
        public void onFullscreen() {
            if (isFullScreen()) {
                switchToSmallScreen();
            } else {
                switchToFullScreen();
            }
        }
        @Override
        public void onMediaSelected(VideoPlayer2 media) {

        }
        @Override
        public void onMediaDeselected(VideoPlayer2 media) {

        }

        // Only a real SeekBar clears seeking2. The drag ends by replacing the keep-alive tick with
        // a fresh auto-hide timer.
        @Override
        public void onSeekStop(AbsSeekBar seekBar) {
            if (seekBar instanceof SeekBar) {
                seeking2= false;
            }
            ToastUtils.getInstance().getHandler().removeCallbacks(tickTask);
            ToastUtils.getInstance().getHandler().postDelayed(hideTask, HIDE_DELAY_MS);
        }
        // Starts the one-second tick that keeps the controls visible during the drag.
        @Override
        public void onSeekStart(AbsSeekBar seekBar) {
            if (seekBar instanceof SeekBar) {
                seeking2= true;
            }
            try {
                ToastUtils.getInstance().getHandler().removeCallbacks(hideTask);
                ToastUtils.getInstance().getHandler().postDelayed(tickTask, 1000);
            } catch (Exception e) {

            }
        }
        // For live media without an EPG, the bar value is a time-shift offset, so playback
        // restarts at that offset. Otherwise it is a position in seconds: it is sent to the remote
        // session while multi-screen is on, or seeked locally, and playback then resumes.
        @Override
        public void onSeekFinished(AbsSeekBar seekBar, int pos) {
            if (getMediaBean() != null) {
                if (MediaDisplayUtil.isLive(getMediaBean()) && getEpg() == null && !MultiScreenConstant.IsMulting) {
                    setPreviewType(pos);
                    restartPlayback(false);
                } else {
                    if (MultiScreenConstant.IsMulting) {
                        MtHandler.getIntance().seek(pos);
                    }else{
                        seekToSecond(pos);
                    }
                    seeking2 = false;
                    resumePlayback();
                }
            }
        }
        @Override
        public void onSeekProgress(AbsSeekBar seekBar, int progressPos) {

        }
        // Each of the two sound buttons toggles mute from its own selected flag: an unselected
        // button mutes and becomes selected. Any other view is passed to outerListener.
        @Override
        public void onViewClicked(View view) {
            if (view.getId() == R.id.player_float_volume) {
                setMuted(!view.isSelected());
                view.setSelected(!view.isSelected());
            } else if (view.getId() == R.id.player_ctrl_bottom_sound) {
                setMuted(!view.isSelected());
                view.setSelected(!view.isSelected());
            } else if (outerListener != null) {
                outerListener.onViewClicked(view);
            }
        }
        // Ignores its argument and reads the lock panel. Controls are shown when unlocked and
        // hidden when locked.
        @Override
        public void setLocked(boolean locked) {
            setControlsVisible(!lockPanel.isLocked());
        }
        // Entering audio mode hands the current URL, position, shift and serial to the music
        // service and pauses the video. Leaving reads the service's position and serial, then
        // stops it. If the serial differs, for example the service reports 5 while the video is on
        // 3, that serial starts at lastPosSecond. If it is the same, a known duration means a
        // seek, and an unknown one means a live restart at shiftSecond.
        @Override
        public void onSoundToggled(boolean audioOnly) {
            Log.i(TAG3, "playSound : " + audioOnly);
            int lastPosSecond4 = 0;
            if (audioOnly) {
                try {
                    MediaBean bean = getMediaBean();
                    Log.i(TAG3, "manager : " + musicServer);
                    musicServer.startPlay(getCurrentUrl(), getPositionSecond(), shiftSecond, getSerial(),
                            bean.getMeta(), bean.getColumnId(), bean.getId());
                    UplogManager.sendListen(bean.getTitle(), getSerial(), bean.getId(), 1);
                } catch (Exception e) {
                    Log.e(TAG3, "startplay e " + e.toString());
                }
                pausePlayback();
            } else {
                Log.i(TAG3, "mLastPosSecond : " + getPositionSecond());
                Log.i(TAG3, "mChangeShiyiSecond : " + shiftSecond);
                int mSerial = getSerial();
                Log.i(TAG3, "getSerial : " + mSerial);
                try {
                    lastPosSecond4 = musicServer.getCurrentSecond();
                    Log.i(TAG3, "second : " + lastPosSecond4);
                    mSerial = musicServer.getSerial();
                    Log.i(TAG3, "serial : " + mSerial);
                    // A reported position of 0 keeps the earlier lastPosSecond.
                    if (lastPosSecond4 != 0) {
                        lastPosSecond = lastPosSecond4;
                    }
                    musicServer.stopPlayback();
                    UplogManager.sendListen(getMediaBean().getTitle(), getSerial(),
                            getMediaId(), 0);
                } catch (Exception e) {
                    Log.e(TAG3, "stopplay e " + e.toString());
                }
                if (mSerial != getSerial()) {
                    startPlayAt(lastPosSecond, mSerial, Parameter.getQuality(), true);
                    notifySerialChanged(mSerial);
                } else {
                    int durSecond3 = getDurationSecond();
                    Log.i(TAG3, "durSecond : " + durSecond3);
                    if (durSecond3 > 0) {
                        seekToSecond(lastPosSecond);
                        resumePlayback();
                    } else {
                        setPreviewType(shiftSecond);
                        restartPlayback(false);
                    }
                }
            }
            // Controls stay hidden while audio mode is selected. The broadcast tells other
            // components that the sound mode changed.
            setControlsVisible(!lockPanel.isSoundSelected());
            setMusicMode(audioOnly, getMediaBean(), getSerial());
            activity3.sendBroadcast(new Intent("com.privenor.playsound"));
        }
        // For live media without an EPG, pausing starts a thread that grows the time-shift offset
        // by one each second, so resuming restarts playback that far behind live. Completed media
        // restarts from 0. Other media with a known duration toggles pause and resume, locally or
        // on the remote session.
        @Override
        public void onPlayPause() {
            if (MediaDisplayUtil.isLive(getMediaBean()) && getEpg() == null) {
                Log.i(TAG3, "Live pause enter clickPlayPause isPlaying: " + isPlaying());
                if (isPlaying()) {
                    livePlaying = false;
                    if (MultiScreenConstant.IsMulting) {
                        MtHandler.getIntance().pause();
                    }else {
                        pausePlayback();
                        // Advance the time-shift offset once a second while the live stream is paused
                        pauseThread = new Thread() {
                            @Override
                            public void run() {
                                // The loop exits once pauseThread points elsewhere (a new pause or
                                // onDestroy), once pausedSecond passes MAX_SHIFT_SECONDS, or once
                                // playback resumes. Reaching 3601 therefore makes the next resume
                                // show the timeout dialog.
                                while (pauseThread == this && pausedSecond <= MAX_SHIFT_SECONDS && !livePlaying) {
                                    SystemClock.sleep(1000);
                                    if (pauseThread != this || livePlaying) {
                                        break;
                                    }
                                    // The offset is read back from the preview type each second,
                                    // so it keeps growing from whatever shift was already in
                                    // effect.
                                    pausedSecond = getPreviewType() + 1;
                                    setPreviewType(pausedSecond);
                                }
                            }
                        };
                        pauseThread.start();
                    }
                } else {
                    livePlaying = true;
                    // A pause longer than the one-hour limit cannot be shifted back to, so the
                    // user is asked to return to live.
                    if (pausedSecond > MAX_SHIFT_SECONDS) {
                        showLiveTimeoutDialog();
                    } else {
                        if (MultiScreenConstant.IsMulting) {
                            MtHandler.getIntance().resume();
                        }else{
                            setPreviewType(pausedSecond);
                            restartPlayback(false);
                        }
                    }
                }
            } else if (isCompleted()) {
                startPlay(url, 0, true);
            } else if (getDurationSecond() > 0) {
                if (isPlaying()) {
                    if (MultiScreenConstant.IsMulting) {
                        MtHandler.getIntance().pause();
                    }else{
                        pausePlayback();
                    }
                } else {
                    if (MultiScreenConstant.IsMulting) {
                        MtHandler.getIntance().resume();
                    }else {
                        resumePlayback();
                        if (playerListener != null) {
                            playerListener.onPlaying();
                        }
                    }
                }
            }
        }
    };

    /**
     * While the base player is loading, the first reported value goes to showSpeed. Otherwise it
     * goes to the loading panel if that is showing, and -1 tells the panel to clear the speed.
     */
    private TrafficListener mTrafficsListener = new TrafficListener() {
        @Override
        public void onTraffic(long total, long speed) {
            Log.i(TAG3, "mTrafficsListener change receive " + total + " send " + speed);
            if (isLoading()) {
                showSpeed(total);
            } else if (loadingPanel.isShowing()) {
                loadingPanel.setSpeed(total);
            } else {
                loadingPanel.setSpeed(-1L);
            }
        }
    };

    /**
     * Handles overlay gestures for this player, branching on state and full-screen mode.
     */
    private GestureTouchListener.GestureCallback gestureListener = new GestureTouchListener.GestureCallback() {

        // Marks that this instance owns the current small-mode drag. onDown sets it only when the
        // app-wide touch flag was free, so only one player moves at a time.
        public boolean touchActive = false;


        @Override
        public void onZoom(float scale) {
            if (gestureCallback != null) {
                gestureCallback.onZoom(scale);
            }
        }
        // Applies the result of a gesture when the finger lifts. In full-screen NORMAL it commits
        // a swipe seek or time-shift. In SMALL it ends a drag.
        @Override
        public void onGestureEnd(int gesture) {
            switch (state) {
                case STATE_NORMAL:
                    if (isFullScreen()) {
                        Log.i(TAG3, "fingerUp");
                        // Keeps the brightness just set by the gesture and clears the volume
                        // controller's adjustment. The hints fade half a second later.
                        volumeHelper.captureBrightness();
                        dragHelper.resetAdjust();
                        hintView.hideAfter(500L);
                        seekHint.hideAfter(500L);
                        // The plain seek path is taken for non-seek gestures, in multi-screen
                        // mode, or when no shift is pending and the preview type is 0. A VOD swipe
                        // always zeroes both values, so it lands here. A live swipe leaving
                        // shiftSecond at, say, 120 falls through to the time-shift path.
                        if (shiftSecond <= 0 && (getPreviewType() == 0 || shiftSecond != 0) || gesture != GestureTouchListener.GESTURE_SEEK
                                || MultiScreenConstant.IsMulting) {
                            // seekTarget is -1 when no swipe happened in this gesture, so nothing
                            // is seeked.
                            if (seekTarget >= 0 && gesture == GestureTouchListener.GESTURE_SEEK) {
                                if (MultiScreenConstant.IsMulting) {
                                    MtHandler.getIntance().seek(seekTarget);
                                    // This break leaves the switch early but still reaches the
                                    // gestureCallback forward and the reset below.
                                    break;
                                }
                                // In audio mode the seek goes to the music service, and seekSecond
                                // records the target.
                                if(lockPanel.isSoundSelected()) {
                                    try {
                                        musicServer.seekTo(seekTarget,shiftSecond);
                                        seekSecond = seekTarget;
                                    } catch (Exception e) {
                                        Log.e(TAG3, "seekTo e:" + e.toString());
                                    }
                                }else {
                                    seekToSecond(seekTarget);
                                }
                                seeking2 = false;
                            }
                            break;
                        }
                        // Apply the time-shift offset chosen by the swipe
                        if (lockPanel.isSoundSelected()) {
                            setPreviewType(shiftSecond);
                            try {
                                musicServer.seekTo(seekTarget, shiftSecond);
                            } catch (Exception e) {
                                Log.e(TAG3, "seekTo e:" + e.toString());
                            }
                        } else {
                            if (isPlaying()) {
                                setPreviewType(shiftSecond);
                                restartPlayback(false);
                            } else {
                                // While paused, the offset is only stored, capped at
                                // MAX_SHIFT_SECONDS, and no restart happens.
                                if (shiftSecond > MAX_SHIFT_SECONDS) {
                                    setPreviewType(MAX_SHIFT_SECONDS);
                                } else {
                                    setPreviewType(shiftSecond);
                                }
                            }
                        }
                        seeking2 = false;
                    }
                    break;
                case STATE_LOCKED:
                    panelView.setVisibility(View.GONE);
                    break;
                // Takes the player's centre at the drop point, for example x 100 and width 300
                // give cx 250. It then snaps the player back to where the touch began and posts
                // the drop centre so listeners can decide what the drop means.
                case STATE_SMALL: {
                    try {
                        if (touchActive) {
                            float cx = rootView.getX() + rootView.getWidth() / 2;
                            float cy = rootView.getY() + rootView.getHeight() / 2;
                            Log.i(TAG3, "cx:" + cx + "  --   cy:" + cy);
                            rootView.setX(downX);
                            rootView.setY(downY);
                            endDrag(false);
                            EventBus.getDefault().post(new PlayerTransition(VideoPlayer.this, cx, cy));
                        }
                    } catch (Exception ex) {

                    }
                    break;
                }
                default:
                    break;
            }

            if (gestureCallback != null) {
                gestureCallback.onGestureEnd(gesture);
            }
            // Cleared so the next swipe recaptures its base position and a later gesture without a
            // swipe does no seek.
            seekBaseSecond = 0;
            seekTarget = -1;
        }

        // For media with a duration, the target is base + (dur / 20) × val, clamped to 0..dur.
        // With dur 1200 and val 0.5, integer division gives a 60 s step, so a base of 300 becomes
        // 330. Any duration under 20 s gives a step of 0. Live media instead adjusts shiftSecond.
        @Override
        public void onHorizontalScroll(float val) {
            if (!isSerialPlayable()) {
                return;
            }
            switch (state) {
                case STATE_NORMAL:
                    if (isFullScreen()) {
                        int dur = getDurationSecond();
                        if (dur > 0) {
                            seeking2 = true;
                            if (seekBaseSecond == 0) {
                                if(lockPanel.isSoundSelected()){
                                    try {
                                        seekBaseSecond = musicServer.getCurrentSecond();
                                    } catch (RemoteException e){
                                        e.printStackTrace();
                                    }
                                }else {
                                    seekBaseSecond = getPositionSecond();
                                }
                            }
                            seekTarget = Math.max(Math.min(dur, seekBaseSecond + (int)(dur / 20 * val)), 0);
                            if(seekTarget > dur){
                                seekTarget = dur;
                            }
                            seekHint.showProgress(val < 0, seekTarget, dur);
                            Log.i(TAG3, "mSecondToSeek " + seekTarget + " dur " + dur);

                            // A VOD swipe zeroes the shift so onGestureEnd takes the plain seek
                            // path.
                            shiftSecond = 0;
                            setPreviewType(shiftSecond);
                            break;
                        }
                        // Live path: each unit of val moves the shift by 180 s, and the result
                        // cannot go below 0. With preview type 300 and val 0.5, the delta is 90
                        // and shiftSecond becomes 210. At the live edge, with preview type 0, a
                        // positive swipe is ignored.
                        int shiyisecond = getPreviewType();
                        if (!MultiScreenConstant.IsMulting) {
                            if (shiyisecond >= 0) {
                                if (shiyisecond == 0 && val > 0) {
                                    return;
                                }
                                seeking2 = true;
                                seekTarget = (int) (180 * val);
                                Log.i(TAG3, "mSecondToSeek " + seekTarget + " mChangeShiyiSecond " + shiftSecond + " shiyisecond " + shiyisecond);
                                shiftSecond = shiyisecond - seekTarget;
                                if (shiftSecond < 0) {
                                    shiftSecond = 0;
                                }
                                // The hint uses a one-hour scale. While paused the shown value is
                                // capped at that hour, and while playing it is shown uncapped.
                                if (!isPlaying()) {
                                    seekHint.showProgress(val < 0, shiftSecond > MAX_SHIFT_SECONDS ? MAX_SHIFT_SECONDS : shiftSecond, MAX_SHIFT_SECONDS);
                                } else {
                                    seekHint.showProgress(val < 0, shiftSecond, MAX_SHIFT_SECONDS);
                                }
                            } else {
                                seekHint.dismiss();
                            }
                            break;
                        }
                    }
                    break;
                case STATE_LOCKED:
                    // In STATE_LOCKED a swipe only keeps the small-mode panel hidden.
                    if (isSeekable()) {
                        panelView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;

            }
        }

        // The left side adjusts brightness in full-screen NORMAL and shows the resulting
        // percentage.
        @Override
        public void onLeftVerticalScroll(float val) {
            switch(state) {
                case STATE_NORMAL:
                    if (isFullScreen()) {
                        volumeHelper.adjustBrightness(val);
                        hintView.showHint(false, String.valueOf(volumeHelper.getBrightnessPercent()));
                    }
                    break;
                case STATE_LOCKED:
                    panelView.setVisibility(View.GONE);
                    break;
                default:
            }
        }

        // The right side adjusts volume and shows it as a whole percentage, e.g. 7 of 15 steps
        // shows 46.
        @Override
        public void onRightVerticalScroll(float val) {
            switch(state) {
                case STATE_NORMAL:
                    if (isFullScreen()) {
                        dragHelper.adjustVolume(val);
                        hintView.showHint(true, String.valueOf(dragHelper.getCurrentVolume() * 100 / dragHelper.getMaxVolume()));
                    }
                    break;
                case STATE_LOCKED:
                    panelView.setVisibility(View.GONE);
                    break;
                default:
            }

        }

        @Override
        public void onSeekDelta(long wholeDuration, float delta) {

        }

        @Override
        public void onVolumeDelta(long wholeDuration, float delta) {

        }

        @Override
        public void onBrightnessDelta(long wholeDuration, float delta) {

        }
        // Ends a small-mode drag by restoring padding and releasing the app-wide touch flag so
        // another player can take the next drag.
        @Override
        public void onGestureFinished() {
            if (state == STATE_SMALL) {
                applyNormalPadding();
                MyApplication.isOnTouchVod = false;
            }
        }

        // A double tap that closes the guide does nothing else. In NORMAL it toggles play/pause at
        // full screen or enters full screen. In FLOAT it brings this app's task to the front. In
        // SMALL it deselects the dragged player.
        @Override
        public void onDoubleTap() {
            if (isGuideVisible()) {
                hideGuide();
                return;
            }
            switch (state) {
                case STATE_NORMAL:
                    if (isFullScreen()) {
                        controlListener.onPlayPause();
                    } else {
                        switchToFullScreen();
                    }
                    break;
                case STATE_FLOAT:
                    Log.i(TAG3, "STATE_FLOAT clickDouble");
                    ActivityManager am = (ActivityManager)activity3.getSystemService(Context.ACTIVITY_SERVICE);
                    // Scans up to 100 running tasks and moves the first one whose top activity
                    // belongs to this package to the front.
                    List<ActivityManager.RunningTaskInfo> rtis = am.getRunningTasks(100);
                    Iterator<ActivityManager.RunningTaskInfo> it = rtis.iterator();
                    while (it.hasNext())
                    {
                        ActivityManager.RunningTaskInfo rti = it.next();
                        if (rti.topActivity.getPackageName().equals(activity3.getPackageName()))
                        {
                            Log.i(TAG3, "moveTaskToFront " + rti.topActivity.getClassName());
                            am.moveTaskToFront(rti.id, ActivityManager.MOVE_TASK_WITH_HOME);
                            break;
                        }
                    }
                    break;
                case STATE_SMALL:
                    if (touchActive && outerListener != null) {
                        endDrag(false);
                        outerListener.onMediaDeselected(VideoPlayer.this);
                    }
                    break;
                case STATE_LOCKED:
                    panelView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            if (gestureCallback != null) {
                gestureCallback.onDoubleTap();
            }
        }

        // A tap that closes the guide is consumed. In NORMAL and FLOAT, the lock panel's
        // visibility serves as the sign that controls are up, so a tap toggles them. In SMALL, a
        // tap on the touched player snaps it back and selects it.
        @Override
        public void onSingleTapConfirmed() {
            if (isGuideVisible()) {
                hideGuide();
                return;
            }
            switch (state) {
                case STATE_NORMAL:
                    setControlsVisible(!lockPanel.isShowing());
                    break;
                case STATE_FLOAT:
                    setControlsVisible(!lockPanel.isShowing());
                    break;
                case STATE_SMALL:
                    if (touchActive) {
                        rootView.setX(downX);
                        rootView.setY(downY);
                        endDrag(false);
                        if (outerListener != null) {
                            outerListener.onMediaSelected(VideoPlayer.this);
                        }
                    }
                    break;
                case STATE_LOCKED:
                    panelView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            if (gestureCallback != null) {
                gestureCallback.onSingleTapConfirmed();
            }
        }

        // While an external gesture callback is set, it receives every move and no local drag
        // happens.
        @Override
        public void onMove(float x, float rawX, float y, float rawY) {
            if (gestureCallback != null) {
                gestureCallback.onMove(x, rawX, y, rawY);
                return;
            }
            switch (state) {
                case STATE_SMALL:
                    if (!touchActive) {
                        return;
                    }
                    MyApplication.isOnTouchVod = true;
                    Log.i(TAG3, "move");
                    // Whenever the raw position changes, the anchor is reset to the raw
                    // coordinates before the offset is computed.
                    if (prevRawX != rawX || prevRawY != rawY) {
                        lastX = prevRawX = rawX;
                        lastY = prevRawY = rawY;
                    }
                    float itemx = rootView.getX();
                    float itemy = rootView.getY();
                    float movex = x - lastX + itemx;
                    float movey = y - lastY + itemy;

                    float desx = movex;
                    float desy = movey;
                    try {
                        // The new position is floored at 0, so the player cannot be dragged past
                        // the parent's top or left edge.
                        rootView.setX(desx < 0 ? 0 : desx);
                        rootView.setY(desy < 0 ? 0 : desy);
                    } catch (Exception ex) {

                    }
                    lastX = x;
                    lastY = y;
                    break;
                default:
                    break;
            }

        }

        // On touch-down in STATE_SMALL, the first player to claim the app-wide flag owns the drag.
        // It saves its position for the snap-back and switches to full-screen padding while
        // dragging. Other players mark themselves inactive for this touch.
        @Override
        public void onDown() {
            if (state == STATE_SMALL) {
                if (!MyApplication.isOnTouchVod) {
                    MyApplication.isOnTouchVod = true;
                    touchActive = true;
                    Log.i(TAG3, "down ---  index" + touchIndex);
                    if (rootView == null || surfaceView == null) {
                        return;
                    }
                    downX = rootView.getX();
                    downY = rootView.getY();
                    applyFullScreenPadding();
                } else {
                    this.touchActive = false;
                }
            }
        }
    };
    /**
     * Sets musicServer and serviceBound when the music service connects. A disconnect clears only
     * the flag.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("VideoPlayer", "service onServiceDisconnected");
            serviceBound = false;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("VideoPlayer", "service onServiceConnected");
            musicServer = MusicServerManager.Stub.asInterface(service);
            serviceBound=true;
        }
    };
    /**
     * A serial of 0, which is also the default when the extra is missing, is ignored. Any other
     * serial is remembered for onResume and pushed into music mode.
     */
    class SerialReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            int serial = intent.getIntExtra("serial", 0);
            Log.i(TAG3, "onReceive serial :" + serial);
            if (serial != 0) {
                lastSerial = serial;
                setMusicMode(true, getMediaBean(), serial);
            }
        }

    }
    /**
     * Receives events from the base player, updates the overlays and forwards to the outer
     * listener.
     */
    private PlayerEventListener playerEventListener2=new PlayerEventListener() {
        @Override
        public void onPlayNext() {
            if (playerListener != null) {
                playerListener.onPlayNext();
            }
        }

        @Override
        public void onPlaying() {
            setPlayingIcon(true);
            updateProgressBar();
            showLoading(false,0);
            if (controlPanel != null) {
                // Seeking is disabled while a fallback URL is playing.
                if (fallbackUrl) {
                    controlPanel.setSeekEnabled(false);
                } else {
                    controlPanel.setSeekEnabled(true);
                }
            }
        }

        @Override
        public void onStop() {
            resetProgressBar();
        }

        @Override
        public void onPause() {

            setPlayingIcon(isPlaying());
            if (playerListener != null) {
                playerListener.onPause();
            }
        }

        @Override
        public void onComplete(boolean skipped) {
            // A skipped completion is handled locally by resetting the icon and progress, and is
            // not forwarded. A normal completion goes to the outer listener.
            if (skipped) {
                showLoading(false,1);
                setPlayingIcon(false);
                resetProgressBar();
            } else if (playerListener != null) {
                playerListener.onComplete(skipped);
            }
        }

        @Override
        public void onError() {

        }

        // Percent runs 0–100 and is passed on as a fraction, e.g. 45 becomes 0.45. The traffic
        // monitor runs only while buffering is under 100%.
        @Override
        public void onBuffering(float percent) {
            if (playerListener != null) {
                playerListener.onBuffering(percent);
            }
            if (percent >= 100F) {
                Log.i(TAG3, "onPlayerBuffering buffering " + percent);
                showLoading(false, percent / 100);
                trafficMonitor.stop();
            } else {
                Log.i(TAG3, "onPlayerBuffering buffering " + percent);
                trafficMonitor.start();
                showLoading(true, percent / 100);
            }
        }

        @Override
        public void onPlayStart() {
            if (playerListener != null) {
                playerListener.onPlayStart();
            }
            // The URL gets its protocol token only after the outer listener has been told playback
            // started.
            url = UrlUtil.addTokenForProtocol(url);
            setPlayingIcon(false);
            resetProgressBar();
        }

        @Override
        public void onSerialChanged(int serial) {
            updateTitle();
            if (playerListener != null) {
                playerListener.onSerialChanged(serial);
            }
        }

        @Override
        public void onMediaChanged() {
            updateTitle();
            updateFavoriteIcon();
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (playerListener != null) {
                playerListener.onVideoSizeChanged(width, height);
            }
        }

    };
    /**
     * Called from onDestroy. It blocks further overlay updates, hides the overlays and stops
     * traffic sampling.
     */
    private void disableUpdates() {
        active = false;
        hideAll();
        trafficMonitor.stop();
    }
    /**
     * Series items, where meta is 2, get the current serial appended in parentheses through a
     * string resource. Without media the title is set empty.
     */
    public void updateTitle() {
        String file = "";
        MediaBean mediabean = getMediaBean();
        if ((mediabean != null) && (rootView != null)) {
            file = mediabean.getTitle();
            if (mediabean.getMeta() == 2) {
                file += "(" + rootView.getResources().getString(R.string.ysj_home_drama_play_serial, getSerial()) + ')';
            }
        }
        infoPanel.setTitle(file);
    }
    /**
     * The favourite icon reflects the local database's record for the current media, or off when
     * no media is loaded.
     */
    private void updateFavoriteIcon() {
        MediaBean mediabean = getMediaBean();
        if (mediabean == null) {
            setFavorite(false);
            return;
        } else {
            setFavorite(DBManager.getInstance(rootView.getContext()).isFavoriteVod(mediabean));
            return;
        }
    }
    /**
     * Showing requires active. Live mode shows only the info panel, and only at full screen.
     * Multi-screen mode restarts the progress loop and shows info in NORMAL. Otherwise the choice
     * depends on state. Every show path in NORMAL schedules an auto-hide, except the audio-mode
     * small-screen case, which breaks out first. Hiding cancels both tasks and dismisses every
     * panel.
     */
    public void setControlsVisible(boolean show) {
        if (show && active) {
                updateFavoriteIcon();
                setPlayingIcon(isPlaying());
                if(liveMode){
                    if (isFullScreen()) {
                        infoPanel.updateScreenIcon();
                        infoPanel.show();
                    }

                    try {
                        ToastUtils.getInstance().getHandler().postDelayed(hideTask, HIDE_DELAY_MS);
                    } catch (Exception e) {

                    }
                }else if (MultiScreenConstant.IsMulting) {
                   if (STATE_NORMAL == state) {
                        try {
                            ToastUtils.getInstance().getHandler().removeCallbacks(hideTask);
                            // Removing before posting keeps exactly one progress loop running.
                            ToastUtils.getInstance().getHandler().removeCallbacks(updateTask);
                            ToastUtils.getInstance().getHandler().post(updateTask);
                        } catch (Exception e) {
                        }
                        infoPanel.updateScreenIcon();
                        infoPanel.show();
                        try {
                            ToastUtils.getInstance().getHandler().postDelayed(hideTask, HIDE_DELAY_MS);
                        } catch (Exception e) {
                        }
                    }
                }
                else {
                    switch (state) {
                        case STATE_NORMAL:
                            ToastUtils.getInstance().getHandler().removeCallbacks(hideTask);
                            ToastUtils.getInstance().getHandler().removeCallbacks(updateTask);
                            ToastUtils.getInstance().getHandler().post(updateTask);
                            if (isFullScreen()) {
                                // At full screen, when locked or in audio mode, only the lock
                                // panel shows. The info panel joins it, with buttons hidden in
                                // audio mode, unless the lock itself is on.
                                if ((lockPanel.isLocked()) || (lockPanel.isSoundSelected())) {
                                    lockPanel.show();
                                    if (!lockPanel.isLocked()) {
                                        infoPanel.setButtonsHidden(lockPanel.isSoundSelected());
                                        infoPanel.show();
                                    }
                                } else {
                                    lockPanel.show();
                                    infoPanel.setButtonsHidden(lockPanel.isSoundSelected());
                                    infoPanel.setMultiVisible(MediaDisplayUtil.isLive(getMediaBean()));
                                    menuPanel.updateMoreText(getMediaBean(), getEpg());
                                    if (!MyApplication.isPlayingZJLive) {
                                        menuPanel.show();
                                    }
                                    controlPanel.updateLayout(true, getMediaBean());
                                    controlPanel.show();
                                    updateTitle();
                                    infoPanel.show();
                                }
                            } else {
                                if (!lockPanel.isSoundSelected()) {
                                    controlPanel.updateLayout(false, getMediaBean());
                                    setPlayerSelected(false);
                                    // On the small layout, the control panel shows for seekable
                                    // media or media that supports playback, and is dismissed
                                    // otherwise.
                                    if (isSeekable()) {
                                        controlPanel.show();
                                    } else if (getMediaBean() != null && getMediaBean().getSupportPlayback() == 1) {
                                        controlPanel.show();
                                    } else {
                                        controlPanel.dismiss();
                                    }
                                } else {
                                    break;
                                }
                            }
                            ToastUtils.getInstance().getHandler().postDelayed(hideTask, HIDE_DELAY_MS);
                            break;
                        case STATE_FLOAT:
                            sidePanel.setPlayPauseVisible(isSeekable());
                            sidePanel.show();
                            break;
                        case STATE_LOCKED:
                            panelView.setVisibility(View.GONE);
                            break;
                        default:
                    }
                }
            } else {
                ToastUtils.getInstance().getHandler().removeCallbacks(updateTask);
                ToastUtils.getInstance().getHandler().removeCallbacks(hideTask);
                menuPanel.dismiss();
                controlPanel.dismiss();
                infoPanel.dismiss();
                sidePanel.dismiss();
                lockPanel.dismiss();
            }
    }
    /**
     * Stops the music service if it is playing and logs the stop, then leaves audio mode and hides
     * the controls. Service errors are logged and do not stop the rest of the cleanup.
     */
    public void stopPlaying() {
        if (serviceBound) {
            try {
                boolean c = musicServer.isPlaying();
                Log.i(TAG3, "manager.isPlay : " + c);
                if (c) {
                    musicServer.stopPlayback();
                    if (getMediaBean() != null) {
                        UplogManager.sendListen(getMediaBean().getTitle(), getSerial(),
                                getMediaBean().getId(), 0);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG3, "manager.stopPlay e :" + e.toString());
            }
        }
        setMusicMode(false, getMediaBean(), getSerial());
        lockPanel.setSoundSelected(false);
        setControlsVisible(false);
    }
    /**
     * Same hand-off as onSoundToggled. It also sets the lock panel's sound toggle to match and
     * always hides the controls, and when leaving audio mode it logs the stop before reading the
     * service position.
     */
    public void setAudioMode(boolean audioOnly) {
        if (audioOnly) {
            try {
                MediaBean bean = getMediaBean();
                musicServer.startPlay(getCurrentUrl(),
                        getPositionSecond(), shiftSecond, getSerial(),
                        bean.getMeta(), bean.getColumnId(), bean.getId());
                UplogManager.sendListen(bean.getTitle(), getSerial(), bean.getId(), 1);
            } catch (Exception e) {
                Log.e(TAG3, "startplay e " + e.toString());
            }
            pausePlayback();
        } else {
            Log.i(TAG3, "mLastPosSecond : " + getPositionSecond());
            Log.i(TAG3, "mChangeShiyiSecond : " + shiftSecond);
            int mSerial = getSerial();
            Log.i(TAG3, "getSerial : " + mSerial);
            int pos = 0;
            try {
                if (getMediaBean() != null) {
                    UplogManager.sendListen(getMediaBean().getTitle(), mSerial,
                            getMediaBean().getId(), 0);
                }
                pos = musicServer.getCurrentSecond();
                Log.i(TAG3, "second : " + pos);
                mSerial = musicServer.getSerial();
                Log.i(TAG3, "serial : " + mSerial);
                if (pos != 0) {
                    lastPosSecond = pos;
                }
                musicServer.stopPlayback();
            } catch (Exception e) {
                Log.e(TAG3, "stopplay e " + e.toString());
            }
            if (mSerial != getSerial()) {
                startPlayAt(lastPosSecond, mSerial, Parameter.getQuality(), true);
                notifySerialChanged(mSerial);
            } else {
                int durSecond3 = getDurationSecond();
                Log.i(TAG3, "durSecond : " + durSecond3);
                if (durSecond3 > 0) {
                    seekToSecond(lastPosSecond);
                    resumePlayback();
                } else {
                    setPreviewType(shiftSecond);
                    restartPlayback(false);
                }
            }
        }
        setMusicMode(audioOnly, getMediaBean(), getSerial());
        lockPanel.setSoundSelected(audioOnly);
        setControlsVisible(false);
    }
    public void setFavorite(boolean favorite) {
        infoPanel.setFavorite(favorite);
    }
    public void setPlayingIcon(boolean status) {
        controlPanel.setPlaying(status);
        sidePanel.setPlayPauseIcon(status);
    }
    /**
     * Seekable means media is loaded and it is either not live or has an EPG entry.
     */
    @Override
    public boolean isSeekable() {
        return getMediaBean() != null && (!MediaDisplayUtil.isLive(getMediaBean()) ||
                getEpg() != null);
    }
    /**
     * Serial playback is refused only when the media's meta is 0 and a fallback URL is in use.
     */
    public boolean isSerialPlayable() {
        return getMediaBean() != null && (getMediaBean().getMeta() != 0 || !fallbackUrl);
    }
    /**
     * Seekable media shows position over duration. Live media without an EPG shows a reversed bar
     * of the time-shift offset over one hour, so a shift of 4000 displays as 3600. The play icon
     * is refreshed at the end of every call.
     */
    private void updateProgressBar() {
        if (isSeekable()) {
            controlPanel.setReversed(false);
            if (getDurationSecond() > 0) {
                controlPanel.setMaxProgress(getDurationSecond());
                if (!seeking2) {
                    controlPanel.updateProgress(getPositionSecond());
                }
            } else {
                controlPanel.setMaxProgress(0);
                controlPanel.updateProgress( (0));
            }
        } else {
            if (MediaDisplayUtil.isLive(getMediaBean()) && getEpg() == null) {
                controlPanel.setReversed(true);
                controlPanel.setMaxProgress(MAX_SHIFT_SECONDS);
                int shiyisecond = getPreviewType();
                controlPanel.updateProgress(shiyisecond <= MAX_SHIFT_SECONDS ? shiyisecond : MAX_SHIFT_SECONDS);
            } else {
                controlPanel.setReversed(false);
                resetProgressBar();
            }
        }
        setPlayingIcon(isPlaying());
    }
    /**
     * Leaves the live time-shift bar untouched. Everything else is reset to empty.
     */
    private void resetProgressBar() {
        if (MediaDisplayUtil.isLive(getMediaBean()) && getEpg() == null) {
            return;
        }

        controlPanel.setMaxProgress(0);
        controlPanel.updateProgress(0);
        controlPanel.setSecondaryProgress(0);
    }
    /**
     * Setting the secondary progress to the duration draws the whole bar as buffered.
     */
    public void setProgress(int duration, int position) {
        if (controlPanel != null) {
            controlPanel.setMaxProgress(duration);
            controlPanel.setSecondaryProgress(duration);
            controlPanel.updateProgress(position);
        }
    }
    public ControlPanel getControlPanel() {
        return controlPanel;
    }
    public void setControlPanelShown(boolean show) {
        if (controlPanel != null) {
            if (show) {
                controlPanel.show();
            } else {
                controlPanel.dismiss();
            }
        }
    }
    /**
     * During multi-screen the base pause is skipped so remote playback continues.
     */
    @Override
    public void onHostPause() {
        if (!MultiScreenConstant.IsMulting) {
            super.onHostPause();
        }
    }
    /**
     * Reapplies music mode on resume, using the serial from the last broadcast when it differs
     * from the video's serial.
     */
    @Override
    public void onResume() {
        if (!MultiScreenConstant.IsMulting) {
            super.onResume();
        }
        if (lockPanel != null) {
            if (lockPanel.isSoundSelected()) {
               if(lastSerial != 0 && lastSerial != getSerial()) {
                   setMusicMode(true, getMediaBean(), lastSerial);
               }else{
                   setMusicMode(true, getMediaBean(), getSerial());
               }
            }else{
               setMusicMode(false, getMediaBean(), getSerial());
           }
        }
    }

    /**
     * The order matters. Updates stop first. Nulling pauseThread ends its loop through the
     * identity check. If the music service is playing, its serial, position and duration are saved
     * as the play record before it is stopped and unbound. The base class is destroyed last.
     */
    @Override
    public void onDestroy() {
        disableUpdates();
        pauseThread = null;
        if (dragHelper != null) {
            dragHelper.release();
        }
        if(serviceBound){
            try {
                boolean c = musicServer.isPlaying();
                Log.i(TAG3, "manager.isPlay : " + c);
                if (c) {
                    int currentSerial = musicServer.getSerial();

                    int duration = musicServer.getDuration();
                    int currentSec = musicServer.getCurrentSecond();
                    if (getMediaBean() != null) {
                        getMediaBean().setPlayUrl(url);
                    }
                    DBManager.getInstance(activity3).savePlayRecord(getMediaBean(),
                            currentSerial, currentSec, duration, getEpg(), playElapsedMs, trafficBytes, getUrlBean());
                    if (getMediaBean() != null) {
                        UplogManager.sendListen(getMediaBean().getTitle(), getSerial(), getMediaBean().getId(), 0);
                    }
                }
                musicServer.stopPlayback();
            } catch (Exception e) {
                Log.e(TAG3, "manager.stopPlay e :" + e.toString());
            }
            activity3.unbindService(serviceConnection);
        }
        activity3.unregisterReceiver(serialReceiver);
        super.onDestroy();
    }
    public void refreshControlPanel() {
        controlPanel.updateQuality();
    }
    public void setQuality(int quality) {
        controlPanel.setQuality(quality);
    }
    /**
     * Confirming resets the shift to 0 and restarts playback at the live edge.
     */
    private void showLiveTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity3);
        builder.setMessage("您暂停时间超过直播时移最长时间，确定后跳回到直播")
                .setIcon(R.drawable.ysj_ic_launcher_ysj)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int btn) {

                        pausedSecond = 0;
                        setPreviewType(pausedSecond);
                        restartPlayback(false);
                    }
                }).create().show();
    }
    /**
     * Compares the package of the top running task with this app's package.
     */
    public boolean isAppOnTop() {
        ActivityManager activityManager = (ActivityManager)activity3.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            String TopPackage = runningTaskInfos.get(0).topActivity.getPackageName();
            Log.i(TAG3, "topPackage: " + TopPackage);
            Log.i(TAG3, "PackageName: " + activity3.getPackageName());
            if (TopPackage.equals(activity3.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private VodLocation callback;
    /**
     * Null until onServiceConnected. Every call made on it here sits inside a try block.
     */
    private MusicServerManager musicServer;
    private boolean serviceBound = false;
    /**
     * Volatile because the pause thread reads it while the UI thread sets it on resume.
     */
    private volatile boolean livePlaying;
    private Activity activity3;
    /**
     * Shared between the pause thread, which advances it, and onPlayPause, which compares it with
     * the one-hour limit.
     */
    private volatile int pausedSecond;
    /**
     * Serves as the pause thread's identity token. Replacing it or setting it to null makes the
     * running loop exit.
     */
    private volatile Thread pauseThread;
    private SerialReceiver serialReceiver;

    public void setCallback(VodLocation callback) {
        this.callback = callback;
    }
    public VodLocation getCallback() {
        return callback;
    }
    /**
     * When set, setControlsVisible shows only the info panel.
     */
    private boolean liveMode= false;
    public void setLiveMode(boolean a) {
        liveMode =a;
    }
    public void setActive(boolean a) {
        active = a;
    }
    public void setRefreshFlag(boolean refresh) {
        setAutoPlay(refresh);
    }
    /**
     * Only true restarts playback. False does nothing.
     */
    public void setPlayWhenReady(boolean play) {
        if (play) {
            restartPlayback(false);
        }
    }
    public InfoPanel getInfoPanel() {
        return infoPanel;
    }
    public LoadingPanel getLoadingPanel() {
        return loadingPanel;
    }
    public ControlPanel getControlBar() {
        return controlPanel;
    }
}
