/*
 * Feeds a list of CategoryBean titles into an AdapterView as marquee text rows. It picks one of
 * two row layouts from isSecondary, which is fixed when the adapter is built. Callers mark one row
 * as selected by position and then call refresh. getView paints the selected row with white text
 * and a highlight background, and every other row with black text on a transparent background, so
 * recycled rows carry nothing over.
 */
package com.privenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.base.widget.AlwaysMarqueeTextView;
import com.jalnotor.sdk.category.CategoryBean;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

	private ArrayList<CategoryBean> categories;
	private Context context;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;
	private boolean isSecondary = false; 
	
	public CategoryAdapter(Context context, ArrayList<CategoryBean> categories, boolean isSecondary) {
		this.context = context;
		this.categories = categories;
		this.isSecondary = isSecondary;
		if(this.categories == null) {
			this.categories = new ArrayList<CategoryBean>();
		}
	}
	
	/**
	 * Only stores the index; the list is not redrawn until refresh() or setCategories() calls
	 * notifyDataSetChanged.
	 */
	public void setSelectedPosition(int selectedPositon) {
		this.selectedPosition = selectedPositon;
	}

	/**
	 * A null or empty list is dropped and the old rows stay, but observers are still told to
	 * redraw.
	 */
	public void setCategories(ArrayList<CategoryBean> categories) {
		if(categories != null && categories.size() > 0) {
			this.categories = categories;
		}
		super.notifyDataSetChanged();
	}
	
	public void refresh(){
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		if (convertView == null) {
			holder = new CategoryViewHolder();
			// The layout is chosen only at inflation; isSecondary never changes after
			// construction, so recycled views always match it.
			if(isSecondary) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ysj_item_a_case, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.ysj_item, null);
			}
			convertView.setTag(holder);
			holder.title = (AlwaysMarqueeTextView) convertView.findViewById(R.id.tv_title);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		if (selectedPosition == position) {
			holder.title.setSelected(true);
			holder.title.setPressed(true);
			holder.title.setTextColor(0xffffffff);
			// Secondary lists use a drawable for the selected row, while primary lists use the
			// plain main colour resource.
			if(isSecondary) {
				convertView.setBackgroundResource(R.drawable.ysj_second_category_selector);
			} else {
				convertView.setBackgroundResource(R.color.ysj_uhd_maincolor);
			}
		} else {
			holder.title.setSelected(false);
			holder.title.setPressed(false);
			holder.title.setTextColor(0xff000000);
			convertView.setBackgroundResource(R.color.ysj_transparency);
		}
		holder.title.setText(categories.get(position).getTitle());
		return convertView;
	}

	class CategoryViewHolder {
		AlwaysMarqueeTextView title;
	}
}
