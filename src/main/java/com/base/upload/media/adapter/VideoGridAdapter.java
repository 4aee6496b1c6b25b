/*
 * Shows a three-column grid of either photos (MediaItem) or videos (VideoInfoModel), chosen once
 * by isPhotoMode. getCount, getItem and getView each read only the list for the current mode.
 * Thumbnails are loaded from remote URLs built on UploadManager.uploadServerUrl through Universal
 * Image Loader, using the display options given. Each cell's toggle state and check button mirror
 * the item's own selected flag. The video badge shows only in video mode.
 */
package com.base.upload.media.adapter;

import android.app.Activity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.base.upload.media.config.UploadManager;
import com.base.upload.media.model.MediaItem;
import com.base.upload.media.model.VideoInfoModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;

import java.util.List;

public class VideoGridAdapter extends BaseAdapter {

	private List<VideoInfoModel> videoItems;
	private List<MediaItem> photoItems;
	private LayoutInflater inflater;
	private int itemWidth = 0;
	private int itemHeight = 0;
	private DisplayImageOptions displayOptions = null;
	/**
	 * Fixed at construction; switching modes would also change what getCount and getItem return.
	 */
	private boolean isPhotoMode = false;
	private Activity activity;

	public VideoGridAdapter(Activity activity, List<MediaItem> photoItems,
			List<VideoInfoModel> videoItems, boolean isPhotoMode,
			DisplayImageOptions displayImageOptions) {
		super();
		inflater = LayoutInflater.from(activity);
		this.displayOptions = displayImageOptions;
		this.photoItems = photoItems;
		this.videoItems = videoItems;
		this.activity = activity;
		this.isPhotoMode = isPhotoMode;
		computeItemSize();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		VideoGridViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.ysj_item_media_list,
					parent, false);
			holder = new VideoGridViewHolder();
			holder.thumbnail = (ImageView) view
					.findViewById(R.id.item_grida_image);
			holder.toggle = (ToggleButton) view
					.findViewById(R.id.toggle_button);
			holder.button = (Button) view.findViewById(R.id.choosedbt);
			holder.layout = (RelativeLayout) view.findViewById(R.id.toggle);
			holder.flag = (ImageView) view.findViewById(R.id.video_flag);

			view.setTag(holder);
		} else {
			holder = (VideoGridViewHolder) view.getTag();
		}
		// Every bind resizes both the thumbnail and the toggle area to the square cell computed at
		// construction.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				itemWidth, itemHeight);
		holder.thumbnail.setLayoutParams(params);
		holder.layout.setLayoutParams(params);

		// The flag view is the video badge, hidden for photos and shown for videos.
		if (isPhotoMode) {
			holder.flag.setVisibility(View.GONE);
			int len = photoItems != null ? photoItems.size() : 0;
		} else {
			holder.flag.setVisibility(View.VISIBLE);
			int len = videoItems != null ? videoItems.size() : 0;
		}

		if (isPhotoMode) {
			if (photoItems != null && photoItems.size() > 0
					&& position < photoItems.size()) {

				MediaItem item = null;
				if (position >= photoItems.size()) {
					return null;
				}
				item = photoItems.get(position);

				// A null item yields a null cell view.
				if (item == null) {
					return null;
				}
				// When the server URL ends with a slash, that slash is removed and the display
				// name is appended directly. A null URL, or one without a slash, is used as it is.
				String base = UploadManager.uploadServerUrl;
				if (UploadManager.uploadServerUrl != null
						&& UploadManager.uploadServerUrl.contains("/")) {
					int index = UploadManager.uploadServerUrl.lastIndexOf("/");
					if (index == UploadManager.uploadServerUrl.length() - 1)
						base = UploadManager.uploadServerUrl.substring(0, index);
				}

				String title = item.getDisplayName();
				String url = base + title;
				ImageLoader.getInstance().displayImage(url, holder.thumbnail,
						displayOptions);
				// Selection lives on the item itself, so a recycled cell always takes the state of
				// the item it now shows.
				if (item.isSelected()) {
					holder.toggle.setChecked(true);
					holder.button.setVisibility(View.VISIBLE);
				} else {
					holder.toggle.setChecked(false);
					holder.button.setVisibility(View.GONE);
				}

			}
		} else {
			if (videoItems != null && videoItems.size() > 0
					&& position < videoItems.size()) {
				VideoInfoModel item = null;
				if (position >= videoItems.size()) {
					return null;
				}
				item = videoItems.get(position);
				if (item == null) {
					return null;
				}
				// Video thumbnails append the title to the unmodified server URL and ask for the
				// cell size. On a 1080-pixel-wide display this adds "?w=344&h=344".
				String url = UploadManager.uploadServerUrl + item.getTitle()
						+ "?w=" + itemWidth + "&h=" + itemHeight;
				ImageLoader.getInstance().displayImage(url, holder.thumbnail,
						displayOptions);
				if (item.isSelected()) {
					holder.toggle.setChecked(true);
					holder.button.setVisibility(View.VISIBLE);
				} else {
					holder.toggle.setChecked(false);
					holder.button.setVisibility(View.GONE);
				}

			}
		}
		return view;
	}

	/**
	 * Uses the same layout as the photo grid: 48 pixels of spacing are removed from the display
	 * width, and the rest is split into three square cells.
	 */
	public void computeItemSize() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		itemWidth = (width - 2 * 7 - 2 * 7 - 2 * 10) / 3;
		int padding = 0;
		itemHeight = itemWidth - padding;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (isPhotoMode) {
			count = photoItems != null ? photoItems.size() : 0;
		} else {
			count = videoItems != null ? videoItems.size() : 0;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (isPhotoMode) {
			// Returns null when the current mode's list is null. Otherwise the position must be in
			// range, since the list access is not guarded.
			obj = photoItems != null ? photoItems.get(position) : null;
		} else {
			obj = videoItems != null ? videoItems.get(position) : null;
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class VideoGridViewHolder {
		public ImageView thumbnail;
		public ToggleButton toggle;
		public Button button;
		public RelativeLayout layout;
		public ImageView flag;
	}

}
