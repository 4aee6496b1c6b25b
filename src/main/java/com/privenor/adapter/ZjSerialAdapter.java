/*
 * Lists the episodes of one series. Every row shows the same title, the episode's start time, its
 * month and day, and its label "第N集". The row at selectedPosition gets a gray background and all
 * other rows get white. setSelectedPosition redraws the list only when the selection moves.
 */
package com.privenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.sdk.media.ZJDetailSerial;
import com.privenor.niceplay.jxysj.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ZjSerialAdapter extends BaseAdapter {

    private static final String TAG = "ZJCategoryAdapter";
    private ArrayList<ZJDetailSerial> serials;
    private Context context;
    /**
     * An int field, so it starts at 0 and the first row is highlighted by default.
     */
    private int selectedPosition;
    /**
     * Shared by every row. A null or empty value is replaced with "" the first time a row is
     * bound.
     */
    private String title;

    /**
     * serials must be non-null, because getCount calls size() on it. The list is kept by
     * reference.
     */
    public ZjSerialAdapter(Context context, String title, ArrayList<ZJDetailSerial> serials) {
        this.context = context;
        this.title = title;
        this.serials = serials;
    }

    @Override
    public int getCount() {
        return serials.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Redraws only on a real change of position.
        if (selectedPosition != position) {
            selectedPosition = position;
            super.notifyDataSetChanged();
        }
    }

    public ZJDetailSerial getSerial(int position) {
        return serials.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getSerial(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ZjSerialHolder holder = null;
        if (convertView == null) {
            holder = new ZjSerialHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ysj_zj_live_list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.zj_live_title);
            holder.serialView = (TextView) convertView.findViewById(R.id.zj_live_serial);
            holder.dayView = (TextView) convertView.findViewById(R.id.zj_live_day);
            holder.timeView = (TextView) convertView.findViewById(R.id.zj_live_time);
            convertView.setTag(holder);
        } else {
            holder = (ZjSerialHolder) convertView.getTag();
        }
        if (position < serials.size()) {
            // Writes "" back into the field, so later rows skip this replacement.
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            holder.titleView.setText(title);
            // A new formatter is made for each row. Both formats take the numeric start value as
            // epoch milliseconds in the device's default time zone.
            DateFormat sdf = new SimpleDateFormat("HH:mm");
            holder.timeView.setText(sdf.format(serials.get(position).getStartUtc()));
            // Gives a two-digit month and day with the Chinese unit characters, for example
            // "03月05日".
            DateFormat sdf2 = new SimpleDateFormat("MM月dd日");
            holder.dayView.setText(sdf2.format(serials.get(position).getStartUtc()));
            // Builds the label from the series number, so series 12 shows "第12集".
            holder.serialView.setText("第" + serials.get(position).getSeries() + "集");
            // The background is set in both branches because recycled rows keep the colour of
            // their earlier position.
            if (selectedPosition == position) {
                convertView.setBackgroundResource(R.color.ysj_gray_2);
            } else {
                convertView.setBackgroundResource(R.color.ysj_white);
            }
        }
        return convertView;
    }

    /**
     * 剧集列表项的控件缓存
     */
    class ZjSerialHolder {
        TextView dayView;
        TextView timeView;
        TextView titleView;
        TextView serialView;
    }
}
