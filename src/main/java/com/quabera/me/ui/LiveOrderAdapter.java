package com.quabera.me.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalnotor.sdk.liveorder.LiveOrderData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 直播预约列表适配器：频道、节目名、开播时间；编辑模式下显示选择框，
 * 选中项记在 selectList 里（key 为 频道id + 节目开始时间）
 */
public class LiveOrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<LiveOrderData> dataList;
	private boolean isEdit;
	private ArrayList<String> selectList;
	private DisplayImageOptions options;
	/**
	 * Month, day and 24-hour time in the device locale, with no year.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

	public LiveOrderAdapter(Context context, ArrayList<LiveOrderData> dataList, boolean isEdit,
			ArrayList<String> selectList, DisplayImageOptions options) {
		this.context = context;
		this.dataList = dataList;
		this.isEdit = isEdit;
		this.selectList = selectList;
		this.options = options;
	}

	/**
	 * Does not notify the list. Rows change on their next bind.
	 */
	public void setEditState(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderItem item;
		if (convertView == null) {
			item = new HolderItem();
			convertView = LayoutInflater.from(context).inflate(R.layout.ysj_uhd_collect_list_item, null);
			item.toggleView = convertView.findViewById(R.id.toggle_content);
			item.toggle = (ToggleButton) convertView.findViewById(R.id.toggle);
			// 选择由整行点击处理
			item.toggle.setClickable(false);
			item.toggle.setFocusable(false);
			item.image = (ImageView) convertView.findViewById(R.id.image);
			item.title = (TextView) convertView.findViewById(R.id.title);
			item.epgTitle = (TextView) convertView.findViewById(R.id.descrp);
			item.time = (TextView) convertView.findViewById(R.id.time);
			// The holder is kept on the row, so recycled rows skip findViewById.
			convertView.setTag(item);
		} else {
			item = (HolderItem) convertView.getTag();
		}

		LiveOrderData data = dataList.get(position);
		if (data != null) {
			item.title.setText(data.getMediaName());
			item.epgTitle.setText(data.getEpgBeanTitle());
			// The start time is read as milliseconds since the epoch.
			item.time.setText(timeFormat.format(new Date(data.getEpgBeanStartUtc())));
			ImageLoader.getInstance().displayImage(data.getImageUrl(), item.image, options);
			// Visibility is set on every bind because rows are recycled and may come from the
			// other mode.
			if (isEdit) {
				item.toggleView.setVisibility(View.VISIBLE);
				// The key is getId() + getEpgBeanStartUtc(). Wherever items are selected, keys
				// must be built the same way or rows show unchecked.
				item.toggle.setChecked(selectList != null
						&& selectList.contains(data.getId() + data.getEpgBeanStartUtc()));
			} else {
				item.toggleView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class HolderItem {
		private View toggleView;
		private ToggleButton toggle;
		private ImageView image;
		private TextView title;
		private TextView epgTitle;
		private TextView time;
	}
}
