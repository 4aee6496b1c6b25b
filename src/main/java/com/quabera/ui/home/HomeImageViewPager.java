/*
 * Builds an auto-rotating home-screen image carousel on an inflated layout, with a caption, a dot
 * indicator, an optional "more" row and a search bar. setData copies the content list and inflates
 * one page view per item. The pager adapter then loads each item's image URL through ImageLoader
 * when that page is instantiated. A main-looper Handler advances one page 5000 ms after data is
 * set, after each page selection and after onResume, wrapping to the first page. Image clicks
 * report their index and the parent position to the ClickListener. onStop and onDestroy cancel the
 * pending advance.
 */
package com.quabera.ui.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.widget.CircleIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.ui.search.SearchActivity;
import com.quabera.ui.util.ClickListener;
import com.quabera.ui.util.ContentItem;
import com.quabera.ui.util.IndicatorType;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class HomeImageViewPager implements OnClickListener {

	/**
	 * Message code for the auto-advance; handleMessage never reposts it, so the rotation continues
	 * only because onPageSelected schedules the next one.
	 */
	private final static int MSG_NEXTIMG = 12;

	private ViewPager mViewPager = null;
	private View mViewPagerParent = null;
	/**
	 * Page views built by setData, one per entry of mListContent and in the same order; the
	 * adapter's page count comes from this list.
	 */
	private ArrayList<View> mViewPagerList = new ArrayList<View>();
	public View mVRoot = null;

	private ClickListener mClickListener = null;

	private CircleIndicator mVIndicator = null;
	/**
	 * Private copy of the caller's list, cleared and refilled by setData, so later changes to the
	 * caller's list do not reach the pager.
	 */
	private List<ContentItem> mListContent = new ArrayList<ContentItem>();
	private ContentItem mItemMore = null;

	private View mVIndicatorLine;
	private TextView mVTxtIndicator;
	private View mVMoreLine;
	private TextView mVTxtMoreLeft;
	private TextView mVTxtMoreRight;

	private IndicatorType mIndicatorType = IndicatorType.both;

	private DisplayImageOptions mDisplayConfig = null;

	/**
	 * The position given to setData, passed back unchanged in item and "more" click callbacks.
	 */
	private int mParentPosition = 0;

	private RelativeLayout mRelativeLayout = null;
	private Context mContext = null;
	public HomeImageViewPager(Context context, ClickListener clickListener, DisplayImageOptions displayConfig) {
		mContext = context;
		mVRoot = LayoutInflater.from(context).inflate(R.layout.ysj_home_image_viewpager, null);
		mClickListener = clickListener;
		mDisplayConfig = displayConfig;
		// initView has to run before setIndicatorType, because setIndicatorType uses the views
		// that initView looks up.
		initView();
		setIndicatorType(IndicatorType.both);
	}

	public void initView() {
		mVIndicator = (CircleIndicator) mVRoot.findViewById(R.id.indicator);
		mVIndicator.setVisibility(View.GONE);
		mVIndicator.setColors(0xffffffff, 0xffffffff, 0xffffffff, 0);
		// Converts 4 dp and 3 dp to pixels; at density 2.0 this gives 8.5 and 6.5, passed on as
		// floats without truncation.
		float size = 4 * mVRoot.getResources().getDisplayMetrics().density + 0.5f;
		float sizebig = 3 * mVRoot.getResources().getDisplayMetrics().density + 0.5f;
		mVIndicator.setRadii(size, sizebig, size, sizebig);

		mVMoreLine = mVRoot.findViewById(R.id.more_line);
		mVMoreLine.setVisibility(View.GONE);
		mVTxtMoreLeft = (TextView) mVRoot.findViewById(R.id.more_left);
		mVTxtIndicator = (TextView) mVRoot.findViewById(R.id.indicator_title);
		mVIndicatorLine = mVRoot.findViewById(R.id.indicator_parent);

		mVTxtMoreRight = (TextView) mVRoot.findViewById(R.id.more_right);
		mVTxtMoreRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickListener.onMoreClick(mParentPosition);
			}
		});

		mViewPager = (ViewPager) mVRoot.findViewById(R.id.viewpager);
		mViewPagerParent = mVRoot.findViewById(R.id.viewpager_parent);

		// The adapter does not create pages itself; it adds and removes the views that setData
		// built in mViewPagerList.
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
				// Returning POSITION_NONE makes every notifyDataSetChanged drop and re-instantiate
				// all live pages, so rebuilt views replace old ones and their images are loaded
				// again.
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The image is loaded only when a content item exists at this index; the page view
				// is added even without one.
				if (position < mListContent.size()) {
					ImageView image = (ImageView) mViewPagerList.get(position)
							.findViewById(R.id.image);
					ImageLoader.getInstance().displayImage(
							mListContent.get(position).imgUrl, image,
							mDisplayConfig);

				}

				container.addView(mViewPagerList.get(position));
				return mViewPagerList.get(position);
			}
		});

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Passes the scroll fraction and the left page index so the indicator can draw
				// in-between positions during a swipe.
				mVIndicator.setProgress(arg1, arg0);
			}

			@Override
			public void onPageSelected(int arg0) {
				mVIndicator.setCurIndex(arg0);

				// Removing before posting leaves at most one advance pending, so a manual swipe
				// restarts the full 5-second countdown.
				mHandler.removeMessages(MSG_NEXTIMG);
				mHandler.sendEmptyMessageDelayed(MSG_NEXTIMG, 5000);

				setItemTitle(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Resyncs the indicator to the settled page, since onPageScrolled may leave it at
				// a fractional position.
				mVIndicator.setCurIndex(mViewPager.getCurrentItem());
			}
		});
		
		mRelativeLayout = (RelativeLayout) mVRoot.findViewById(R.id.home_viewpager_search);
		mRelativeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, SearchActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	public View getViewRoot() {
		return mVRoot;
	}

	/**
	 * Each case sets which parts of the indicator line are visible and how they are laid out; the
	 * casts require the caption and the indicator to sit in a LinearLayout.
	 */
	public void setIndicatorType(IndicatorType type) {
		mIndicatorType = type;
		switch (mIndicatorType) {
		case both: {
			mVIndicatorLine.setVisibility(View.VISIBLE);
			mVIndicator.setVisibility(View.VISIBLE);
			mVTxtIndicator.setVisibility(View.VISIBLE);

			// In "both" mode the caption takes all leftover width (width 0, weight 1), and the
			// dots wrap their content at the right.
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mVTxtIndicator
					.getLayoutParams();
			params1.width = 0;
			params1.weight = 1;
			params1.gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mVTxtIndicator.setLayoutParams(params1);
			mVTxtIndicator.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mVIndicator
					.getLayoutParams();
			params2.width = LayoutParams.WRAP_CONTENT;
			// 15 dp in pixels, rounded; at density 3.0 this is 45.5, truncated to 45.
			params2.leftMargin = (int) (15 * mVRoot.getResources()
					.getDisplayMetrics().density + 0.5f);
			params2.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			mVIndicator.setLayoutParams(params2);
		}
			break;
		case graph: {
			mVIndicatorLine.setVisibility(View.VISIBLE);
			mVIndicator.setVisibility(View.VISIBLE);
			mVTxtIndicator.setVisibility(View.GONE);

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
			mVIndicator.setVisibility(View.GONE);
			mVTxtIndicator.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mVTxtIndicator
					.getLayoutParams();
			// Only the width is reset here; any weight set earlier by the "both" case stays on the
			// params.
			params1.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;;
			mVTxtIndicator.setLayoutParams(params1);
			mVTxtIndicator.setGravity(Gravity.CENTER);
		}
			break;
		case nothing: {
			// Hides the whole line but leaves the children's visibility as it was; another case
			// sets it again.
			mVIndicatorLine.setVisibility(View.GONE);
		}
			break;
		}
	}

	/**
	 * Sets the size of the pager's parent in pixels; the indicator line and the search bar are not
	 * resized.
	 */
	public void setImageSize(int w, int h) {
		ViewGroup.LayoutParams params = mViewPagerParent.getLayoutParams();
		params.width = w;
		params.height = h;
		mViewPagerParent.setLayoutParams(params);
	}

	public void setData(int position, List<ContentItem> listContent,
			ContentItem itemMore) {
		// Data is replaced in three steps: clear and notify so the pager drops its old pages,
		// build new views, then notify again so the pages are added.
		mParentPosition = position;
		mListContent.clear();
		if (listContent != null) {
			mListContent.addAll(listContent);
		}

		mItemMore = itemMore;

		// The "more" row appears only when itemMore is given, and its left text is taken from that
		// item.
		if (mItemMore == null) {
			mVTxtMoreLeft.setText("");
			mVMoreLine.setVisibility(View.GONE);
		} else {
			mVTxtMoreLeft.setText(mItemMore.text);
			mVMoreLine.setVisibility(View.VISIBLE);
		}

		// Cancels the pending advance so it cannot fire against the half-rebuilt list.
		mHandler.removeMessages(MSG_NEXTIMG);

		mViewPagerList.clear();
		mViewPager.getAdapter().notifyDataSetChanged();

		if (mListContent.size() > 0) {
			mVRoot.setVisibility(View.VISIBLE);

			for (int i = 0; i < mListContent.size(); i++) {
				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						mVRoot.getContext()).inflate(
						R.layout.ysj_image_viewpager_item, null);
				ImageView image = (ImageView) layout.findViewById(R.id.image);
				// The tag stores the item index that onClick reads back; every image shares this
				// object as its listener.
				image.setTag(Integer.valueOf(i));
				image.setOnClickListener(this);

				mViewPagerList.add(layout);
			}
		} else {
			// With no items the whole carousel is hidden and no timer starts.
			mVRoot.setVisibility(View.GONE);
		}
		mViewPager.getAdapter().notifyDataSetChanged();

		if (mListContent.size() > 0) {
			// Always returns to the first page; the indicator and caption are reset to match
			// because no page-change callback may fire.
			mViewPager.setCurrentItem(0);
			mHandler.sendEmptyMessageDelayed(MSG_NEXTIMG, 5000);

			mVIndicator.setCount(mListContent.size());
			mVIndicator.setCurIndex(0);
			mVIndicator.setPercent(0);

			setItemTitle(0);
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

	public void setTextSizeDpMoreLeft(int sp) {
		mVTxtMoreLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
	}

	public void setTextSizeDpMoreLRight(int sp) {
		mVTxtMoreRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
	}

	public void setTextColorItem(int color) {
		mVTxtIndicator.setTextColor(color);
	}

	public void setTextColorMoreRight(int color) {
		mVTxtMoreRight.setTextColor(color);
	}

	public void setTextColorMoreLeft(int color) {
		mVTxtMoreLeft.setTextColor(color);
	}

	public void setMoreLeftBold(boolean bold) {
		mVTxtMoreLeft.setTypeface(Typeface
				.defaultFromStyle(bold == true ? Typeface.BOLD
						: Typeface.NORMAL));
	}

	public void setMoreRightVisible(boolean show) {
		if (show) {
			mVTxtMoreRight.setVisibility(View.VISIBLE);
		} else {
			mVTxtMoreRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Clamps any index outside the list to 0; with 3 items, index 5 shows item 0's text, and an
	 * empty list clears the caption.
	 */
	private void setItemTitle(int index) {
		if (index < 0) {
			index = 0;
		}
		if (index >= mListContent.size()) {
			index = 0;
		}
		if (index < mListContent.size()) {
			mVTxtIndicator.setText(mListContent.get(index).text);
		} else {
			mVTxtIndicator.setText("");
		}
	}

	// Advances the pager to the next page, wrapping around to the first one
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		// For example, with 3 pages and page 2 current, nextIndex becomes 3, reaches the size and
		// wraps to 0; the caption is set before the animated move starts.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEXTIMG: {
				if (mViewPagerList.size() > 0) {
					int nextIndex = 0;
					nextIndex = mViewPager.getCurrentItem();
					nextIndex++;
					if (nextIndex >= mViewPagerList.size()) {
						nextIndex = 0;
					}
					setItemTitle(nextIndex);
					mViewPager.setCurrentItem(nextIndex, true);
				}
			}
				break;
			default:
				break;
			}
		};
	};

	public void onResume() {
		// Clears every pending message and starts a fresh 5-second timer; the timer fires even
		// when there are no pages, and handleMessage then does nothing.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.sendEmptyMessageDelayed(MSG_NEXTIMG, 5000);

		// Reloads only the current page's image, checking both lists so that an empty or shorter
		// list cannot index out of range.
		int current = mViewPager.getCurrentItem();
		if (current < mViewPagerList.size() && current < mListContent.size()) {
			ImageView image = (ImageView) mViewPagerList.get(
					current).findViewById(R.id.image);
			ImageLoader.getInstance().displayImage(
					mListContent.get(current).imgUrl, image,
					mDisplayConfig);
		}

		// Under POSITION_NONE this re-instantiates the live pages, so their images are requested
		// again.
		mViewPager.getAdapter().notifyDataSetChanged();
	}

	public void onStop() {
		// Only cancels the auto-advance; the views and data are kept, and onResume restarts the
		// timer.
		mHandler.removeCallbacksAndMessages(null);
	}

	public void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer index set in setData; the cast requires every view registered
		// here to carry such a tag.
		mClickListener.onItemClick((Integer) v.getTag(), mParentPosition);
	}
}
