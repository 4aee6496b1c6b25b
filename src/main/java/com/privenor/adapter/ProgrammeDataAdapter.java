/*
 * Shows a row of date tabs, each with its title and an optional weekday label beneath, with one
 * tab selected. The constructor builds the weekday labels once from DateUtil, and they are paired
 * with titles by position. Selection is a single index, and changing it redraws the list.
 */
package com.privenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.util.DateUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class ProgrammeDataAdapter extends BaseAdapter {
	private class ViewHolder {
		public TextView titleView;
		public TextView weekView;
		public View allView;
	}

	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> weeks = new ArrayList<String>();

	private Context context;

	/**
	 * Index of the highlighted tab; it starts at the first tab.
	 */
	private int selectedPosition = 0;

	public ProgrammeDataAdapter(Context context, ArrayList<String> titles) {
		this.context = context;
		if (titles != null) {
			this.titles = titles;
		}

		// 初始化周一周日
		if (titles != null) {
			String[] strings = null;
			try {

				// The label count argument is derived from the title count. Any exception leaves
				// weeks empty, and getView then hides every weekday label.
				strings = DateUtil.getWeekdayLabels(true, titles.size() - 1);
			} catch (Exception e) {

			}
			if (strings != null) {
				for (int i = 0; i < strings.length; i++) {
					weeks.add(strings[i]);
				}
			}
		}
	}

	public void refresh() {
		super.notifyDataSetChanged();

	}

	public void setSelectedPosition(int position) {
		// Redraws only when the index actually changes.
		if (this.selectedPosition != position) {
			this.selectedPosition = position;
			this.notifyDataSetChanged();
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return this.titles.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ysj_programe_data_item, null);
			holder = new ViewHolder();
			holder.allView = convertView.findViewById(R.id.item_all);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.column_tv_title);
			holder.weekView = (TextView) convertView
					.findViewById(R.id.column_tv_title_week);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleView.setText(titles.get(position));

		// Titles without a matching weekday label hide the label view; with 7 titles and 5 labels,
		// rows 5 and 6 show no weekday.
		if (weeks != null && weeks.size() > position) {
			holder.weekView.setText(weeks.get(position));
			holder.weekView.setVisibility(View.VISIBLE);
		} else {
			holder.weekView.setVisibility(View.GONE);
		}

		// The background is reset on every bind before the selected state is set, so the selector
		// drawable shows the highlight only at the selected index.
		holder.allView.setBackgroundResource(R.drawable.ysj_selector_programe_item_bg);
		holder.allView.setSelected(selectedPosition == position);

		return convertView;
	}

}
