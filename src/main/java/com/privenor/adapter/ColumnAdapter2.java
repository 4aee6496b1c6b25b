/*
 * Provides the rows of a list of column titles, each paired with a weekday label, with one row
 * marked as selected. The constructor asks DateUtil.getWeekdayLabels for as many labels as there
 * are titles and stores them in reverse order. getView reads titles and weeks by the same index. A
 * row shows its background image and its selected text state only when its position equals
 * selectedIndex. Changing the selection through setSelectedIndex redraws the whole list.
 */
package com.privenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.DateUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class ColumnAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * The default empty list keeps getCount at 0 when the constructor gets null. Otherwise the
     * caller's list object itself is kept, so later changes to it show after refresh.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * Holds one label per row by index. It may be shorter than titles, or empty if the label
     * lookup failed.
     */
    private ArrayList<String> weeks = new ArrayList<String>();
    /**
     * Starts at 0, so the first row is highlighted until another index is set.
     */
    private int selectedIndex = 0;

    public ColumnAdapter2(Context context, ArrayList<String> titleList) {
        this.context = context;
        if (titleList != null) {
            this.titles = titleList;
        }
        if (titleList != null) {
            String[] wds = null;
            // Any exception from the label lookup is swallowed and weeks stays empty. Every row
            // then hides its week view instead of failing.
            try {
                wds = DateUtil.getWeekdayLabels(true, titleList.size());
            } catch (Exception e) {
            }
            if (wds != null) {
                // 星期标签按倒序加入
                for (int i = wds.length - 1; i >= 0; i -- ) {
                    weeks.add(wds[i]);
                }
            }
        }
    }

    /**
     * Use after changing the caller's title list, because the adapter reads that same list.
     */
    public void refresh() {
        super.notifyDataSetChanged();
    }


    public void setSelectedIndex(int index) {
        // Skips the redraw when the index is unchanged, so repeated calls with the same value cost
        // nothing.
        if (selectedIndex != index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, not the title string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColumnHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ysj_column_item_withbg, null);
            holder = new ColumnHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.column_tv_title);
            holder.weekView = (TextView) convertView.findViewById(R.id.column_tv_title_week);
            holder.bgView = (ImageView) convertView.findViewById(R.id.iv_bg);
            convertView.setTag(holder);
        } else {
            holder = (ColumnHolder) convertView.getTag();
        }
        // Both branches are needed because recycled rows keep the visibility set for their
        // previous position.
        if (selectedIndex == position) {
            holder.bgView.setVisibility(View.VISIBLE);
        } else {
            holder.bgView.setVisibility(View.GONE);
        }
        holder.titleView.setText(titles.get(position));
        holder.titleView.setSelected(selectedIndex == position);
        holder.weekView.setSelected(selectedIndex == position);
        // Shows a label only when weeks has an entry for this row. For example, with 5 titles and
        // 3 labels, rows 3 and 4 hide the week view.
        if (weeks != null && weeks.size() > position) {
            holder.weekView.setText(weeks.get(position));
            holder.weekView.setVisibility(View.VISIBLE);
        } else {
            holder.weekView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Cached in each row's tag, so findViewById runs only when a row is first inflated.
     */
    private class ColumnHolder {
        public TextView titleView;
        public TextView weekView;
        public ImageView bgView;
    }
}
