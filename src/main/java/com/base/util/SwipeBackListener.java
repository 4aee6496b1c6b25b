/*
 * Gesture listener that treats a mostly horizontal rightward drag as a back action and calls
 * onBackPressed on the activity given to the constructor; the other callbacks return false or do
 * nothing.
 */
package com.base.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeBackListener implements GestureDetector.OnGestureListener {

	private Activity activity;

	public SwipeBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Uses the total movement since the down event, not distanceX. For example, 150 px right
		// with 40 px vertical drift triggers back, while 150 px right with 80 px drift does not.
		if (e2.getX() - e1.getX() > 100 && Math.abs(e1.getY() - e2.getY()) < 60) {
			activity.onBackPressed();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

}
