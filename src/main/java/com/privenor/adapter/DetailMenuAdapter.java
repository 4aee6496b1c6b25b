/*
 * Shows a fixed array of menu strings as text rows. The row whose index matches the selected
 * position is tinted with the main colour and all others are black, and changing the selection
 * redraws the list at once.
 */
package com.privenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

public class DetailMenuAdapter extends BaseAdapter {

	private String[] items;
	private Context context;
	
	/**
	 * -1 selects no row.
	 */
	private int selectedPosition = -1;
	
	public DetailMenuAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * Unlike a plain setter, this notifies observers itself, so the new highlight shows without a
	 * separate refresh call.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailMenuViewHolder holder;
		if(convertView == null) {
			holder = new DetailMenuViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ysj_item_detail_menu, null);
			convertView.setTag(holder);
			holder.menuText = (TextView) convertView.findViewById(R.id.tv_menu);
		} else {
			holder = (DetailMenuViewHolder) convertView.getTag();
		}
		// Both branches set the colour, so a recycled row that was highlighted is reset to black.
		if(selectedPosition == position) {
			holder.menuText.setTextColor(context.getResources().getColor(R.color.ysj_uhd_maincolor));
		} else {
			holder.menuText.setTextColor(0xff000000);
		}
		holder.menuText.setText(items[position]);
		return convertView;
	}
	
	class DetailMenuViewHolder {
		TextView menuText;
	}

}
