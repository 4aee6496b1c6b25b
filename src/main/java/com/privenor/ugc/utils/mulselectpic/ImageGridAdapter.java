/*
 * Binds a list of image paths to grid cells for picking several images. An empty path draws a
 * camera tile, and any other path draws its picture with a tick box. Ticks add paths to or remove
 * them from the shared Bimp.selectedImages map, capped at maxCount minus Bimp.addedImages.size().
 * After each tick click the adapter reports to its OnSelectListener, then to an optional
 * OnCountListener with the map's new size. Checked state is read back from the shared map on every
 * bind, so it follows the path rather than the recycled cell.
 */
package com.privenor.ugc.utils.mulselectpic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.utils.mulselectpic.tools.LocalImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class ImageGridAdapter extends BaseAdapter{
	
	protected LayoutInflater inflater;
	// 要显示的所有图片列表
	private LinkedList<String> paths;
	/**
	 * Size last reported by any cell's LocalImageView measurement; each newly created cell
	 * overwrites it.
	 */
	private Point imageSize = new Point(0, 0);
	private OnCountListener countListener = null;
	private OnSelectListener selectListener = null;
	private GridView gridView;
	/**
	 * Starts odd. The first accepted tick raises it to even, and nothing lowers it again, so later
	 * ticks always go through the later branches of the click handler.
	 */
	private int clickCount = 1;
	/**
	 * Scratch list handed to the select listener: it holds the one path just ticked, or is empty
	 * after an untick or a refused tick, and is cleared after each report.
	 */
	private List<String> selectedChanges;
	private Context context;
	private HashMap<String, Boolean> checkedMap;
	/**
	 * Overall cap. The number of new ticks allowed is this minus Bimp.addedImages.size(), so 5
	 * with 2 already added allows 3.
	 */
	private int maxCount;

	public LinkedList<String> getPaths() {
		return paths;
	}

	/**
	 * Replaces the backing list without refreshing the grid; the folder picker follows it with
	 * notifyDataSetChanged.
	 */
	public void setPaths(LinkedList<String> paths) {
		this.paths = paths;
	}

	// Constructor
	public ImageGridAdapter(int maxCount, Context context,
			LinkedList<String> paths, GridView gridView) {
		this.maxCount = maxCount;
		this.paths = paths;
		this.gridView = gridView;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		selectedChanges = new ArrayList<String>();
		checkedMap = new HashMap<String, Boolean>();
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

	@SuppressLint("NewApi")
	public static class ViewHolder {
		public ImageView imageView;
		public LocalImageView localImage;
		public ImageView checkBox;
		/**
		 * Overlay shown over a picture while it is ticked.
		 */
		private View maskView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 获取了路径
		final String path = paths.get(position);
		// A cell is inflated only when there is no recycled one, so the measure listener is
		// attached once per cell.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.ysj_grid_child_item, null);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview_item_one);
			holder.localImage = (LocalImageView) convertView
					.findViewById(R.id.child_image);
			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.child_checkbox);
			holder.maskView = convertView
					.findViewById(R.id.view_ImageView_up);
			// Measure ImageView
			holder.localImage.setOnMeasureListener(new LocalImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					imageSize.set(width, height);
				}
			});
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty path marks the camera tile; every other path is a picture cell.
		if (!"".equals(path)) {
			holder.imageView.setVisibility(View.GONE);
			holder.localImage.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.VISIBLE);
			// State is taken from the shared map, so a recycled cell always shows the tick of the
			// path it now holds.
			if (Bimp.selectedImages.containsKey(path)) {
				holder.checkBox
						.setImageResource(R.drawable.ysj_cb_checked_ysj);
				holder.maskView.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox
						.setImageResource(R.drawable.ysj_cb_not_checked);
				holder.maskView.setVisibility(View.GONE);
			}

			final ViewHolder clickedHolder = holder;
			// The listener is replaced on every bind because it captures this bind's path; a
			// recycled cell would otherwise toggle the image it showed before.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example with a limit of 3 and three ticks already made: ticking a fourth
					// image finds size 3 equal to 3, shows the toast and adds nothing.
					if (clickCount % 2 != 0 && !Bimp.selectedImages.containsKey(path)) {
						if (Bimp.selectedImages.size() == maxCount - Bimp.addedImages
								.size()) {
							Toast.makeText(
									context,
									"您最多只能选择" + (maxCount - Bimp.addedImages
											.size()) + "张", Toast.LENGTH_SHORT)
									.show();
							clickedHolder.checkBox
									.setImageResource(R.drawable.ysj_cb_checked_ysj);
							clickedHolder.maskView.setVisibility(View.GONE);
						} else {
							++clickCount;
							Bimp.selectedImages.put(path, true);
							clickedHolder.checkBox
									.setImageResource(R.drawable.ysj_cb_checked_ysj);
							clickedHolder.maskView.setVisibility(View.VISIBLE);
							selectedChanges.add(path);
						}
					} else if (Bimp.selectedImages.containsKey(path)) {
						Bimp.selectedImages.remove(path);
						clickedHolder.checkBox
								.setImageResource(R.drawable.ysj_cb_not_checked);
						clickedHolder.maskView.setVisibility(View.GONE);
						selectedChanges.remove(path);
					} else if (Bimp.selectedImages.size() == maxCount - Bimp.addedImages
							.size()) {
						Toast.makeText(
								context,
								"您最多只能选择" + (maxCount - Bimp.addedImages.size())
										+ "张", Toast.LENGTH_SHORT).show();
						clickedHolder.checkBox
								.setImageResource(R.drawable.ysj_cb_not_checked);
						clickedHolder.maskView.setVisibility(View.GONE);
					} else {
						Bimp.selectedImages.put(path, true);
						clickedHolder.checkBox
								.setImageResource(R.drawable.ysj_cb_checked_ysj);
						clickedHolder.maskView.setVisibility(View.VISIBLE);
						selectedChanges.add(path);
					}

					// Called without a null check, so setSelectListener must be called before any
					// tick box is clicked.
					selectListener.onSelected(selectedChanges, path);
					// Clearing keeps the scratch list at no more than one entry per report.
					selectedChanges.clear();
					// The count listener, when set, receives the map's size after this click.
					if (maxCount - Bimp.addedImages.size() > 0) {
						if (countListener != null) {
							countListener.onCountChanged(Bimp.selectedImages.size());
						}
					} else {
						if (countListener != null) {
							countListener.onCountChanged(Bimp.selectedImages
									.size());
						}
					}

				}

			});
			ImageDisplayer.display(path, holder.localImage, R.drawable.ysj_up_image);
		} else {
			// Camera tile: a centred icon and no tick box.
			holder.imageView.setVisibility(View.VISIBLE);
			holder.localImage.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.GONE);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
			holder.imageView.setImageResource(R.drawable.ysj_wl_icon_camera);
		}

		return convertView;
	}

	// onCountListener Listen For Selected Count
	public void setCountListener(OnCountListener onCountListener) {
		this.countListener = onCountListener;
	}

	// onCountListener
	public interface OnCountListener {
		void onCountChanged(int count);
	}

	// onSelectListener Listen For Select or Cancel Selected
	public void setSelectListener(OnSelectListener onSelectListener) {
		this.selectListener = onSelectListener;
	}

	// onSelectListener
	public interface OnSelectListener {
		/**
		 * selectedChanges holds the ticked path, or is empty when the click unticked or was
		 * refused. The list is cleared right after the call, so a listener that keeps it must copy
		 * it.
		 */
		void onSelected(List<String> selectedChanges, String imagePath);
	}
}
