/*
 * Stand-in for the pull-to-refresh library's PullToRefreshGridView (com.handmark.pulltorefresh), not the real library.
 */
package com.handmark.pulltorefresh.ysj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView v = new GridView(context, attrs);
        // not the PTR tag's id, which stays on the PTR view
        v.setId(View.NO_ID);
        return v;
    }
}
