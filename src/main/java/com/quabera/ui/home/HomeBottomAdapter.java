/*
 * Supplies views for a bottom tab bar: one item per icon resource id in the list, labelled by
 * position from a fixed name array, with the item at curPos marked selected.
 */
package com.quabera.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class HomeBottomAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Integer> list = new ArrayList<Integer>();
	/**
	 * Indexed by position in getView, so the icon list must hold no more than five ids.
	 */
	private String[] tabNameList = {"首页","直播","监控","搜索","我的"};
	private int curPos = 0;

	public HomeBottomAdapter(Context context, ArrayList<Integer> list) {
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Notifies only on a real change, so repeating the current position does not rebind the views.
	 */
	public void setCurPos(int curPos){
		if(this.curPos != curPos)
		{
			this.curPos = curPos;
			notifyDataSetChanged();
		}
	}
	
	public int getCurPos(){
		return curPos;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the icon id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHoler itemHoler;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ysj_home_item_bottom2, null);

			itemHoler = new ItemHoler();
			itemHoler.image = (ImageView) convertView.findViewById(R.id.image);
			itemHoler.item = convertView.findViewById(R.id.item);
			itemHoler.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(itemHoler);
		} else {
			itemHoler = (ItemHoler) convertView.getTag();
		}
		// The icon id comes from the list and the label from tabNameList, both looked up by the
		// same position.
		if (position < list.size()) {
			itemHoler.image.setImageResource(list.get(position));
			itemHoler.text.setText(tabNameList[position]);
		}
		if (position == 2) {//监控图标隐藏
			// Alpha 0 hides the third item but it keeps its slot and still gets touches.
			itemHoler.item.setAlpha(0f);
		}
		// Set on every bind so a recycled view never keeps another position's selected state.
		itemHoler.item.setSelected(curPos == position);
		return convertView;
	}

	/**
	 * Caches the three child lookups on the item view's tag so recycled views skip findViewById.
	 */
	private class ItemHoler {
		public ImageView image;
		public TextView text;
		public View item;
	}

}
