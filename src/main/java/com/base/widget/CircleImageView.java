package com.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的图片(头像、音频封面)
 */
public class CircleImageView extends ImageView {

	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		// The radius is half the shorter side inside the padding. A 100x80 view with 10 px padding
		// all round gives min(80, 60) / 2 = 30.
		float radius = Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom()) / 2f;
		// The circle is centred in the padded area, and a negative radius is clamped to 0.
		clipPath.addCircle(getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2f,
				getPaddingTop() + (h - getPaddingTop() - getPaddingBottom()) / 2f, Math.max(radius, 0), Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before the first size change the path is empty, so the image is drawn without clipping.
		if (clipPath.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		// save and restoreToCount keep the clip from affecting later drawing on this canvas.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
