/*
 * Lets the user pick up to four live channels for a multi-screen view. Each row shows a channel
 * logo, a checkbox, a poster and the current programme, and toggleSelection adds or removes a
 * channel id in selectedIds. Because selection is held by id, getView checks the box and marks the
 * row whenever its id is in that list. Posters come from two JSON maps keyed by id, and programme
 * title, time span and progress come from LiveDataManager's current EPG.
 */
package com.privenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.player.live.LiveDataManager;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.soap.SoapClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class MultiScreenAdapter extends BaseAdapter {

	private Context context;
	
	private ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();
	/**
	 * Ordered list of chosen channel ids, capped at four by toggleSelection. An id already present
	 * is removed rather than added again, so it holds no duplicates.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();

	private JSONObject posterUrls = new JSONObject();
	private JSONObject alternatePosterUrls = new JSONObject();
	
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	public void setPosterUrls(JSONObject posterUrls, JSONObject alternatePosterUrls){
		this.posterUrls = posterUrls;
		this.alternatePosterUrls = alternatePosterUrls;
		super.notifyDataSetChanged();
	}
	
	public MultiScreenAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * A null list leaves the current one in place, but the rows still redraw.
	 */
	public void setMediaList(ArrayList<MediaBean> mediaList) {
		if(mediaList != null) {
			this.mediaList = mediaList;
		}
		notifyDataSetChanged();
	}
	
	public void toggleSelection(int position) {
		if (mediaList != null && position < mediaList.size()) {
			String id = mediaList.get(position).getId();
			if(selectedIds.contains(id)) {
				selectedIds.remove(id);
			} else {
				// Example: with four ids chosen, toggling a fifth channel shows the limit toast
				// and leaves four. Toggling one of the four removes it and drops the count to
				// three.
				if(selectedIds.size() >= 4) {
					ToastUtils.getInstance().showRes(R.string.ysj_player_muti_max, false);
				} else {
					selectedIds.add(id);
				}
			}
			
			// Runs after a removal, an addition or a refused add alike, so checkboxes are redrawn
			// to match selectedIds.
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the adapter's own list, so any change the caller makes alters the selection that
	 * getView draws.
	 */
	public ArrayList<String> getSelectedIds() {
		return selectedIds;
	}

	public int getSelectedCount(){
		return selectedIds.size();
	}
	
	@Override
	public int getCount() {
		return mediaList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the MediaBean at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiScreenViewHolder holder;
		if (convertView == null) {
			holder = new MultiScreenViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ysj_item_multiscreen, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_play);
			holder.check = (CheckBox) convertView.findViewById(R.id.cb);
			holder.itemAll=convertView.findViewById(R.id.item_all);
			convertView.setTag(holder);
		} else {
			holder = (MultiScreenViewHolder) convertView.getTag();
		}
		
		if(position < mediaList.size()) {
			MediaBean media = mediaList.get(position);
			// 台标
			ImageLoader.getInstance().displayImage(
					media.getThumbnail(),
					holder.icon, MediaDisplayUtil.getPlainOptions());
			String id = media.getId();
			// Checkbox and row selection both follow the id list, so rows that share an id are
			// checked together.
			holder.check.setChecked(selectedIds.contains(id));
			holder.itemAll.setSelected(selectedIds.contains(id));
			
			// 占位图
			if(TextUtils.isEmpty(posterUrls.optString(media.getId())) &&
					TextUtils.isEmpty(alternatePosterUrls.optString(media.getId()))) {
				// Neither map has a poster for this id, so the fixed placeholder is shown.
				holder.image.setImageResource(R.drawable.ysj_live_curepg);		
			} else {
				if(posterUrls.optString(media.getId()).equals(alternatePosterUrls.optString(media.getId()))
						|| TextUtils.isEmpty(alternatePosterUrls.optString(media.getId()))) {
					// 一个接口先回来，直接使用
					ImageLoader.getInstance().displayImage(posterUrls.optString(media.getId()),
							holder.image, MediaDisplayUtil.getLiveOptions());
				} else {
					// 两个接口都已经有回来
					ImageLoader.getInstance().displayImage(posterUrls.optString(media.getId()),
							holder.image, MediaDisplayUtil.getLiveOptions());
					// Both calls target the same ImageView, so the alternate URL is the one
					// requested last. The first call uses the live options and this one uses the
					// no-disk options.
					ImageLoader.getInstance().displayImage(alternatePosterUrls.optString(media.getId()),
							holder.image, MediaDisplayUtil.getNoDiskOptions());
				}
			}
			
			// epg信息
			EPGBean epg = LiveDataManager.getCurrentEpg(id);
			
			if (epg != null) {
				holder.title.setText(epg.getTitle());
				holder.time.setText(timeFormat.format(epg.getUtcMs()) + "-"
						+ timeFormat.format(epg.getEndUtcMs()));
				// A 20:00-20:30 programme at 20:15 by SoapClient.getOcsUtcMs() gives progress
				// 900,000 of max 1,800,000 ms.
				holder.progress.setMax((int) (epg.getEndUtcMs() - epg.getUtcMs()));
				holder.progress.setProgress((int) (SoapClient.getOcsUtcMs() - epg.getUtcMs()));
			}else{
				// Resets title, time and progress so a recycled row shows nothing from its
				// previous channel.
				holder.title.setText(mediaList.get(position).getTitle());
				holder.time.setText("");
				holder.progress.setMax(100);
				holder.progress.setProgress(0);
			}
		}
		return convertView;
	}

	/**
	 * A 200 ms scale from zero to full size with decelerating timing, pivoting at a quarter of the
	 * width and half the height. Each call returns a new instance.
	 */
	public Animation createScaleAnimation(){
		Animation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(200);
		return animation;
	}
	
	private class MultiScreenViewHolder {
		TextView title;
		ImageView icon;
		ImageView image;
		TextView time;
		ProgressBar progress;
		CheckBox check;
		View itemAll=null;
	}

}
