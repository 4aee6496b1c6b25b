/*
 * Lists related media as rows with poster, title, actors, area, category, release year, score and
 * a play icon, reusing row views through a ViewHolder. Area and category are optional: when one is
 * empty, both its text and the spacer after it are hidden so the line closes up. The score is an
 * integer in tenths shown with one decimal, so 85 becomes "8.5" followed by a suffix string.
 * setMedias replaces the list and refreshes it.
 */
package com.privenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.jxysj.util.TimeUtil;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view.PlayIconUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RelatedAdapter extends BaseAdapter {
    class ViewHolder {

        ImageView imageView;
        ImageView iconView;
        TextView titleView;
        TextView actorView;         // 演员

        /**
         * Spacer shown only together with the area text.
         */
        View areaAfterView; // 空格
        TextView areaView; // 国家
        /**
         * Spacer shown only together with the category text.
         */
        View categoryAfterView; // 空格
        TextView categoryView; // 类别
        TextView showTimeView;
        TextView scoreView; // 评分
    }

    private Context context;

    private List<MediaBean> medias;

    private DateFormat yearFormat = new SimpleDateFormat("yyyy");

    /**
     * A null list becomes empty so the count is 0 rather than a crash.
     */
    public RelatedAdapter(Context context, List<MediaBean> medias) {
        this.context = context;
        if (medias == null) {
            this.medias = new ArrayList<MediaBean>();
        } else {
            this.medias = medias;
        }

    }

    /**
     * A null argument keeps the current list; the redraw happens either way.
     */
    public void setMedias(List<MediaBean> medias) {
        if (medias != null) {
            this.medias = medias;
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return medias == null ? 0 : this.medias.size();
    }

    /**
     * Returns the position rather than the MediaBean.
     */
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
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.ysj_item_related, null);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.image);
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.image_icon);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.actorView = (TextView) convertView
                    .findViewById(R.id.tv_actor);
            holder.areaView = (TextView) convertView
                    .findViewById(R.id.tv_area);
            holder.areaAfterView = convertView.findViewById(R.id.tv_area_after);
            holder.categoryView = (TextView) convertView
                    .findViewById(R.id.tv_category);
            holder.categoryAfterView = convertView.findViewById(R.id.tv_category_after);
            holder.showTimeView = (TextView) convertView
                    .findViewById(R.id.tv_show_time);
            holder.scoreView = (TextView) convertView
                    .findViewById(R.id.tv_score);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (medias != null && position < medias.size()) {
            MediaBean media = medias.get(position);
            holder.titleView.setText(media.getTitle());
            holder.actorView.setText(media.getActor());

            // TextUtils.isEmpty treats null and "" alike, so a media with no area hides both
            // views.
            if (TextUtils.isEmpty(media.getArea())) {
                holder.areaAfterView.setVisibility(View.GONE);
                holder.areaView.setVisibility(View.GONE);
            } else {
                holder.areaView.setText(media.getArea());
                holder.areaAfterView.setVisibility(View.VISIBLE);
                holder.areaView.setVisibility(View.VISIBLE);
            }


            if (TextUtils.isEmpty(media.getCategory())) {
                holder.categoryAfterView.setVisibility(View.GONE);
                holder.categoryView.setVisibility(View.GONE);
            } else {
                holder.categoryView.setText(media.getCategory());
                holder.categoryAfterView.setVisibility(View.VISIBLE);
                holder.categoryView.setVisibility(View.VISIBLE);
            }


            // TimeUtil turns the release time in UTC milliseconds into a year string.
            holder.showTimeView.setText(TimeUtil.formatYear(media.getReleasetimeUtcMs()));

            // 评分
            holder.scoreView.setText(media.getScore() / 10 + "."
                    + media.getScore() % 10
                    + convertView.getResources().getString(R.string.ysj_search_result_listview_score));

            // Posters use the no-disk display options.
            ImageLoader.getInstance().displayImage(
                    media.getImage(), holder.imageView,
                    MediaDisplayUtil.getNoDiskOptions());

            // The play icon is handed to PlayIconUtil with the price only for media whose meta is
            // not 0.
            if(media.getMeta()!=0){
                PlayIconUtil.hideIcon(holder.iconView, media.getPrice());
            }

        }

        return convertView;
    }

}
