/*
 * Backs a list of search results with paged visibility: getCount exposes only the first
 * visibleCount items, and each loadMore call widens that window by pageSize and asks the list to
 * redraw. getView builds a fresh row for each position, filling poster, tag badge, title, actor or
 * first EPG entry, air time, area/category/year line and a tenths-based score from the MediaBean
 * at that index. The adapter keeps the caller's list reference, so changes to that list show up on
 * the next getCount or getView.
 */
package com.privenor.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.tags.MediaTagIcons;
import com.base.util.DateUtil;
import com.jalnotor.sdk.media.EPGSearchBean;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.PlayIconUtil;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter{

	private List<MediaBean> mediaList;
	private Context context;
	/**
	 * Step by which loadMore widens the window; visibleCount is seeded from the initial value 10,
	 * so setPageSize only changes later steps.
	 */
	private int pageSize = 10;
	private int visibleCount = pageSize;
	
	
	/**
	 * Returns false with no change once the window already covers the list; otherwise it grows by
	 * one page even past the end, e.g. 25 items with pageSize 10 give counts 10, 20, 25, and the
	 * third call returns false.
	 */
	public boolean loadMore() {
		if (visibleCount >= mediaList.size()) {
			return false;
		}
		visibleCount += pageSize;
		notifyDataSetChanged();
		return true;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public SearchResultAdapter(Context context,List<MediaBean> mediaList) {
		super();
		this.context = context;
		this.mediaList = mediaList;
	}

	@Override
	public int getCount() {
		// Clamps the window to the list size, so a list of 4 items reports 4, not 10.
		return mediaList.size() > visibleCount ? visibleCount : mediaList.size();
	}

	/**
	 * Returns null rather than throwing for a null list or a position outside 0..size-1.
	 */
	public MediaBean getMediaAt(int position) {
		if (mediaList != null && mediaList.size() > position && position >= 0) {
		return mediaList.get(position);
		}
		return null;
	}
	
	@Override
	public Object getItem(int position) {
		return getMediaAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	private class ViewHolder {
		private RelativeLayout imageParent;
		private ImageView tagLeftTop;
		private ImageView image;
		private ImageView imageIcon;
		private TextView titleView;
		private TextView categoryView;
		private TextView actorView;
		private TextView scoreView;
		private TextView timeView;
		private TextView talkView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call; convertView is not reused, and the holder is stored as
		// the tag but not read back here.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysj_search_result_listview_item, null);
		holder.imageParent = (RelativeLayout) convertView.findViewById(R.id.image_parent);
		holder.tagLeftTop = (ImageView) convertView.findViewById(R.id.tag_lefttop);
		holder.image = (ImageView) convertView.findViewById(R.id.iv);
		holder.imageIcon = (ImageView) convertView.findViewById(R.id.image_icon);
		holder.titleView = (TextView) convertView.findViewById(R.id.title);
		holder.categoryView = (TextView) convertView.findViewById(R.id.tv_leixing);
		holder.actorView = (TextView) convertView.findViewById(R.id.tv_actor);
		holder.scoreView = (TextView) convertView.findViewById(R.id.score);
		holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
		holder.talkView = (TextView) convertView.findViewById(R.id.talk);
		//图片参数
		ViewGroup.LayoutParams imgpm = holder.imageParent.getLayoutParams();
		holder.imageParent.setLayoutParams(imgpm);
		
		convertView.setTag(holder);
		if (mediaList != null) {
			holder.titleView.setText(mediaList.get(position).getTitle());
			//标签
			if (MediaTagIcons.tagIcons.containsKey(mediaList.get(position).getTag())) {
				holder.tagLeftTop.setImageResource(MediaTagIcons.tagIcons.get(
						mediaList.get(position).getTag()));
				holder.tagLeftTop.setVisibility(View.VISIBLE);
			}else {
				holder.tagLeftTop.setVisibility(View.GONE);
			}
			if (mediaList != null && position < mediaList.size()) {
				MediaBean mediaData = mediaList.get(position);
				//图片
				ImageLoader.getInstance().displayImage(
						mediaData.getImage(), holder.image, MediaDisplayUtil.getPosterOptions());
				EPGSearchBean[] epgSearchBeanArray = mediaData.getEpgSearchBeanArray();
				// The first EPG match, when present, supplies the actor line and air time; without
				// EPG data the bean's own actor is used and the time view keeps its inflated
				// visibility.
				if (epgSearchBeanArray != null && epgSearchBeanArray.length >0) {
					String actor =  epgSearchBeanArray[0].getTitle();
					if (!TextUtils.isEmpty(actor)) {
						holder.actorView.setText(actor);
						holder.actorView.setVisibility(View.VISIBLE);
					}else {
						holder.actorView.setVisibility(View.GONE);
					}
					long utc =  epgSearchBeanArray[0].getUtc();
					// Non-positive timestamps hide the time instead of formatting it.
					if (utc > 0 ) {
						String time = DateUtil.formatTime(utc, "yyyy-MM-dd HH:mm:ss");
						if (!TextUtils.isEmpty(time)) {
							holder.timeView.setText(time);
							holder.timeView.setVisibility(View.VISIBLE);
						}else {
							holder.timeView.setVisibility(View.GONE);
						}
					}else {
						holder.timeView.setVisibility(View.GONE);
					}
				}else {
					if (!TextUtils.isEmpty(mediaData.getActor())) {
						holder.actorView.setText(mediaData.getActor());
						holder.actorView.setVisibility(View.VISIBLE);
					}else {
						holder.actorView.setVisibility(View.GONE);
					}
				}
				
				// A zero year drops the third segment, e.g. area A, category B, year 2010 gives A
				// | B | 2010, while year 0 gives A | B.
				if (mediaData.getYear() != 0) {
					holder.categoryView.setText(mediaData.getArea().trim()+" | "+
							mediaData.getCategory().trim()+" | "+mediaData.getYear());
				}else {
						holder.categoryView.setText(mediaData.getArea().trim()+" | "+
								mediaData.getCategory().trim());
					}
				// Hidden only when both parts are empty; a single empty part still leaves a line
				// such as " | B".
				if (TextUtils.isEmpty(mediaData.getCategory()) 
						&& TextUtils.isEmpty(mediaData.getArea())) {
					holder.categoryView.setVisibility(View.GONE);
				}
				if (mediaData.getScore() <=0) {
					holder.scoreView.setVisibility(View.GONE);
				}else {
					holder.scoreView.setVisibility(View.VISIBLE);
				}
				// Score is held in tenths: 85 becomes 8.5 followed by the localized suffix string;
				// the text is set even when the view is hidden.
				holder.scoreView.setText(mediaData.getScore() / 10 + "."+ mediaData.getScore() % 10+
						convertView.getResources().getString(R.string.ysj_search_result_listview_score));
				// Only items with a nonzero meta value pass their price to PlayIconUtil for the
				// icon view.
				if (mediaData.getMeta() != 0) {
					PlayIconUtil.hideIcon(holder.imageIcon, mediaData.getPrice());
				}
			}
		}else {
			Log.e("SearchResultAdapter","null");
		}
		return convertView;
	}
}
