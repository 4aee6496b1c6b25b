/*
 * Binds a channel's programme guide entries to list rows, showing each entry's start time, title
 * and a status label. getView compares the server clock from SoapClient with each entry's start
 * and end to choose between 回看, 正在直播 and the reservation labels. For future entries it reads saved
 * reservations from LiveOrderUtil. When built with a LiveFragment, a row whose entry matches what
 * that fragment plays on the same channel is highlighted, and the highlight is kept as the select
 * flag on the EPGBean itself.
 */
package com.privenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.util.DateUtil;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.liveorder.LiveOrderData;
import com.jalnotor.sdk.liveorder.LiveOrderUtil;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.soap.SoapClient;
import com.privenor.fram.LiveFragment;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class EpgAdapter extends BaseAdapter {
    class ViewHolder {
        TextView  timeView;       // 播放时间
        TextView  titleView;
        TextView  liveView;       // 回看 正在直播 预约

        View      allView = null;
    }

    private Context            context;
    private ArrayList<EPGBean> epgs;
    private MediaBean          media;
    /**
     * Set only by the four-argument constructor; while it is null no row is ever highlighted,
     * because both highlight checks in getView require it.
     */
    private LiveFragment  playState;
    private int                selectedIndex = -1; // 当前选择的epg index

    public EpgAdapter(Context context, ArrayList<EPGBean> epgs, MediaBean media) {
        this.context = context;
        this.epgs = epgs;
        this.media = media;

        // A null list is replaced by an empty one so getCount and getItem never dereference null.
        if (this.epgs == null) {
            this.epgs = new ArrayList<EPGBean>();
        }
    }


    public EpgAdapter(Context context, ArrayList<EPGBean> epgs, MediaBean media, LiveFragment playState) {
        this.context = context;
        this.epgs = epgs;
        this.media = media;

        if (this.epgs == null) {
            this.epgs = new ArrayList<EPGBean>();
        }
        this.playState = playState;
    }

    public void setSelectedIndex(int selectIndex) {
        this.selectedIndex = selectIndex;
        this.notifyDataSetChanged();
    }

    /**
     * A null argument keeps the current list but still triggers a redraw.
     */
    public void setEpgs(ArrayList<EPGBean> epgs) {
        if (epgs != null) {
            this.epgs = epgs;
        }

        super.notifyDataSetChanged();
    }

    /**
     * Each argument is replaced only when non-null, so either one can be updated alone.
     */
    public void setData(ArrayList<EPGBean> epgs, MediaBean media) {
        if (media != null) {
            this.media = media;
        }

        if (epgs != null) {
            this.epgs = epgs;
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.epgs.size();
    }

    @Override
    public Object getItem(int position) {
        return this.epgs.get(position);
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
                    R.layout.ysj_item_epg, null);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.liveView = (TextView) convertView
                    .findViewById(R.id.tv_live_seek);
            holder.allView = convertView.findViewById(R.id.item_all);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (epgs != null && position < epgs.size()) {
            EPGBean epgBean = epgs.get(position);
            if (epgBean != null) {
                String date =  DateUtil.formatTime(epgBean.getUtcMs(), "HH:mm");
                holder.timeView.setText(date);
                holder.titleView.setText(epgBean.getTitle());
                // The flag lives on the bean, so it is cleared on every bind and only the checks
                // below can set it again.
                epgBean.setSelect(false);

                // Highlights an entry explicitly chosen in the fragment: same channel id and the
                // same start time in milliseconds.
                if (playState != null && media != null
                        && playState.getMedia() != null
                        && media.getId().equals(playState.getMedia().getId())
                        && playState.getEpg() != null
                        && epgBean.getUtcMs() == playState.getEpg().getUtcMs()) {
                    epgBean.setSelect(true);
                }


                // Status comes from the server clock: after the end it is 回看, and from the start
                // up to and including the end it is live. With an entry from 20:00 to 21:00, both
                // 20:30 and exactly 21:00 count as live, while 21:00:01 gives 回看.
                if (SoapClient.getOcsUtcMs() > epgBean.getEndUtcMs()) {
                    holder.liveView.setText("回看");
                } else if (SoapClient.getOcsUtcMs() >= epgBean.getUtcMs()) {
                    holder.liveView.setText("正在直播");
                  // When the fragment is on this channel but has no chosen entry, it is playing
                  // live, so the entry airing now is highlighted instead.
                  if(playState != null && media != null
                          && playState.getMedia() != null
                          && media.getId().equals(playState.getMedia().getId())
                          && playState.getEpg() == null){
                      epgBean.setSelect(true);
                  }

                } else {
                    // The reservation list is read again for every future row; a match needs both
                    // the channel id and the entry's start time.
                    List<LiveOrderData> liveOrderDatas = LiveOrderUtil.getList(context);

                    if (liveOrderDatas == null)
                        liveOrderDatas= new ArrayList<>();

                    boolean isOrdered = false;
                    if(liveOrderDatas != null && liveOrderDatas.size() >0 && media!=null){
                        for(int i = 0;i< liveOrderDatas.size(); i++){
                            if(liveOrderDatas.get(i).getId().equals(media.getId()) && liveOrderDatas.get(i).getEpgBeanStartUtc() == epgBean.getUtcMs()){
                                isOrdered = true;
                                break;
                            }
                        }
                    }

                    if (isOrdered) {
                        holder.liveView.setText("已预约");
                    } else {
                        holder.liveView.setText("预约");
                    }

                }

                // Highlighted rows get white text and the selected state, and others get the main
                // color, so a recycled row never keeps a stale look.
                if (epgBean.isSelect()) {
                    holder.liveView.setTextColor(context.getResources().getColor(R.color.ysj_white));
                    holder.liveView.setSelected(true);
                } else {
                    holder.liveView.setTextColor(context.getResources().getColor(R.color.ysj_uhd_maincolor));
                    holder.liveView.setSelected(false);
                }
            }
        }

        return convertView;
    }
}
