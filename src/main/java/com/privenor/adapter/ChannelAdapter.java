/*
 * Lists live channels as rows with a logo and a name, highlighting at most one row. Callers
 * replace the list with setMediaList or move the highlight with setSelected, and both trigger a
 * redraw. getView applies the highlight to each row's container before binding its data.
 */
package com.privenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {
	private ArrayList<MediaBean> mMediaList ;
	private Context mContext;

	/**
	 * Index of the highlighted row; -1 matches no position, so nothing is highlighted.
	 */
	private int mSelected = -1;

	public ChannelAdapter(Context mContext,ArrayList<MediaBean> mediaList) {
		this.mContext = mContext;
		this.mMediaList = mediaList;
	}
	
	public void setSelected(int pos){
		this.mSelected = pos;
		super.notifyDataSetChanged();
	}
	
	/**
	 * A null list is ignored and the previous list kept, but the views are still refreshed.
	 */
	public void setMediaList(ArrayList<MediaBean> mediaList){
		if(null != mediaList){
			this.mMediaList = mediaList;
		}
		super.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Null-safe, so a missing list shows as zero rows.
		return null  == mMediaList ? 0 : mMediaList.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the MediaBean; callers must look the bean up themselves.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChannelViewHolder holder;
		if (convertView == null) {
			holder = new ChannelViewHolder();
			convertView = (LayoutInflater.from(mContext)).inflate(R.layout.ysj_item_channel, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_channel);
			holder.title = (TextView) convertView.findViewById(R.id.channel_tv);
			holder.container = convertView.findViewById(R.id.item_all);
			convertView.setTag(holder);
		} else {
			holder = (ChannelViewHolder) convertView.getTag();
		}
		
		// Set on every bind, true or false, so a recycled row never keeps an old highlight.
		holder.container.setSelected(position == mSelected);
		if(null != mMediaList && position < mMediaList.size()){
			ImageLoader.getInstance().displayImage(mMediaList.get(position).getThumbnail(), holder.icon,
					MediaDisplayUtil.getLiveOptions());
			holder.title.setText(mMediaList.get(position).getTitle());
		}
		return convertView;
	}

	class ChannelViewHolder {
		ImageView icon;
		TextView title;
		View container = null;
	}
}
