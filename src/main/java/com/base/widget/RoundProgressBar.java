package com.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条:灰色圆环上画出进度弧,中间显示百分比
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	/** useMin时进度至少显示这么多,让加载圈一开始就可见 */
	private static final int MIN = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress = 0;
	private boolean useMin = false;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUseMin(boolean useMin) {
		this.useMin = useMin;
		postInvalidate();
	}

	/**
	 * Input is clamped to 0..MAX. postInvalidate lets this be called from threads other than the
	 * UI thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > MAX) {
			progress = MAX;
		}
		this.progress = progress;
		postInvalidate();
	}


	private int shownProgress() {
		// Only the arc uses the floor. Progress 2 with useMin draws an 18° arc, yet the text still
		// reads "2%".
		return useMin ? Math.max(progress, MIN) : progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float ringWidth = 3 * density;
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// The ring width is subtracted so the stroke stays inside the view. A view too small for
		// the ring draws nothing.
		float radius = Math.min(centerX, centerY) - ringWidth;
		if (radius <= 0) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.argb(80, 255, 255, 255));
		canvas.drawCircle(centerX, centerY, radius, paint);

		paint.setColor(Color.WHITE);
		oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// -90 starts the arc at 12 o'clock. Progress 50 sweeps 360 * 50 / 100 = 180 degrees
		// clockwise.
		canvas.drawArc(oval, -90, 360f * shownProgress() / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(radius / 2);
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		// Placing the baseline a third of the text size below center roughly centers the text
		// vertically.
		canvas.drawText(text, centerX - textWidth / 2, centerY + paint.getTextSize() / 3, paint);
	}
}
