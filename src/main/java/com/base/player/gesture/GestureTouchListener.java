package com.base.player.gesture;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.base.util.ToastUtils;

/**
 * 手势辅助类，给一个带有边界的View添加滑屏、双击手势等
 */
public class GestureTouchListener implements View.OnTouchListener {

	public static final int GESTURE_SEEK = 0;            // 水平滑屏
	public static final int GESTURE_LEFT_VERTICAL = 1;   // 屏幕左侧垂直滑屏
	public static final int GESTURE_RIGHT_VERTICAL = 2;  // 屏幕右侧垂直滑屏
	public static final int GESTURE_ZOOM = 3;            // 双指屏幕缩放
	public static final int GESTURE_TAP = 4;             // 方向不明的滑动

	private long downTime = 0;// time of the last touch down on the view
	private final static int TAP_WINDOW_MS = 800;// the max press duration that counts as a tap
	private float downRawY;
	private float downRawX;

	/**
	 * This is both the longest gap allowed between two taps of a double tap and the delay before a
	 * single tap is confirmed.
	 */
	private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
	private long lastTapTime = 0;
	private float initialSpan = 0;
	private PointF midPoint = null;
	private boolean moved = false;
	private boolean zooming = false;
	private static final int SCROLL_NONE = 0;
	private static final int SCROLL_VERTICAL = 1;
	private static final int SCROLL_HORIZONTAL = 2;
	private int scrollAxis = SCROLL_NONE;
	private int viewHeight = 0;
	private int viewWidth = 0;
	private View view = null;
	private GestureCallback callback = null;
	private boolean enabled = true;

	public GestureTouchListener(View view, GestureCallback callback) {
		this.view = view;
		this.callback = callback;
		// Registers itself as the view's touch listener, which replaces any listener set earlier.
		this.view.setOnTouchListener(this);
	}

	/**
	 * This changes the view's own enabled flag. setEnabled only turns this listener on or off.
	 */
	public void setViewEnabled(boolean enabled) {
		view.setEnabled(enabled);
	}

	public boolean isViewEnabled() {
		return view.isEnabled();
	}

	private Runnable singleTapRunnable = new Runnable() {
		public void run() {
			callback.onSingleTapConfirmed();
		}
	};

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		// While disabled, every event is consumed and no callback is made.
		if (!enabled)
			return true;

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch resets per-gesture state. lastTapTime is kept so that a second tap can
			// complete a double tap.
			downTime = System.currentTimeMillis();
			midPoint = null;
			scrollAxis = SCROLL_NONE;
			moved = zooming = false;
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			if (callback != null)
				callback.onDown();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (!zooming) {
				initialSpan = getSpacing(event);
				// Zooming starts only if the fingers are more than 10px apart. This keeps
				// initialSpan well away from zero when it divides the span in ACTION_MOVE.
				if (initialSpan > 10f) {
					midPoint = getMidPoint(event);
					zooming = true;
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float ration;
			if (zooming) {
				moved = true;
				if (midPoint == null) return true;
				final int count = event.getPointerCount();
				if (count > 1) {
					final float span = getSpacing(event);
					// The span is relative to the one at the second finger's press. Fingers moving
					// from 100px to 150px apart give 1.5.
					final float deltaZoom = span / initialSpan;
					callback.onZoom(deltaZoom);
				}
				return true;
			} else {
				// The axis is locked once a finger has moved more than 20px on either axis. It
				// then stays fixed for the rest of the gesture.
				if (scrollAxis == SCROLL_NONE) {
					final float hShift = Math.abs(event.getRawY() - downRawY);
					final float wShift = Math.abs(event.getRawX() - downRawX);
					if (wShift > 20 || hShift > 20) {
						moved = true;
						// The ratio is vertical shift over horizontal shift. A horizontal shift
						// under 1px counts as vertical, which avoids dividing by zero. For
						// example, 30px down and 10px across gives 3, which is vertical. Ratios
						// from 0.5 to 2 leave the axis undecided, and it is checked again on the
						// next move.
						ration = wShift < 1 ? 10.0f : Math.abs(hShift / wShift);
						if (ration > 2) scrollAxis = SCROLL_VERTICAL;
						else if (ration < 0.5) scrollAxis = SCROLL_HORIZONTAL;
					}
				}
				if (scrollAxis == SCROLL_VERTICAL) {
					viewHeight = view.getHeight();
					viewWidth = view.getWidth();
					// The side is chosen from the raw screen X of the first press, compared with
					// half the view width.
					if (downRawX > viewWidth / 2) {
						// The total since the press, as a fraction of the view height, positive
						// upwards. Moving 200px up in a 1000px view gives 0.2.
						final float verticalDelta = (downRawY - event.getRawY()) / viewHeight;
						callback.onRightVerticalScroll(verticalDelta);
					} else {
						final float verticalDelta = (downRawY - event.getRawY()) / viewHeight;
						callback.onLeftVerticalScroll(verticalDelta);
					}
				} else if (scrollAxis == SCROLL_HORIZONTAL) {
					viewWidth = view.getWidth();
					final float horizontalDelta = (event.getRawX() - downRawX) / viewWidth;
					callback.onHorizontalScroll(horizontalDelta);
				}
			}
			callback.onMove(event.getRawX(), downRawX, event.getRawY(), downRawY);
			return true;
		case MotionEvent.ACTION_UP:
			// A single tap is posted with a delay. A second tap within the timeout cancels it and
			// reports a double tap. Presses held TAP_WINDOW_MS or longer are not taps.
			if (!zooming && !moved) {
				final long now = System.currentTimeMillis();
				if (now - lastTapTime < DOUBLE_TAP_TIMEOUT) {
					// The removal must use the same handler the runnable was posted to, or it has
					// no effect.
					ToastUtils.getInstance().getHandler().removeCallbacks(singleTapRunnable);
					callback.onDoubleTap();
					// Cleared so that a third quick tap starts a new pair instead of giving
					// another double tap.
					lastTapTime = 0;
				} else if (System.currentTimeMillis() - downTime < TAP_WINDOW_MS) {
					ToastUtils.getInstance().getHandler().postDelayed(singleTapRunnable, DOUBLE_TAP_TIMEOUT);
					lastTapTime = System.currentTimeMillis();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_HOVER_EXIT:
			break;
		default:
			// Other actions, including a second finger lifting, return here without ending the
			// gesture.
			return true;
		}
		// gesture ended: report what kind of gesture it was
		if (zooming || moved) {
			if (moved) {
				// A moved gesture clears lastTapTime, so the next tap cannot pair with an earlier
				// one.
				lastTapTime = 0;
				if (zooming) {
					callback.onGestureEnd(GESTURE_ZOOM);
				} else if (scrollAxis == SCROLL_HORIZONTAL) {
					callback.onGestureEnd(GESTURE_SEEK);
				} else if (scrollAxis == SCROLL_VERTICAL) {
					if (downRawX > viewWidth / 2) {
						callback.onGestureEnd(GESTURE_RIGHT_VERTICAL);
					} else {
						callback.onGestureEnd(GESTURE_LEFT_VERTICAL);
					}
				} else {
					// The finger moved more than 20px, but no axis was ever decided.
					callback.onGestureEnd(GESTURE_TAP);
				}
			}
		}
		// Runs after up, cancel, outside and hover exit, whether or not onGestureEnd was called.
		if (callback != null) callback.onGestureFinished();
		return true;
	}

	public interface GestureCallback {

		/**
		 * Called when a gesture is finished.
		 */
		public void onGestureFinished();

		/**
		 * Called when user presses the screen.
		 */
		public void onDown();

		/**
		 * Called when a gesture is confirmed to be a single tap.
		 */
		public void onSingleTapConfirmed();

		/**
		 * Called when a gesture is confirmed to be a double tap.
		 */
		public void onDoubleTap();

		/**
		 * Called when an horizontal scroll event is detected.
		 * 
		 * @param percent the horizontal scroll percentage. positive if sliding right, negative otherwise.
		 */
		public void onHorizontalScroll(float percent);

		public void onSeekDelta(long deltaSec, float deltaPercent);

		/**
		 * Called when a vertical scroll event is detected in left half screen.
		 * 
		 * @param percent the vertical scroll percentage. positive if sliding upwards, negative otherwise.
		 */
		public void onLeftVerticalScroll(float percent);

		public void onBrightnessDelta(long deltaSec, float deltaPercent);

		/**
		 * Called when a vertical scroll event is detected in right half screen.
		 * 
		 * @param percent the vertical scroll percentage. positive if sliding upwards, negative otherwise.
		 */
		public void onRightVerticalScroll(float percent);

		public void onVolumeDelta(long deltaSec, float deltaPercent);

		/**
		 * Called on each single-finger move with the current and the initial raw coordinates.
		 */
		public void onMove(float CurrentX, float oldX, float CurrentY, float oldY);

		/**
		 * Called when a scale event is detected.
		 * 
		 * @param percent the ratio of the current finger spacing to the initial one. Larger than 1 means zoom in, vice versa.
		 */
		public void onZoom(float percent);

		/**
		 * Called when a moving gesture is finished, with its gesture type.
		 */
		public void onGestureEnd(int GESTURE_TYPE);
	}

	/**
	 * 计算双指缩放的距离
	 */
	public static float getSpacing(MotionEvent event) {
		// Uses only pointers 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 
	 * 计算两指坐标差的一半
	 */
	public static PointF getMidPoint(MotionEvent event) {
		float x = (event.getX(1) - event.getX(0)) / 2;
		float y = (event.getY(1) - event.getY(0)) / 2;
		return new PointF(x, y);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
