/*
 * Shows watch-history records as rows with a poster, a title and how far playback got as a
 * percentage. Each PlayRecord carries its media, last position and duration. getView derives the
 * percentage and, for media whose meta is 2, adds the episode serial to the title.
 */
package com.privenor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.localdb.PlayRecord;
import com.base.util.AppStateUtils;
import com.base.util.SpeedFormatter;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.List;

/**
 * 观看记录的列表适配器
 */
public class PlayHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PlayRecord> items;

	public PlayHistoryAdapter(List<PlayRecord> items, LayoutInflater inflater) {
		AppStateUtils.requireNonNull(items);
		this.items = items;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the adapter's own list, so changes made through it appear after the next
	 * notifyDataSetChanged.
	 */
	public List<PlayRecord> getItems() {
		return this.items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ysj_layout_item_play_history,
					null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_pic);
			holder.nameBottomView = (TextView) convertView
					.findViewById(R.id.tv_name_bottom);
			holder.nameRightView = (TextView) convertView
					.findViewById(R.id.tv_name_right);
			holder.progressView = (TextView) convertView
					.findViewById(R.id.tv_progress);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PlayRecord record = this.items.get(position);
		MediaBean media = record.getMedia();
		// Progress is a whole percent from integer division: lastPos 1799 with duration 3600 gives
		// 179900/3600 = 49%. A zero duration leaves 0% instead of dividing by zero.
		int progress=0;
		if(record.getDuration()!=0){
			progress = record.getLastPos()*100/record.getDuration();
		}
		holder.progressView.setText( progress+ "%");		
		// Meta 2 entries get the serial appended, so serial 5 gives the title plus "(第5集)"; other
		// entries show only the formatted title.
		if(media.getMeta()==2){
			holder.nameBottomView.setText(SpeedFormatter.formatTitle(record.media.getTitle())+"(第"+record.getSerial()+"集)");	
		}else{
			holder.nameBottomView.setText(SpeedFormatter.formatTitle(record.media.getTitle()));
		}		

		ImageLoader.getInstance().displayImage(media.getImage(),
				holder.imageView, MediaDisplayUtil.getNoDiskPlainOptions());
		
		

		return convertView;

	}

	static class ViewHolder {
		ImageView imageView;
		TextView progressView;
		TextView nameRightView;
		TextView nameBottomView;
	}

}
