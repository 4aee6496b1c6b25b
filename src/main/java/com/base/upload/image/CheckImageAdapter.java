/*
 * Adapter that shows one thumbnail and checkbox per image path. Each position gets its own
 * inflated view, kept in viewCache and handed back on later calls instead of using convertView.
 * Loaded bitmaps are kept in bitmaps, so a revisited position shows the stored image without
 * reloading. Clicks are forwarded with the row's checkbox to OnItemCheckListener; the adapter
 * itself never toggles the box.
 */
package com.base.upload.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class CheckImageAdapter extends BaseAdapter {
	Context context;
	List<String> paths;
	OnItemCheckListener itemCheckListener; // checkbox监听事件
	public Bitmap[] bitmaps; // 保存后的图片
	ImagePathLoader imageLoader; // 异步加载 图片
	List<View> viewCache; // view的缓存

	/**
	 * Highest position inflated so far, -1 before the first. setLastPosition can move it, and a
	 * lower value makes already cached positions inflate again.
	 */
	private int lastPosition = -1; // 上次绘制的图片的最大位置下标，绘制大于这个下标的view
	private boolean hideCheckBox = false;

	public CheckImageAdapter(boolean hideCheckBox, Context context, List<String> imgPaths,
			OnItemCheckListener checkListener) {
		this.hideCheckBox = hideCheckBox;
		this.context = context;
		this.paths = imgPaths;
		this.itemCheckListener = checkListener;
		// Sized once from the path count, so the path list must not grow afterwards or getView
		// indexes past the end.
		bitmaps = new Bitmap[imgPaths.size()];
		imageLoader = new ImagePathLoader(context);
		viewCache = new ArrayList<View>();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setLastPosition(int position){
		lastPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		CheckViewHolder holder = null;
		// The null check covers slots padded below. For example, drawing position 5 first leaves
		// slot 2 null, so a later call for 2 inflates even though 2 <= lastPosition.
		if (position <= lastPosition && position < viewCache.size() && viewCache.get(position) != null) { // 如果view已经创建，直接从缓存中获取
			holder = (CheckViewHolder) viewCache.get(position).getTag();
			view = viewCache.get(position);
		} else { // view如果没有创建，那么就创建
			lastPosition = Math.max(lastPosition, position);
			view = LayoutInflater.from(context).inflate(R.layout.ysj_imgsitem, null);
			holder = new CheckViewHolder();
			holder.photoView = (ImageView) view.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

			view.setTag(holder);
			// Pads with null so set() is in range: size 2 and position 4 adds three nulls, giving
			// size 5.
			while (viewCache.size() <= position) {
				viewCache.add(null);
			}
			viewCache.set(position, view);

			/* 判断是否需要让checkbox消失 */
			if (hideCheckBox) {
				holder.checkBox.setVisibility(View.GONE);
			}
		}

		/* 该位置的图片还没有加载完毕，就重新加载 */
		if (bitmaps[position] == null) {
			imageLoader.loadImage(holder.photoView, new ThumbnailCallback(position), paths.get(position));
		} else {
			holder.photoView.setImageBitmap(bitmaps[position]);
		}

		/* view的点击事件 */
		view.setOnClickListener(new ItemClickListener(position, holder.checkBox));

		return view;
	}

	public interface OnItemCheckListener {
		void onItemCheck(View view, int position, CheckBox checkBox);
	}

	class CheckViewHolder {
		ImageView photoView;
		CheckBox checkBox;
	}

	class ItemClickListener implements OnClickListener {
		int position;
		CheckBox checkBox;

		public ItemClickListener(int position, CheckBox checkBox) {
			this.position = position;
			this.checkBox = checkBox;
		}

		@Override
		public void onClick(View view) {
			if (paths != null && itemCheckListener != null) {
				itemCheckListener.onItemCheck(view, position, checkBox);
			}
		}
	}

	public class ThumbnailCallback implements ImageLoadListener {
		int position;

		public ThumbnailCallback(int position) {
			this.position = position;
		}

		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
			// Stores the bitmap under the position captured when the load was requested and draws
			// it into the view passed back with the bitmap.
			bitmaps[position] = bitmap;
			imageView.setImageBitmap(bitmap);
		}
	}

}
