/*
 * Small floating control window over the top centre of the anchor, with close, fullscreen,
 * play/pause and volume buttons that all report through onViewClicked. It is 260 dp wide at a 16:9
 * ratio, and the size is recomputed on each show. Drags on the content area go to an optional
 * callback set with setGestureCallback, and a single tap dismisses the panel. The auto-hide flag
 * makes it close by itself 4 s after the last show.
 */
package com.base.player.overlay;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.base.player.PlayerControlListener;
import com.base.player.gesture.GestureTouchListener;
import com.privenor.niceplay.jxysj.R;

public class SidePanel extends PopupPanel {
    private View gestureArea = null;
    private ImageView closeButton = null;
    private ImageView fullscreenButton = null;
    private ImageView playPauseButton = null;
    private ImageView volumeButton = null;

    private PlayerControlListener controlListener = null;

    /**
     * Set later by setGestureCallback; while it is null, moves are dropped.
     */
    private GestureTouchListener.GestureCallback gestureCallback = null;

    // Forwards moves to the external callback and dismisses on a single tap
    private GestureTouchListener.GestureCallback gestureListener = new GestureTouchListener.GestureCallback() {
        @Override
        public void onMove(float currentX, float oldX, float currentY, float oldY) {
            if (null != gestureCallback) {
                gestureCallback.onMove(currentX, oldX, currentY, oldY);
            }
        }

        @Override
        public void onLeftVerticalScroll(float distanceRatio) {
        }

        @Override
        public void onRightVerticalScroll(float distanceRatio) {
        }

        @Override
        public void onHorizontalScroll(float distanceRatio) {
        }

        @Override
        public void onDoubleTap() {
        }

        @Override
        public void onSingleTapConfirmed() {
            dismiss();
        }

        @Override
        public void onSeekDelta(long duration, float deltaX) {
        }

        @Override
        public void onBrightnessDelta(long duration, float deltaY) {
        }

        @Override
        public void onVolumeDelta(long volume, float deltaY) {
        }

        @Override
        public void onGestureFinished() {
        }

        @Override
        public void onGestureEnd(int gestureRet) {
        }

        @Override
        public void onZoom(float scale) {
        }

        @Override
        public void onDown() {
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != controlListener) {
                controlListener.onViewClicked(v);
            }
        }
    };

    public SidePanel(View anchor, PlayerControlListener listener) {
        // PopupPanel skips an animation style of -1, so the default window animation stays, and
        // autoHide is true. At density 2.0 the size is 520 x 292, since 520 * 9 / 16 = 292 in
        // integer maths.
        super(anchor, R.layout.ysj_player_float_ctrl, -1,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP, (int) (260 * anchor.getResources().getDisplayMetrics().density),
                (int) (260 * anchor.getResources().getDisplayMetrics().density) * 9 / 16, true);

        gestureArea = getContentView().findViewById(R.id.player_float_all);
        closeButton = (ImageView) getContentView().findViewById(R.id.player_float_close);
        fullscreenButton = (ImageView) getContentView().findViewById(R.id.player_float_fullscreen);
        playPauseButton = (ImageView) getContentView().findViewById(R.id.player_float_playpause);
        volumeButton = (ImageView) getContentView().findViewById(R.id.player_float_volume);
        controlListener = listener;

        closeButton.setOnClickListener(clickListener);
        fullscreenButton.setOnClickListener(clickListener);
        playPauseButton.setOnClickListener(clickListener);
        volumeButton.setOnClickListener(clickListener);
        // Starts with the pause icon, as if playback were already running.
        setPlayPauseIcon(true);

        // The GestureTouchListener instance is not kept in a field. It receives this panel's own
        // gestureListener, not the external callback.
        new GestureTouchListener(gestureArea, gestureListener);
    }

    public void setGestureCallback(GestureTouchListener.GestureCallback callback) {
        gestureCallback = callback;
    }

    public void setPlayPauseIcon(boolean isPlaying) {
        if (isPlaying) {
            playPauseButton.setImageResource(R.drawable.ysj_baseplayer_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ysj_baseplayer_play);
        }
    }

    public void setPlayPauseVisible(boolean visible) {
        if (visible) {
            playPauseButton.setVisibility(View.VISIBLE);
        } else {
            playPauseButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        // Recomputes the size from the content view's display metrics before each show, replacing
        // any size set in between.
        setWidth((int) (260 * getContentView().getResources().getDisplayMetrics().density));
        setHeight((int) (260 * getContentView().getResources().getDisplayMetrics().density) * 9 / 16);
        super.show();
    }
}
