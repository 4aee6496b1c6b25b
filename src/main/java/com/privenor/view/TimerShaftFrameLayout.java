package com.privenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

/**
 * 节目单上方的日期时间轴:一排可横向滚动的日期,选中的日期高亮并滚动到可见处,
 * 点击某一天通过TimeShaftPageListener通知页面切换
 */
public class TimerShaftFrameLayout extends FrameLayout implements View.OnClickListener {

	public interface TimeShaftPageListener {
		void onTabSelected(int index);
	}

	private static final int DAY_WIDTH_DP = 72;

	private HorizontalScrollView scrollView;
	private LinearLayout dayContainer;
	private TextView[] dayViews = new TextView[0];
	private TimeShaftPageListener listener;
	/**
	 * Last requested day. It is kept even when out of range, so setDays can apply it once the days
	 * exist.
	 */
	private int index = -1;

	public TimerShaftFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public TimerShaftFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TimerShaftFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		dayContainer = new LinearLayout(context);
		dayContainer.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT width lets the row run past the screen and scroll.
		scrollView.addView(dayContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 设置日期标签,一天一格
	 */
	public void setDays(String[] days) {
		dayContainer.removeAllViews();
		float density = getResources().getDisplayMetrics().density;
		// Each day is a fixed 72dp cell, which is 144px at density 2.0.
		int width = (int) (DAY_WIDTH_DP * density);
		int padding = (int) (10 * density);
		dayViews = new TextView[days == null ? 0 : days.length];
		for (int i = 0; i < dayViews.length; i++) {
			TextView day = new TextView(getContext());
			day.setText(days[i]);
			day.setGravity(Gravity.CENTER);
			day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			day.setPadding(0, padding, 0, padding);
			day.setTag(i);
			day.setOnClickListener(this);
			dayContainer.addView(day, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
			dayViews[i] = day;
		}
		// Reapplies the remembered selection to the new views.
		if (index >= 0) {
			setIndex(index);
		}
	}

	public void setPageTabControl(TimeShaftPageListener listener) {
		this.listener = listener;
	}

	/**
	 * 高亮第index天并滚动到可见处,不通知listener
	 */
	public void setIndex(int index) {
		// Stored before the range check, so an index that is too large waits for a later setDays.
		this.index = index;
		if (index < 0 || index >= dayViews.length) {
			return;
		}
		int selectedColor = getResources().getColor(R.color.ysj_uhd_maincolor);
		int normalColor = getResources().getColor(R.color.ysj_white);
		for (int i = 0; i < dayViews.length; i++) {
			dayViews[i].setSelected(i == index);
			dayViews[i].setTextColor(i == index ? selectedColor : normalColor);
		}
		final View selected = dayViews[index];
		// Posted so widths and positions are measured before scrolling.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				// Centers the selected day. Left 432px, cell 144px and view 720px give 432 - 288 =
				// 144. Negative targets clamp to 0.
				int x = selected.getLeft() - (scrollView.getWidth() - selected.getWidth()) / 2;
				scrollView.smoothScrollTo(Math.max(x, 0), 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int clicked = (Integer) v.getTag();
		setIndex(clicked);
		if (listener != null) {
			listener.onTabSelected(clicked);
		}
	}
}
