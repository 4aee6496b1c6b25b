/*
 * Binds a list of UploadMediaGroup folders to list rows, each showing the folder's first item as a
 * thumbnail along with its title and count. Rows are inflated once and then reused through a
 * FolderViewHolder stored in the view's tag. Thumbnails go through the shared Universal Image
 * Loader instance as file URIs, with a bundled drawable when no path is available.
 */
package com.base.upload.media.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.activity.ShowFolderPhotoActivity;
import com.base.upload.media.model.UploadMediaGroup;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

	final String TAG = getClass().getSimpleName();
	private Context context;
	private Intent intent;
	private List<UploadMediaGroup> folders;
	private DisplayMetrics displayMetrics;

	public FolderAdapter(Context context, List<UploadMediaGroup> folders) {
		this.context = context;
		// The context must be an Activity, because its launching Intent is read here.
		this.intent = ((Activity) this.context).getIntent();
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return folders == null ? 0 : folders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the folder.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		FolderViewHolder holder = null;

		if (null == view) {
			view = LayoutInflater.from(context).inflate(
					R.layout.ysj_item_image_folder, null);

			holder = new FolderViewHolder();
			holder.thumbnail = (ImageView) view
					.findViewById(R.id.file_image);
			holder.nameView = (TextView) view
					.findViewById(R.id.name);
			holder.countView = (TextView) view
					.findViewById(R.id.filenum);

			holder.thumbnail.setAdjustViewBounds(true);
			holder.thumbnail
					.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (FolderViewHolder) view.getTag();
		}

		// A null folder list or a null folder yields a null row view.
		if (folders == null) {
			return null;
		}

		UploadMediaGroup folder = folders.get(position);
		if (folder == null) {
			return null;
		}
		
		// This sentinel stays in place when the folder has no items list, which selects the
		// placeholder drawable below.
		String url = "android_hybrid_camera_default";
		if (folder.items != null) {
			// Uses the first item as the cover, so a non-null items list must hold at least one
			// entry. Title and count are set only on this path.
			url = folder.items.get(0).getFilePath();
			// 设置资源
			holder.nameView.setText(folder.title);
			holder.countView.setText(folder.count+"");
		}

		if (url.contains("android_hybrid_camera_default")) {
			holder.thumbnail
					.setImageResource(R.drawable.ysj_plugin_camera_no_pictures);
		} else {
			final String uri = "file://" + url;
			ImageLoader.getInstance().displayImage(uri, holder.thumbnail);
		}
		return view;
	}

	public int dpToPx(int dp) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * displayMetrics.density + 0.5f);
	}

	private class FolderClickListener implements View.OnClickListener {

		private int position;

		private Intent intent;

		private ImageView imageView;

		public FolderClickListener(int position, Intent intent,
				ImageView imageView) {
			this.position = position;
			this.intent = intent;
			this.imageView = imageView;
		}

		@Override
		public void onClick(View v) {
			// get the folder images
			ArrayList<UploadMediaBean> folderImages = (ArrayList<UploadMediaBean>) folders.get(this.position).items;
			Intent i = new Intent();
			i.putExtra("folderName", folders.get(this.position).title);
			i.putExtra("UploadMediaBeans", folderImages);
			i.setClass(context, ShowFolderPhotoActivity.class);
			context.startActivity(i);
		}

	}

	private class FolderViewHolder {
		public ImageView thumbnail;
		public TextView nameView;
		public TextView countView;
	}
}
