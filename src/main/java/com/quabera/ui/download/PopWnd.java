/*
 * Shows a PopupWindow, inflated from a layout resource, over or beside an anchor parent view,
 * placed by a gravity value plus extra x/y offsets. The constructor stores the placement settings.
 * show() turns them into showAsDropDown offsets the first time, or calls update() if the window is
 * already visible. It can also schedule a delayed dismiss on the ToastUtils handler, which
 * dismiss() cancels.
 */
package com.quabera.ui.download;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.base.util.ToastUtils;

public class PopWnd extends PopupWindow {
	/**
	 * Four-second delay before auto-hide, used only when the auto-hide flag is set.
	 */
	private static final int HIDE_DELAY_MS = 1000 * 4;
	private static final boolean AUTO_HIDE = false;
	
	protected View mVShowParent = null;

	private int mGravity = Gravity.LEFT;
	private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private int mX = 0;
	private int mY = 0;
	/**
	 * Posted by show() and removed again by both show() and dismiss(), so a repeated show()
	 * restarts the countdown instead of stacking hides.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};
	private boolean mAutoHide = AUTO_HIDE;

	@SuppressLint("InflateParams")
	public PopWnd(View parent, int viewId, int animResId, int gravity, int width, int height, int x, int y, boolean autoHide) {
		super(LayoutInflater.from(parent.getContext()).inflate(viewId, null), width, height);
		this.mWidth = width;
		this.mX = x;
		this.mY = y;
		// A zero or negative resource id keeps the default window animation.
		if (animResId > 0) {
			this.setAnimationStyle(animResId);
		}
		this.mVShowParent = parent;
		this.mAutoHide = autoHide;
		this.mGravity = gravity;
	}
	
	public PopWnd(View parent, int viewId, int animResId, int gravity, int width, int height, int x, int y) {
		this(parent, viewId, animResId, gravity, width, height, x, y, AUTO_HIDE);
	}

	public synchronized void show() {
		if (!this.isShowing()) {
			// MATCH_PARENT is turned into the parent's current width at show time, so the parent
			// must already be laid out or the width becomes 0.
			if (ViewGroup.LayoutParams.MATCH_PARENT == mWidth) {
				setWidth(mVShowParent.getWidth());
			}
			int x = 0;
			int y = 0;
			// Offsets are measured from the parent's bottom-left corner, as showAsDropDown uses
			// them, and a negative y moves the popup up over the parent. Example for CENTER with a
			// 600x200 parent and a 300x100 popup: x=(600-300)/2=150 and y=-(200+100)/2=-150, so
			// the popup top sits 50px below the parent top and is centred both ways.
			switch (mGravity) {
			case Gravity.CENTER:
				x = (mVShowParent.getWidth() - getWidth()) / 2;
				y = -(mVShowParent.getHeight() + getHeight()) / 2;
				break;
			case Gravity.LEFT:
			case Gravity.LEFT | Gravity.CENTER_VERTICAL:
			case Gravity.LEFT | Gravity.FILL_VERTICAL:
				y = -(mVShowParent.getHeight() + getHeight()) / 2;
				break;
			// The right edges line up, and y works out the same as in the centred case, e.g.
			// -100-(200-100)/2=-150.
			case Gravity.RIGHT:
			case Gravity.RIGHT | Gravity.CENTER_VERTICAL:
			case Gravity.RIGHT | Gravity.FILL_VERTICAL:
				y = -getHeight() - (mVShowParent.getHeight() - getHeight()) / 2;
				x = mVShowParent.getWidth() - getWidth();
				break;
			case Gravity.BOTTOM:
			case Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL:
			case Gravity.BOTTOM | Gravity.FILL_HORIZONTAL:
				// y of minus the popup height puts the popup's bottom on the parent's bottom.
				y = -getHeight();
				x = (mVShowParent.getWidth() - getWidth()) / 2;
				break;
			case Gravity.TOP:
			case Gravity.TOP | Gravity.CENTER_HORIZONTAL:
			case Gravity.TOP | Gravity.FILL_HORIZONTAL:
				// y of minus the parent height puts the popup's top on the parent's top.
				y = -mVShowParent.getHeight();
				x = (mVShowParent.getWidth() - getWidth()) / 2;
				break;
			case Gravity.RIGHT | Gravity.TOP:
				y = -mVShowParent.getHeight();
				x = mVShowParent.getWidth() - getWidth();
				break;
			// Any other gravity combination leaves x and y at 0, so the popup drops just below the
			// parent's left edge before the caller's offsets are added.
			default:
				break;
			}
			x += mX;
			y += mY;
			showAsDropDown(mVShowParent, x, y);
		} else {
			// The window is already visible, so its current size and position are reapplied
			// without being recomputed.
			update();
		}
		// auto hide wnd
		ToastUtils.getInstance().getHandler().removeCallbacks(mRunnable);
		// The timer restarts on every call, including the update() path, so each show() gives a
		// full four seconds.
		if (mAutoHide) {
			ToastUtils.getInstance().getHandler().postDelayed(mRunnable, HIDE_DELAY_MS);
		}
	}

	@Override
	public synchronized void dismiss() {
		// Cancels any pending auto-hide so it cannot fire later on a window that has since been
		// shown again.
		ToastUtils.getInstance().getHandler().removeCallbacks(mRunnable);
		super.dismiss();
	}
}
