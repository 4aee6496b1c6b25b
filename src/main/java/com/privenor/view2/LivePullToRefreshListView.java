/*
 * Sizes a pull-to-refresh list so it shows all its rows at once instead of scrolling. When an
 * adapter is set, it measures the first row, multiplies that height by the row count and adds a
 * divider between each pair of rows. Every onMeasure then forces that total as the exact height.
 */
package com.privenor.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.privenor.jxysj.util.LogUtil;
import com.privenor.jxysj.util.LogUtil.LEVEL;

public class LivePullToRefreshListView extends PullToRefreshListView {

	private static final String TAG = "LivePullToRefreshListView";

	private int totalHeight;

	public LivePullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The total is kept in a field so onMeasure can reuse it; until an adapter is set it stays
		// 0.
		totalHeight = measureListHeight(adapter);
		this.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), totalHeight);
	}

	/**
	 * 计算listview的总高度
	 */
	private int measureListHeight(ListAdapter adapter) {
		// An empty adapter yields 0, which also keeps the divider term for count - 1 from going
		// negative.
		if (adapter.getCount() == 0) {
			return 0;
		}
		View convertViewTemp = adapter.getView(0, null, null);
		convertViewTemp.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int itemHeight = convertViewTemp.getMeasuredHeight();
		int count = adapter.getCount();
		// Assumes every row is as tall as the first; 5 rows of 120 px with 2 px dividers give 600
		// + 8 = 608.
		totalHeight = itemHeight * count + getRefreshableView().getDividerHeight() * (count - 1);
		LogUtil.log(LEVEL.INFO, TAG, "listview height is :" + totalHeight, true);
		return totalHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
