package com.privenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

/**
 * 页面顶部的一排标签:标签平分宽度,选中的标签变色并在下方显示指示条,
 * 点击标签通过TabSelectListener通知页面切换
 */
public class TabFrameLayout extends FrameLayout implements View.OnClickListener {

	public interface TabSelectListener {
		void onTabSelected(int index);
	}

	/**
	 * Replaced by setTabTitles and never null. It starts empty.
	 */
	public TextView[] tabItems = new TextView[0];
	/** 同tabItems */
	public TextView[] tabs = tabItems;

	private LinearLayout tabContainer;
	private View indicator;
	private TabSelectListener listener;
	private int selectedIndex = -1;
	private boolean btnClickable = true;

	public TabFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public TabFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		tabContainer = new LinearLayout(context);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		indicator = new View(context);
		indicator.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
		indicator.setVisibility(View.INVISIBLE);
		int height = (int) (2 * getResources().getDisplayMetrics().density);
		// Width stays 0 until moveIndicator knows the layout width.
		addView(indicator, new LayoutParams(0, height, Gravity.BOTTOM | Gravity.LEFT));
	}

	public void setTabTitles(String[] titles) {
		tabContainer.removeAllViews();
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		// Null titles give zero tabs.
		tabItems = new TextView[titles == null ? 0 : titles.length];
		for (int i = 0; i < tabItems.length; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(titles[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setPadding(0, padding, 0, padding);
			tab.setTag(i);
			tab.setOnClickListener(this);
			// Zero width with weight 1 makes the tabs share the row width equally.
			tabContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			tabItems[i] = tab;
		}
		// Keeps the tabs alias pointing at the new array.
		tabs = tabItems;
		// New titles clear the selection, and the indicator stays hidden until selectTab.
		selectedIndex = -1;
		indicator.setVisibility(View.INVISIBLE);
	}

	public void setTitles(String[] titles) {
		setTabTitles(titles);
	}

	public void setPageTabControl(TabSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 播放时禁止切换标签
	 */
	public void setBtnClickable(boolean clickable) {
		this.btnClickable = clickable;
		// Only the current tabs change. Tabs from a later setTabTitles start clickable, but
		// onClick still checks btnClickable.
		for (TextView tab : tabItems) {
			tab.setClickable(clickable);
		}
	}

	/**
	 * 只改变选中的样式,不通知listener
	 */
	public void selectTab(int index) {
		// An out-of-range index is ignored and the previous selection stays.
		if (index < 0 || index >= tabItems.length) {
			return;
		}
		selectedIndex = index;
		int selectedColor = getResources().getColor(R.color.ysj_uhd_maincolor);
		int normalColor = getResources().getColor(R.color.ysj_white);
		for (int i = 0; i < tabItems.length; i++) {
			tabItems[i].setSelected(i == index);
			tabItems[i].setTextColor(i == index ? selectedColor : normalColor);
		}
		moveIndicator();
	}

	public void selectTab(TextView tab) {
		for (int i = 0; i < tabItems.length; i++) {
			if (tabItems[i] == tab) {
				selectTab(i);
				return;
			}
		}
	}

	public void selectTabItem(TextView tab) {
		selectTab(tab);
	}

	public void setActiveTab(int index) {
		selectTab(index);
	}

	private void moveIndicator() {
		if (selectedIndex < 0 || tabItems.length == 0) {
			return;
		}
		// Each tab gets width / count. 1080px with 4 tabs gives 270px, so tab 2 starts at 540px.
		// Before layout the width is 0 and the indicator stays hidden.
		int width = getWidth() > 0 ? getWidth() / tabItems.length : 0;
		LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
		lp.width = width;
		lp.leftMargin = width * selectedIndex;
		indicator.setLayoutParams(lp);
		indicator.setVisibility(width > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted so the new size is in place before the indicator's layout params are changed.
		post(new Runnable() {
			@Override
			public void run() {
				moveIndicator();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Blocks clicks while disabled, alongside setClickable.
		if (!btnClickable) {
			return;
		}
		int index = (Integer) v.getTag();
		selectTab(index);
		if (listener != null) {
			listener.onTabSelected(index);
		}
	}
}
