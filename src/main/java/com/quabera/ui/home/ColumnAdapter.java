/*
 * Shows column titles with one highlighted current position. setCurPos redraws only when the
 * position actually changes. getView draws the current item bold at 16sp and marked selected, and
 * every other item at 14sp. Titles are read from the caller's list.
 */
package com.quabera.ui.home;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.sdk.column.ColumnBean;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class ColumnAdapter extends BaseAdapter {
	private ArrayList<ColumnBean> list = new ArrayList<ColumnBean>();
	private Context context;
	private int curPos = 0;

	public ColumnAdapter(Context context, ArrayList<ColumnBean> list) {
		this.context = context;
		// Keeps the caller's list by reference, so changes made to it appear after a notify call.
		this.list = list;
	}

	/**
	 * Same as notifyDataSetChanged; it redraws without going through setCurPos.
	 */
	public void notifyBgSetChanged() {
		super.notifyDataSetChanged();
	}

	public void setCurPos(int pos) {
		// An unchanged position skips the redraw, e.g. choosing the current column again refreshes
		// nothing.
		if (curPos != pos) {
			curPos = pos;
			notifyDataSetChanged();
		}
	}

	public int getCurPos() {
		return curPos;
	}

	@Override
	public int getCount() {
		return list.size();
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
		ItemHoler holer;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ysj_column_item, null);
			holer = new ItemHoler();
			holer.bottom = convertView.findViewById(R.id.column_bottom_view);
			holer.tvName = (TextView) convertView.findViewById(R.id.column_tv_title);
			convertView.setTag(holer);
		} else {
			holer = (ItemHoler) convertView.getTag();
		}

		// Both branches set bold and text size because a recycled view may still hold the other
		// state.
		if (curPos == position) {
			holer.bottom.setVisibility(View.VISIBLE);
			holer.tvName.getPaint().setFakeBoldText(true);
			holer.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else {
			holer.tvName.getPaint().setFakeBoldText(false);
			holer.bottom.setVisibility(View.INVISIBLE);
			holer.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		holer.bottom.setVisibility(View.GONE);
		holer.tvName.setText(list.get(position).getTitle());
		// Set on every bind so a recycled view never keeps a stale selected state.
		holer.tvName.setSelected(curPos == position);
		return convertView;
	}

	private class ItemHoler {
		public TextView tvName;
		public View bottom;
	}
}
