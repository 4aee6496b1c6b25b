/*
 * Lists the quality labels for a single-item download and colours each row. Once a download was
 * added, every row turns grey; otherwise the row at mPosQuality is highlighted and the rest use
 * normal text. DownloadView supplies the labels and calls setQualityPos and setSelected, and each
 * setter triggers a redraw.
 */
package com.quabera.ui.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.player.media.DetailProvider;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class FilmAdapter extends BaseAdapter {
    
    private List<String> mList = new ArrayList<String>();
    
    private Context mContext = null;
    
    private class HoldView {
        
        public TextView mTvQuilty;
    }
    
    /**
     * When true, every row is drawn grey and the highlight is ignored.
     */
    private boolean mDownloadAdded = false;
    
    /**
     * Row index to highlight, matching the label order given by the caller.
     */
    private int mPosQuality = 0;
    
    private DetailProvider mProvider = new DetailProvider();
    
    public FilmAdapter(List<String> list, Context c, boolean isAdded, int pos) {
        mList = list;
        mContext = c;
        mDownloadAdded = isAdded;
        mPosQuality = pos;
    }
    
    public void setProvider(DetailProvider provider) {
        if (provider != null) {
            mProvider = provider;
        }
        // The redraw is requested even when a null provider was ignored.
        notifyDataSetChanged();
    }
    
    public void setSelected(boolean isAdded) {
        mDownloadAdded = isAdded;
        notifyDataSetChanged();
    }
    
    public void setQualityPos(int pos) {
        mPosQuality = pos;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        int count = (mList == null ? 0 : mList.size());
        return count;
    }
    
    @Override
    public Object getItem(int pos) {
        return mList.get(pos);
    }
    
    @Override
    public long getItemId(int pos) {
        // Every row reports id 0.
        return 0;
    }
    
    @Override
    public View getView(int pos, View convertview, ViewGroup arg2) {
        View view = convertview;
        
        HoldView holdView;
        // Inflates a row only when no recycled view exists; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.ysj_download_popup_list_item, null);
            holdView = new HoldView();
            holdView.mTvQuilty = (TextView) view.findViewById(R.id.dl_popup_item_text);
            view.setTag(holdView);
        } else {
            holdView = (HoldView) view.getTag();
        }
        
        // Rows outside the list, or with a null label, keep whatever text and colour the recycled
        // view had.
        if (mList != null && !mList.isEmpty() && pos < mList.size()) {
            if (mList.size() > 0 && mList.get(pos) != null) {
                holdView.mTvQuilty.setText(mList.get(pos));
                if (mDownloadAdded) {
                    holdView.mTvQuilty.setTextColor(mContext.getResources().getColor(R.color.ysj_download_title_unfocuse));
                } else {
                    if (pos == mPosQuality) {
                        holdView.mTvQuilty.setTextColor(mContext.getResources().getColor(R.color.ysj_uhd_maincolor));
                    } else {
                        holdView.mTvQuilty.setTextColor(mContext.getResources().getColor(R.color.ysj_text_color));
                    }
                }
            }
        }
        
        return view;
    }
    
}
