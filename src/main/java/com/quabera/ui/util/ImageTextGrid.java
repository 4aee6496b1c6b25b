/*
 * Builds a section view made of a header line above a fixed-size image grid, and binds a list of
 * ContentItem to it through an anonymous adapter. The owner adds getViewRoot() to its layout,
 * applies the style setters, then calls setData. setData also hides the whole section when the
 * list is empty. The style values are kept in fields and read on each cell bind. Clicks go out
 * through ClickListener: the right header text reports the section position, and a grid cell
 * reports offset plus cell position with the section position as type. In live mode, each cell's
 * image comes from two JSON maps keyed by id, set through setLiveCurImage, instead of from the
 * item's own URL.
 */
package com.quabera.ui.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.player.control.LiveCutManager;
import com.base.widget.GridViewInScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageTextGrid {
	public View mVRoot = null;
	private GridViewInScrollView mVGd = null;
	public TextView mVTxtMoreLeft = null;
	private TextView mVTxtMoreRight = null;
	private View mVTxtMoreRightIcon = null;
	private View mVDivider = null;
	private View mVTxtMoreLeftIcon = null;
	/**
	 * The header row; it is visible only when setData receives a non-null moreItem.
	 */
	public View mVMoreLine = null;
	/**
	 * Fixed pixel size applied to every cell's image container.
	 */
	private int mItemImgWidth = 0;
	private int mItemImgHeight = 0;
	private ClickListener mClickListener = null;
	private List<ContentItem> mListContent = new ArrayList<ContentItem>();
	private ContentItem mItemMore = null;
	private DisplayImageOptions mDisplayConfig = null;

	private int mTextColorItemTitle = 0;
	/**
	 * Title size and height are in pixels, converted from dp by their setters; a value of 0 keeps
	 * the layout's own value.
	 */
	private int mTextSizeItemTitle = 0;
	private int mTextViewHeightItemTitle = 0;
	/**
	 * A one-way switch: setTextCenter sets it and nothing clears it.
	 */
	private boolean mTextCenterItem = false;
	/**
	 * Section index passed back in every click callback.
	 */
	private int mParentPosition = 0;
	/**
	 * In live mode, images come from mImgOld and mImgNew, and the adapter calls
	 * LiveCutManager.disableRefresh on every count query.
	 */
	private boolean mHasLive = false;
	/**
	 * Maps from item id to image URL. They start empty, so before setLiveCurImage every lookup
	 * returns an empty string.
	 */
	private JSONObject mImgOld = new JSONObject();
	private JSONObject mImgNew = new JSONObject();
	/**
	 * Added to a tapped cell's position; for example, offset 8 and a tap on cell 2 report 10.
	 */
	private int mOffset = 0;

	public ImageTextGrid(Context context, ClickListener clickListener, DisplayImageOptions displayConfig, int numCol, int offset, int itemImgWidth, int itemImgHeight,
						 int horizontalSpacing, int verticalSpacing, boolean hasLive){
		mVRoot = LayoutInflater.from(context).inflate(R.layout.ysj_imagetext_grid, null);
		mVMoreLine = mVRoot.findViewById(R.id.more_line);
		mVTxtMoreLeft = (TextView) mVRoot.findViewById(R.id.more_left);
		mVGd = (GridViewInScrollView) mVRoot.findViewById(R.id.grid);
		mVTxtMoreRight = (TextView) mVRoot.findViewById(R.id.more_right);
		mVTxtMoreRightIcon = mVRoot.findViewById(R.id.more_right_icon);
		mVDivider = mVRoot.findViewById(R.id.divider);
		mVTxtMoreLeftIcon = mVRoot.findViewById(R.id.more_left_view);
		mHasLive = hasLive;
		mDisplayConfig = displayConfig;
		mClickListener = clickListener;
		// By default the extra width goes into the gaps between fixed-width columns;
		// setImageCenter switches the grid to widen the columns instead.
		mVGd.setStretchMode(GridViewInScrollView.STRETCH_SPACING);
		mVGd.setNumColumns(numCol);
		mOffset = offset;
		mVGd.setColumnWidth(itemImgWidth);
		mVGd.setHorizontalSpacing(horizontalSpacing);
		mVGd.setVerticalSpacing(verticalSpacing);
		mItemImgWidth = itemImgWidth;
		mItemImgHeight = itemImgHeight;
		mVTxtMoreRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mClickListener.onMoreClick(mParentPosition);
			}
		});

		mVGd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mClickListener.onItemClick(mOffset + position, mParentPosition);
			}
		});

		// mAdapter is a field initializer, so it already exists when the constructor body runs.
		mVGd.setAdapter(mAdapter);

	}

	/**
	 * Has no effect unless live mode is on, in which case the maps keep their previous contents.
	 * Otherwise it rebinds the visible cells so they load the new URLs.
	 */
	public void setLiveCurImage(JSONObject oldImages, JSONObject newImages){
		if (mHasLive){
			mImgOld = oldImages;
			mImgNew = newImages;
			mAdapter.notifyDataSetChanged();
		}
	}

	public View getViewRoot(){
		return mVRoot;
	}

	public void setMoreLeftBold(boolean bold){
		mVTxtMoreLeft.setTypeface(Typeface.defaultFromStyle(bold ? Typeface.BOLD : Typeface.NORMAL));
	}
	public void setMoreRightVisible(boolean visible){
		if (visible){
			mVTxtMoreRightIcon.setVisibility(View.VISIBLE);
			mVTxtMoreRight.setVisibility(View.VISIBLE);
		}else {
			mVTxtMoreRightIcon.setVisibility(View.GONE);
			mVTxtMoreRight.setVisibility(View.GONE);
		}
	}

	public void setTextSizeDpMoreLeft(int dp){
		mVTxtMoreLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
	}

	public void setTextSizeDpMoreLRight(int dp){
		mVTxtMoreRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
	}

	public void setTextColorMoreRight(int color){
		mVTxtMoreRight.setTextColor(color);
	}

	public void setTextColorMoreLeft(int color){
		mVTxtMoreLeft.setTextColor(color);
	}

	public void setTextColorItemTitle(int color){
		mTextColorItemTitle = color;
	}

	public void setTextSizeItemTitle(int dp){
		// Converts dp to px, rounded to the nearest pixel: 15 dp at density 1.5 gives 22.5 + 0.5 =
		// 23 px. The adapter later applies this with COMPLEX_UNIT_PX.
		mTextSizeItemTitle = (int)(dp * mVRoot.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTextViewHeightDpItemTitle(int dp){
		mTextViewHeightItemTitle = (int)(dp * mVRoot.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTextCenter(){
		mTextCenterItem = true;
	}

	public void setImageCenter(){
		mVGd.setStretchMode(GridViewInScrollView.STRETCH_COLUMN_WIDTH);
	}

	public void setDividerVisible(boolean visible){
		mVDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setDividerHeight(int height){
		// The height is in pixels, and the divider must already have layout params from the
		// inflated layout.
		ViewGroup.LayoutParams params = mVDivider.getLayoutParams();
		params.height = height;
		mVDivider.setLayoutParams(params);
	}

	public void setDividerBackgroundResource(int resId){
		mVDivider.setBackgroundResource(resId);
	}
	public void setLeftIconBackgroundResource(int resId){
		mVTxtMoreLeftIcon.setBackgroundResource(resId);
	}
	public void setLeftIconBackgroundColor(int color){
		mVTxtMoreLeftIcon.setBackgroundColor(color);
	}


	/**
	 * Copies the elements of data, with null treated as empty, so later changes to the caller's
	 * list show only after the next call. The hasLive argument here replaces the constructor's
	 * value.
	 */
	public void setData(int parentPosition, List<ContentItem> data, ContentItem moreItem, boolean hasLive){
		mHasLive = hasLive;
		mParentPosition = parentPosition;
		mListContent.clear();
		if (data != null) {
			mListContent.addAll(data);
		}
		mItemMore = moreItem;
		// Without a more item, the header text is cleared and the header row is hidden.
		if (mItemMore == null){
			mVTxtMoreLeft.setText("");
			mVMoreLine.setVisibility(View.GONE);
		}else {
			mVTxtMoreLeft.setText(mItemMore.text);
			mVMoreLine.setVisibility(View.VISIBLE);
		}

		// An empty section hides the whole root, header included.
		if (mListContent.size() == 0){
			mVRoot.setVisibility(View.GONE);
		} else {
			mVRoot.setVisibility(View.VISIBLE);
		}

		mAdapter.notifyDataSetChanged();
	}

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// This runs on every count query the grid makes, not once per data change.
			if (mHasLive){
				LiveCutManager.disableRefresh();
			}
			return mListContent.size();
		}

		@Override
		public Object getItem(int position) {
			return position ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderItem holder =null;
			// A new cell gets a holder, hidden secondary text and tag, and the fixed image size; a
			// recycled cell keeps all of these.
			if (convertView == null)
			{
				holder = new HolderItem();

				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysj_imagetext_grid_item, null);
				holder.imageParent = (RelativeLayout) convertView.findViewById(R.id.image_parent);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.imageTag = (ImageView) convertView.findViewById(R.id.tag_lefttop);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text2.setVisibility(View.GONE);
				holder.imageTag.setVisibility(View.GONE);

				//设置图片固定宽高
				ViewGroup.LayoutParams params = holder.imageParent.getLayoutParams();
				params.width = mItemImgWidth;
				params.height = mItemImgHeight;
				holder.imageParent.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (HolderItem)convertView.getTag();
			}

			// 0 means no title colour was set; opaque colours are negative ints
			if (mTextColorItemTitle != 0){
				holder.text1.setTextColor(mTextColorItemTitle);
			}

			// Style is reapplied on every bind, because a recycled cell may have been bound before
			// the setter was called.
			if (mTextSizeItemTitle > 0){
				holder.text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSizeItemTitle);
			}
			if (mTextViewHeightItemTitle > 0){
				ViewGroup.LayoutParams params = holder.text1.getLayoutParams();
				params.height = mTextViewHeightItemTitle;
				holder.text1.setLayoutParams(params);
			}

			// Gravity is only ever set and never reset, which matches the one-way flag.
			if (mTextCenterItem){
				holder.text1.setGravity(Gravity.CENTER);
			}

			// A position out of range leaves the cell's previous content in place.
			if (position >=0 && position < mListContent.size()) {

				ContentItem item = mListContent.get(position);

				holder.text1.setText(item.text);
				if(mHasLive){
					// Until LiveCutManager reports a change, every live cell shows the placeholder
					// drawable.
					if (LiveCutManager.hasChanged()) {
						// Neither map has this id, so the cell falls back to the item's own URL,
						// or to the placeholder when the item has no URL.
						if (TextUtils.isEmpty(mImgOld.optString(item.id)) && TextUtils.isEmpty(mImgNew.optString(item.id))) {
							if(TextUtils.isEmpty(item.imgUrl)){
								holder.image.setImageResource(R.drawable.ysj_live_curepg);
							}else{
								ImageLoader.getInstance().displayImage(item.imgUrl, holder.image, mDisplayConfig);
							}
						}else if(!mImgOld.optString(item.id).equals(mImgNew.optString(item.id)) && !TextUtils.isEmpty(mImgNew.optString(item.id))){
							// The new URL is present and differs from the old one: the old URL is
							// requested first, then the new one into the same view with the plain
							// options.
							ImageLoader.getInstance().displayImage(mImgOld.optString(item.id), holder.image, MediaDisplayUtil.getNoDiskOptions());
							ImageLoader.getInstance().displayImage(mImgNew.optString(item.id), holder.image, MediaDisplayUtil.getNoDiskPlainOptions());
						}else {
							// Reached when the new URL is empty or equals the old one. In both
							// cases the old URL is non-empty, because the first branch already
							// took the case where both are empty.
							ImageLoader.getInstance().displayImage(mImgOld.optString(item.id), holder.image, MediaDisplayUtil.getNoDiskOptions());
						}
					}else {
						holder.image.setImageResource(R.drawable.ysj_live_curepg);
					}
				}else {
					// Outside live mode, the item's URL loads with the options passed to the
					// constructor.
					ImageLoader.getInstance().displayImage(item.imgUrl, holder.image, mDisplayConfig);
				}

			}

			return convertView;
		}
	};

	/**
	 * Cached child views of one grid cell, stored as the cell view's tag.
	 */
	private class HolderItem{
		private RelativeLayout imageParent = null;
		private ImageView image = null;
		private ImageView imageTag = null;
		private TextView text1 = null;
		private TextView text2 = null;
	}
}
