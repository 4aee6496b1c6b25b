/*
 * Shows an auto-advancing image carousel of RecommendItem entries in a ViewPager, with a
 * CircleIndicator under it. setData copies the items and builds one inflated page per item, so
 * items and pageViews match by index. It then resets the pager and indicator and arms a 5-second
 * timer. The timer message moves to the next page, wrapping to the first. Each page selection, by
 * timer or by swipe, cancels and re-arms the timer, which keeps the cycle going. A tap on a page
 * image passes its item to the RecommendClickListener. Page changes report the image URL to the
 * optional PageSelectListener.
 */
package com.privenor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.widget.CircleIndicator;
import com.bumptech.glide.Glide;
import com.jalnotor.sdk.recommend.RecommendItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.ui.home.ImageDisplayCfg;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class PptBannerView {

    /**
     * The message code for the auto-advance. It is used both to send and to cancel the timer.
     */
    private static final int AUTO_SCROLL_WHAT = 12;

    private ViewPager viewPager = null;
    private View viewPagerParent = null;
    /**
     * One inflated page per item, in the same order as items. It is rebuilt on every setData.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    public View rootView = null;
    private CircleIndicator indicator = null;
    private View indicatorParent;
    /**
     * An internal copy filled by setData, so later changes to the caller's list do not affect it.
     */
    private List<RecommendItem> items = new ArrayList<>();
    private DisplayImageOptions options = null;
    private Context context = null;
    /**
     * Runs on the main looper, so the page change it makes happens on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_SCROLL_WHAT :
                    if (PptBannerView.this.pageViews.size() > 0) {
                        // Wraps after the last page. For example, with 3 pages at index 2, next is
                        // 3, which is not below 3, so it becomes 0.
                        int nextPosition = viewPager.getCurrentItem() + 1;
                        if (nextPosition >= pageViews.size()) {
                            nextPosition = 0;
                        }
                        checkPosition(nextPosition);
                        // A smooth scroll triggers onPageSelected, which re-arms the next 5-second
                        // step.
                        viewPager.setCurrentItem(nextPosition, true);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private PptBannerView.PageSelectListener listener = null;
    private RecommendClickListener clickListener;

    /**
     * 轮播图
     */
    public PptBannerView(Context context, RecommendClickListener clickListener) {
        // Falls back to the application context when none is given.
        if (context == null) {
            context = MyApplication.mContext;
        }

        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.ysj_ppt_image_viewpager, null);
        this.clickListener = clickListener;
        options = ImageDisplayCfg.getPPt();
        // init must run first, because configureIndicator uses the indicator and its parent found
        // there.
        init();
        configureIndicator();
    }

    public void init() {
        indicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
        // As ARGB ints, -1 is opaque white and 0 is fully transparent. Using the same parameter
        // order as setIndicatorColors, only the inactive inner colour is transparent.
        indicator.setColors(-1, -1, -1, 0);
        // Converts dp to pixels but stays a float. At density 2.0 the two values are 8.5 and 6.5.
        float margin4dp = 4 * rootView.getResources()
                .getDisplayMetrics().density + 0.5f;
        float margin3dp = 3 * rootView.getResources()
                .getDisplayMetrics().density + 0.5f;
        indicator.setRadii(margin4dp, margin3dp, margin4dp, margin3dp);

        indicatorParent = rootView.findViewById(R.id.indicator_parent);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPagerParent = rootView.findViewById(R.id.viewpager_parent);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Identity comparison works because instantiateItem returns the page view itself.
                return view == o;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes each notifyDataSetChanged drop and recreate every page,
                // which is needed because setData replaces pageViews.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Binds a page only when an item exists at that position. The cached view is added
                // to the container either way.
                if (position < items.size()) {
                    ImageView iv = (ImageView) pageViews.get(position).findViewById(R.id.image);
                    TextView titleView = (TextView) pageViews.get(position).findViewById(R.id.tv_title);
                    if (!TextUtils.isEmpty(items.get(position).getTitle())) {
                        titleView.setText(items.get(position).getTitle());
                    } else {
                        // An empty title hides its text view instead of showing a blank line.
                        titleView.setVisibility(View.GONE);
                    }
                    // Glide loads the image asynchronously and shows the default banner drawable
                    // until it arrives.
                    Glide.with(context)
                            .load(items.get(position).getImageUrl())
                            .placeholder(R.drawable.ysj_default_ppt)
                            .into(iv);
                    ImageView icon = (ImageView) pageViews.get(position).findViewById(R.id.image_icon);
                    if (items.get(position).getValues() != null) {
                        PlayIconUtil.hideIcon(icon, items.get(position).getValues().getPrice());
                    }
                }
                // Adds the cached page. destroyItem removes it again, so the same view can be
                // re-added later.
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Lets the indicator follow the drag offset between pages while scrolling.
                indicator.setProgress(arg1, arg0);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setCurIndex(position);
                // Removing before sending keeps a single pending step. A manual swipe therefore
                // delays the next advance to 5 seconds after that swipe.
                handler.removeMessages(AUTO_SCROLL_WHAT);
                handler.sendEmptyMessageDelayed(AUTO_SCROLL_WHAT, 5000);
                checkPosition(position);
                ImageView imageView = (ImageView) pageViews.get(position).findViewById(R.id.image);
                // Replays the center-scale animation on the image each time its page is selected.
                imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.ysj_anim_center_scale_ppt));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                indicator.setCurIndex(viewPager.getCurrentItem());
                // Reports only when a scroll is settling, and only if an item exists at the
                // current index.
                if (listener != null && state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (items != null && items.size() > viewPager.getCurrentItem()) {
                        listener.onPageSelected(items.get(viewPager.getCurrentItem()).getImageUrl());
                    }
                }
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    public void configureIndicator() {
        indicatorParent.setVisibility(View.VISIBLE);
        indicator.setVisibility(View.VISIBLE);
        // The cast requires the indicator to sit in a RelativeLayout. rightMargin is in pixels.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) indicator
                .getLayoutParams();
        rlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        rlp.rightMargin = 10;
        indicator.setLayoutParams(rlp);
    }

    /**
     * width and height are in pixels and apply to the pager's parent, not the pager.
     */
    public void setSize(int width, int height) {
        ViewGroup.LayoutParams params = viewPagerParent.getLayoutParams();
        params.width = width;
        params.height = height;
        viewPagerParent.setLayoutParams(params);
    }

    public void setData(List<RecommendItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // Cancels the timer so no step runs while the pages are being rebuilt.
        handler.removeMessages(AUTO_SCROLL_WHAT);
        pageViews.clear();
        // This first refresh, made while pageViews is empty, removes the old pages before new ones
        // are built.
        viewPager.getAdapter().notifyDataSetChanged();
        if (items.size() > 0) {
            rootView.setVisibility(View.VISIBLE);
            for (int position = 0; position < items.size(); position++) {
                LinearLayout image_item = (LinearLayout) LayoutInflater.from(rootView.getContext()).inflate(R.layout.ysj_image_viewpager_item, null);
                ImageView imageView = (ImageView) image_item.findViewById(R.id.image);
                // Captures the position for the click handler. Taps read items at click time, so
                // clickListener must be non-null then.
                final int index = position;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onClick(items.get(index));
                    }
                });
                pageViews.add(image_item);
            }
        } else {
            // Hides the whole banner when there is nothing to show. The timer is not re-armed in
            // that case.
            rootView.setVisibility(View.GONE);
        }
        viewPager.getAdapter().notifyDataSetChanged();

        if (items.size() > 0) {
            // Restarts at the first page, arms the timer and resets the indicator to one dot per
            // item at index 0.
            viewPager.setCurrentItem(0);
            handler.sendEmptyMessageDelayed(AUTO_SCROLL_WHAT, 5000);
            indicator.setCount(items.size());
            indicator.setCurIndex(0);
            indicator.setPercent(0.0f);
            checkPosition(0);
            if (listener != null) {
                if (items != null && items.size() > 0) {
                    listener.onPageSelected(items.get(0).getImageUrl());
                }
            }
        }
    }

    public void setIndicatorBackground(int background) {
        indicatorParent.setBackgroundResource(background);
    }

    /**
     * Passes the four values to the indicator's setRadiiDp.
     */
    public void setIndicatorMargins(float left, float top, float right,
                                    float bottom) {
        indicator.setRadiiDp(left, top, right, bottom);
    }

    public void setIndicatorSpace(float space) {
        indicator.setSpace(space);
    }

    public void setIndicatorColors(int colorActive, int colorActiveInner, int colorInActive, int colorInActiveInner) {
        indicator.setColors(colorActive, colorActiveInner, colorInActive, colorInActiveInner);
    }

    private void checkPosition(int position) {
        int total = items.size();
        if (position < 0) {
            position = 0;
        }
        if (position >= total) {
        }
    }

    /**
     * Needs at least one item loaded, because it indexes pageViews and items at the current page.
     * It cancels every pending message, re-arms the timer and reloads the current image through
     * Universal Image Loader with the banner options. It then recreates the pages.
     */
    public void refreshCurrent() {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(AUTO_SCROLL_WHAT, 5000);

        ImageView iv = (ImageView) pageViews.get(viewPager.getCurrentItem()).findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(items.get(viewPager.getCurrentItem()).getImageUrl(), iv, options);
        ImageView icon = (ImageView) pageViews.get(viewPager.getCurrentItem()).findViewById(R.id.image_icon);
        if (items.get(viewPager.getCurrentItem()).getValues() != null) {
            PlayIconUtil.hideIcon(icon, items.get(viewPager.getCurrentItem()).getValues().getPrice());
        }
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setChangeListener(PptBannerView.PageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels every pending message. Auto-advance resumes only on the next page selection, setData
     * or refreshCurrent. stopAutoScroll does the same.
     */
    public void pauseAutoScroll() {
        handler.removeCallbacksAndMessages(null);
    }

    public void stopAutoScroll() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives the image URL of the page that has just become current.
     */
    public interface PageSelectListener {
        void onPageSelected(String imageUrl);
    }
}
