/*
 * Shows a manually swiped pager of local drawable images with a grey dot indicator. setData copies
 * the content list and inflates one page per item from the shared item layout, with the title
 * hidden. Each page's bitmap is decoded from the item's drawable resource id when the page is
 * instantiated. Each page selection updates the indicator and reports the index through
 * ClickListener.onPagerChanger. There is no timer, caption text or "more" row.
 */
package com.quabera.ui.home;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.widget.CircleIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quabera.ui.util.ClickListener;
import com.quabera.ui.util.ContentItem;
import com.quabera.ui.util.IndicatorType;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class HomeImageViewPagerSplash {

	private ViewPager mViewPager = null;
	private View mViewPagerParent = null;
	/**
	 * Page views indexed like mListContent; their count is the adapter's page count.
	 */
	private ArrayList<View> mViewPagerList = new ArrayList<View>();
	public View mVRoot = null;

	private ClickListener mClickListener = null;

	private CircleIndicator mVIndicator = null;
	private List<ContentItem> mListContent = new ArrayList<ContentItem>();

	private View mVIndicatorLine;

	private IndicatorType mIndicatorType = IndicatorType.both;

	private DisplayImageOptions mDisplayConfig = null;

	@SuppressWarnings("unused")
	private int mParentPosition = 0;

	private Context mContext = null;
	public HomeImageViewPagerSplash(Context context, ClickListener clickListener, DisplayImageOptions displayConfig) {
		mContext = context;
		mVRoot = LayoutInflater.from(context).inflate(
				R.layout.ysj_home_image_viewpager_splash, null);
		mClickListener = clickListener;
		mDisplayConfig = displayConfig;
		// initView must run first, because setIndicatorType uses mVIndicator and mVIndicatorLine.
		initView();
		setIndicatorType(IndicatorType.both);
	}

	public void initView() {
		mVIndicator = (CircleIndicator) mVRoot.findViewById(R.id.indicator);
		mVIndicator.setVisibility(View.GONE);
		mVIndicator.setColors(0xff666666, 0xff666666, 0xff666666, 0);
		// 4 dp and 3 dp in pixels as floats; at density 1.5 these are 6.5 and 5.0.
		float size = 4 * mVRoot.getResources().getDisplayMetrics().density + 0.5f;
		float sizebig = 3 * mVRoot.getResources().getDisplayMetrics().density + 0.5f;
		mVIndicator.setRadii(size, sizebig, size, sizebig);

		mVIndicatorLine = mVRoot.findViewById(R.id.indicator_parent);

		mViewPager = (ViewPager) mVRoot.findViewById(R.id.viewpager);
		mViewPagerParent = mVRoot.findViewById(R.id.viewpager_parent);

		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mViewPagerList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes each notifyDataSetChanged re-instantiate all live pages, so
				// the rebuilt views from setData take effect.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (position < mListContent.size()) {

					ImageView image = (ImageView) mViewPagerList.get(position)
							.findViewById(R.id.image);
					// Decodes a new bitmap from the drawable id every time the page is
					// instantiated, including after each notifyDataSetChanged.
					image.setImageBitmap(BitmapFactory.decodeResource(
							mContext.getResources(), mListContent.get(position).drawableId));
				}

				container.addView(mViewPagerList.get(position));
				return mViewPagerList.get(position);
			}
		});

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				mVIndicator.setProgress(arg1, arg0);
			}

			@Override
			public void onPageSelected(int arg0) {
				mVIndicator.setCurIndex(arg0);
				// Reports each selected page index to the listener, which lets the caller react to
				// swipes.
				mClickListener.onPagerChanger(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Snaps the indicator to the settled page after a scroll state change.
				mVIndicator.setCurIndex(mViewPager.getCurrentItem());
			}
		});
	}

	public View getViewRoot() {
		return mVRoot;
	}

	/**
	 * Like the home carousel's version but without a caption, so each case only places or hides
	 * the dots and their line.
	 */
	public void setIndicatorType(IndicatorType type) {
		mIndicatorType = type;
		switch (mIndicatorType) {
		case both: {
			mVIndicatorLine.setVisibility(View.VISIBLE);
			mVIndicator.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mVIndicator
					.getLayoutParams();
			// The cast needs the indicator's parent to be a LinearLayout; here it wraps its
			// content at the right with a 15 dp margin.
			params2.width = LayoutParams.WRAP_CONTENT;
			params2.leftMargin = (int) (15 * mVRoot.getResources()
					.getDisplayMetrics().density + 0.5f);
			params2.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			mVIndicator.setLayoutParams(params2);
		}
			break;
		case graph: {
			mVIndicatorLine.setVisibility(View.VISIBLE);
			mVIndicator.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mVIndicator
					.getLayoutParams();
			params2.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			params2.leftMargin = 0;
			params2.gravity = Gravity.CENTER;
			mVIndicator.setLayoutParams(params2);
		}
			break;
		case text: {
			mVIndicatorLine.setVisibility(View.VISIBLE);
			// With no caption in this layout, the text mode leaves an empty but visible indicator
			// line.
			mVIndicator.setVisibility(View.GONE);
		}
			break;
		case nothing: {
			mVIndicatorLine.setVisibility(View.GONE);
		}
			break;
		}
	}

	/**
	 * Sizes the pager's parent in pixels.
	 */
	public void setImageSize(int w, int h) {
		ViewGroup.LayoutParams params = mViewPagerParent.getLayoutParams();
		params.width = w;
		params.height = h;
		mViewPagerParent.setLayoutParams(params);
	}

	public void setData(int position, List<ContentItem> listContent,
			ContentItem itemMore) {
		mParentPosition = position;
		// A null list is treated as empty, which hides the whole view.
		mListContent.clear();
		if (listContent != null) {
			mListContent.addAll(listContent);
		}

		// Clearing and notifying before the rebuild makes the pager drop its old pages first.
		mViewPagerList.clear();
		mViewPager.getAdapter().notifyDataSetChanged();

		if (mListContent.size() > 0) {
			mVRoot.setVisibility(View.VISIBLE);

			for (int i = 0; i < mListContent.size(); i++) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						mVRoot.getContext()).inflate(
						R.layout.ysj_image_viewpager_item, null);
				// The item layout is shared with the home carousel; its title view is hidden for
				// these pages.
				layout.findViewById(R.id.tv_title).setVisibility(View.GONE);
				mViewPagerList.add(layout);
			}
		} else {
			mVRoot.setVisibility(View.GONE);
		}
		mViewPager.getAdapter().notifyDataSetChanged();

		if (mListContent.size() > 0) {
			// Returns to the first page and resets the indicator, since no page-change callback
			// may fire if page 0 is already current.
			mViewPager.setCurrentItem(0);

			mVIndicator.setCount(mListContent.size());
			mVIndicator.setCurIndex(0);
			mVIndicator.setPercent(0);

		}
	}

	public void setIndicatorBackgroundResource(int resId) {
		mVIndicatorLine.setBackgroundResource(resId);
	}

	public void setIndicatorRadiusDp(float radiusActive, float radiusActiveInner, float radiusInActive,
			float radiusInActiveInner) {
		mVIndicator.setRadiiDp(radiusActive, radiusActiveInner, radiusInActive, radiusInActiveInner);
	}

	public void setIndicatorSpacing(float spacing) {
		mVIndicator.setSpace(spacing);
	}

	public void setIndicatorColors(int colorActive, int colorActiveInner, int colorInActive, int colorInActiveInner) {
		mVIndicator.setColors(colorActive, colorActiveInner, colorInActive, colorInActiveInner);
	}
}
