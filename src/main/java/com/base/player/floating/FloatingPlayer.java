/*
 * Shows a VideoPlayer in a small overlay window that floats above other content, sized to the
 * video's aspect ratio, draggable within the screen and pinch-resizable in portrait. play adds the
 * window if it is not shown, starts the media and then runs an authorization check. If the title
 * is paid and the user has not ordered it, a Handler lets playback run until the 300-second mark,
 * then stops it and shows a non-cancelable prompt. The gesture callback, the control listener and
 * the player-event listener all edit the shared layoutParams and push them with updateViewLayout.
 * The attached flag tracks whether player.rootView is currently added, and release destroys and
 * nulls the player.
 */
package com.base.player.floating;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsSeekBar;

import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.base.eventbus.BusContent;
import com.base.player.PlayerControlListener;
import com.base.player.PlayerEventListener;
import com.base.player.VideoPlayer;
import com.base.player.VideoPlayer2;
import com.base.player.gesture.GestureTouchListener;
import com.base.player.media.DetailProvider;
import com.base.widget.WhitePromptDialog;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.jxysj.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：悬浮窗口播放器
 *
 */
public class FloatingPlayer {

    /** 日志Tag */
    private static final String TAG = "FloatingPlayer";
    /** 无效坐标值 */
    private static final float UNSET_VALUE = -9999f;
    /** 锁屏标记 */
    public static final String LOCKED_TAG = "locked";

    /** 窗口管理器 */
    private WindowManager windowManager = null;
    /** 窗口布局 */
    private WindowManager.LayoutParams layoutParams = null;
    /** Activity环境 */
    private Activity activity = null;

    /** 上次移动时的x坐标 */
    private float downX = UNSET_VALUE;
    /** 上次移动时的y坐标 */
    private float downY = UNSET_VALUE;
    /** 手指move时的x坐标 */
    private float lastX = UNSET_VALUE;
    /** 手指move时的y坐标 */
    private float lastY = UNSET_VALUE;

    /** 窗口添加标记 */
    private volatile boolean attached = false;
    /** 播放器核心对象*/
    private VideoPlayer player = null;
    /** 屏幕尺寸*/
    private Point screenSize = new Point();
    /** 鉴权提示弹出框 */
    private WhitePromptDialog noticeDialog = null;


    /**
     * 构造函数
     *
     * @param activity
     * Activity环境
     *
     */
    public FloatingPlayer(Activity activity) {
        Log.i(TAG, "new init");
        this.activity = activity;
        // 初始化窗口管理器
        windowManager = (WindowManager) this.activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // 初始化窗口布局文件
        layoutParams = new WindowManager.LayoutParams();
        // The window takes no focus, so key events keep going to the window underneath, while
        // FLAG_WATCH_OUTSIDE_TOUCH still reports touches outside it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.alpha = 1.0f;
        // 最大宽度取屏幕的短边
        maxWidth = Math.min(this.activity.getResources().getDisplayMetrics().widthPixels,
                this.activity.getResources().getDisplayMetrics().heightPixels);
        // 默认宽度为260dp，宽高比16:9
        defaultWidth = (int) (260 * this.activity.getResources().getDisplayMetrics().density);
        // Height follows a 16:9 ratio with integer division; at density 2.0 the width is 520 px
        // and the height 520*9/16 = 292 px. maxWidth, the shorter screen side taken just above,
        // later caps pinch resizing.
        height = defaultWidth * 9 / 16;
        // baseWidth is the width a pinch scales from; it starts at the default and is refreshed in
        // onGestureEnd.
        baseWidth = defaultWidth;
        layoutParams.width = defaultWidth;
        layoutParams.height = height;
        // The position is computed after width and height are set because updateWindowPosition
        // places the window using them.
        updateWindowPosition();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        player = new VideoPlayer(this.activity,false,true);
        player.setSmallScreenSize(defaultWidth, height);
        player.setPreviewType(0);
        player.setState(VideoPlayer.STATE_FLOAT);
        player.setOverlayEnabled(true);
        // These three listeners route control clicks, gestures and video events back into this
        // window.
        player.setControlListener(playerListener);
        player.setGestureCallback(gestureListener);
        player.setSmallScreenSize(layoutParams.width, layoutParams.height);
        player.setListener(videoListener);
        attached = false;
        // The prompt is built once and reused; whichever button is pressed, playback stops, the
        // player's detail provider, media and EPG are cleared and the window is hidden, and only
        // the confirm button goes on to the login screen. The non-cancelable setup below forces a
        // choice of one of the two buttons.
        noticeDialog = WhitePromptDialog.create(this.activity, this.activity.getResources().getString(R.string.ysj_notice),
                this.activity.getResources().getString(R.string.ysj_authen_notice), new WhitePromptDialog.WhitePromptCallback() {

                    @Override
                    public void click(boolean confirm) {
                        if (player != null) {
                            player.stopPlayback();
                            player.setDetailProvider((DetailProvider)null);
                            player.setMediaBean((MediaBean) null);
                            player.setEpg((EPGBean) null);
                        }
                        hideWindow();
                        if(confirm){
                            ColumnJumpUtil.jumpToLogin(FloatingPlayer.this.activity);
                        }
                    }
                }, false);
        noticeDialog.setYesText(this.activity.getResources().getString(R.string.order_Menber));
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Width in pixels the window returns to on each fresh play and on each video size change; it
     * is also the lower bound for pinch zooming.
     */
    private int defaultWidth;

    /**
     * Upper bound for the zoomed width.
     */
    private int maxWidth;

    /**
     * Height that goes with defaultWidth; it starts at 16:9, is replaced by the video's own ratio
     * in onVideoSizeChanged, and onZoom scales it in proportion.
     */
    private int height;

    /**
     * Width at the start of the current pinch; onZoom multiplies it by the gesture's scale.
     */
    private int baseWidth;

    /**
     * 描述：打开视频
     *
     */
    public void play(MediaBean mediaBean,EPGBean epgBean,int serial,int shiyi,int lastSecond) {
        // Only a window that is not on screen is reset to the default size and bottom-center
        // position; an attached window plays the new media at the size and place the user left it.
        if (!attached) {
            layoutParams.width=defaultWidth;
            layoutParams.height=height;
            updateWindowPosition();
            player.setSmallScreenSize(layoutParams.width, layoutParams.height);
            showWindow();
        }
        // checkAuth follows playMedia, and its timer later reads the player's position in this
        // media.
        if(player!=null && mediaBean!=null){
            player.playMedia(mediaBean,epgBean,serial,shiyi,lastSecond);
            checkAuth(mediaBean,shiyi);
        }
    }

    /**
     * 描述：释放
     *
     */
    public void release() {
        // The window is removed before the player reference is nulled, since hideWindow needs it;
        // both pending auth messages are then dropped so the purchase prompt cannot appear after
        // release.
        hideWindow();
        if (player != null) {
            player.onDestroy();
            player = null;
        }
        handler.removeMessages(MSG_NEED_VIP);
        handler.removeMessages(MSG_SHOW_AUTHEN);
    }

    public DetailProvider getDetailProvider(){
        return player.getDetailProvider();
    }

    /**
     * 描述：隐藏窗口
     *
     */
    private synchronized void hideWindow() {
        // attached is cleared before removeView and any exception from removal is swallowed, so
        // even a failed removal leaves the flag false and later calls treat the window as gone.
        if (player != null && attached) {
            try {
                attached = false;
                windowManager.removeView(player.rootView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 描述：显示窗口
     *
     */
    private synchronized void showWindow() {
        // attached is set before addView and set back to false if adding throws, so the next play
        // tries to add the window again.
        if (player != null && !attached) {
            try {
                attached = true;
                windowManager.addView(player.rootView, layoutParams);
            } catch (Exception e) {
                attached = false;
            }
        }
    }

    /**
     * 更新窗口位置
     *
     */
    private void updateWindowPosition() {
        Log.i(TAG, "onVideoSizeChanged");
        // The window is centered horizontally with a bottom gap equal to its side margin; on a
        // 1080x1920 screen with a 520x292 window, x = (1080-520)/2 = 280 and y = 1920-292-280 =
        // 1348.
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        layoutParams.x = (screenSize.x - layoutParams.width) / 2;
        layoutParams.y = screenSize.y - layoutParams.height - layoutParams.x;
    }

    /** 手势滑动事件回调 */
    private GestureTouchListener.GestureCallback gestureListener = new GestureTouchListener.GestureCallback() {

        @Override
        public void onGestureFinished() {

        }

        @Override
        public void onGestureEnd(int gesture) {
            // Saving the width at each gesture end makes the next pinch scale from the size the
            // user left, not from the size the previous pinch began with.
            baseWidth=layoutParams.width;
        }

        @Override
        public void onDown() {

        }

        @Override
        public void onSingleTapConfirmed() {

        }

        @Override
        public void onDoubleTap() {

        }

        @Override
        public void onMove(float x, float lx, float y, float ly) {
            // When the reference point passed in differs from the stored one, as on the first move
            // when both still hold UNSET_VALUE, the anchor is reset to it, so the first delta is
            // measured from that point instead of from a stale anchor.
            if (lastX != lx || lastY != ly) {
                /*
                 * 上次保存的位置与传入的值并不一致，可能在滑动过程中
                 * 有其他手势操作所致，此时，以传入的值为当前值
                 */
                lastX = lx;
                lastY = ly;
                downX = lx;
                downY = ly;
            }
            // The window moves by the travel since the last call and is then clamped to stay fully
            // on screen; with a 1080-wide screen and a 520-wide window, x is kept within 0..560.
            layoutParams.x += (x - downX);
            layoutParams.y += (y - downY);
            // Screen size is read again on each move so the bounds follow rotation.
            activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
            if (layoutParams.x > (screenSize.x - layoutParams.width)) {
                layoutParams.x = (screenSize.x - layoutParams.width);
            }
            if (layoutParams.x < 0) {
                layoutParams.x = 0;
            }
            if (layoutParams.y > (screenSize.y - layoutParams.height)) {
                layoutParams.y = (screenSize.y - layoutParams.height);
            }
            if (layoutParams.y < 0) {
                layoutParams.y = 0;
            }
            // Layout update failures, such as on a removed window, are ignored.
            try {
                windowManager.updateViewLayout(player.rootView, layoutParams);
            } catch (Exception e) {
            }
            // The anchor advances to the current point so the next call adds only new travel.
            downX = x;
            downY = y;
        }

        @Override
        public void onLeftVerticalScroll(float dy) {

        }

        @Override
        public void onRightVerticalScroll(float dy) {

        }

        @Override
        public void onHorizontalScroll(float dx) {

        }

        @Override
        public void onBrightnessDelta(long max, float currentValue) {

        }

        @Override
        public void onVolumeDelta(long max, float currentValue) {

        }

        @Override
        public void onSeekDelta(long max, float currentValue) {

        }

        @Override
        public void onZoom(float delta) {
            // Resizing only happens at rotation 0 or 180; in other rotations the pinch is ignored.
            int rotation = windowManager.getDefaultDisplay().getRotation();
            if(rotation==0 || Surface.ROTATION_180 == rotation){
                // Width is baseWidth times the scale, clamped between defaultWidth and maxWidth,
                // and height keeps the current ratio; with baseWidth 520, delta 1.5, defaultWidth
                // 520, height 292 and maxWidth 1080, the window becomes 780 by 292*780/520 = 438.
                int newWidth=Math.min(Math.max((int) (baseWidth * delta), defaultWidth),maxWidth);
                int newHeight= height*newWidth/defaultWidth;
                layoutParams.width=newWidth;
                layoutParams.height=newHeight;
                // The player gets the new size too, so its own layout matches the window.
                player.setSmallScreenSize(layoutParams.width,layoutParams.height);
                try {
                    windowManager.updateViewLayout(player.rootView, layoutParams);
                } catch (Exception e) {
                }
            }

        }

    };

    /** Player事件监听 */
    private PlayerControlListener playerListener = new PlayerControlListener() {

        @Override
        public void setLocked(boolean lock) {
            // 小窗不支持锁屏
        }

        @Override
        public void onSoundToggled(boolean audioOnly) {
            // 小窗不支持切换到只放声音
        }

        @Override
        public void onViewClicked(View v) {
            // Play/pause toggles playback and its icon together; close stops the media, clears its
            // data, hides the window and cancels both pending auth messages so no purchase prompt
            // follows.
            int id = v.getId();
            if (id == R.id.player_float_playpause) {
                if (player != null) {
                    if (player.isPlaying()) {
                        player.pausePlayback();
                        player.setPlayingIcon(false);
                    } else {
                        player.resumePlayback();
                        player.setPlayingIcon(true);
                    }
                }
            } else if (id == R.id.player_float_close) {
                if (player != null) {
                    player.stopPlayback();
                    player.setDetailProvider((DetailProvider)null);
                    player.setMediaBean((MediaBean) null);
                    player.setEpg((EPGBean) null);
                }
                hideWindow();
                handler.removeMessages(MSG_NEED_VIP);
                handler.removeMessages(MSG_SHOW_AUTHEN);
            } else if (id == R.id.player_float_fullscreen) {
                // 切换到全屏
                if (player != null&&player.getMediaBean()!=null) {
                    // Fullscreen posts the current media, EPG, serial, preview type and position
                    // on the event bus with action 3 under the keys below, the preview type going
                    // under "shiyi"; the player is not stopped here.
                    BusContent postBean=new BusContent();
                    postBean.action=3;
                    postBean.intent=new Intent().putExtra("mediabean", player.getMediaBean())
                            .putExtra("epgbean", player.getEpg())
                            .putExtra("serial", player.getSerial())
                            .putExtra("shiyi", player.getPreviewType())
                            .putExtra("lastsecond", player.getPositionSecond());
                    EventBus.getDefault().post(postBean);
                }
                // The window is hidden even when no media is loaded.
                hideWindow();
            }
        }

        @Override
        public void onMediaSelected(VideoPlayer2 p) {
            // 不用操作
        }

        @Override
        public void onMediaDeselected(VideoPlayer2 p) {
            // 不用操作
        }

        @Override
        public void onSeekStop(AbsSeekBar arg0) {
            // 小窗不支持滑动进度
        }

        @Override
        public void onSeekStart(AbsSeekBar arg0) {
            // 小窗不支持滑动进度
        }

        @Override
        public void onSeekProgress(AbsSeekBar seekBar, int progress) {
            // 小窗不支持滑动进度
        }

        @Override
        public void onSeekFinished(AbsSeekBar seekBar, int progress) {
            // 小窗不支持滑动进度
        }

        @Override
        public void onPlayPause() {

        }

        @Override
        public void hideControls() {

        }

        @Override
        public void onBack() {

        }

        @Override
        public void onFullscreen() {

        }
    };

    /**
     * 播放满300秒后弹出需要订购套餐的提示
     * MSG_SHOW_AUTHEN判断该影片是否需要鉴权且没订购
     * MSG_NEED_VIP弹出需要订购套餐的提示
     */
    private static final int MSG_NEED_VIP=1003;
    /**
     * MSG_SHOW_AUTHEN schedules the cutoff and MSG_NEED_VIP stops playback and prompts.
     */
    private static final int MSG_SHOW_AUTHEN=1001;
    /** Message处理类 */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Each message first clears both codes, so at most one pending step of the flow exists at
        // a time. The no-argument Handler runs on the looper of the thread that built this object,
        // which is how the auth thread in checkAuth reaches it.
        public void handleMessage(Message msg) {
            handler.removeMessages(MSG_NEED_VIP);
            handler.removeMessages(MSG_SHOW_AUTHEN);
            switch (msg.what) {
                case MSG_SHOW_AUTHEN:
                    if(player!=null) {
                        // At second 120, MSG_NEED_VIP is sent after (300-120)*1000 = 180000 ms; at
                        // 300 or later, or with no player, it is sent at once.
                        int second=player.getPositionSecond();
                        Log.i(TAG,"MSGSHOW_AUTHEN getCurSecond second :"+second);
                        if(second >= 300){
                            handler.sendEmptyMessage(MSG_NEED_VIP);
                        }else {
                            handler.sendEmptyMessageDelayed(MSG_NEED_VIP,(300 - second) * 1000);
                        }
                    } else {
                        handler.sendEmptyMessage(MSG_NEED_VIP);
                    }
                    break;
                case MSG_NEED_VIP:
                    if(player!=null) {
                        player.stopPlayback();
                    }
                    // The dialog from the constructor is reused, shown only if not already
                    // showing, with its title switched to the need-VIP text.
                    if(noticeDialog!=null && !noticeDialog.isShowing()) {
                        noticeDialog.setTitle(R.string.ysj_play_need_vip);
                        noticeDialog.show();
                    }
                    break;
            }
        }

    };

    private PlayerEventListener videoListener=new PlayerEventListener(){

        @Override
        public void onComplete(boolean skipped) {

        }

        @Override
        public void onPlaying() {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onPlayStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onError() {

        }

        @Override
        public void onPlayNext() {

        }

        @Override
        public void onMediaChanged() {

        }

        @Override
        public void onBuffering(float bufferPercent) {

        }

        @Override
        public void onSerialChanged(int serial) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Log.i(TAG, "onVideoSizeChanged");
            // Zero sizes are ignored, avoiding division by zero. For a 1280x720 video and
            // defaultWidth 520, height becomes 520*720/1280 = 292, and the window goes back to the
            // default width at that height even if it had been zoomed.
            if(width>0 && height>0){
                FloatingPlayer.this.height=defaultWidth*height/width;
                layoutParams.width=FloatingPlayer.this.defaultWidth;
                layoutParams.height=FloatingPlayer.this.height;
                player.setSmallScreenSize(FloatingPlayer.this.defaultWidth,FloatingPlayer.this.height);
                try {
                    windowManager.updateViewLayout(player.rootView, layoutParams);
                } catch (Exception e) {
                }
            }
        }

    };

    private void checkAuth(MediaBean mediaBean,int shiyi){
        // A cutoff scheduled for earlier media is cancelled before the new media is checked.
        handler.removeMessages(MSG_NEED_VIP);
        ConfigDataAh ah = ConfigManager.getInstance().loadCachedConfig();
        // No check is made when the cached config reports free access, when there is no media, or
        // when the price is below 1.
        if((ah !=null && ah.isFreeNew()) ||mediaBean==null){
            return;
        }
        Log.i(TAG,"price "+mediaBean.getPrice());
        if(mediaBean.getPrice()<1){
            return;
        }
        // A user other than the default one is authenticated by a SOAP call on a new thread, and a
        // null response or false result starts the timer; the default user skips the call and
        // starts it directly.
        if(!DefaultParam.user.equals(Parameter.getUser())){
            new Thread(new Runnable(){
                @Override
                public void run() {
                    SoapClient.AuthenResponse response=SoapClient.authen(Parameter.getUser(), Parameter.getMultiStbUserId(), Parameter.get("terminal_id"),mediaBean.getId());
                    if(response==null||!response.result){//未订购或者未鉴权成功
                        handler.sendEmptyMessage(MSG_SHOW_AUTHEN);
                    }
                }

            }).start();
        } else{
            handler.sendEmptyMessage(MSG_SHOW_AUTHEN);
        }
    }
}
