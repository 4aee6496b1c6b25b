/*
 * Shows a list of MediaBean as poster cards with a title and an optional corner tag. Every poster
 * area gets the fixed width and height passed to the constructor, and the episode number view is
 * always hidden. Posters load through ImageLoader with MediaDisplayUtil's poster options, and each
 * getView call is logged.
 */
package com.privenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.tags.MediaTagIcons;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class MediaListAdapter2 extends BaseAdapter {
	private static final String TAG = "MediaListAdapter";
	private ArrayList<MediaBean> mediaList;
	private Context context;
	
	@Override
	public Object getItem(int position) {
		// Delegates to getMediaAt, so both methods return the same MediaBean for a given position.
		return getMediaAt(position);
	}
	
	/**
	 * The list reference is kept as passed, so getCount and getView read the caller's list
	 * directly.
	 */
	public MediaListAdapter2(Context context, ArrayList<MediaBean> medias, int itemWidth, int itemHeight) {
		this.context = context;
		this.mediaList = medias;
		this.itemHeight = itemHeight;
		this.itemWidth = itemWidth;
	}

	@Override
	public int getCount() {
		return mediaList.size();
	}
	
	public MediaBean getMediaAt(int pos) {
		return mediaList.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaListViewHolder holder;
		if (convertView == null) {
			holder = new MediaListViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ysj_item_vod_body, null);

			holder.imageParent = (RelativeLayout) convertView.findViewById(R.id.image_parent);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tagIcon = (ImageView)convertView.findViewById(R.id.image_tag);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.episodeNum = (TextView) convertView.findViewById(R.id.tv_num);

			//自定义Item宽高
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(itemWidth, itemHeight);
			holder.imageParent.setLayoutParams(vlp);
			vlp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.title.setLayoutParams(vlp);
			holder.episodeNum.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (MediaListViewHolder) convertView.getTag();
		}
		// Both branches set visibility, so a recycled card does not keep the previous item's tag
		// icon.
		if(MediaTagIcons.tagIcons.containsKey(mediaList.get(position).getTag())) {
			holder.tagIcon.setImageResource(MediaTagIcons.tagIcons.get(mediaList.get(position).getTag()));
			holder.tagIcon.setVisibility(View.VISIBLE);
		} else {
			holder.tagIcon.setVisibility(View.GONE);
		}
		// Title and poster are bound only for positions inside the list.
		if(position < mediaList.size()) {
			holder.title.setText(mediaList.get(position).getTitle());
			ImageLoader.getInstance().displayImage(
					mediaList.get(position).getImage(),	
					holder.image, MediaDisplayUtil.getPosterOptions());
		}
		
		Log.i(TAG, "getView, pos = " + position);

		return convertView;
	}

	class MediaListViewHolder {
		RelativeLayout imageParent;
		ImageView image;		//海报
		ImageView tagIcon;		//角标
		TextView title;			
		TextView episodeNum;
	}
	
	/**
	 * Set in the constructor and never changed afterwards, so every card has the same size.
	 */
	private int itemWidth=0;
	private int itemHeight=0;
}
