/*
 * Base popup for the player overlays. It inflates a layout, keeps the anchor and a gravity, and in
 * show converts that gravity into offsets for showAsDropDown so the window sits over the anchor
 * instead of below it. Calling show on a panel that is already visible only updates it. An
 * optional auto-hide timer runs on the shared ToastUtils handler; show restarts it and dismiss
 * cancels it.
 */
package com.base.player.overlay;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.base.util.ToastUtils;

public class PopupPanel extends PopupWindow {
    protected View anchorView = null;

    /**
     * show compares this against whole combinations, so only the listed ones get offsets; any
     * other value is shown at 0, 0, just below the anchor's left edge.
     */
    private int gravity = Gravity.LEFT;

    /**
     * MATCH_PARENT (-1) makes show size the window to the anchor's current width.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;

    // Dismisses the panel once the auto-hide delay has passed
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    private static final boolean DEBUG = false;

    private static final int AUTO_HIDE_DELAY_MS = 4 * 1000;

    private boolean autoHide;

    /**
     * The layout is inflated with a null root, so the width and height given here decide the
     * window size. Only positive animation styles are applied; 0 or -1 leave PopupWindow's
     * default.
     */
    @SuppressLint("InflateParams")
    public PopupPanel(View anchor, int layoutResId, int animstyle, int gravity, int width, int height, boolean autoHide) {
        super(LayoutInflater.from(anchor.getContext()).inflate(layoutResId, null), width, height);
        this.width = width;

        if (animstyle > 0) {
            setAnimationStyle(animstyle);
        }

        this.anchorView = anchor;
        this.autoHide = autoHide;
        this.gravity = gravity;
    }

    public PopupPanel(View anchor, int layoutResId, int animstyle, int gravity, int width, int height) {
        this(anchor, layoutResId, animstyle, gravity, width, height, false);
    }

    public synchronized void show() {
        if (!isShowing()) {
            int x = 0;
            int y = 0;
            // The anchor width is read at show time, so a MATCH_PARENT panel follows changes to
            // the anchor's size.
            if (-1 == width) {
                setWidth(anchorView.getWidth());
            }
            // showAsDropDown places the window just below the anchor's bottom-left corner, and a
            // negative y lifts it back over the anchor. Example: with a 1080x600 anchor and a
            // 1080x120 bottom panel, y = -120 and x = 0, so the panel covers the anchor's bottom
            // strip.
            switch (gravity) {
                case Gravity.BOTTOM:
                case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
                case Gravity.BOTTOM | Gravity.FILL_HORIZONTAL:
                    y = -getHeight();
                    x = (anchorView.getWidth() - getWidth()) / 2;
                    break;
                // Centre example: with anchor height 600 and panel height 200, y = -(600 + 200) /
                // 2 = -400, so the panel's top sits 200 px into the anchor.
                case Gravity.CENTER:
                    y = -(anchorView.getHeight() + getHeight()) / 2;
                    x = (anchorView.getWidth() - getWidth()) / 2;
                    break;
                case Gravity.LEFT:
                case Gravity.LEFT | Gravity.CENTER_VERTICAL:
                case Gravity.LEFT | Gravity.FILL_VERTICAL:
                    // Left panels start at the anchor's top-left corner.
                    y = -anchorView.getHeight();
                    break;
                case Gravity.TOP:
                case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
                case Gravity.TOP | Gravity.FILL_HORIZONTAL:
                    y = -anchorView.getHeight();
                    x = (anchorView.getWidth() - getWidth()) / 2;
                    break;
                case Gravity.RIGHT:
                case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
                case Gravity.RIGHT | Gravity.FILL_VERTICAL:
                    y = -(anchorView.getHeight() + getHeight()) / 2;
                    x = anchorView.getWidth() - getWidth();
                    break;
                default:
                    break;
            }
            // If showing fails, the error is logged and the method returns before touching the
            // hide timer.
            try {
                showAsDropDown(anchorView, x, y);
            } catch (Exception e) {
                Log.i("PlayerCtrlPopWnd", "e: " + e.toString());
                return;
            }
        } else {
            update();
        }

        // Removing before posting means each show restarts the full 4 s countdown rather than
        // stacking timers.
        ToastUtils.getInstance().getHandler().removeCallbacks(hideRunnable);
        if (autoHide) {
            ToastUtils.getInstance().getHandler().postDelayed(hideRunnable, AUTO_HIDE_DELAY_MS);
        }
    }

    @Override
    public synchronized void dismiss() {
        // Cancels a pending auto-hide so it cannot fire during a later show cycle.
        ToastUtils.getInstance().getHandler().removeCallbacks(hideRunnable);
        super.dismiss();
    }
}
