/*
 * Adapter listing folder entries. Each entry is a map whose filename and filecount values fill two
 * text views and whose imgpath value names the cover image to load. Views are cached per position
 * in viewCache and loaded covers in bitmaps, an array sized once from the list, so the list must
 * not grow later.
 */
package com.base.upload.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgFileAdapter extends BaseAdapter {
	Context context;
	List<HashMap<String, String>> fileList;
	ImagePathLoader imageLoader; // 异步加载图片
	Bitmap[] bitmaps; // 加载后的图片
	List<View> viewCache; // view的缓存，用来显示

	String KEY_FILE_NAME = "filename";
	String KEY_FILE_COUNT = "filecount";
	String KEY_IMG_PATH = "imgpath";

	private int lastPosition = -1;

	public ImgFileAdapter(Context cxt, List<HashMap<String, String>> fList) {
		context = cxt;
		fileList = fList;
		bitmaps = new Bitmap[fList.size()];
		imageLoader = new ImagePathLoader(cxt);
		viewCache = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Object getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		View view;
		// Treats every position up to lastPosition as cached, which holds only while positions are
		// first requested in order 0, 1, 2 and so on.
		if (position == lastPosition || position < lastPosition) {
			holder = (ItemViewHolder) viewCache.get(position).getTag();
			view = viewCache.get(position);
		} else {
			holder = new ItemViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.ysj_imgfileadapter, null);
			holder.photoView = (ImageView) view.findViewById(R.id.filephoto_imgview);
			holder.countView = (TextView) view.findViewById(R.id.filecount_textview);
			holder.nameView = (TextView) view.findViewById(R.id.filename_textview);

			view.setTag(holder);
			// A view is cached only when it fills the next slot. On a jump ahead, such as size 2
			// and position 4, the view is used once but not stored, and lastPosition stays 1.
			if (position == viewCache.size()) {
				viewCache.add(view);
			}
			lastPosition = viewCache.size() - 1;
		}

		holder.nameView.setText(fileList.get(position).get(KEY_FILE_NAME));
		holder.countView.setText(fileList.get(position).get(KEY_FILE_COUNT));

		if (bitmaps[position] == null) {
			imageLoader.loadImage(holder.photoView, new ImageLoadListener() {
				@Override
				public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
					// Keeps the cover by position so the next getView for this row sets it
					// directly.
					bitmaps[position] = bitmap;
					imageView.setImageBitmap(bitmap);
				}
			}, fileList.get(position).get(KEY_IMG_PATH));
		} else {
			holder.photoView.setImageBitmap(bitmaps[position]);
		}
		return view;
	}

	class ItemViewHolder {
		public ImageView photoView; // 图片 view
		public TextView countView; // 图片数量
		public TextView nameView; // 文件夹名称
	}
}
