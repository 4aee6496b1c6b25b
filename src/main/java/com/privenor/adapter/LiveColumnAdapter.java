/*
 * Lists live channel columns as tab-like rows and loads them itself during construction. It asks
 * LiveDataManager for the columns, falls back to ColumnManager.getByPid(1) when that returns
 * nothing, and then selects the first row. The selected row gets the main colour on its title plus
 * a visible divider in that colour, while other rows get gray text and a hidden divider. Both
 * colours are resolved once in the constructor.
 */
package com.privenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.player.live.LiveDataManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class LiveColumnAdapter extends BaseAdapter{

	private ArrayList<ColumnBean> columns;
	private Context context;
	
	private int selectedPosition = -1;
	private int selectedColor;
	private int normalColor;
	
	public LiveColumnAdapter(Context context) {
		this(context, null);
	}
	
	public LiveColumnAdapter(Context context, ArrayList<ColumnBean> columns) {
		this.context = context;
		if(this.columns == null) {
			this.columns = new ArrayList<ColumnBean>();
		} else {
			this.columns = columns;
		}
		
		selectedColor = context.getResources().getColor(R.color.ysj_uhd_maincolor);
		normalColor = context.getResources().getColor(R.color.ysj_gray);
		
		// Must run after this.columns exists, because setColumns clears and refills that list in
		// place.
		loadColumns();
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Redraws only when the index actually changes, so selecting the same row again does not
	 * trigger a notify.
	 */
	public void setSelectedPosition(int selectedPositon) {
		if(this.selectedPosition != selectedPositon) {
			this.selectedPosition = selectedPositon;
			super.notifyDataSetChanged();
		}
	}

	public void setColumns(ArrayList<ColumnBean> columns) {
		// Contents are copied into the adapter's own ArrayList. The equals check skips the copy
		// when the contents already match, and it also keeps clear() from emptying the list when
		// the adapter is handed its own instance.
		if(columns != null && !columns.equals(this.columns)){
			this.columns.clear();
			this.columns.addAll(columns);
		}
		super.notifyDataSetChanged();
	}
	
	public void loadColumns() {
		List<ColumnBean> result = LiveDataManager.getColumns();
		if (result == null || result.size() <= 0) {
			result = ColumnManager.getByPid(1);
		}
		// Every load resets the selection to index 0, so a reload moves the highlight back to the
		// first column.
		selectedPosition = 0;
		setColumns((ArrayList<ColumnBean>)result);
	}
	
	@Override
	public int getCount() {
		return columns.size();
	}

	@Override
	public Object getItem(int position) {
		return columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ColumnViewHolder holder;
		if (convertView == null) {
			holder = new ColumnViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ysj_layout_item_live_column, null);
			convertView.setTag(holder);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.divider = convertView.findViewById(R.id.divider);
		} else {
			holder = (ColumnViewHolder) convertView.getTag();
		}
		
		if (selectedPosition == position) {
			holder.title.setSelected(true);
			holder.title.setPressed(true);
			holder.title.setTextColor(selectedColor);
			holder.divider.setBackgroundColor(selectedColor);
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.title.setSelected(false);
			holder.title.setPressed(false);
			// INVISIBLE keeps the divider's space in the layout, unlike GONE.
			holder.divider.setVisibility(View.INVISIBLE);
			holder.title.setTextColor(normalColor);
		}
		holder.title.setText(columns.get(position).getTitle());
		return convertView;
	}

	static class ColumnViewHolder {
		TextView title;
		View divider;
	}
}
