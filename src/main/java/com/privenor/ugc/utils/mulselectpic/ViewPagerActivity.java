/*
 * Full-screen, swipeable viewer for the list of image paths passed as the "list" extra, opening at
 * the "position" extra. Each page is a new PhotoView, added on demand and removed when the pager
 * drops it. With the "ugc" flag set, images load through ImageLoader with poster options.
 * Otherwise they load through ImageDisplayer, and the index is reconciled with the grid's leading
 * camera entry.
 */
package com.privenor.ugc.utils.mulselectpic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.base.application.ActivityBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.niceplay.MediaDisplayUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.utils.mulselectpic.tools.PhotoView;

import java.util.List;

public class ViewPagerActivity extends ActivityBase {
	
	private ViewPager viewPager;
	private Context context;
	private List<String> imagePaths;
	private boolean isUgc;
	private int position;
	private Intent intent;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which initViewPager calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The pager must exist before loadData sets its adapter.
		initViewPager();
		context = this;
		loadData();
	}
	
	private void initViewPager() {
		viewPager = new HackyViewPager(this);
		viewPager.setBackgroundColor(Color.BLACK);
		setContentView(viewPager);
	}

	@SuppressWarnings("unchecked")
	protected void loadData() {
		intent = getIntent();
		Bundle b = intent.getExtras();
		if (b != null) {
			isUgc = b.getBoolean("ugc");
			imagePaths = (List<String>) b.getSerializable("list");
			// -100 marks a missing position.
			position = b.getInt("position", -100);
			if (!isUgc) {
				// Grid clicks send a list that starts with the empty camera entry, plus the index
				// minus one. Removing the entry lines them up again: grid cell 3 arrives as 2, and
				// index 2 of the trimmed list is that image. Otherwise a missing position starts
				// at 0 and a given one gets its one back.
				if (imagePaths != null && imagePaths.size() > 0 && "".equals(imagePaths.get(0))) {
					imagePaths.remove(0);
				} else {
					if (position == -100) {
						position = 0;
					} else {
						position = position + 1;
					}

				}
			}
			viewPager.setAdapter(new ImagePagerAdapter());
			viewPager.setCurrentItem(position);
		}
	}

	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup arg0, int arg1) {
			return createPageView(arg0, arg1);
		}

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		public View createPageView(ViewGroup parent, int position) {
			PhotoView imageView = new PhotoView(parent.getContext());
			if (isUgc) {
				ImageLoader.getInstance().displayImage(imagePaths.get(position),
						imageView, MediaDisplayUtil.getPosterOptions());
			} else {
				ImageDisplayer.display(imagePaths.get(position), imageView, R.drawable.ysj_ic_launcher_ysj);
			}
			
			parent.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			arg0.removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
