/*
 * Fills list rows from MediaBeanZJ programme entries: the title, the start time as HH:mm, a poster
 * image and a string of episode numbers. Each row compares the entry's start time with the current
 * clock. Entries already started get the main colour and hide the notice view. Entries not yet
 * started get gray text and show the notice view. The adapter reads the caller's list directly for
 * the count, the items and the binding.
 */
package com.privenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.sdk.media.MediaBeanZJ;
import com.jalnotor.sdk.media.ZJDetailSerial;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ZjMediaAdapter extends BaseAdapter {

    private static final String TAG = "ZJCategoryAdapter";
    /**
     * Must be non-null, because getCount calls size() on it. getMedia and getItem throw
     * IndexOutOfBoundsException for positions outside it.
     */
    private ArrayList<MediaBeanZJ> mediaList;
    private Context context;

    public ZjMediaAdapter(Context context, ArrayList<MediaBeanZJ> mediaList) {
        this.context = context;
        this.mediaList = mediaList;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    public MediaBeanZJ getMedia(int position) {
        return mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ZjMediaHolder holder = null;
        if (convertView == null) {
            holder = new ZjMediaHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ysj_zj_category_list_item, null);
            holder.posterView = (ImageView) convertView.findViewById(R.id.zj_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.zj_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.zj_date);
            holder.serialView = (TextView) convertView.findViewById(R.id.zj_serial);
            holder.notiView = (TextView) convertView.findViewById(R.id.zj_noti);
            convertView.setTag(holder);
        } else {
            holder = (ZjMediaHolder) convertView.getTag();
        }
        // Guards against a position outside the list. In that case the row is returned with
        // whatever a recycled view last showed.
        if (position < mediaList.size()) {
            holder.titleView.setText(mediaList.get(position).getTitle());
            // A new formatter is made for each row. format treats the numeric start value as
            // milliseconds since the epoch and renders it in the device's default time zone.
            DateFormat sdf = new SimpleDateFormat("HH:mm");
            holder.timeView.setText(sdf.format(mediaList.get(position).getStart_utc()));
            // Builds one "N集 " piece per episode. For example, series 3 and 4 give "3集 4集 " with a
            // trailing space. The string stays empty when the list is null or empty.
            String serial = "";
            ArrayList<ZJDetailSerial> list = mediaList.get(position).getSerialList();
            if (list != null && list.size() > 0) {
                for (ZJDetailSerial serialBean : list) {
                    serial += serialBean.getSeries() + "集 ";
                }
            }
            holder.serialView.setText(serial);
            // Uses the device clock. A start exactly equal to now counts as not yet started.
            if (System.currentTimeMillis() > mediaList.get(position).getStart_utc()) {
                // The colour is set in both branches because recycled rows keep the colour from
                // their previous entry.
                holder.serialView.setTextColor(context.getResources().getColor(R.color.ysj_uhd_maincolor));
                holder.notiView.setVisibility(View.GONE);
            } else {
                holder.serialView.setTextColor(context.getResources().getColor(R.color.ysj_gray));
                holder.notiView.setVisibility(View.VISIBLE);
            }
            // Universal Image Loader loads the poster into the row's cached view with the shared
            // poster options, so a recycled row receives its new poster.
            ImageLoader.getInstance().displayImage(mediaList.get(position).getImageUrl(), holder.posterView, MediaDisplayUtil.getPosterOptions());
        }
        return convertView;
    }

    /**
     * 节目单列表项的控件缓存
     */
    class ZjMediaHolder {
        TextView timeView;
        ImageView posterView;
        TextView titleView;
        TextView serialView;
        TextView notiView;
    }
}
