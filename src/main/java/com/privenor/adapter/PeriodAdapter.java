/*
 * Lists the episodes of one media as rows with thumbnail, title, serial number and play count,
 * highlighting the row whose serial matches the selected serial. setData supplies the episode URLs
 * together with their media, whose play count appears on every row. setSelectedSerial moves the
 * highlight, and both setters refresh the list.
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
import com.jalnotor.sdk.media.UrlBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class PeriodAdapter extends BaseAdapter {
	public class ViewHolder {
		public View allView = null;
		public ImageView imageView = null;
		public TextView titleView = null;
		public TextView serialView = null;
		public TextView playCountView = null;
	}

	private List<UrlBean> urls = new ArrayList<UrlBean>();
	private Context context;
	/**
	 * Compared with each UrlBean's serial, not the row position: setSelectedSerial(3) highlights
	 * the entry whose serial is 3 wherever it sits in the list.
	 */
	private int selectedSerial = 0;

	private MediaBean media = null;

	public PeriodAdapter(Context context) {
		this.context = context;
	}

	public void setSelectedSerial(int selectedSerial) {
		this.selectedSerial = selectedSerial;
		this.notifyDataSetChanged();
	}

	/**
	 * A null url list keeps the previous one, but media is always replaced, so passing null media
	 * makes every play count format an empty string.
	 */
	public void setData(List<UrlBean> urls, MediaBean media) {
		if (urls != null) {
			this.urls = urls;
		}

		this.media = media;

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.urls.size();
	}

	@Override
	public Object getItem(int position) {
		return this.urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate( R.layout.ysj_item_periods, null);
			holder = new ViewHolder();
			holder.allView = convertView.findViewById(R.id.item_all);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.text1);
			holder.serialView = (TextView) convertView.findViewById(R.id.text2);
			holder.playCountView = (TextView) convertView
					.findViewById(R.id.text3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (urls != null && position < urls.size()) {
			UrlBean url = urls.get(position);
			if (url != null) {
				holder.allView.setSelected(url.getSerial() == selectedSerial);
				holder.titleView.setText(url.getTitle());
				holder.serialView.setText(url.getSerial() + "");
				// Formats the play count into a string resource, falling back to an empty string
				// when no media is set.
				holder.playCountView.setText(convertView.getResources()
						.getString(
								R.string.ysj_media_play_count,
								media == null ? "" : media.getPlayCount()));
				// Thumbnails use the no-disk display options from MediaDisplayUtil.
				ImageLoader.getInstance().displayImage(
						url.getThumbnail(), holder.imageView,
						MediaDisplayUtil.getNoDiskOptions());
			}
		}

		return convertView;
	}

}
