/*
 * Shows a grid of UploadMediaBean photos with a toggle in each cell for selecting it. Cell size
 * comes from the screen width at construction, and thumbnails load through Universal Image Loader.
 * Each cell's checked state is read from the shared selectedItems list. Toggle clicks go to an
 * OnItemToggleListener with the cell position. The adapter never changes selectedItems itself, so
 * the listener has to update it for the checked state to persist on rebind.
 */
package com.base.upload.media.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.base.upload.db.UploadMediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {
	final String TAG = getClass().getSimpleName();
	private ArrayList<UploadMediaBean> items;
	private Activity activity;
	private OnItemToggleListener itemClickListener;

	/**
	 * 存放已选中的Image
	 */
	private ArrayList<UploadMediaBean> selectedItems;
	/**
	 * Square cell size in pixels, set once by computeItemSize.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;

	public PhotoGridAdapter(Activity activity,
			ArrayList<UploadMediaBean> items,
			ArrayList<UploadMediaBean> selectedItems) {
		super();
		this.activity = activity;
		this.items = items;
		this.selectedItems = selectedItems;
		computeItemSize();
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
		return 0;
	}

	public void computeItemSize() {
		// Subtracts 48 pixels of spacing from the display width and splits the rest into three
		// columns. On a 1080-pixel-wide display that gives (1080 - 48) / 3 = 344 for both width
		// and height.
		Display display = activity.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		itemWidth = (width - 2 * 7 - 2 * 7 - 2 * 10) / 3;
		int padding = 0;
		itemHeight = itemWidth - padding;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		PhotoGridViewHolder holder = null;
		if (null == view) {
			holder = new PhotoGridViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			view = inflater
					.inflate(R.layout.ysj_local_photo_preview, parent, false);
			holder.thumbnail = (ImageView) view.findViewById(R.id.image_view);
			holder.toggleButton = (ToggleButton) view
					.findViewById(R.id.toggle_button);
			holder.checkedIcon = (ImageView) view.findViewById(R.id.choosedbt);
			holder.toggleLayout = (RelativeLayout) view
					.findViewById(R.id.toggle);
			view.setTag(holder);
		} else {
			holder = (PhotoGridViewHolder) view.getTag();
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				itemWidth, itemHeight);
		holder.thumbnail.setLayoutParams(params);
		holder.toggleLayout.setLayoutParams(params);
		// Positions past the end fall back to a sentinel path that shows the placeholder drawable.
		String url = items != null && items.size() > position ? items.get(
				position).getFilePath() : "camera_default";
		if (url.contains("camera_default")) {
			holder.thumbnail
					.setImageResource(R.drawable.ysj_plugin_camera_no_pictures);
		} else {
			UploadMediaBean bean = items.get(position);
			// Prefers the stored thumbnail and falls back to the full file when none is set.
			String path = bean.getThumbnailPath();
			if (TextUtils.isEmpty(path)) {
				path = bean.getFilePath();
			}
			String url2 = "file://" + path;
			ImageLoader.getInstance().displayImage(url2, holder.thumbnail);
		}
		// The position is stored in the tags so the listener can tell which cell was tapped after
		// views are recycled. A new listener bound to this cell's check icon replaces the old one
		// on each bind.
		holder.toggleButton.setTag(position);
		holder.checkedIcon.setTag(position);
		holder.toggleButton.setOnClickListener(new ToggleClickListener(
				holder.checkedIcon));

		// Matching relies on UploadMediaBean equality against the entries of selectedItems.
		if (selectedItems.contains(items.get(position))) {
			holder.toggleButton.setChecked(true);
			holder.checkedIcon.setImageResource(R.drawable.ysj_selected_icon);
		} else {
			holder.toggleButton.setChecked(false);
			holder.checkedIcon.setImageResource(R.drawable.ysj_unselected_icon);
		}

		return view;
	}

	public void setOnItemClickListener(OnItemToggleListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemToggleListener {

		public void onItemToggled(ToggleButton v, int position, boolean isChecked,
                                  ImageView imageView);
	}

	private class ToggleClickListener implements View.OnClickListener {
		ImageView imageView;

		public ToggleClickListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void onClick(View view) {
			if (view instanceof ToggleButton) {
				ToggleButton toggleButton = (ToggleButton) view;
				// isChecked gives the button's state after the click has toggled it. A position
				// outside the list or a missing listener drops the event.
				int position = (Integer) toggleButton.getTag();
				if (items != null && itemClickListener != null
						&& position < items.size()) {
					itemClickListener.onItemToggled(toggleButton, position,
							toggleButton.isChecked(), imageView);
				}
			}
		}
	}

	private class PhotoGridViewHolder {
		public ImageView thumbnail;
		public ToggleButton toggleButton;
		public ImageView checkedIcon;
		public RelativeLayout toggleLayout;
	}
}
