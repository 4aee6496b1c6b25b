/*
 * Grid adapter that draws one cell per entry of a DetailProvider, showing thumbnail, episode
 * label, title, description and play count. A marker shows whether the episode is already
 * downloading or is currently selected. Its three setters replace the provider or one of the two
 * serial lists and trigger a redraw.
 */
package com.quabera.ui.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderUtil;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Starts as an empty provider so getCount works before setProvider is called; setProvider
     * ignores null and keeps the current one.
     */
    private DetailProvider mProvider = new DetailProvider();

    private List<Integer> mListSelected = new ArrayList<Integer>(); // 已选择的集数
    private List<Integer> mListDownloading = new ArrayList<Integer>(); // 已下载或者未下载完的集数

    private MediaBean mBean = null;

    public GroupAdapter(Context context, MediaBean bean) {
        mContext = context;
        mBean = bean;
    }

    public void setProvider(DetailProvider provider) {
        if (provider != null) {
            mProvider = provider;
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself, so later changes to that list appear at the next redraw.
     */
    public void setSelected(List<Integer> selected) {
        mListSelected = selected;

        notifyDataSetChanged();
    }

    public void setDownloading(List<Integer> downloading) {
        mListDownloading = downloading;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The cell count follows urlBeanList, while getView picks each cell's serial from
        // serialList at the same position.
        return mProvider.urlBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderGroup holder;
        // New cells get a holder and unfocused text colours once; recycled cells reuse the holder
        // stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ysj_download_list_item,
                    null);
            holder = new HolderGroup();

            holder.mImage = (ImageView) convertView.findViewById(R.id.dl_item_image);
            holder.mImageFlag = (ImageView) convertView.findViewById(R.id.dl_item_flag);
            holder.mImageStob = (ImageView) convertView.findViewById(R.id.dl_item_stop);
            holder.mTvTab = (TextView) convertView.findViewById(R.id.dl_item_tab);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.dl_item_title);
            holder.mTvDescription = (TextView) convertView.findViewById(R.id.dl_item_description);
            holder.mTvPlayCount = (TextView) convertView.findViewById(R.id.dl_item_playcount);
            holder.mImgaeSelected = (ImageView) convertView.findViewById(R.id.dl_item_selected);

            holder.mTvTitle.setTextColor(mContext.getResources().getColor(
                    R.color.ysj_download_title_unfocuse));
            holder.mTvDescription.setTextColor(mContext.getResources().getColor(
                    R.color.ysj_download_title_unfocuse));
            holder.mTvPlayCount.setTextColor(mContext.getResources().getColor(
                    R.color.ysj_download_title_unfocuse));

            convertView.setTag(holder);
        } else {
            holder = (HolderGroup) convertView.getTag();
        }

        if (position < mProvider.urlBeanList.size()) {
            // Looks up the source for the serial at this position, passing -1 as the quality.
            // Cells with no matching source keep whatever content the recycled view last showed.
            UrlBean bean = DetailProviderUtil.selectUrlBean(mProvider,
                    mProvider.serialList.get(position), -1);

            if (bean != null) {
                ImageLoader.getInstance().displayImage(bean.getThumbnail(), holder.mImage,
                        MediaDisplayUtil.getNoDiskOptions());

                holder.mTvTab.setText(convertView.getResources()
                        .getString(R.string.ysj_home_variety_update, bean.getSerial()));
                // Falls back to the album title when the episode has no title of its own.
                holder.mTvTitle
                        .setText(TextUtils.isEmpty(bean.getTitle()) ? mBean.getTitle() : bean
                                .getTitle());
                holder.mTvDescription.setText(bean.getDescription());
                holder.mTvPlayCount.setText(convertView
                        .getResources()
                        .getString(R.string.ysj_media_play_count,
                                mBean == null ? "" : mBean.getPlayCount()));

                // 选择框
                holder.mImgaeSelected.setVisibility(View.GONE);
                if (mListDownloading.contains(bean.getSerial())) { // 正在下载中，或者已经下载的影片
                    holder.mImgaeSelected.setVisibility(View.VISIBLE);
                    holder.mImgaeSelected
                            .setImageResource(R.drawable.ysj_player_several_un_checked);
                } else if (mListSelected.contains(bean.getSerial())) { // 当前已选择的
                    holder.mImgaeSelected.setVisibility(View.VISIBLE);
                    holder.mImgaeSelected.setImageResource(R.drawable.ysj_player_several_checked);
                } else {
                    holder.mImgaeSelected.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    /** 分组布局 */
    public class HolderGroup {
        public ImageView mImage = null;
        public ImageView mImageFlag = null;
        public ImageView mImageStob = null;
        public TextView mTvTab = null;
        public TextView mTvTitle = null;
        public TextView mTvDescription = null;
        public TextView mTvPlayCount = null;
        public ImageView mImgaeSelected = null;
    }
}
