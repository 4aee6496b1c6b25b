/*
 * Turns a DetailProvider's list of serial numbers into a grid of download cells, each marked as
 * downloading, selected or plain. Callers push the selection and downloading lists through the
 * setters, and each setter redraws the grid. The serials already finished for the bean are read
 * once from DownloadManager in the constructor. In getView a downloading serial takes priority
 * over a selected one, and its label depends on whether that serial is in the finished list.
 */
package com.quabera.ui.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownloadManager;
import com.base.player.media.DetailProvider;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class ProgramsAdapter extends BaseAdapter {
	private DetailProvider mProvider = new DetailProvider();
	/**
	 * Holds serial numbers checked by value with contains(). The setters replace these lists by
	 * reference and ignore null.
	 */
	private List<Integer> mListSelected = new ArrayList<Integer>();
	private List<Integer> mListDownloading = new ArrayList<Integer>();
	/**
	 * Filled once at construction; none of the setters refreshes it.
	 */
	private List<Integer> mFinshSerials = new ArrayList<Integer>();
	private Context mContext;
    private MediaBean mBean;
	public ProgramsAdapter(Context context, MediaBean bean) {
		mContext = context;
		mBean = bean;
		// mBean must be set before this call, because getFinishMedia matches DownloadManager
		// entries by the bean's id.
		mFinshSerials = getFinishMedia();
	}
	
	/**
	 * A null list keeps the previous selection but still triggers a redraw.
	 */
	public void setSelected(List<Integer> list) {
		if(list != null) {
			mListSelected = list;
		}
		notifyDataSetChanged();
	}
	
	public void setDownloading(List<Integer> list) {
		if(list != null) {
			mListDownloading = list;
		}
		notifyDataSetChanged();
	}
	
	public void setProvider(DetailProvider provider) {
		if(provider != null) {
			mProvider = provider;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mProvider.serialList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, because getView reads serials straight from the provider.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderGroup holder;
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ysj_download_grid_item, null);
			holder = new HolderGroup();
			holder.mTvSerial = (TextView)convertView.findViewById(R.id.dl_item_text);
			holder.mImageFlag = (ImageView)convertView.findViewById(R.id.dl_item_image_top);
			holder.mImgaeSelected = (ImageView)convertView.findViewById(R.id.dl_item_image_bottom);
			holder.mLocalMedai = (TextView)convertView.findViewById(R.id.local_media);
			// The top flag image is hidden once at inflation and is never made visible by this
			// adapter.
			holder.mImageFlag.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (HolderGroup)convertView.getTag();
		}
		// A position outside the provider's list skips binding, leaving the view as it was
		// inflated or recycled.
		if(position < mProvider.serialList.size()) {
			int serial = mProvider.serialList.get(position);
			holder.mTvSerial.setText(serial+"");
			holder.mImgaeSelected.setVisibility(View.GONE);
			// Downloading takes priority over selected, so a serial in both lists shows only the
			// status label.
			if(mListDownloading.contains(serial)) {
				holder.mTvSerial.setTextColor(0xff222222);
				holder.mLocalMedai.setVisibility(View.VISIBLE);
				
				// Each mismatch writes "正在缓存", while a match writes "本地" and stops, so the final
				// text shows whether the serial is finished. With an empty finished list the loop
				// does not run and the label keeps its earlier text.
				for (int i = 0; i < mFinshSerials.size(); i++) {
					if (mFinshSerials.get(i)==serial) {
						holder.mLocalMedai.setText("本地");
						break;
					}else{
						holder.mLocalMedai.setText("正在缓存");
					}
				}
			} else if(mListSelected.contains(serial)){
				holder.mTvSerial.setTextColor(0xff222222);
				holder.mImgaeSelected.setVisibility(View.VISIBLE);
				holder.mImgaeSelected.setImageResource(R.drawable.ysj_player_several_checked);
				holder.mLocalMedai.setVisibility(View.GONE);
			} else {
				holder.mTvSerial.setTextColor(0xff222222);
				holder.mImgaeSelected.setVisibility(View.GONE);
				holder.mLocalMedai.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	public class HolderGroup {
		public TextView mTvSerial = null;
		public ImageView mImageFlag = null;
		public ImageView mImgaeSelected = null;
		public TextView mLocalMedai = null;
	}
	
	/**
	 * 获取已经缓存的剧集
	 */
	private List<Integer> getFinishMedia(){
		// Scans the unfinished media list for entries whose id equals the bean's id and appends
		// each match's finished serials to mFinshSerials, then returns that same list. Several
		// matching entries would each add their serials.
		List<DlMedia> medias = DownloadManager.getInstance().getDlMediasUnFinished();
		for (int i = 0; i < medias.size(); i++) {
			if (medias.get(i).id.equals(mBean.getId())) {
				List<DlBean> list_DlBean = DownloadManager.getInstance().getDlBeansFinished(medias.get(i));
				if (medias.size()>0) {
					for (int j = 0; j < list_DlBean.size(); j++) {
						mFinshSerials.add(list_DlBean.get(j).serial); 
					}
				}
			}
		}
		return mFinshSerials;
	}
}
