/*
 * Feeds a selectable set of image-and-label cells from an internal list of ImgTextItem values and
 * tracks one selected position. setItems replaces the list and setSelectedPosition moves the
 * highlight; both call notifyDataSetChanged so the AdapterView runs getView again. Each cell takes
 * its text and image either from a resource id or from a plain string or URL, and marks its item
 * view as selected when its position matches.
 */
package com.privenor.ugc.ui.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabera.ui.home.ImgTextItem;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class ImgTextAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setItems copies the entries into this list, so later adds or removes
     * on the caller's list are not seen here.
     */
    private List<ImgTextItem> items = new ArrayList<>();
    /**
     * Starts at 0, so the first cell is selected until this changes; a value outside 0..count-1
     * leaves no cell selected.
     */
    private int selectedPosition = 0;

    /**
     * resetViewBeforeLoading clears a recycled ImageView before the new image arrives, so a reused
     * cell does not show the previous picture, and RGB_565 uses two bytes per pixel against four
     * for ARGB_8888.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(true)
            .cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
    private String label;
    public ImgTextAdapter() {

    }

    public ImgTextAdapter(String label) {
        this.label = label;
    }

    /**
     * Passing a null list just empties the adapter and refreshes it.
     */
    public void setItems(List<ImgTextItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        // The refresh is skipped when the position is unchanged, which avoids rebinding every
        // visible cell for nothing.
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImgTextHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysj_home_tylr_bottom, null);
            holder = new ImgTextHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.item = convertView.findViewById(R.id.item);
            convertView.setTag(holder);
        } else {
            holder = (ImgTextHolder) convertView.getTag();
        }
        if (position < items.size()) {
            ImgTextItem item = items.get(position);
            // A textId of 0 or less means there is no string resource, so the plain text field is
            // shown; a positive value is looked up as a resource id. imgId follows the same rule,
            // choosing between a drawable resource and imgUrl.
            if (item.textId <= 0) {
                holder.text.setText(item.text);
            } else {
                holder.text.setText(item.textId);
            }
            if (item.imgId <= 0) {
                ImageLoader.getInstance().displayImage(item.imgUrl, holder.image, displayOptions);
            } else {
                holder.image.setImageResource(item.imgId);
            }
        }
        // This is set on every bind, including recycled views, so a view that was selected for
        // another position is cleared.
        holder.item.setSelected(selectedPosition == position);

        return convertView;
    }

    private class ImgTextHolder {
        public ImageView image;
        public TextView text;
        public View item;
    }
}
