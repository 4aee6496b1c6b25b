/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, the app's customised "ysj" build),
 * not the real library. Written from the app's calls only: it holds the refreshable view, shows a header
 * or footer line while pulled / refreshing and calls the listeners when a refresh is triggered by a pull
 * gesture or by setRefreshing(). f() is the obfuscated name of onRefreshComplete() that the app also calls.
 */
package com.handmark.pulltorefresh.ysj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** obfuscated twin of OnRefreshListener2 */
    public interface d<V extends View> extends OnRefreshListener2<V> {
    }

    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private static final int DIRECTION_START = 1;
    private static final int DIRECTION_END = 2;

    private T mRefreshableView;
    private FrameLayout mRefreshableViewWrapper;
    private TextView mHeaderView;
    private TextView mFooterView;
    /**
     * The mode always starts as PULL_FROM_START; the ptrMode XML attribute is ignored, unlike the
     * library, which reads it.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private int mState = STATE_RESET;
    private int mPullDirection;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private float mLastY;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private boolean mInLayoutSetup;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);

        mInLayoutSetup = true;
        mHeaderView = createLoadingView(context);
        addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mRefreshableView = createRefreshableView(context, attrs);
        // the PTR tag's visibility stays on the PTR view
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        mFooterView = createLoadingView(context);
        addView(mFooterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mInLayoutSetup = false;
    }

    private TextView createLoadingView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);
        return tv;
    }

    /** builds the inner view with the same attributes as the PTR tag */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** the refreshable view shows its first item at the top */
    protected abstract boolean isReadyForPullStart();

    /** the refreshable view shows its last item at the bottom */
    protected abstract boolean isReadyForPullEnd();

    /**
     * XML children of the PTR tag go into the refreshable view, as in the library.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mInLayoutSetup || mRefreshableView == null) {
            super.addView(child, index, params);
        } else if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    public void setMode(Mode mode) {
        if (mode != mMode) {
            mMode = mode;
            if (mState != STATE_REFRESHING) {
                reset();
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Shows the header as refreshing and calls the listener, as a pull from the top would.
     */
    public void setRefreshing(boolean doScroll) {
        // doScroll is ignored and the header just appears, unlike the library, which scrolls it
        // into view when doScroll is true.
        if (mState != STATE_REFRESHING) {
            startRefresh(DIRECTION_START);
        }
    }

    public void onRefreshComplete() {
        if (mState == STATE_REFRESHING) {
            reset();
        }
    }

    /** obfuscated name of onRefreshComplete() */
    public void f() {
        onRefreshComplete();
    }

    /** back to the idle state, no header or footer shown */
    protected void reset() {
        mState = STATE_RESET;
        mIsBeingDragged = false;
        mPullDirection = 0;
        mHeaderView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);
    }

    private void startRefresh(int direction) {
        mState = STATE_REFRESHING;
        mPullDirection = direction;
        TextView loading = direction == DIRECTION_END ? mFooterView : mHeaderView;
        loading.setText("Loading...");
        loading.setPadding(0, 0, 0, 0);
        loading.setVisibility(View.VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (direction == DIRECTION_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private boolean isReadyForPull() {
        return (mMode.permitsPullFromStart() && isReadyForPullStart())
                || (mMode.permitsPullFromEnd() && isReadyForPullEnd());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (isReadyForPull()) {
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (isReadyForPull()) {
                float y = event.getY();
                float diff = y - mLastY;
                if (Math.abs(diff) > mTouchSlop) {
                    if (diff >= 1f && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mLastY = y;
                        mIsBeingDragged = true;
                        mPullDirection = DIRECTION_START;
                    } else if (diff <= -1f && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mLastY = y;
                        mIsBeingDragged = true;
                        mPullDirection = DIRECTION_END;
                    }
                }
            }
            break;
        default:
            break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            if (isReadyForPull()) {
                mInitialY = mLastY = event.getY();
                return true;
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (mIsBeingDragged) {
                mLastY = event.getY();
                pullEvent();
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                if (mState == STATE_RELEASE_TO_REFRESH) {
                    startRefresh(mPullDirection);
                } else {
                    reset();
                }
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    /** follows the finger: the header (or footer) grows and tells whether releasing refreshes */
    private void pullEvent() {
        int distance = (int) Math.abs(mLastY - mInitialY);
        TextView loading = mPullDirection == DIRECTION_END ? mFooterView : mHeaderView;
        loading.setVisibility(View.VISIBLE);
        if (mPullDirection == DIRECTION_END) {
            // The library scrolls the whole view by half the pull; here the header's padding grows
            // by that half instead.
            loading.setPadding(0, 0, 0, distance / 2);
        } else {
            loading.setPadding(0, distance / 2, 0, 0);
        }
        // Release-to-refresh comes after 60 dp of finger travel (120 px at density 2, header
        // padded 60 px), unlike the library, where the header's own height is the threshold.
        if (distance >= mRefreshDistance) {
            mState = STATE_RELEASE_TO_REFRESH;
            loading.setText("Release to refresh");
        } else {
            mState = STATE_PULLING;
            loading.setText(mPullDirection == DIRECTION_END ? "Pull up to load more" : "Pull down to refresh");
        }
    }
}
