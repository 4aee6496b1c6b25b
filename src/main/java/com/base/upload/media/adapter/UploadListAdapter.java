/*
 * Lists upload entries with their state, speed, progress, size and a selection marker, in one of
 * two modes fixed by the constructor used. Local mode shows each entry's on-device thumbnail
 * through Universal Image Loader. Remote mode creates a 100x100 ThumbnailLoader, registers itself
 * as the ListView's scroll listener and defers fetching. In that mode getView only shows a cached
 * bitmap or a placeholder. preloadBitmaps runs on the first scroll callback that has visible rows
 * and again whenever scrolling stops, loading uncached images into views found by their path tag.
 */
package com.base.upload.media.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.download.DownUtil;
import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.loader.BitmapCache;
import com.base.upload.media.loader.ImageWorker;
import com.base.upload.media.loader.ThumbnailLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;

import java.util.List;

public class UploadListAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {

	private static final String TAG = "UploadListAdapter";

	private List<UploadMediaBean> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options = null;
	private Context context;
	/**
	 * Holds media IDs, which getView compares against each bean's getMediaId.
	 */
	private List<String> selectedPaths;
	private boolean selectMode;
	private ListView listView;
	private boolean remoteMode;
	private ImageWorker thumbnailLoader;
	private BitmapCache bitmapCache;
	/**
	 * Stays set until the first onScroll that has visible rows, since no idle event arrives before
	 * the user scrolls.
	 */
	private boolean firstLoad = true;
	/**
	 * Last visible window reported by onScroll, reused when scrolling goes idle.
	 */
	private int firstVisible;
	private int visibleCount;

	/**
	 * Local mode leaves the loader, cache and list view unset and registers no scroll listener, so
	 * preloadBitmaps never runs.
	 */
	public UploadListAdapter(Context context, List<UploadMediaBean> items,
			DisplayImageOptions options, boolean selectMode,
			List<String> selectedPaths) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.options = options;
		this.items = items;
		this.context = context;
		this.selectMode = selectMode;
		this.selectedPaths = selectedPaths;
	}

	/**
	 * 显示服务器的图片
	 * 
	 * @param context
	 * @param items
	 * @param options
	 * @param selectMode
	 * @param selectedPaths
	 * @param listView
	 */
	public UploadListAdapter(Context context, List<UploadMediaBean> items,
			DisplayImageOptions options, boolean selectMode,
			List<String> selectedPaths, ListView listView) {
		// Remote mode replaces any scroll listener already set on the given ListView. The loader's
		// cache is the one read by showCachedBitmap and hasCachedBitmap.
		super();
		this.inflater = LayoutInflater.from(context);
		this.options = options;
		this.items = items;
		this.context = context;
		this.selectMode = selectMode;
		this.selectedPaths = selectedPaths;
		this.remoteMode = true;
		thumbnailLoader = new ThumbnailLoader(context, 100, 100, true);
		thumbnailLoader.setLoadingImageResource(R.drawable.ysj_poster_default);
		bitmapCache = thumbnailLoader.getImageCache();
		this.listView = listView;
		this.listView.setOnScrollListener(this);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public void setSelectedPaths(List<String> selectedPaths) {
		this.selectedPaths = selectedPaths;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		UploadViewHolder holder = null;
		if (view == null) {
			holder = new UploadViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.ysj_upload_item, null);
			holder.title = (TextView) view.findViewById(R.id.text_title);
			holder.size = (TextView) view.findViewById(R.id.text_size);
			holder.image = (ImageView) view.findViewById(R.id.upload_image);
			holder.select = view.findViewById(R.id.select);
			holder.background = (LinearLayout) view
					.findViewById(R.id.image_backgroud);

			holder.icon = view.findViewById(R.id.icon_status);
			holder.status = (TextView) view.findViewById(R.id.text_status);
			holder.progress = (ProgressBar) view
					.findViewById(R.id.download_progress);
			holder.speed = (TextView) view.findViewById(R.id.text_speed);

			// These views are made visible once at inflation. Later binds hide or show only the
			// speed view.
			holder.speed.setVisibility(View.VISIBLE);
			holder.background.setVisibility(View.VISIBLE);
			holder.progress.setVisibility(View.VISIBLE);
			view.setTag(holder);
		} else {
			holder = (UploadViewHolder) view.getTag();
		}

		if (selectMode) {
			holder.select.setVisibility(View.VISIBLE);
		} else {
			holder.select.setVisibility(View.GONE);
		}

		if (items != null && items.size() > 0 && position < items.size()) {
			UploadMediaBean bean = items.get(position);

			// States 1, 2 and 0 are uploading, paused and waiting. Any other value is treated as a
			// failure: the bean's error text is shown in red, or a default message when that text
			// is empty.
			int state = bean.getState();
			// 设置上传状态
			if (state == 1) {
				holder.status.setText(context
						.getString(R.string.upload_uploading));
				holder.icon
						.setBackgroundDrawable(context
								.getResources()
								.getDrawable(
										R.drawable.ysj_upload_state_icon));
				holder.speed.setVisibility(View.VISIBLE);

				// A negative speed is shown as zero bytes per second.
				long size = bean.getSpeed() < 0 ? 0 : bean.getSpeed();
				holder.speed.setText(DownUtil.getShowContentBytes(size) + "/S");
				holder.status.setTextColor(context.getResources().getColor(
						R.color.ysj_white));
			} else if (state == 2) {
				holder.status.setText(context
						.getString(R.string.upload_pauseing));
				holder.icon.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.ysj_weilive_pause_all));
				holder.speed.setVisibility(View.GONE);
				holder.status.setTextColor(context.getResources().getColor(
						R.color.ysj_white));
			} else if (state == 0) {
				holder.status.setText(context.getString(R.string.upload_waiting));
				holder.icon.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.ysj_weilive_icon));
				holder.speed.setVisibility(View.GONE);
				holder.status.setTextColor(context.getResources().getColor(
						R.color.ysj_white));
			} else {
				String errInfo = bean.getErrorInfo();
				Log.i(TAG, "errInfo : " + errInfo);
				if (TextUtils.isEmpty(errInfo)) {
					holder.status.setText("上传失败");
				} else {
					holder.status.setText(errInfo);
				}
				holder.status
						.setTextColor(context.getResources().getColor(
								R.color.ysj_red));
				holder.speed.setVisibility(View.GONE);
			}

			// 设置上传进度
			long total = bean.getTotalSize();
			long code = bean.getUploadedSize();
			// Computed in long arithmetic, so 100 times the uploaded size does not overflow an
			// int. 500 of 2000 bytes gives 25. A zero total, or an uploaded size above the total,
			// shows 0.
			int progress = (total > 0 && code <= total) ? (int) (100 * code / total)
					: 0;
			holder.progress.setProgress(progress);
			holder.select.setSelected(selectedPaths.contains(bean.getMediaId()));
			if (this.remoteMode) {
				// 设置上传后图片
				String path = bean.getFilePath();
				// The tag lets preloadBitmaps find this ImageView with findViewWithTag once
				// scrolling stops.
				holder.image.setTag(path);
				showCachedBitmap(holder.image, path);
			} else {
				// 设置上传之前图片
				String path = bean.getThumbnailPath();
				if (TextUtils.isEmpty(path)) {
					path = bean.getFilePath();
				}
				String uri = "file://" + path;
				ImageLoader.getInstance().displayImage(uri, holder.image);
			}

			holder.title.setText(bean.getTitle() + "");
			// The size text is updated only when the total is known and the uploaded size does not
			// exceed it.
			if (bean.getTotalSize() != 0 && bean.getUploadedSize() <= bean.getTotalSize()) {
				holder.size.setText(DownUtil.getShowContentBytes(bean.getUploadedSize())
						+ "/" + DownUtil.getShowContentBytes(bean.getTotalSize()));
			}
		}

		return view;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisible = firstVisibleItem;
		this.visibleCount = visibleItemCount;

		// The initial load happens here because the list may show rows without ever reaching the
		// idle scroll state.
		if (firstLoad && visibleCount > 0) {
			preloadBitmaps(firstVisible, visibleCount, this.listView);
			firstLoad = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			preloadBitmaps(firstVisible, visibleCount, this.listView);
		}
	}

	public final class UploadViewHolder {
		public TextView title;
		public TextView size;
		public ImageView image;
		public View select;
		public LinearLayout background;
		public View icon;
		public ProgressBar progress;
		public TextView status;
		public TextView speed;
	}

	/**
	 * 加载可见区域内尚未缓存的图片
	 * 
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param listView
	 */
	public void preloadBitmaps(int firstVisibleItem, int visibleItemCount,
			ListView listView) {
		// Walks the visible positions. Rows whose ImageView is no longer tagged with the item's
		// path, or whose bitmap is already cached, are skipped.
		for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
			UploadMediaBean item = (UploadMediaBean) getItem(i);
			String path = item.getFilePath();
			ImageView imageView = (ImageView) listView
					.findViewWithTag(path);
			Log.i("ProductListAdapter", "loadBitmaps " + imageView);
			if (imageView != null && !hasCachedBitmap(path))
				thumbnailLoader.loadImage(path, imageView);
		}
	}

	private boolean hasCachedBitmap(String url) {
		// Returns false in local mode, where no cache exists.
		return bitmapCache != null && bitmapCache.getBitmap(url) != null;
	}

	/**
	 * Shows the cached bitmap and returns true, or shows the poster placeholder and returns false.
	 * With no cache it leaves the view untouched and returns false.
	 */
	public boolean showCachedBitmap(ImageView imageview, String url) {
		boolean hasCache = false;
		if (bitmapCache != null) {
			Bitmap bitmap = bitmapCache.getBitmap(url);
			if (bitmap != null) {
				imageview.setImageBitmap(bitmap);
				hasCache = true;
				Log.i("ProductListAdapter", "memBitmap: " + url);
			} else {
				imageview.setImageResource(R.drawable.ysj_poster_default);
				Log.i("ProductListAdapter", "setImageViewByCache " + url);
			}
		}
		return hasCache;
	}
}
