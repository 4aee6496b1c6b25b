/*
 * Turns touches on a remote-control pad into key events for a TV box. The view itself and up to
 * four direction buttons handed in through the setters all share one touch listener, which picks
 * the key by the touched view's id. On a press, if the application's list of bound boxes is null
 * or empty, it opens the box management screen and consumes the touch. Otherwise it vibrates for
 * 50 ms and sends the key name through the application-wide API helper, but only when that helper
 * is non-null. On release it cancels both timers and clears them.
 */
package com.privenor.view2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.base.application.MyApplication;
import com.base.util.VibrateUtil;
import com.quabera.me.ui.ActivityTvBoxsManage;
import com.privenor.niceplay.jxysj.R;

import java.util.Timer;

public class ControllerImageView extends ImageButton {
	private Context context;
	private ImageButton upButton, downButton, leftButton, rightButton;
	

	/**
	 * Both timers are created in the constructor and set to null on the first release, so later
	 * releases pass over them through the null checks.
	 */
	private Timer repeatTimer, pressTimer;
	private static final int KEY_UP = 19;
	private static final int KEY_DOWN = 20;
	private static final int KEY_LEFT = 21;
	private static final int KEY_RIGHT = 22;
	private static final int KEY_CENTER = 23;

	private static final String TAG = "ControllerImageView";

	@Override
	public boolean performClick() {

		return super.performClick();
	}

	public ControllerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnTouchListener(touchListener);
		repeatTimer = new Timer();
		pressTimer = new Timer();
	}

	/**
	 * Each setter needs a non-null button, because it installs the shared listener on it at once;
	 * the stored field is not read anywhere else in this class.
	 */
	public void setIbUp(ImageButton ibUp) {
		upButton = ibUp;
		upButton.setOnTouchListener(touchListener);
	}

	public void setIbDown(ImageButton ibDown) {
		downButton = ibDown;
		downButton.setOnTouchListener(touchListener);
	}

	public void setIbLeft(ImageButton ibLeft) {
		leftButton = ibLeft;
		leftButton.setOnTouchListener(touchListener);
	}

	public void setIbRight(ImageButton ibRight) {
		rightButton = ibRight;
		rightButton.setOnTouchListener(touchListener);
	}

	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// No box bound yet: open the box management screen instead of sending keys
			if (event.getAction() == MotionEvent.ACTION_DOWN && !(MyApplication.familyBeens != null && MyApplication.familyBeens.size() != 0)) {
				context.startActivity(new Intent(context,ActivityTvBoxsManage.class));
				return true;
			}else{
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The key is chosen by layout id, not by which field holds the view, so a
					// button sends a key only if its id is one of the five checked here; the
					// centre key comes from the id named keyboard.
					int id = v.getId();
					if (id == R.id.remote_panel_left) {
						VibrateUtil.vibrate(getContext(), 50L);
						if (MyApplication.apiUtils != null) {
							MyApplication.apiUtils.sendKeyEvent("left");
						}

					} else if (id == R.id.remote_panel_right) {
						VibrateUtil.vibrate(getContext(), 50L);
						if (MyApplication.apiUtils != null) {
							MyApplication.apiUtils.sendKeyEvent("right");
						}

					} else if (id == R.id.remote_panel_up) {
						VibrateUtil.vibrate(getContext(), 50L);
						if (MyApplication.apiUtils != null) {
							MyApplication.apiUtils.sendKeyEvent("up");
						}

					} else if (id == R.id.remote_panel_down) {
						if (MyApplication.apiUtils != null) {
							MyApplication.apiUtils.sendKeyEvent("down");
						}
						VibrateUtil.vibrate(getContext(), 50L);

					} else if (id == R.id.keyboard) {
						if (MyApplication.apiUtils != null) {
							MyApplication.apiUtils.sendKeyEvent("center");
						}
						VibrateUtil.vibrate(getContext(), 50L);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (null != repeatTimer) {
						repeatTimer.cancel();
						repeatTimer = null;
					}

					if (null != pressTimer) {
						pressTimer.cancel();
						pressTimer = null;
					}
				}
				
			}

			// Returning false leaves the touch unconsumed, so the button's own handling, such as
			// pressed state and clicks, still runs after the key is sent.
			return false;
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

}
