package com.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 放在ScrollView里、自己可以滚动的ListView:
 * 列表能继续滚动时由列表处理手势,滚到顶/底后交还给外层的ScrollView
 */
public class ListViewInScrollView2 extends ListView {

	private ScrollView parentScrollView;
	private float lastY;

	public ListViewInScrollView2(Context context) {
		super(context);
	}

	public ListViewInScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewInScrollView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置外层ScrollView,传null时列表不再和外层争夺手势
	 */
	public void setParentScrollView(ScrollView parentScrollView) {
		// Hands interception back to the old parent before dropping it, so that parent is not left
		// blocked.
		if (parentScrollView == null && this.parentScrollView != null) {
			this.parentScrollView.requestDisallowInterceptTouchEvent(false);
		}
		this.parentScrollView = parentScrollView;
	}

	private void setParentScrollAble(boolean able) {
		if (parentScrollView != null) {
			parentScrollView.requestDisallowInterceptTouchEvent(!able);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			// The parent is blocked on every down. onTouchEvent then decides on each move whether
			// to give the gesture back.
			setParentScrollAble(false);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			// Equal y counts as moving up, so the bottom-edge check applies.
			boolean down = y > lastY;
			lastY = y;
			// Dragging down at the top, or up at the bottom, lets the outer ScrollView take over
			// the gesture.
			if ((down && !canScrollVertically(-1)) || (!down && !canScrollVertically(1))) {
				// 列表已到顶(或底),让外层ScrollView继续滚动
				setParentScrollAble(true);
			} else {
				setParentScrollAble(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// At the end of a gesture the parent always gets interception back.
			setParentScrollAble(true);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
