/*
 * Shows radio items as rows with an image, a title and a play toggle. The toggle's state lives in
 * each MediaBean's play-by-fm flag. getView restores the button from that flag on every bind, and
 * a click flips the button, writes the new state back to the bean and reports it to the
 * FmItemListener.
 */
package com.privenor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.fram.VodFragment2.FmItemListener;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

/**
 * fm分类列表适配器
 * 
 */
public class FmCategoryAdapter extends BaseAdapter {
	private ArrayList<MediaBean> mMediaList;
	private Context mContext;
	/**
	 * Called on every toggle click without a null check, so it must be set whenever rows can be
	 * clicked.
	 */
	private FmItemListener mListener;
	private static final String TAG = "FmCategoryAdapter";

	@Override
	public Object getItem(int position) {
		return getMediaBean(position);
	}

	public FmCategoryAdapter(Context context, ArrayList<MediaBean> mediaList, FmItemListener listener) {
		this.mContext = context;
		this.mMediaList = mediaList;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		return mMediaList.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list; getItem delegates here.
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
		FmCategoryViewHolder holder;
		if (convertView == null) {
			holder = new FmCategoryViewHolder();
			convertView = (LayoutInflater.from(mContext)).inflate(R.layout.ysj_fm_category_list_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.fm_category_icon);
			holder.playButton = (ImageButton) convertView.findViewById(R.id.fm_im_btn);
			holder.title = (TextView) convertView.findViewById(R.id.fm_tv_title);
			convertView.setTag(holder);
		} else {
			holder = (FmCategoryViewHolder) convertView.getTag();
		}
		if (position < mMediaList.size()) {
			final FmCategoryViewHolder finalHodler = holder;
			// A fresh listener per bind captures this row's position, replacing the one a recycled
			// view held for an older position.
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "imBtn onClick  position :" + position);
					// Re-checked at click time because the list may have shrunk since the row was
					// bound.
					if (position < mMediaList.size()) {
						// The button flips first, and its new state is what both the bean and the
						// listener receive.
						finalHodler.playButton.setSelected(!finalHodler.playButton.isSelected());
						mMediaList.get(position).setPlayByFm(finalHodler.playButton.isSelected());
						mListener.onItemPlayChanged(finalHodler.playButton.isSelected(), mMediaList.get(position));
					}
				}
			});

			// Restoring from the bean keeps a recycled button from showing another row's state.
			if (mMediaList.get(position).isPlayByFm()) {
				holder.playButton.setSelected(true);
			} else {
				holder.playButton.setSelected(false);
			}
			holder.title.setText(mMediaList.get(position).getTitle());
			ImageLoader.getInstance().displayImage(mMediaList.get(position).getImage(), holder.icon,
					MediaDisplayUtil.getPosterOptions());
		}
		return convertView;
	}

	class FmCategoryViewHolder {
		ImageView icon;
		TextView title;
		ImageButton playButton;
	}
}
