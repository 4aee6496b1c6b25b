/*
 * Stand-in for the pull-to-refresh library's PullToRefreshScrollView (com.handmark.pulltorefresh), not the real library.
 */
package com.handmark.pulltorefresh.ysj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView v = new ScrollView(context, attrs);
        // not the PTR tag's id, which stays on the PTR view
        v.setId(View.NO_ID);
        return v;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView sv = getRefreshableView();
        View child = sv.getChildAt(0);
        // Without a child this gives true; the library's version gives false.
        if (child == null) {
            return true;
        }
        return sv.getScrollY() >= (child.getHeight() - sv.getHeight());
    }
}
