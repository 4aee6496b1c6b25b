/*
 * Turns the platform's horizontal seek bar upright. Measurement and size callbacks swap width and
 * height, drawing rotates the canvas, and touches are read along the vertical axis. Progress rises
 * from bottom to top. A drag is a down, then moves, then an up or cancel. It calls
 * onStartTracking, then onProgressChanged at each step, then onStopTracking on the listener set
 * here, which is separate from the superclass's change listener.
 */
package com.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

public class VerticalSeekBar extends AbsSeekBar {

	private SeekBarListener seekBarListener;
	/**
	 * This field has no initializer, so a value assigned by setThumb while the superclass
	 * constructor runs is kept.
	 */
	private Drawable thumbDrawable;

	public interface SeekBarListener {
		void onProgressChanged(VerticalSeekBar verticalSeekBar, int progress,
				boolean fromUser);

		void onStartTracking(VerticalSeekBar verticalSeekBar);

		void onStopTracking(VerticalSeekBar verticalSeekBar);
	}

	// 构造方法
	public VerticalSeekBar(Context context) {
		this(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 外部接口。用户给SeekBar设置监听事件
	 */
	public void setOnSeekBarChangeListener(SeekBarListener l) {
		seekBarListener = l;
	}

	void notifyStartTracking() {
		if (seekBarListener != null) {
			seekBarListener.onStartTracking(this);
		}
	}

	void notifyStopTracking() {
		if (seekBarListener != null) {
			seekBarListener.onStopTracking(this);
		}
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The check guards against a max of zero. Otherwise, for example, progress 30 of max 120
		// gives the thumb a scale of 0.25.
		float scale = getMax() > 0 ? progress / (float) getMax() : 0;
		setProgressRefresh(scale);
	}

	/**
	 * Does the same as setProgress, but also reports the change with fromUser false.
	 */
	public synchronized void setProgressVertical(int progress) {
		super.setProgress(progress);
		float scale = getMax() > 0 ? progress / (float) getMax() : 0;
		setProgressRefresh(scale);

		if (seekBarListener != null) {
			seekBarListener.onProgressChanged(this, getProgress(), false);
		}
	}

	private void setProgressRefresh(float scale) {
		Drawable d = thumbDrawable;
		if (d != null) {
			// Integer.MIN_VALUE tells layoutThumb to keep the thumb's current top and bottom.
			layoutThumb(getHeight(), d, scale, Integer.MIN_VALUE);
			invalidate();
		}
	}

	/**
	 * Updates the thumb drawable with the correct bounds based on the given
	 * scale (0-1), redraws the view and notifies the listener.
	 */
	void updateProgress(float scale, boolean fromUser) {
		final Drawable d = thumbDrawable;
		if (d != null) {
			layoutThumb(getHeight(), d, scale, Integer.MIN_VALUE);
			invalidate();
		}

		if (seekBarListener != null) {
			seekBarListener.onProgressChanged(this, getProgress(), isPressed());
		}
	}

	/**
	 * 位图比例缩放，设置拖动位置
	 */
	private void layoutThumb(int width, Drawable d, float scale, int top) {
		// The width here is the bar's long axis, which is the view's height, because callers pass
		// getHeight().
		final int w = width - getPaddingLeft() - getPaddingRight();

		final int thumbWidth = d.getIntrinsicWidth();
		final int thumbHeight = d.getIntrinsicHeight();

		// With w of 300, a thumb width of 20 and an offset of 10, the travel is 300 - 20 + 20 =
		// 300, so a scale of 0.5 puts the thumb at 150.
		final int thumbPos = (int) (scale * (w - thumbWidth + 2 * getThumbOffset()));

		int bottom;
		if (top == Integer.MIN_VALUE) {
			Rect oldBounds = d.getBounds();
			top = oldBounds.top;
			bottom = oldBounds.bottom;
		} else {
			bottom = top + thumbHeight;
		}

		d.setBounds(thumbPos, top, thumbWidth + thumbPos, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 逆时针旋转90度
		canvas.rotate(-90);
		// Rotating by -90 degrees and then shifting by the height maps the bar's x to screen y =
		// height - x, so progress 0 is drawn at the bottom.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The specs go in swapped and the result is swapped back, so the superclass measures a
		// horizontal bar whose length is the view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	/**
	 * 获得Seekbar对应的图片
	 */
	@Override
	public void setThumb(Drawable thumb) {
		thumbDrawable = thumb;
		super.setThumb(thumb);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing h as the width keeps the superclass's track layout along the long axis.
		super.onSizeChanged(h, w, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			notifyStartTracking();
			updateProgressFromTouch(event);
			
			break;
		case MotionEvent.ACTION_MOVE:
			updateProgressFromTouch(event);
			// Stops a scrolling parent from taking over a vertical drag.
			requestParentNoIntercept();
			break;
		case MotionEvent.ACTION_UP:
			// There is no break here. A release falls through, so the position is applied again,
			// tracking ends and the pressed state is cleared.
			updateProgressFromTouch(event);
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			updateProgressFromTouch(event);
			notifyStopTracking();
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}
	
	private void updateProgressFromTouch(MotionEvent event) {
		float scale;
		float progress;
		final int availableHeight = getHeight();
		final int height = availableHeight - getPaddingBottom() - getPaddingTop();
		int y = (int) event.getY();
		
		// Touches below the bottom padding clamp to 0, and touches above the top padding clamp to
		// 1. With a height of 200 and padding of 10 on each side, y = 100 gives (180 + 10 - 100) /
		// 180 = 0.5, so a max of 100 yields 50.
		if (y > availableHeight - getPaddingBottom()) {
			scale = 0.0f;
		} else if (y < getPaddingTop()) {
			scale = 1.0f;
		} else {
			scale = (float) (height + getPaddingTop() - y) / (float) height;
		}
		progress = scale * getMax();
		setProgress((int)progress);
		
		if (seekBarListener != null) {
			// Reports the truncated progress as a change made by the user.
			seekBarListener.onProgressChanged(this, (int)progress, true);
		}
	}
	
	private void requestParentNoIntercept() {
	    if (getParent() != null) {
	        getParent().requestDisallowInterceptTouchEvent(true);
	    }
	}
}
