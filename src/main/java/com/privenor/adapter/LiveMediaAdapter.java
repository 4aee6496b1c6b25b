/*
 * Renders live channels as rows with a channel logo, an optional corner tag, a poster for the
 * current programme, and that programme's title, time span and elapsed progress. Poster URLs
 * arrive as two JSON maps keyed by channel id and are set together through setPosterUrls. Until
 * LiveCutManager reports a change, getView shows a fixed placeholder; after that it picks between
 * the two maps for each row. Programme data is LiveDataManager's current EPG for the channel, and
 * the row whose id equals selectedId is marked selected.
 */
package com.privenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.player.control.LiveCutManager;
import com.base.player.live.LiveDataManager;
import com.base.tags.MediaTagIcons;
import com.bumptech.glide.Glide;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.soap.SoapClient;
import com.privenor.niceplay.jxysj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class LiveMediaAdapter extends BaseAdapter{
	
	private Context context;
	
	private ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();
	
	/**
	 * Formats both ends of the programme span, e.g. 20:00-20:30.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	
	/**
	 * Maps from channel id to poster URL; optString returns an empty string for an id that is not
	 * present, and getView treats that as no poster.
	 */
	private JSONObject posterUrls = new JSONObject();
	private JSONObject alternatePosterUrls = new JSONObject();
	
	/**
	 * Compared by channel id, not position, so the highlight follows the channel when the list is
	 * replaced or reordered.
	 */
	private String selectedId = null;
	
	public void setPosterUrls(JSONObject posterUrls, JSONObject alternatePosterUrls){
		this.posterUrls = posterUrls;
		this.alternatePosterUrls = alternatePosterUrls;
		super.notifyDataSetChanged();
	}
	
	public LiveMediaAdapter(Context context, ArrayList<MediaBean> mediaList) {
		this.context = context;
		if(mediaList != null) {
			this.mediaList = mediaList;
		}
	}
	
	public void setMediaList(ArrayList<MediaBean> mediaList) {
		this.mediaList = mediaList == null ? new ArrayList<MediaBean>() : mediaList;
		super.notifyDataSetChanged();
	}
	
	public void setSelectedId(String id) {
		this.selectedId = id;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Every count query also calls LiveCutManager.disableCut(), so this side effect runs
		// whenever the list asks for its size.
		LiveCutManager.disableCut();
		return mediaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiveMediaViewHolder holder;
		if (convertView == null) {
			holder = new LiveMediaViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ysj_item_live_media, null);
			// Set only when the row is first inflated; a recycled row keeps the position it was
			// created for.
			convertView.setId(position);
			holder.frame = (FrameLayout) convertView.findViewById(R.id.fl);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tagLeftTop = (ImageView)convertView.findViewById(R.id.tag_lefttop);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.pb_play);
			holder.itemAll=convertView.findViewById(R.id.item_all);
			convertView.setTag(holder);
		} else {
			holder = (LiveMediaViewHolder) convertView.getTag();
		}
		
		// Positions past the end of the list return the view without binding any data.
		if(position < mediaList.size()) {
			MediaBean media = mediaList.get(position);
			// 台标
			Glide.with(context).load(media.getThumbnail())
					.placeholder(R.drawable.ysj_poster_h_bg).error(R.drawable.ysj_poster_h_bg)
					.into(holder.icon);
			// A tag with no icon entry hides the corner view, so a recycled row does not keep the
			// previous channel's tag.
			if(MediaTagIcons.tagIcons.containsKey(media.getTag())) {
				holder.tagLeftTop.setImageResource(MediaTagIcons.tagIcons.get(media.getTag()));
				holder.tagLeftTop.setVisibility(View.VISIBLE);
			} else {
				holder.tagLeftTop.setVisibility(View.GONE);
			}
			
			// 占位图
			if(LiveCutManager.hasChanged()) {
				// 两个接口都没有回来
				if (TextUtils.isEmpty(posterUrls.optString(media.getId())) &&
						TextUtils.isEmpty(alternatePosterUrls.optString(media.getId()))) {
					// 没有图片，显示占位图
					if(TextUtils.isEmpty(media.getImage())) {
						// Neither map has a poster for this channel, so the row falls back to the
						// media's own image, or to the fixed placeholder when that is empty too.
						holder.image.setImageResource(R.drawable.ysj_live_curepg);
					} else {
						Glide.with(context).load(media.getImage())
								.placeholder(R.drawable.ysj_poster_h_bg).error(R.drawable.ysj_poster_h_bg)
								.into(holder.image);
					}
					
				} else {
					// Example: if poster gives a.jpg and alternate is empty or also a.jpg, a.jpg
					// loads. If poster gives a.jpg and alternate gives b.jpg, b.jpg loads. If
					// poster is empty and alternate gives b.jpg, the else branch also loads b.jpg.
					if(posterUrls.optString(media.getId()).equals(alternatePosterUrls.optString(media.getId()))
							|| TextUtils.isEmpty(alternatePosterUrls.optString(media.getId()))) {
						// 一个接口先回来，直接使用
						Glide.with(context).load(posterUrls.optString(media.getId()))
								.placeholder(R.drawable.ysj_poster_h_bg)
								.error(R.drawable.ysj_poster_h_bg)
								.into(holder.image);
					} else {
						// 两个接口都已经有回来，使用alternatePosterUrls这个
						Glide.with(context).load(alternatePosterUrls.optString(media.getId()))
								.placeholder(R.drawable.ysj_poster_h_bg)
								.error(R.drawable.ysj_poster_h_bg)
								.into(holder.image);
					}
					
				}
			} else {
				// 使用占位图
				holder.image.setImageResource(R.drawable.ysj_live_curepg);
			}
			
			// epg信息
			EPGBean epg = LiveDataManager.getCurrentEpg(media.getId());
			// With no current programme, the row shows the channel title, an empty time and zero
			// progress, which also clears values left by a recycled row.
			if(epg == null) {
				holder.title.setText(media.getTitle());
				holder.progress.setMax(100);
				holder.progress.setProgress(0);
				holder.time.setText("");
			} else {
				holder.title.setText(epg.getTitle());
				holder.time.setText(timeFormat.format(epg.getUtcMs()) + "-" + timeFormat.format(epg.getEndUtcMs()));
				// Max is the programme length in ms and progress is the time elapsed since its
				// start by SoapClient.getOcsUtcMs(); a 20:00-20:30 programme at 20:10 gives
				// 600,000 of 1,800,000.
				holder.progress.setMax((int)(epg.getEndUtcMs() - epg.getUtcMs()));
				holder.progress.setProgress((int)(SoapClient.getOcsUtcMs() - epg.getUtcMs()));
			}
			
			//被选item变化effect
			holder.itemAll.setSelected(media.getId().equals(selectedId));
		}
		
		return convertView;
	}
	
	/**
	 * Builds a 300 ms scale-in from zero to full size with ease-in-out timing, pivoting at a
	 * quarter of the view's width and half its height. Each call returns a new instance.
	 */
	public Animation createZoomAnimation(){
		//ZoomIn动画
		Animation zoomInAnimation = new ScaleAnimation(0.0f, 1.0f,0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f);
		zoomInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		zoomInAnimation.setDuration(300);
		return zoomInAnimation;
	}

	private class LiveMediaViewHolder {
		FrameLayout frame;
		TextView title;
		ImageView icon;
		private ImageView tagLeftTop = null;
		ImageView image;
		TextView time;		// 时间，格式为 00:00-00:30
		ProgressBar progress;
		View itemAll=null;
	}
	
}
