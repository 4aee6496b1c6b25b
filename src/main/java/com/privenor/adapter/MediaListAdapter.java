/*
 * Fills a list of media items with a poster image, a title and an optional corner badge. For each
 * row, getView looks up the item's tag in the MediaTagIcons.tagIcons map. It shows the mapped
 * image resource as a badge, or hides the badge when the tag has no entry, then binds the title
 * and poster through the shared ImageLoader.
 */
package com.privenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.tags.MediaTagIcons;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class MediaListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference; getCount, getItem and getView all read it directly, so it must be
     * non-null.
     */
    private ArrayList<MediaBean> mMediaList;
    private static final String TAG = "Case4CategoryListAdapter";

    @Override
    public Object getItem(int position) {
        return getMediaBean(position);
    }

    public MediaListAdapter(Context context, ArrayList<MediaBean> mediaList) {
        mContext = context;
        mMediaList = mediaList;
    }

    @Override
    public int getCount() {
        return mMediaList.size();
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to getCount() - 1; getItem delegates here.
     */
    public MediaBean getMediaBean(int position) {
        return mMediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Case4ViewHolder holder;
        if (convertView == null) {
            holder = new Case4ViewHolder();
            convertView = (LayoutInflater.from(mContext)).inflate(R.layout.ysj_case4_category_list_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.category_icon);
            holder.iconTag = (ImageView) convertView.findViewById(R.id.category_icon_tag);
            holder.title = (TextView) convertView.findViewById(R.id.category_title);
            convertView.setTag(holder);
        } else {
            holder = (Case4ViewHolder) convertView.getTag();
        }
        // Runs on every bind, so a recycled row's badge is either replaced or hidden. GONE also
        // frees the badge's space in the layout.
        if (MediaTagIcons.tagIcons.containsKey(mMediaList.get(position).getTag())) {
            holder.iconTag.setImageResource(MediaTagIcons.tagIcons.get(mMediaList.get(position).getTag()));
            holder.iconTag.setVisibility(View.VISIBLE);
        } else {
            holder.iconTag.setVisibility(View.GONE);
        }
        // When this check fails, the title and poster are left as the recycled view had them.
        if (position < mMediaList.size()) {
            holder.title.setText(mMediaList.get(position).getTitle());
            ImageLoader.getInstance().displayImage(mMediaList.get(position).getImage(), holder.icon,
                    MediaDisplayUtil.getPosterOptions());
        }
        Log.i(TAG, "getView, pos = " + position);
        return convertView;
    }

    class Case4ViewHolder {
        RelativeLayout layout;
        ImageView icon;
        ImageView iconTag;
        TextView title;
    }
}
