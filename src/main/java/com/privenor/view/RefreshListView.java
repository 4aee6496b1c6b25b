package com.privenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、滚到底部加载更多的ListView。
 * 列表第0项是下拉头(点击回调的position要减1),最后是加载更多的脚
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Touches are ignored in REFRESHING and LOADING_MORE until onRefreshComplete returns to IDLE.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_LOADING_MORE = 4;

	private final TextView headerView;
	private final TextView footerView;
	private final int refreshDistance;
	private OnRefreshListener refreshListener;
	private int state = STATE_IDLE;
	/**
	 * -1 means no pull start has been recorded. A pull can only start while the first row is
	 * visible.
	 */
	private float startY = -1;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		refreshDistance = (int) (60 * density);
		int padding = (int) (12 * density);

		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setPadding(0, 0, 0, 0);
		// The header is not selectable and takes position 0, so adapter positions are shifted by
		// one.
		addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, padding, 0, padding);
		footerView.setVisibility(View.GONE);
		addFooterView(footerView, null, false);

		setOnScrollListener(this);
	}

	public void setRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * 刷新或加载更多结束,收起头和脚
	 */
	public void onRefreshComplete() {
		// Both refresh and load more end here. Until this is called, pulls and load more stay
		// blocked.
		state = STATE_IDLE;
		headerView.setText("");
		headerView.setPadding(0, 0, 0, 0);
		footerView.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While busy, gestures only scroll the list and no new pull can start.
		if (state == STATE_REFRESHING || state == STATE_LOADING_MORE) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list starts the pull once it reaches the top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0) {
				int distance = (int) (ev.getY() - startY);
				if (distance > 0 && getFirstVisiblePosition() == 0) {
					// The header grows at half the finger distance. At density 2.0 refreshDistance
					// is 120px, so a 120px pull pads the header by 60px and arms the refresh.
					headerView.setPadding(0, distance / 2, 0, 0);
					if (distance >= refreshDistance) {
						state = STATE_RELEASE;
						headerView.setText("松开刷新");
					} else {
						state = STATE_PULL;
						headerView.setText("下拉刷新");
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is handled like up, so an interrupted pull still refreshes or collapses.
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == STATE_RELEASE) {
				startRefresh();
			} else if (state == STATE_PULL) {
				onRefreshComplete();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		state = STATE_REFRESHING;
		headerView.setText("正在刷新...");
		// While refreshing, the header keeps a quarter of refreshDistance above and below the
		// text.
		headerView.setPadding(0, refreshDistance / 4, 0, refreshDistance / 4);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void startLoadMore() {
		state = STATE_LOADING_MORE;
		footerView.setText("正在加载...");
		footerView.setVisibility(View.VISIBLE);
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when idle and the adapter has real rows besides the header and footer.
		// The last visible position must be the footer.
		if (scrollState == SCROLL_STATE_IDLE && state == STATE_IDLE && getAdapter() != null
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
