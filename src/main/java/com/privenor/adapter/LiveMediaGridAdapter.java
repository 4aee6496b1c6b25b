/*
 * Shows all live channels as grid cells of logo and title, sizing each cell's image area from the
 * screen once in the constructor. Entries whose id is empty or "no_id" keep their place but are
 * drawn invisible, so they hold a grid slot without showing anything. The cell whose channel id
 * equals selectedId is marked selected.
 */
package com.privenor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.player.control.LiveCutManager;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.ui.home.ImageDisplayCfg;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

/**
 * 全部频道
 */
public class LiveMediaGridAdapter extends BaseAdapter{
	
	private Context context;
	
	private ArrayList<MediaBean> mediaList = new ArrayList<MediaBean>();
	
	private String selectedId = null;
	
	public LiveMediaGridAdapter(Context context, ArrayList<MediaBean> mediaList) {
		this.context = context;
		if(mediaList != null) {
			this.mediaList = mediaList;
		}
		// Uses the shorter screen side, so the width is the same in portrait and landscape.
		// Example: 1080x1920 at density 3 gives menuWidth (int)(24.5)*2 = 48, then (1080*4/5 - 48)
		// / 3 = (864 - 48) / 3 = 272 px.
		itemWidth = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
		int menuWidth = (int)(8 * context.getResources().getDisplayMetrics().density + 0.5f) * 2;
		cellWidth=itemWidth=(itemWidth*4/5-menuWidth)/3;
		imageOptions = ImageDisplayCfg.get();
	}
	
	public void setMediaList(ArrayList<MediaBean> mediaList) {
		this.mediaList = mediaList == null ? new ArrayList<MediaBean>() : mediaList;
		super.notifyDataSetChanged();
	}
	
	public void setSelectedId(String id) {
		this.selectedId = id;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Each count query also calls LiveCutManager.disableCut().
		LiveCutManager.disableCut();
		return mediaList.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaGridViewHolder holder;
		if (convertView == null) {
			holder = new MediaGridViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ysj_item_live_media_gv, null);
			convertView.setId(position);
			holder.itemAll=convertView.findViewById(R.id.item_all);
			holder.imageParent = (RelativeLayout) convertView.findViewById(R.id.image_parent);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.text1);
			convertView.setTag(holder);
			//自定义Item宽高
			ViewGroup.LayoutParams vlp = holder.imageParent.getLayoutParams();
			// Applied only at inflation; recycled cells already carry this width, and the height
			// wraps the content.
			vlp.width = itemWidth;
			vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.imageParent.setLayoutParams(vlp);

		} else {
			holder = (MediaGridViewHolder) convertView.getTag();
		}
		
		if(position < mediaList.size()) {
			MediaBean media = mediaList.get(position);
			if(!TextUtils.isEmpty(media.getId()) && !"no_id".equals(media.getId())) {
				holder.itemAll.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(media.getThumbnail(), holder.image, imageOptions);
				holder.title.setText(media.getTitle());
				
				// Selection is matched by id, so the highlight stays with the channel whatever its
				// position.
				holder.itemAll.setSelected(media.getId().equals(selectedId));
			} else {
				// INVISIBLE keeps the cell's space in the grid, unlike GONE.
				holder.itemAll.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}

	private class MediaGridViewHolder {
		View itemAll=null;
		private ImageView image;
		private RelativeLayout imageParent;
		private TextView title;
	}
	
	/**
	 * Instance field initializers run before the constructor body wherever they are declared, so
	 * these defaults are set first and then overwritten by the constructor.
	 */
	private DisplayImageOptions imageOptions = null;
	
	private int itemWidth = 0;
	private int cellWidth = 0;
	
}
