/*
 * Drives a horizontally swiping image carousel with a title, indicator dots and an optional "more"
 * row above it. setData builds one page view per ContentItem, and the PagerAdapter loads each
 * page's image through ImageLoader when the pager creates the page. A Handler on the main looper
 * advances to the next page 5000 ms after every page selection, which keeps the rotation going.
 * The page-change listener keeps the CircleIndicator and the title text in step with the pager.
 * onResume, onStop and onDestroy start or cancel that timer. Taps on an image or on the right-hand
 * "more" text are reported to the ClickListener together with the caller's parent position.
 */
package com.quabera.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.widget.CircleIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is the click listener for every page image; onClick tells the pages apart by the
 * Integer tag that setData stores on each image.
 */
public class ImageViewPager implements View.OnClickListener {

    /**
     * Message id of the auto-advance tick; removeMessages with this id cancels only the pending
     * advance.
     */
    private static final int MSG_NEXTIMG = 12;

    private ViewPager mViewPager = null;
    private View mViewPagerParent = null;
    /**
     * Page views shown by the adapter, whose count is this list's size. setData rebuilds it so
     * that index i here matches index i of mListContent.
     */
    private ArrayList<View> mViewPagerList = new ArrayList<View>();

    /**
     * Inflated without a parent, so the caller must add it to its own layout, usually through
     * getViewRoot.
     */
    public View mVRoot = null;
    private TextView mVTxtMoreLeft;
    private View mVMoreLine;
    private TextView mVTxtMoreRight;
    private TextView mVTxtIndicator;
    private View mVIndicatorLine;

    private ClickListener mClickListener = null;
    private CircleIndicator mVIndicator = null;

    /**
     * Own list refilled by setData; changes to the caller's list do not reach the pages until
     * setData is called again.
     */
    private List<ContentItem> mListContent = new ArrayList<ContentItem>();
    private ContentItem mItemMore = null;

    private IndicatorType mIndicatorType = IndicatorType.both;
    private DisplayImageOptions mDisplayConfig = null;

    /**
     * Caller-supplied position, handed back unchanged with every item click and "more" click so
     * the caller can tell which carousel fired.
     */
    private int mParentPosition = 0;

    public ImageViewPager(Context context, ClickListener cli, DisplayImageOptions config) {
        this.mVRoot = LayoutInflater.from(context).inflate(R.layout.ysj_image_viewpager, null);
        this.mClickListener = cli;
        this.mDisplayConfig = config;
        // initView must run before the sizing below and before setIndicatorType, because both use
        // views that initView looks up.
        initView();
        // 计算图片高度
        int w = 0;
        int h = 0;
        // The shorter screen side becomes the width in either orientation. On a 1080x1920 screen w
        // is 1080, and h is 1080*9/16 = 607 after integer division.
        if (this.mVRoot.getResources().getDisplayMetrics().widthPixels < this.mVRoot.getResources().getDisplayMetrics().heightPixels){
            w = this.mVRoot.getResources().getDisplayMetrics().widthPixels;
        } else {
            w = this.mVRoot.getResources().getDisplayMetrics().heightPixels;
        }
        h = w*9/16;
        setImageSize(w,h);
        setIndicatorType(IndicatorType.both);
    }

    /**
     * Looks up the child views and keeps the dots hidden until setIndicatorType decides. It also
     * installs the adapter and the page listener that tie the pager to the indicator, the title
     * and the timer.
     */
    public void initView() {
        mVIndicator = (CircleIndicator) this.mVRoot.findViewById(R.id.indicator);
        mVIndicator.setVisibility(View.GONE);
        // The fourth colour, 0, is a fully transparent ARGB value.
        mVIndicator.setColors(Color.WHITE,Color.WHITE,Color.WHITE,0);
        // Converts dp to pixels, with +0.5 for rounding; at density 2.0, r1 is 8.5 and r2 is 6.5.
        float r1 = 4*this.mVRoot.getResources().getDisplayMetrics().density+0.5f;
        float r2 = 3*this.mVRoot.getResources().getDisplayMetrics().density+0.5f;
        mVIndicator.setRadii(r1,r2,r1,r2);

        mVMoreLine = this.mVRoot.findViewById(R.id.more_line);
        mVMoreLine.setVisibility(View.GONE);
        mVTxtMoreLeft = (TextView) this.mVRoot.findViewById(R.id.more_left);
        mVTxtIndicator = (TextView) this.mVRoot.findViewById(R.id.indicator_title);
        mVIndicatorLine = this.mVRoot.findViewById(R.id.indicator_parent);
        mVTxtMoreRight = (TextView) this.mVRoot.findViewById(R.id.more_right);
        mVTxtMoreRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickListener.onMoreClick(mParentPosition);
            }
        });

        mViewPager = (ViewPager) this.mVRoot.findViewById(R.id.viewpager);
        mViewPagerParent= this.mVRoot.findViewById(R.id.viewpager_parent);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the page view itself, so identity is enough to match a
                // page to its key.
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return mViewPagerList.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object arg0) {
                // POSITION_NONE makes the pager drop and re-create every page on
                // notifyDataSetChanged. setData relies on this because it replaces all page views.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Page and content lists have the same length after setData, so this check only
                // guards the image load. The image is requested again each time the pager
                // re-creates the page.
                if (position < mListContent.size()) {
                    ImageView imgView = (ImageView) mViewPagerList.get(position)
                            .findViewById(R.id.image);
                    ImageLoader.getInstance().displayImage(mListContent.get(position).imgUrl,
                            imgView, mDisplayConfig);
                }
                container.addView(mViewPagerList.get(position));
                return mViewPagerList.get(position);
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                mVIndicator.setCurIndex(pos);
                // Both manual swipes and automatic advances land here, so the next tick is pushed
                // 5000 ms past the latest selection; this rescheduling is what keeps the rotation
                // running.
                mHandler.removeMessages(MSG_NEXTIMG);
                mHandler.sendEmptyMessageDelayed(MSG_NEXTIMG, 5000);
                setItemTitle(pos);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // The scroll offset (0 to 1) and the index of the left page drive the indicator's
                // in-between animation.
                mVIndicator.setProgress(arg1, arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Snaps the indicator to the settled page whenever the drag or fling state
                // changes.
                mVIndicator.setCurIndex(mViewPager.getCurrentItem());
            }
        });
    }

    public View getViewRoot() {
        return this.mVRoot;
    }

    // 设置导航点，标题 为图片提示当样式
    // nothing 无导航点，无标题
    // text  只有文字标题
    // graph 只有导航点
    // both 有导航点和标题
    public void setIndicatorType(IndicatorType type){
        mIndicatorType = type;
        switch (mIndicatorType){
            // The title is stretched to full width and centered, and the dots are hidden.
            case text:{
                mVIndicatorLine.setVisibility(View.VISIBLE);
                mVIndicator.setVisibility(View.GONE);
                mVTxtIndicator.setVisibility(View.VISIBLE);
                // These casts require the title and the dots to be children of a LinearLayout in
                // the layout; otherwise a ClassCastException is thrown.
                LinearLayout.LayoutParams pText = (LinearLayout.LayoutParams) mVTxtIndicator.getLayoutParams();
                pText.width = LinearLayout.LayoutParams.MATCH_PARENT;
                mVTxtIndicator.setLayoutParams(pText);
                mVTxtIndicator.setGravity(Gravity.CENTER);
            }break;
            // The dots take the full width, centered with no left margin, and the title is hidden.
            case graph:{
                mVIndicatorLine.setVisibility(View.VISIBLE);
                mVIndicator.setVisibility(View.VISIBLE);
                mVTxtIndicator.setVisibility(View.GONE);
                LinearLayout.LayoutParams pIndicator = (LinearLayout.LayoutParams) mVIndicator.getLayoutParams();
                pIndicator.width = LinearLayout.LayoutParams.MATCH_PARENT;
                pIndicator.leftMargin=0;
                pIndicator.gravity = Gravity.CENTER;
                mVIndicator.setLayoutParams(pIndicator);
            }break;
            // The title takes the leftover width (width 0, weight 1), left aligned. The dots wrap
            // on the right with a 15 dp margin, which is 45 px at density 3.0 (45.5 truncated).
            case both:{
                mVIndicatorLine.setVisibility(View.VISIBLE);
                mVIndicator.setVisibility(View.VISIBLE);
                mVTxtIndicator.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams pText = (LinearLayout.LayoutParams) mVTxtIndicator.getLayoutParams();
                pText.width = 0;
                pText.weight = 1;
                pText.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                mVTxtIndicator.setLayoutParams(pText);
                mVTxtIndicator.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                LinearLayout.LayoutParams pIndicator = (LinearLayout.LayoutParams) mVIndicator.getLayoutParams();
                pIndicator.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                pIndicator.leftMargin=(int)(15*this.mVRoot.getResources().getDisplayMetrics().density+0.5f);
                pIndicator.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                mVIndicator.setLayoutParams(pIndicator);
            }break;
            // Only the row is hidden here; the other cases set all three visibilities again, so
            // switching away from nothing restores a full state.
            case nothing:{
                mVIndicatorLine.setVisibility(View.GONE);
            }break;
            default:{
            }break;
        }
    }

    /**
     * 设置图片大小
     */
    public void setImageSize(int width, int height){
        // Sizes the pager's container rather than the pager itself. The constructor sets 16:9
        // here, and callers may override it afterwards.
        ViewGroup.LayoutParams lp = mViewPagerParent.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mViewPagerParent.setLayoutParams(lp);
    }

    /**
     * 数据
     *
     * @param listData 轮播条目
     * @param itemMore 更多条目
     */
    public void setData(int parentPosition, List<ContentItem> listData, ContentItem itemMore){
        mParentPosition = parentPosition;
        mListContent.clear();
        if (listData != null) {
            mListContent.addAll(listData);
        }
        mItemMore = itemMore;

        if (mItemMore == null) {
            mVTxtMoreLeft.setText("");
            mVMoreLine.setVisibility(View.GONE);
        } else {
            mVTxtMoreLeft.setText(mItemMore.text);
            mVMoreLine.setVisibility(View.VISIBLE);
        }
        // Order matters here. The timer is cancelled and the old pages are cleared and announced
        // to the adapter before any new view is built; the second notify then makes the pager
        // create pages from the new list.
        mHandler.removeMessages(MSG_NEXTIMG);
        mViewPagerList.clear();
        mViewPager.getAdapter().notifyDataSetChanged();

        if (mListContent.size() > 0) {
            mVRoot.setVisibility(View.VISIBLE);
            for (int i = 0; i < mListContent.size(); i++) {
                LinearLayout lay = (LinearLayout) LayoutInflater.from(this.mVRoot.getContext())
                        .inflate(R.layout.ysj_image_viewpager_item, null);
                ImageView imgView = (ImageView) lay.findViewById(R.id.image);
                // onClick reads this tag back, so it must stay the item's index in mListContent.
                imgView.setTag(i);
                imgView.setOnClickListener(this);
                mViewPagerList.add(lay);
            }
        } else {
            // A null or empty list hides the whole carousel and starts no timer; the indicator
            // keeps its previous count.
            mVRoot.setVisibility(View.GONE);
        }

        mViewPager.getAdapter().notifyDataSetChanged();

        if (mListContent.size() > 0) {
            // Starts over at the first page, queues the first tick, and resets the indicator's
            // count, position and progress to match the new list.
            mViewPager.setCurrentItem(0);
            mHandler.sendEmptyMessageDelayed(MSG_NEXTIMG, 5000);

            mVIndicator.setCount(mListContent.size());
            mVIndicator.setCurIndex(0);
            mVIndicator.setPercent(0);
            setItemTitle(0);
        }
    }

    /**
     * 设置指示器背景
     */
    public void setIndicatorBackgroundResource(int background){
        this.mVIndicatorLine.setBackgroundResource(background);
    }
    /**
     * 设置指示器大小
     */
    public void setIndicatorRadiusDp(float radiusActive,float radiusActiveInner,float radiusInActive,float radiusInActiveInner){
        mVIndicator.setRadiiDp(radiusActive,radiusActiveInner,radiusInActive,radiusInActiveInner);
    }

    /**
     * 设置指示器间距
     */
    public void setIndicatorSpacing(float space){
        mVIndicator.setSpace(space);
    }

    /**
     * 设置指示器颜色
     */
    public void setIndicatorColors(int colorActive,int colorActiveInner,int colorInActive,int colorInActiveInner){
        mVIndicator.setColors(colorActive,colorActiveInner,colorInActive,colorInActiveInner);
    }

    /**
     * 设置更多的字体大小
     */
    public void setTextSizeDpMoreLeft(int size){
        // The size is in dp, so it scales with screen density.
        this.mVTxtMoreLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
    }

    /**
     * 设置更多的字体大小
     */
    public void setTextSizeDpMoreLRight(int size){
        this.mVTxtMoreRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP,size);
    }

    /**
     * 设置标头字体颜色
     */
    public void setTextColorItem(int color){
        this.mVTxtIndicator.setTextColor(color);
    }

    /**
     * 设置更多右字体颜色
     */
    public void setTextColorMoreRight(int color){
        this.mVTxtMoreRight.setTextColor(color);
    }

    /**
     * 设置更多左字体颜色
     */
    public void setTextColorMoreLeft(int color){
        this.mVTxtMoreLeft.setTextColor(color);
    }

    /**
     * 设置更多左字体是否粗体
     */
    public void setMoreLeftBold(boolean isBold){
        // defaultFromStyle switches to the default font family in the requested style, replacing
        // any typeface set before.
        this.mVTxtMoreLeft.setTypeface(Typeface.defaultFromStyle(isBold? Typeface.BOLD: Typeface.NORMAL));
    }

    /**
     * 设置更多右可见
     */
    public void setMoreRightVisible(boolean isVisible){
        if (isVisible){
            this.mVTxtMoreRight.setVisibility(View.VISIBLE);
        } else {
            this.mVTxtMoreRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the page images are registered with this listener, each carrying the Integer index
        // that setData stored as its tag.
        int index = (Integer) view.getTag();
        mClickListener.onItemClick(index, mParentPosition);
    }

    private void setItemTitle(int position) {
        // Out-of-range positions fall back to the first title. For example, with three items,
        // position 5 shows item 0's text; with an empty list the title becomes "".
        if (position < 0) {
            position = 0;
        }
        if (position >= mListContent.size()) {
            position = 0;
        }
        if (position < mListContent.size()) {
            mVTxtIndicator.setText(mListContent.get(position).text);
        } else {
            mVTxtIndicator.setText("");
        }
    }

    /**
     * Bound to the main looper, so ticks run on the UI thread that owns the views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEXTIMG: {
                    if (mViewPagerList.size() > 0) {
                        // Wraps after the last page: with three pages, current 2 gives 3, which
                        // becomes 0. The handler does not re-send itself; the next tick comes from
                        // onPageSelected. With a single page the target equals the current page,
                        // so no selection fires and rotation stops after this tick.
                        int position = mViewPager.getCurrentItem() + 1;
                        if (position >= mViewPagerList.size()) {
                            position = 0;
                        }
                        setItemTitle(position);
                        mViewPager.setCurrentItem(position, true);
                    }
                } break;
                default: {
                } break;
            }
        }
    };

    public void onResume() {
        // Clears everything pending first, so repeated calls leave exactly one tick queued.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessageDelayed(MSG_NEXTIMG, 5000);
    }

    public void onStop() {
        // Cancels the rotation. A later swipe re-arms it through onPageSelected even before
        // onResume runs.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

}
