/*
 * Grid adapter for media items; each square cell shows a thumbnail, a duration label and a
 * selection toggle. getView draws thumbnails only from the ThumbnailLoader's memory cache. Real
 * loading happens in preloadVisible: once on the first scroll callback that reports visible cells,
 * and again each time scrolling stops. preloadVisible finds cells through the path tag set in
 * getView, so each image view's tag must equal its item's path. Toggle clicks go to the
 * ItemCheckListener with their position; the adapter only reads selectedItems to draw check marks
 * and never changes it.
 */
package com.base.upload.media.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.loader.BitmapCache;
import com.base.upload.media.loader.ImageWorker;
import com.base.upload.media.loader.ThumbnailLoader;
import com.privenor.niceplay.jxysj.R;

import java.util.List;

public class MediaGridAdapter extends BaseAdapter implements OnScrollListener{

	private Activity activity;
	private List<UploadMediaBean> items;
	private List<UploadMediaBean> selectedItems;
	private BitmapCache memoryCache;
	private ImageWorker imageLoader;
	private GridView gridView;
	/**
	 * Ensures the first screenful of thumbnails loads without the user having to scroll.
	 */
	private boolean firstScroll = true;
	/**
	 * The last range reported by onScroll, reused when scrolling stops, because
	 * onScrollStateChanged gets no range of its own.
	 */
	private int firstVisibleItem;
	private int visibleItemCount;
	final String tag = getClass().getSimpleName();
	private int itemWidth = 0;
	private int itemHeight = 0;
	private ItemCheckListener itemClickListener;

	public MediaGridAdapter(Activity activity,
			List<UploadMediaBean> items,
			List<UploadMediaBean> selectedItems,
			GridView gridView) {
		
		this.activity = activity;
		this.items = items;
		this.selectedItems = selectedItems;
		this.gridView = gridView;
		computeItemSize();
		this.imageLoader = new ThumbnailLoader(this.activity, 100, 100, true);
		imageLoader.setLoadingImageResource(R.drawable.ysj_poster_default);
		
		// The loader's cache is kept so getView and preloadVisible can check for a bitmap without
		// starting a load.
		memoryCache = imageLoader.getImageCache();
		this.gridView.setOnScrollListener(this);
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
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}
	

	public void computeItemSize() {
		// For example, a 1080 px wide display gives (1080 - 48) / 3 = 344 px cells.
		itemWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Square cells, three per row after fixed margins
		itemWidth = (itemWidth - 14 - 14 - 20) / 3;
		itemHeight = itemWidth;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.ysj_video_list_item, parent, false);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			holder.choosedView = (ImageView) convertView.findViewById(R.id.choosedbt);
			holder.timeView = (TextView) convertView.findViewById(R.id.video_time);
			holder.toggleLayout = (RelativeLayout) convertView.findViewById(R.id.toggle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Image and toggle overlay get the same square size so the toggle covers the whole
		// thumbnail.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				itemWidth, itemHeight);
		holder.imageView.setLayoutParams(param);
		holder.toggleLayout.setLayoutParams(param);
		
		UploadMediaBean item = null;
		// A path containing "camera_default" shows the default poster instead of starting a cache
		// lookup.
		String mediaPath = "camera_default";
		if(items != null && items.size() > position){
			item = items.get(position);
			if(item ==null){
    			return null;
			}
			mediaPath = items.get(position).getPath();
		}
		holder.timeView.setText(formatDuration(item.getDuration()));
		
		if(mediaPath.contains("camera_default")){
			holder.imageView.setImageResource(R.drawable.ysj_poster_default);
		}else{
			String path = item.getPath();
			// This tag is what preloadVisible later finds with findViewWithTag.
			holder.imageView.setTag(path);
			loadImage(holder.imageView, path);
		}
		
		// Cells are recycled, so the position tag is rewritten on every bind for
		// CheckClickListener to read back.
		holder.toggleButton.setTag(position);
		holder.choosedView.setTag(position);

		
		// A new listener is attached on each bind so it carries this cell's check icon view.
		holder.toggleButton.setOnClickListener(new CheckClickListener(holder.choosedView));
		// contains matches by equals, so an item counts as selected if an equal object is in
		// selectedItems.
		boolean isSelected = selectedItems.contains(items.get(position));
		if (isSelected) {
			holder.toggleButton.setChecked(true);
			holder.choosedView.setImageResource(R.drawable.ysj_selected_icon);
		} else {
			holder.toggleButton.setChecked(false);
			holder.choosedView.setImageResource(R.drawable.ysj_unselected_icon);
		}
		return convertView;
	}


	/**
	 * Reads only the memory cache. On a hit it sets the bitmap and returns true; on a miss it
	 * shows the default poster and returns false, leaving the load to preloadVisible. Without a
	 * cache, nothing is set.
	 */
	public boolean loadImage(ImageView imageView, String path) {
		boolean loaded = false;
		if (memoryCache != null){
			Bitmap memBitmap = memoryCache.getBitmap(path);
			if (memBitmap != null){
				imageView.setImageBitmap(memBitmap);
				Log.i("ProductListAdapter", "memBitmap: " + path);
				loaded = true;
			}else{
				imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ysj_poster_default));
				Log.i("ProductListAdapter", "setImageViewByCache " + path);
			}
		}
		return loaded;
	}
	

	private class ViewHolder {
		public RelativeLayout toggleLayout;
		public ImageView imageView;
		public ToggleButton toggleButton;
		public ImageView choosedView;
		public TextView timeView;
	}

	private class CheckClickListener implements View.OnClickListener {
		ImageView choosedView;
		public CheckClickListener(ImageView choosedView) {
			this.choosedView = choosedView;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof ToggleButton) {
				ToggleButton toggleButton = (ToggleButton) v;
				// Reads back the position written in getView and checks it against the current
				// item count before notifying the listener.
				int position = (Integer)toggleButton.getTag();
				if (items != null && itemClickListener != null
						&& position < items.size()) {
					itemClickListener.onItemCheck(toggleButton, position,
							toggleButton.isChecked(), choosedView);
				}
			}
		}
	}
	
	public static interface ItemCheckListener {
		public void onItemCheck(ToggleButton toggleButton, int position,
				boolean isChecked, ImageView chooseView);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading only when the grid comes to rest avoids starting loads for cells that scroll
		// past.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			preloadVisible(firstVisibleItem, visibleItemCount, gridView);
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		if (firstScroll) {
			// onScroll can report zero visible cells before layout, so the first load waits for a
			// callback with cells and then is not repeated here.
			if(visibleItemCount > 0){
				preloadVisible(firstVisibleItem, visibleItemCount, gridView);
				firstScroll = false;
			}
		}
	}


	public void preloadVisible(int firstVisiableItem, int visibleItemCount,
			GridView gridView) {
		// For example, first 6 and count 9 cover positions 6 to 14. Paths already cached or with
		// no matching view on screen are skipped.
		for(int i=firstVisiableItem;i<firstVisiableItem+visibleItemCount;i++){
			String path = ((UploadMediaBean)getItem(i)).getPath();
			ImageView imageView = (ImageView) gridView.findViewWithTag(path);
			Log.i("ProductListAdapter", "loadBitmaps " + imageView);
			if(imageView != null && !isCached(path)){
				imageLoader.loadImage(path, imageView);
			}
		}
	}


	private boolean isCached(String path) {
		if (memoryCache != null){
			Bitmap memBitmap = memoryCache.getBitmap(path);
			if (memBitmap != null){
				return true;
			}
		}
		return false;
	}


	private Bitmap createThumbnail(String filePath, int width, int height,
			int thumbnailKind) {
		//Kind may be Images.Thumbnails.MINI_KIND or Images.Thumbnails.MICRO_KIND
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, thumbnailKind);
		// The video frame is scaled and cropped to width x height, and OPTIONS_RECYCLE_INPUT frees
		// the intermediate bitmap.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	
	public void setOnItemClickListener(ItemCheckListener itemCheckListener) {
		this.itemClickListener = itemCheckListener;
	}
	
	/**
	 * Builds HH:MM:SS with each part zero-padded; 3,725,000 ms gives hour 1, minute 2 and second
	 * 5, so "01:02:05".
	 */
	private String formatDuration(long durationMs) {
		String minuteStr;
		String secondStr;
		String hourStr;
		// Hours are taken modulo one day, so durations of a day or more wrap; 25 hours shows as
		// "01".
		long hour = (durationMs % (1 * 24 * 3600 * 1000)) / (3600 * 1000);
		long minute = (durationMs % (60 * 60 * 1000)) / (60 * 1000);
		long second = (durationMs % (60 * 1000)) / 1000;
		minuteStr = minute + "";
		secondStr = second + "";
		hourStr = hour + "";
		if (minute < 10) {
			minuteStr = "0" + minute;
		}
		if (second < 10) {
			secondStr = "0" + second;
		}
		if (hour < 10) {
			hourStr = "0" + hour;
		}
		return hourStr + ":" + minuteStr + ":" + secondStr;
	}

}
