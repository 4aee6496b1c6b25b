/*
 * An adapter that turns a list of HistoryData entries into rows with a poster, a formatted title
 * and optional actor and category lines. It holds the list passed to the constructor by reference,
 * so the caller changes that list and then calls notifyDataSetChanged on this adapter. Posters
 * load through ImageLoader with one options object that is built once and shared by all rows.
 */
package com.quabera.me.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.SpeedFormatter;
import com.jalnotor.sdk.trs.HistoryData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class TvConllectAdapter extends BaseAdapter {

    private static final String TAG = "TvConllectAdapter";
    private Context context;
    /**
     * The initial empty list is replaced by the constructor argument.
     */
    private ArrayList<HistoryData> list = new ArrayList<HistoryData>();
    private DisplayImageOptions mDisplayImageOptions;

    public TvConllectAdapter(Context context, ArrayList<HistoryData> list) {
        this.context = context;
        this.list = list;
        // Later calls for the same option override earlier ones, so nothing is shown while loading
        // and EXIF data is considered. Empty URLs and failures show the default poster.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ysj_poster_default)
                .showImageOnLoading(null).resetViewBeforeLoading(false)
                .showImageForEmptyUri(R.drawable.ysj_poster_default)
                .showImageOnFail(R.drawable.ysj_poster_default).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the HistoryData; getItemId likewise returns the
        // position as the id.
        return position;
    }

    @Override
    public long getItemId(int itemId) {
        return itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderItem hItem = null;
        if (convertView == null) {
            hItem = new HolderItem();
            convertView = LayoutInflater.from(context).inflate(R.layout.ysj_uhd_tv_collect_list_item, null);
            hItem.image = (ImageView) convertView.findViewById(R.id.image);
            hItem.image_icon = (ImageView) convertView.findViewById(R.id.image_icon);
            hItem.title = (TextView) convertView.findViewById(R.id.title);
            hItem.time = (TextView) convertView.findViewById(R.id.time);
            hItem.descrp = (TextView) convertView.findViewById(R.id.descrp);
            convertView.setTag(hItem);
        } else {
            hItem = (HolderItem) convertView.getTag();
        }
        HistoryData data = list.get(position);
        Log.i(TAG, "data " + data.toString());
        if (data != null) {
            // The title goes through SpeedFormatter before display, and the poster reuses the
            // shared options for every row.
            hItem.title.setText(SpeedFormatter.formatText(data.getTitle()));
            ImageLoader.getInstance().displayImage(data.getImageUrl(), hItem.image,
                                                   mDisplayImageOptions);
            // image_icon ends up hidden for every row, whatever getMeta returns.
            if (data.getMeta() != 0) {
                hItem.image_icon.setVisibility(View.GONE);
            } else {
                hItem.image_icon.setVisibility(View.GONE);
            }
            // 演员
            if (!TextUtils.isEmpty(data.getActor())) {
                // The actor and category lines each appear with their label only when their text
                // is non-empty; otherwise they are hidden, so a recycled row never shows an old
                // value.
                hItem.descrp.setVisibility(View.VISIBLE);
                hItem.descrp.setText("演员：" + data.getActor());
            } else {
                hItem.descrp.setVisibility(View.GONE);
            }
            // 类型
            if (!TextUtils.isEmpty(data.getCategory())) {
                // The view named time holds the category text.
                hItem.time.setVisibility(View.VISIBLE);
                hItem.time.setText("类型：" + data.getCategory());
            } else {
                hItem.time.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    /**
     * Views of one row, found once and stored as the row's tag.
     */
    private class HolderItem {

        private TextView title;
        private ImageView image;
        private ImageView image_icon;
        private TextView time;
        private TextView descrp;
    }
}
