/*
 * Shows column titles as a single-select list. A null column list becomes empty so getCount always
 * works, and setColumns swaps the data while setSelected moves the highlight, both triggering a
 * redraw. getView paints the selected row with white text on the main color and every other row
 * with black on white.
 */
package com.privenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.sdk.column.ColumnBean;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

/**
 * 分类列表适配器
 */
public class ColumnAdapter extends BaseAdapter{
	private ArrayList<ColumnBean> mColumns ; // 原始数据列表
	private Context mContext;
	
	/**
	 * -1 means no column is selected.
	 */
	private int mSelected = -1;

	public ColumnAdapter(Context context,ArrayList<ColumnBean> columns){
		this.mContext = context;
		this.mColumns = columns;
		if(null == mColumns){
			mColumns = new ArrayList<ColumnBean>();
		}
	}
	public ColumnAdapter(Context context){
		this(context,null);
	}
	
	public int getSelected() {
		return mSelected;
	}

	/**
	 * Redraws only when the index really changes, so repeated calls with the same value cost
	 * nothing.
	 */
	public void setSelected(int selected) {
		if(this.mSelected != selected){
			this.mSelected = selected;
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * Null keeps the current columns; the refresh still happens.
	 */
	public void setColumns(ArrayList<ColumnBean> columns){
		if(null != columns){
			this.mColumns = columns;
		}
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mColumns.size();
	}
	@Override
	public Object getItem(int position) {
		return mColumns.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ColumnViewHolder holder;
		if (convertView == null) {
			holder = new ColumnViewHolder();
			convertView = (LayoutInflater.from(mContext)).inflate(R.layout.ysj_item, null);
			// The tag is set before the title is looked up; this works because the holder is the
			// same object either way.
			convertView.setTag(holder);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
		} else {
			holder = (ColumnViewHolder) convertView.getTag();
		}
		
		// Both branches set selected, pressed, text color and background, so a recycled row never
		// carries another row's styling.
		if(mSelected == position){
			holder.title.setSelected(true);
			holder.title.setPressed(true);
			holder.title.setTextColor(Color.WHITE);
			convertView.setBackgroundResource(R.color.ysj_uhd_maincolor);
		}else{
			holder.title.setSelected(false);
			holder.title.setPressed(false);
			holder.title.setTextColor(Color.BLACK);
			convertView.setBackgroundResource(R.color.ysj_white);
		}
		holder.title.setText(mColumns.get(position).getTitle());
		
		return convertView;
	}
	
	static class ColumnViewHolder {
		TextView title;
		View container;
	}
	
}
