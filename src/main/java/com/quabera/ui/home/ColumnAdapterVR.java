/*
 * Binds MediaBean items to image cards whose size is fixed at construction from the screen's
 * shorter side. A type of 13 gives two-column cards and any other type gives full-width cards.
 * getView applies that size to each newly inflated card, shows the title in one of two text views
 * depending on the same mode, and loads the image through the shared ImageLoader.
 */
package com.quabera.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class ColumnAdapterVR extends BaseAdapter {
	private static final String TAG = "ColumnAdapterVR";
	
	private ArrayList<MediaBean> list = new ArrayList<MediaBean>();
	private Context context;

	private int mItemImgWidth = 0;
	private int mItemImgHeight = 0;
	
	private boolean isFull;
	public ColumnAdapterVR(Context context, ArrayList<MediaBean> list,int type) {
		this.context = context;
		this.list = list;
		// Only the value 13 selects the half-width layout.
		if(13==type){
			this.isFull = false;
		}else{
			this.isFull = true;
		}
		// Using the shorter screen side keeps card sizes the same in portrait and landscape.
		int screen = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
		// 6dp spacing converted to pixels
		int space = (int)(6 * context.getResources().getDisplayMetrics().density + 0.5f);
		// Full width: the height is half the width (621/1242), e.g. 1080 gives 540. Half width:
		// two cards share the width minus three gaps. At density 3 the gap is 18px, so a card is
		// (1080-54)/2=513 wide and 513*389/582=342 high after integer division.
		if(isFull){
			mItemImgWidth = screen;
			mItemImgHeight = mItemImgWidth*621/1242;
		}else{
			mItemImgWidth = (screen - space * 3) / 2;
			mItemImgHeight = mItemImgWidth*389/582;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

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
		ItemHoler holer;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ysj_column_item_vr, null);
			holer = new ItemHoler();
			holer.imageParent = (RelativeLayout)convertView.findViewById(R.id.image_parent);
			holer.image = (ImageView)convertView.findViewById(R.id.image);
			holer.tvName = (TextView) convertView.findViewById(R.id.vr_title);
			holer.weliveName = (TextView) convertView.findViewById(R.id.welive_title);
			// Sizing only on inflation is enough, because every recycled view came from this
			// adapter and already has the same fixed size.
			ViewGroup.LayoutParams params = holer.imageParent.getLayoutParams();
			params.width = mItemImgWidth;
			params.height = mItemImgHeight;
			holer.imageParent.setLayoutParams(params);
			convertView.setTag(holer);
		} else {
			holer = (ItemHoler) convertView.getTag();
		}
		// Both title views get the text on each bind, and visibility alone decides which one
		// shows.
		if(isFull){
			holer.tvName.setVisibility(View.GONE);
			holer.weliveName.setVisibility(View.VISIBLE);
		}else{
			holer.tvName.setVisibility(View.VISIBLE);
			holer.weliveName.setVisibility(View.GONE);
		}
		holer.tvName.setText(list.get(position).getTitle());
		holer.weliveName.setText(list.get(position).getTitle());
		// Runs on every bind, so a recycled card asks for the image of its new position.
		ImageLoader.getInstance().displayImage(list.get(position).getImage(),
				holer.image, ImageDisplayCfg.get());
		return convertView;
	}

	private class ItemHoler {
		private RelativeLayout imageParent = null;
		private ImageView image = null;
		private TextView tvName = null;
		private TextView weliveName=null;
	}
}
