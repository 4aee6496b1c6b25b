/*
 * Lists a channel's programme guide as rows of start time and title, marking one programme as the
 * one playing. updateData replaces the list and the marked programme together, while
 * setSelectedEpg moves only the mark. In getView a row is marked when its start time equals the
 * marked programme's; it then shows a selected container and a visible play icon.
 */
package com.privenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.DateUtil;
import com.jalnotor.sdk.epg.EPGBean;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class EpgListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Never null after construction or updateData, since both swap a null argument for an empty
	 * list.
	 */
	private ArrayList<EPGBean> mEpgList = new ArrayList<EPGBean>();
	private EPGBean mSelectedEpg;


	public EpgListAdapter(Context mContext, ArrayList<EPGBean> mediaList) {
		this.mContext = mContext;
		mEpgList = (null == mediaList) ? new ArrayList<EPGBean>() : mediaList;
	}

	public void updateData(ArrayList<EPGBean> epgList, EPGBean selectedEpg) {
		mEpgList = (null == epgList) ? new ArrayList<EPGBean>() : epgList;
		mSelectedEpg = selectedEpg;
		notifyDataSetChanged();
	}

	/**
	 * Null is ignored, so the mark cannot be cleared here; pass null as selectedEpg to updateData
	 * instead.
	 */
	public void setSelectedEpg(EPGBean selectedEpg) {
		if (null != selectedEpg) {
			mSelectedEpg = selectedEpg;
			notifyDataSetChanged();
		}

	}

	@Override
	public int getCount() {
		return mEpgList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the EPGBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EpgViewHolder holder;
		if (convertView == null) {
			holder = new EpgViewHolder();
			convertView = (LayoutInflater.from(mContext)).inflate(R.layout.ysj_player_item_channel_seek_list, null);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.image_play);
			holder.container = convertView.findViewById(R.id.item_all);
			convertView.setTag(holder);
		} else {
			holder = (EpgViewHolder) convertView.getTag();
		}

		if (null != mEpgList && position < mEpgList.size()) {
			EPGBean mEPGBean = mEpgList.get(position);
			if (null != mEPGBean) {
				String time = DateUtil.formatTime(mEPGBean.getUtcMs(), "HH:mm");
				holder.time.setText(time);
				holder.title.setText(mEPGBean.getTitle());
				// Matching uses the getUtcMs start time rather than object identity, so an
				// equal-time bean from a reloaded list is still marked.
				if (mSelectedEpg != null && mSelectedEpg.getUtcMs() == mEPGBean.getUtcMs()) {
					holder.container.setSelected(true);
					holder.playIcon.setVisibility(View.VISIBLE);
				} else {
					holder.container.setSelected(false);
					// INVISIBLE rather than GONE keeps the icon's space, so titles stay aligned
					// across rows.
					holder.playIcon.setVisibility(View.INVISIBLE);
				}
			}

		}
		return convertView;
	}

	class EpgViewHolder {
		TextView time;
		TextView title;
		ImageView playIcon;
		View container = null;
	}
}
