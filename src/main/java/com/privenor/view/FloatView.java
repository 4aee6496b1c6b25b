package com.privenor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.privenor.niceplay.jxysj.R;
import com.quabera.ui.me.ActivityRemoteController;

/**
 * 浮在页面上的遥控器按钮:可拖动,点击打开遥控器
 */
public class FloatView extends ImageView {

	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	// 未加到窗口前View.postDelayed不会执行,用主线程Handler
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean added = false;
	private boolean wantShow = false;
	private float downRawX, downRawY;
	private int downX, downY;
	private boolean moved;
	private final int touchSlop;

	/**
	 * Adds the view only while a show is still wanted and it is not already attached. A finishing
	 * Activity is skipped because its window is going away.
	 */
	private final Runnable addRunnable = new Runnable() {
		@Override
		public void run() {
			if (!wantShow || added) {
				return;
			}
			Context context = getContext();
			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}
			try {
				windowManager.addView(FloatView.this, params);
				added = true;
			} catch (RuntimeException e) {
				// 页面窗口已不在
				added = false;
			}
		}
	};

	public FloatView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setImageResource(R.drawable.ysj_control_button_on);

		// The button is a 56dp square. At density 3.0 it is 168px, placed 84px in from the right
		// edge and 336px up from the bottom.
		int size = (int) (56 * context.getResources().getDisplayMetrics().density);
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		// Not focusable, so the page keeps key input. Not touch modal, so touches outside the
		// button still reach the page underneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		params.width = size;
		params.height = size;
		params.x = size / 2;
		params.y = size * 2;

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), ActivityRemoteController.class);
				// A non-Activity context has no task to start into, so NEW_TASK is required there.
				if (!(getContext() instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				getContext().startActivity(intent);
			}
		});
	}

	/**
	 * 延时delayMs毫秒后显示(等页面窗口就绪)
	 */
	public void show(int delayMs) {
		wantShow = true;
		// Cancels any pending add, so repeated show calls leave a single add timed from the last
		// call.
		handler.removeCallbacks(addRunnable);
		handler.postDelayed(addRunnable, delayMs);
	}

	public void hide() {
		wantShow = false;
		// Also cancels a pending add, so a hide during the delay keeps the button off.
		handler.removeCallbacks(addRunnable);
		if (added) {
			try {
				windowManager.removeView(this);
			} catch (RuntimeException e) {
				// 已移除
			}
			added = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			// Drag offsets are measured from the position at touch down, not added up move by
			// move.
			downX = params.x;
			downY = params.y;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getRawX() - downRawX;
			float dy = event.getRawY() - downRawY;
			// Once past the slop, the drag continues even if the finger comes back inside it.
			if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
				moved = true;
				// gravity为右下,坐标方向与手指相反
				params.x = downX - (int) dx;
				params.y = downY - (int) dy;
				// While detached only params change; they take effect on the next add.
				if (added) {
					windowManager.updateViewLayout(this, params);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (moved) {
				// Consuming the UP after a drag stops the click listener from firing.
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}
