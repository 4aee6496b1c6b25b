/*
 * Feeds a grid of recommendation tiles, where each item becomes either a text button (type 6) or a
 * sized poster with a title, an optional subtitle and a price-dependent icon. At construction it
 * collects the media ids of plain film items (values present, meta 0, empty zjcode) and fetches
 * poster URLs for them on a background thread. The result lands in imageJson, and message 100 to
 * the handler triggers notifyDataSetChanged so getView redraws with those URLs. Until that map
 * arrives, or when it has no non-empty URL for an item, getView loads the item's own image URL.
 */
package com.privenor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.player.control.LiveCutManager;
import com.base.player.live.LiveDataManager;
import com.bumptech.glide.Glide;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.recommend.RecommendItem;
import com.jalnotor.sdk.recommend.ValuesDetail;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendGridAdapter extends BaseAdapter {
    private static final String TAG = "RecommendGridViewAdapter";
    private Context context = null;
    private ArrayList<RecommendItem> items = new ArrayList<RecommendItem>();
    /**
     * Pixel width and height forced onto the poster container of each non-button cell in getView,
     * as computed by the caller.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Holds the ids of plain film items only; it is the source of the id list sent for poster
     * lookup.
     */
    private ArrayList<MediaBean> mediaBeans = new ArrayList<>();
    /**
     * Map from media id to poster URL, assigned by the fetch thread and read in getView; it stays
     * null until that thread assigns it.
     */
    private JSONObject imageJson;

    /**
     * Keeps the caller's list by reference and starts the poster lookup at once. The handler field
     * is already built by now, so the adapter must be constructed on a thread that has a Looper.
     */
    public RecommendGridAdapter(Context context, ArrayList<RecommendItem> items, int itemWidth, int itemHeight) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        loadMediaImages(this.items);
    }

    /**
     * Keeps only plain film items (values present, meta 0, empty zjcode) and sends their ids, in
     * list order, to fetchImageUrls. Any other item, for example one with a zjcode, is never
     * looked up and always shows its own image URL in getView.
     */
    private void loadMediaImages(final ArrayList<RecommendItem> videoData) {

        if (items != null) {
            for (int i = 0; i < videoData.size(); i++) {
                MediaBean mediaBean = new MediaBean();
                ValuesDetail values = videoData.get(i).getValues();
                if (values != null && values.getMeta() == 0 && TextUtils.isEmpty(values.getZjcode())) { //普通影视内容
                    mediaBean.setId(videoData.get(i).getValues().getMediaId());
                    mediaBeans.add(mediaBean);
                }
            }
            if (videoData != null) {
                final JSONArray ids = new JSONArray();
                //fetch image
                for (int i = 0; i < mediaBeans.size(); i++) {
                    ids.put(mediaBeans.get(i).getId());
                }
                // The lookup runs off the calling thread. imageJson is assigned there, and the
                // redraw goes through the handler so notifyDataSetChanged runs on the handler's
                // thread.
                new Thread() {
                    @Override
                    public void run() {
                        JSONObject imageList = LiveCutManager.fetchImageUrls(ids);
                        imageJson = imageList;
                        handler.sendEmptyMessage(100);
                    }
                }.start();
            }
        }
    }

    /**
     * Built with the default constructor, so it posts to the Looper of the thread that creates the
     * adapter; 100 is the only message it acts on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        // Only a fresh cell is inflated and has its child views looked up; a recycled cell gets
        // its holder back from the tag.
        if (convertView == null) {
            holder = new GridViewHolder();
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            convertView = mLayoutInflater.inflate(R.layout.ysj_recommend_linear_grid_item,
                    null);

            holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.image_parent);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.image_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.text1);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.text_sub);
            holder.buttonParent = (LinearLayout) convertView.findViewById(R.id.btn_parent);
            holder.normalParent = (LinearLayout) convertView.findViewById(R.id.normal_parent);
            holder.buttonText = (TextView) convertView.findViewById(R.id.text_btn);
            convertView.setTag(holder);

        } else {
            holder = (GridViewHolder) convertView.getTag();

        }

        // A position outside the list returns the cell unchanged, for example position 5 when
        // there are 5 items.
        if (position < 0 || position >= items.size())
            return convertView;

        Log.i(TAG, "size : " + items.size());
        holder.titleText.setText(items.get(position).getTitle());
        // A null or empty subtitle hides the line, so a recycled cell does not keep the subtitle
        // of a previous item.
        if (TextUtils.isEmpty(items.get(position).getSubtitle())) {
            holder.subtitleText.setVisibility(View.GONE);
        } else {
            holder.subtitleText.setVisibility(View.VISIBLE);
            holder.subtitleText.setText(items.get(position).getSubtitle());
        }
        // type 6 is shown as a button
        if (6 == items.get(position).getType()) {
            // Both containers are set on every call because a recycled cell may switch between
            // button and poster items.
            holder.normalParent.setVisibility(View.GONE);
            holder.buttonParent.setVisibility(View.VISIBLE);
            holder.buttonText.setText(items.get(position).getTitle());
        } else {
            holder.normalParent.setVisibility(View.VISIBLE);
            holder.buttonParent.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = holder.parentLayout.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            holder.parentLayout.setLayoutParams(layoutParams);

            try {
                ValuesDetail values = items.get(position).getValues();
                // The fetched poster is used only for plain film items whose id maps to a
                // non-empty URL. optString returns an empty string for an id missing from the map,
                // and that sends the item to the else branch. In this branch a current EPG
                // programme with a title replaces the item title.
                if (values != null && values.getMeta() == 0 && imageJson != null && TextUtils.isEmpty(values.getZjcode())
                        && !TextUtils.isEmpty(imageJson.optString(items.get(position).getValues().getMediaId()))) {//普通影视内容
                    if (!TextUtils.isEmpty(imageJson.optString(items.get(position).getValues().getMediaId()))) {
                        Glide.with(context).load(imageJson.optString(items.get(position).getValues().getMediaId()))
                                .placeholder(R.drawable.ysj_poster_default).into(holder.image);
                    }
                    EPGBean epgBean = LiveDataManager.getCurrentEpg(items.get(position).getValues().getMediaId());
                    if (epgBean != null && !TextUtils.isEmpty(epgBean.getTitle()))
                        holder.titleText.setText(epgBean.getTitle());
                } else {
                    Glide.with(context).load(items.get(position).getImageUrl())
                            .placeholder(R.drawable.ysj_poster_default).into(holder.image);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Glide.with(context).load(items.get(position).getImageUrl())
                        .placeholder(R.drawable.ysj_poster_default).into(holder.image);
            }
            // Only items with values pass their price to PlayIconUtil.hideIcon.
            if (items.get(position).getValues() != null)
                PlayIconUtil.hideIcon(holder.iconImage, items.get(position).getValues().getPrice());

        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the RecommendItem; click handlers in this package read
        // the item from their own list by position.
        return position;
    }

    @Override
    public int getCount() {
        // Counts every item, including type 6 buttons and items without values.
        return items.size();
    }

    /**
     * Caches the child views of one inflated cell and is stored as that cell's tag, so recycled
     * cells skip findViewById.
     */
    private class GridViewHolder {
        private RelativeLayout parentLayout = null;
        private ImageView image = null;
        private ImageView iconImage = null;
        private TextView titleText = null;
        private TextView subtitleText = null;
        private LinearLayout buttonParent = null;
        private LinearLayout normalParent = null;
        private TextView buttonText = null;
    }

}
