/*
 * Shows an episode picker as numbered buttons, highlighting the one whose item value equals the
 * selected value. In the default style it also marks episodes that DownUtil reports as downloaded
 * for the given media. The TV style uses a separate layout, never shows that mark, and gives
 * unselected buttons a transparent background. setSelected and setItems change state and redraw.
 */
package com.privenor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.download.DownUtil;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class SelectionAdapter extends BaseAdapter {
    class ViewHolder {
        TextView btnView;
        TextView localMediaView;
    }

    private Context context;
    /**
     * Episode values; the button label comes from the row position, while the highlight compares
     * against these values.
     */
    private List<Integer> items = new ArrayList<>();
    /**
     * Selected episode value; it starts at 1, so with items 1..n the first button is highlighted
     * until setSelected is called.
     */
    private int selected = 1;
    private MediaBean media;
    /**
     * Downloaded episode values for the media, fetched once at construction and not refreshed by
     * setItems.
     */
    private List<Integer> finished = new ArrayList<>();

    /**
     * Chooses layout and styling, and is fixed at construction.
     */
    private boolean tvStyle = false;

    public SelectionAdapter(Context context, List<Integer> items, MediaBean m) {
        this.context = context;
        this.media = m;
        if (items != null) {
            this.items = items;
        }
        finished = DownUtil.getFinishMedia(media);

    }

    public SelectionAdapter(Context context, List<Integer> items, MediaBean m,
                            boolean tvStyle) {
        this.context = context;
        this.media = m;
        if (items != null) {
            this.items = items;
        }
        finished = DownUtil.getFinishMedia(media);
        this.tvStyle = tvStyle;
    }

    public void setSelected(int sel) {
        selected = sel;
        notifyDataSetChanged();
    }

    // 设置总的剧集或期数
    public void setItems(List<Integer> items) {
        // A null or empty list is ignored and the old items are kept; the redraw still happens.
        if (items != null && items.size() > 0) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is chosen only when inflating, so a recycled view always matches tvStyle,
            // which never changes after construction.
            if (tvStyle) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ysj_item_selections_tv, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.ysj_item_selections, null);
            }

            holder.btnView = (TextView) convertView.findViewById(R.id.btn);
            holder.localMediaView = (TextView) convertView
                    .findViewById(R.id.local_media);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position < items.size()) {

            Object obj = getItem(position);

            if (!tvStyle) {
                Integer current = (Integer) obj;
                // Shows the downloaded mark at the first matching value and stops; each
                // non-matching value before it sets the mark GONE. Values match by identity or by
                // equals, so boxed Integers outside the small cached range still compare
                // correctly.
                for (int i = 0; i < finished.size(); i++) {
                    if (finished.get(i) == current
                            || (current != null && current.equals(finished.get(i)))) {
                        holder.localMediaView.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        holder.localMediaView.setVisibility(View.GONE);
                    }
                }

                if (obj != null) {
                    Integer item = (Integer) obj;
                    // The label is position + 1, not the item value: with items [3, 4, 5] and
                    // selected 4, the second button is highlighted and labeled "2".
                    if (selected == item.intValue()) {
                        holder.btnView
                                .setBackgroundResource(R.drawable.ysj_round_rect_red_bg);
                        holder.btnView.setSelected(true);
                        holder.btnView.setPressed(true);
                        holder.btnView.setTextColor(Color.WHITE);
                        holder.btnView.setText((position + 1) + "");
                    } else {
                        holder.btnView
                                .setBackgroundResource(R.drawable.ysj_round_rect_red_bg_white);
                        holder.btnView.setSelected(false);
                        holder.btnView.setPressed(false);
                        holder.btnView.setTextColor(Color.BLACK);
                        holder.btnView.setText((position + 1) + "");
                    }

                }
            } else {
                // TV style always hides the downloaded mark.
                holder.localMediaView.setVisibility(View.GONE);
                if (obj != null) {
                    Integer item = (Integer) obj;
                    if (selected == item.intValue()) {
                        holder.btnView.setSelected(true);
                        holder.btnView.setPressed(true);
                        holder.btnView.setTextColor(Color.WHITE);
                        holder.btnView
                                .setBackgroundResource(R.drawable.ysj_round_rect_red_bg);
                        holder.btnView.setText((position + 1) + "");
                    } else {
                        holder.btnView.setSelected(false);
                        holder.btnView.setPressed(false);
                        holder.btnView.setTextColor(Color.BLACK);
                        holder.btnView
                                .setBackgroundResource(R.color.ysj_transparency);
                        holder.btnView.setText((position + 1) + "");
                    }
                }
            }

        }

        return convertView;
    }

}
