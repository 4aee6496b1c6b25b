/*
 * Feeds a horizontal row of recommendation items, each cell showing a title and a poster loaded
 * through Universal Image Loader. The constructor sends the media id of every item to
 * fetchImageUrls on a background thread. When a non-null map comes back, message 200 to the
 * handler triggers notifyDataSetChanged, so getView can swap in the fetched poster. getView also
 * prefers the current EPG programme title; when an item has none, it queues another redraw two
 * seconds later, so the row keeps redrawing while any bound item lacks one.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.player.control.LiveCutManager;
import com.base.player.live.LiveDataManager;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.recommend.RecommendItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.ui.home.ImageDisplayCfg;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendListAdapter extends BaseAdapter {
    private static final String TAG = "RecommendListViewAdapter";
    private Context context = null;
    private ArrayList<RecommendItem> items = new ArrayList<RecommendItem>();
    private ArrayList<MediaBean> mediaBeans = new ArrayList<>();
    /**
     * Shared display options from ImageDisplayCfg, used for every image load in this adapter.
     */
    private DisplayImageOptions displayOptions = null;
    /**
     * Map from media id to poster URL, assigned by the fetch thread and null until then.
     */
    private JSONObject imageJson;

    /**
     * Every item is included, not just plain film items, so each item must have non-null values
     * because getMediaId is called on all of them.
     */
    public RecommendListAdapter(Context context, ArrayList<RecommendItem> items) {
        this.context = context;
        this.items = items;
        displayOptions = ImageDisplayCfg.get();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MediaBean mediaBean = new MediaBean();
                mediaBean.setId(items.get(i).getValues().getMediaId());
                mediaBeans.add(mediaBean);
            }
            if (items != null) {
                final JSONArray ids = new JSONArray();
                //fetch image
                for (int i = 0; i < items.size(); i++) {
                    // Indexes mediaBeans by item index; both lists have the same length because
                    // one bean was added per item.
                    ids.put(mediaBeans.get(i).getId());
                }
                new Thread() {
                    @Override
                    public void run() {
                        JSONObject imageList = LiveCutManager.fetchImageUrls(ids);
                        imageJson = imageList;
                        Log.i(TAG, "imageList:" + String.valueOf(imageJson));
                        // A null result sends no message, so cells keep the items' own image URLs.
                        if (null != imageJson)
                            handler.sendEmptyMessage(200);
                    }
                }.start();
            }
        }
    }

    /**
     * Bound to the Looper of the constructing thread. Message 200 serves both as the signal that
     * the fetch is done and as the delayed EPG retry.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListViewHolder holder = null;
        if (convertView == null) {
            holder = new ListViewHolder();
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            convertView = mLayoutInflater.inflate(R.layout.ysj_recommend_linear_list_item,
                    null);

            holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.image_parent);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.titleText = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);

        } else {
            holder = (ListViewHolder) convertView.getTag();

        }
        // A position outside the list returns the cell unchanged.
        if (position < 0 || position >= items.size())
            return convertView;

        // Any exception inside this block is swallowed, leaving the cell as far as binding got.
        try {
            holder.titleText.setText(items.get(position).getTitle());
            // optString gives an empty string for an id missing from the map, and that makes the
            // item use its own image URL.
            if (imageJson != null && !TextUtils.isEmpty(imageJson.optString(items.get(position).getValues().getMediaId())))
                ImageLoader.getInstance().displayImage(imageJson.optString(items.get(position).getValues().getMediaId()), holder.image, displayOptions);
            else
                ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), holder.image, displayOptions);

            EPGBean epgBean = LiveDataManager.getCurrentEpg(items.get(position).getValues().getMediaId());
            if (epgBean != null && !TextUtils.isEmpty(epgBean.getTitle()))
                holder.titleText.setText(epgBean.getTitle());
            else {
                // retry refreshing the titles later
                handler.removeCallbacksAndMessages(null);
                // removeCallbacksAndMessages(null) first drops every pending message on this
                // handler, so at most one delayed 200 is queued however many cells lack a title.
                handler.sendEmptyMessageDelayed(200, 2000);
            }
        } catch (Exception e) {
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the RecommendItem; callers read items from their own
        // list by position.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Caches the child views of one inflated cell and is stored as its tag, so recycled cells skip
     * findViewById.
     */
    private class ListViewHolder {
        private RelativeLayout parentLayout = null;
        private ImageView image = null;
        private TextView titleText = null;
    }

}
