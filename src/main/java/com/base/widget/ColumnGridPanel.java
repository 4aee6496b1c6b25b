/*
 * Inflates a titled panel holding a grid of column tiles, and keeps its own list of ColumnBean
 * objects that backs the grid. The constructor sets the grid's layout, the tap handler and the
 * adapter. setColumns then refills the list and asks the adapter to redraw. The adapter and the
 * tap handler both read that list by position, so a tap resolves to the bean drawn in the tapped
 * cell. Callers add getRootView() to their own layout.
 */
package com.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.SpeedFormatter;
import com.jalnotor.sdk.column.ColumnBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目视图板块，包括顶部板块题目，下划线，和表格
 */
public class ColumnGridPanel {

	public static interface ItemClickListener {
		void onItemClicked(ColumnBean data);
	}

	
	/* ---------- Members ---------- */
	public View rootView = null;
	
	private TextView nameView = null;
	private GridViewInScrollView gridView = null;
	
	private int columnCount = 3;
	private int[] columnSizes = null;

	/**
	 * This list is cleared and refilled in place and never reassigned, so the adapter and the tap
	 * handler always see its current contents.
	 */
	private List<ColumnBean> columns = new ArrayList<ColumnBean>();
	private int columnWidth = 0;
	private int verticalSpacing = 0;
	private DisplayImageOptions imageOptions = null;
	private ItemClickListener listener = null;

	
	/* ---------- Constructor ---------- */
	public ColumnGridPanel(Context context, DisplayImageOptions imgOps,
			int columnCount, int columnWidth, int verticalSpacing, ItemClickListener listener) {
		rootView = LayoutInflater.from(context).inflate(R.layout.ysj_column_gridview, null);
		this.nameView = (TextView) rootView.findViewById(R.id.column_name);
		this.gridView = (GridViewInScrollView) rootView.findViewById(R.id.gridview);
		this.listener = listener;
		this.imageOptions = imgOps;
		
		// STRETCH_SPACING keeps each column at the given width and puts any leftover horizontal
		// space into the gaps between columns.
		this.gridView.setStretchMode(GridView.STRETCH_SPACING);
		this.columnCount = columnCount;
		this.gridView.setNumColumns(columnCount);
		this.gridView.setColumnWidth(columnWidth);
		this.columnWidth = columnWidth;
		this.verticalSpacing = verticalSpacing;
		
		this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the same list the adapter drew from, so the bean passed on
				// matches the tapped tile.
				ColumnGridPanel.this.listener.onItemClicked(columns.get(position));
			}
		});
		// The adapter field's initializer runs before this constructor body, so the adapter is
		// already built at this point.
		this.gridView.setAdapter(adapter);
	}
	
	public void hideDivider() {
		rootView.findViewById(R.id.divider).setVisibility(View.GONE);
	}
	
	public void setColumns(List<ColumnBean> columns, String name) {
		this.columns.clear();
		if (columns != null) {
			this.columns.addAll(columns);
		}
		
		// A null or empty name leaves whatever title the view already shows.
		if (name != null && !name.equals("")) {
			this.nameView.setText(name);
		}
		// The grid only calls getCount again and rebinds its cells after this notification.
		adapter.notifyDataSetChanged();
	}
	
	public View getRootView() {
		return this.rootView;
	}

	
	/* ---------- Adapter ---------- */
	private class ViewHolder {
		private ImageView icon = null;
		private TextView title = null;
	}
	
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled cell already carries its holder in its tag, so the id lookups happen only
			// once per inflated cell.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ysj_uhd_navi_column_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final ColumnBean column = columns.get(position);
			holder.title.setText(SpeedFormatter.formatTitle(column.getTitle()));
			ImageLoader.getInstance().displayImage(column.getIcon(), holder.icon, imageOptions);
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public int getCount() {
			return columns.size();
		}
	};
}
