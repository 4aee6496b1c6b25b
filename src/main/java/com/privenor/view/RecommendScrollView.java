/*
 * Shows one recommendation item at a time (title and icon) and moves to the next every three
 * seconds, wrapping to the first after the last. A handler on the constructing thread drives the
 * cycle: each SCROLL_WHAT message advances currentIndex, plays the animations on the container,
 * rebinds the views and queues the next message. Tapping the container passes the item at
 * currentIndex to the listener, and stopScrolling clears the queue to end the cycle.
 */
package com.privenor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.jalnotor.sdk.recommend.RecommendItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.ui.home.ImageDisplayCfg;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

/**
 *
 * 滚动海报（轮播图）
 */
public class RecommendScrollView {
    public View view = null;
    private Context context;
    private Handler handler;
    private static final String TAG = "RecommendScrollLinear";
    private static final int SCROLL_WHAT = 1;
    private TextView titleView;
    private ImageView iconView;
    private LinearLayout container;
    private ArrayList<RecommendItem> items;
    /**
     * Index of the shown item. It starts at 0 and wraps to 0 once it reaches the size, for example
     * 2 becomes 0 with 2 items.
     */
    private int currentIndex = 0;
    private RecommendClickListener listener;

    public RecommendScrollView(Context context, ArrayList<RecommendItem> items, RecommendClickListener listener){
        if(context == null){
            context = MyApplication.mContext;
        }
        this.context = context;
        this.items = items;
        this.listener = listener;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        view = mLayoutInflater.inflate(R.layout.ysj_recommend_scroll_linear, null);

        titleView = (TextView)view.findViewById(R.id.sroll_title);
        iconView = (ImageView)view.findViewById(R.id.sroll_img);
        container = (LinearLayout)view.findViewById(R.id.sroll_parent);
        setup();
    }

    /**
     * Does nothing for a null or empty list, so the layout keeps its inflated content.
     */
    private void showCurrentItem() {
        if(items != null && items.size() > 0) {
            RecommendItem item = items.get(currentIndex);
            titleView.setText(item.getTitle());
            ImageLoader.getInstance().displayImage(item.getIcon(), iconView, ImageDisplayCfg.get());
        }
    }

    private void setup() {
        showCurrentItem();
        // The handler is created here, so setup must run on a thread with a Looper, and the cycle
        // runs on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SCROLL_WHAT: {
                        currentIndex++;
                        if(currentIndex >= items.size()) {
                            currentIndex = 0;
                        }
                        playAnimation();
                        showCurrentItem();

                        // Reposting from inside the handler keeps the cycle going until
                        // stopScrolling removes the pending message.
                        handler.sendEmptyMessageDelayed(SCROLL_WHAT, 3000);
                    }
                    break;

                    default:
                        break;
                }
            }

        };
        // The first item is already shown, so the first advance happens three seconds after
        // construction.
        handler.sendEmptyMessageDelayed(SCROLL_WHAT, 3000);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard ignores taps while the list is null or empty.
                if(items != null && items.size() > 0) {
                    listener.onClick(items.get(currentIndex));
                }
            }
        });
    }

    public View getView() {
        return view;
    }

    private void playAnimation() {

        Animation up = AnimationUtils.loadAnimation(view.getContext(), R.anim.ysj_anim_bottom_exit_home);
        up.setInterpolator(new LinearInterpolator());
        container.startAnimation(up);

        Animation down = AnimationUtils.loadAnimation(view.getContext(), R.anim.ysj_anim_bottom_enter_home);
        down.setInterpolator(new LinearInterpolator());
        container.startAnimation(down);
    }

    /**
     * Removes every pending message and callback on the handler. The cycle continues only by
     * reposting, so it ends here, and this class offers no call to resume it.
     */
    public void stopScrolling() {
        handler.removeCallbacksAndMessages(null);
    }

}
