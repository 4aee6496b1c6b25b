/*
 * Lets the user pick several live channels across column pages and then opens the player with
 * them. A horizontal column bar and a ViewPager of channel pages are kept on the same position in
 * both directions. Pages report picks through onCountIncrease and onCountDecrease, which keep
 * selectedMediaBeans at most four long and show the confirm button once two or more are chosen.
 * Confirm sends every chosen id plus a seed MediaBean built from the first pick to PlayerActivity.
 * A LiveDataManager listener is registered in onStart and removed in onStop and refreshes the
 * column bar when columns arrive.
 */
package com.quabera.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;

import com.base.player.live.LiveDataListener;
import com.base.player.live.LiveDataManager;
import com.base.util.ToastUtils;
import com.base.widget.HorizontalListView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.adapter.LiveColumnAdapter;
import com.privenor.jxysj.livemedia.LiveMediaPagerAdapter;
import com.privenor.jxysj.ui.MediaSelectionListener;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityLiveMultiChoose extends FragmentActivity implements View.OnClickListener, MediaSelectionListener {

	private static final String TAG = "ActivityLiveMultiChoose";
	private HorizontalListView horizontalColumnListView;
	private ViewPager viewPager;
	private List<ColumnBean> columnList;
	private List<MediaBean> selectedMediaBeans; // 选中频道列表
	private LiveColumnAdapter columnAdapter;
	private Button mBtnConfirm = null;
	private Animation animation = null;
	private LiveMediaPagerAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_multi_choose);
		horizontalColumnListView = (HorizontalListView) findViewById(R.id.column_bar);
		viewPager = (ViewPager) findViewById(R.id.bottom_viewpager);
		mBtnConfirm = (Button) findViewById(R.id.confirm);

	}

	@Override
	protected void onResume() {
		// Builds the adapters only on the first resume, so returning to the screen keeps the
		// current picks.
		if (columnAdapter == null) {
			initData();
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		registerListener();
		super.onStart();
	}

	private void initData() {
		// Columns are read from LiveDataManager as cached at this moment; later updates arrive
		// through columnDone.
		columnAdapter = new LiveColumnAdapter(ActivityLiveMultiChoose.this, LiveDataManager.getColumns());
		selectedMediaBeans = new ArrayList<>();
		horizontalColumnListView.setAdapter(columnAdapter);
		horizontalColumnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				columnAdapter.setSelectedPosition(position);
				viewPager.setCurrentItem(position);
			}
		});
		columnAdapter.setSelectedPosition(0);

		pagerAdapter = new LiveMediaPagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(final int pos) {
				// Raising the limit to the page count keeps every channel page alive after the
				// first switch, so their pick state is not rebuilt.
				viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
				columnAdapter.setSelectedPosition(pos);
				horizontalColumnListView.setSelection(pos);
				columnAdapter.notifyDataSetChanged();
				// Posted so the bar has laid out before the child's X is read; the second post
				// scrolls after that read.
				horizontalColumnListView.post(new Runnable() {
					@Override
					public void run() {
						View child = horizontalColumnListView.getChildAt(pos);
						// The child for this position may not exist, in which case the bar is left
						// where it is.
						if (child == null) {
							return;
						}
						final float startX;
						startX = child.getX();
						horizontalColumnListView.post(new Runnable() {
							@Override
							public void run() {
								horizontalColumnListView.scrollToX((int)startX);
							}
						});
					}
				});
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		viewPager.setCurrentItem(0);

		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reached only while the button is visible, which needs at least two picks, so
				// get(0) has an element.
				Intent intent = new Intent(ActivityLiveMultiChoose.this, PlayerActivity.class);
				ArrayList<String> mediabeanidlist = new ArrayList<String>();
				for (MediaBean mediabean : selectedMediaBeans) {
					mediabeanidlist.add(mediabean.getId());
				}
				Log.e(TAG,mediabeanidlist.toString() );
				// Seed for the player: live meta 0 plus the first pick's column and id.
				MediaBean mediabean = new MediaBean();
				mediabean.setMeta(0);
				mediabean.setColumnId(selectedMediaBeans.get(0).getColumnId());
				mediabean.setId(selectedMediaBeans.get(0).getId());
				intent.putExtra("mediabeanidlist", mediabeanidlist);
				intent.putExtra("MediaBean", mediabean);
				startActivity(intent);
				finish();
			}
		});
		animation = AnimationUtils.loadAnimation(this, R.anim.ysj_bottom_enter_translate);
	}

	@Override
	protected void onStop() {
		unregisterListener();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCountIncrease(MediaBean mediabean) {
		boolean isConfirm = true;
		// 判断mediaBean是否已经存在
		if (selectedMediaBeans.size() >= 4) {
			ToastUtils.getInstance().showRes(R.string.ysj_player_muti_max, false);
			isConfirm = false;
			return isConfirm;
		}
		// A channel already in the list is not added twice.
		if (!selectedMediaBeans.contains(mediabean))
			selectedMediaBeans.add(mediabean);
		judgeSelectedMediaBeansNumber();
		return isConfirm;
	}

	@Override
	public void onCountDecrease(MediaBean mediabean) {
		selectedMediaBeans.remove(mediabean);
		judgeSelectedMediaBeansNumber();
	}

	private void judgeSelectedMediaBeansNumber() {
		// Two to four picks show the button, animating only when it was hidden; zero or one hides
		// it.
		if (selectedMediaBeans.size() >1 && selectedMediaBeans.size() <= 4) {
			if (mBtnConfirm.getVisibility() == View.GONE) {
				mBtnConfirm.setVisibility(View.VISIBLE);
				mBtnConfirm.startAnimation(animation);
			}
		} else if (selectedMediaBeans.size() > 4) {
			ToastUtils.getInstance().showRes(R.string.ysj_player_muti_max, false);
		} else {
			mBtnConfirm.setVisibility(View.GONE);
			mBtnConfirm.clearAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			finish();
		}
		 
	}

	private void registerListener() {
		LiveDataManager.addListener(mChooseMultiListener);
	}

	private void unregisterListener() {
		LiveDataManager.removeListener(mChooseMultiListener);
	}

	/**
	 * Only columnDone acts, replacing the column bar's data.
	 */
	private LiveDataListener mChooseMultiListener = new LiveDataListener() {
		@Override
		public void allEpgDone() {
		}

		@Override
		public void columnDone(List<ColumnBean> columns) {
			columnAdapter.setColumns((ArrayList<ColumnBean>) columns);
		}

		@Override
		public void columnMediaDone(int columnId, List<MediaBean> medias) {
		}

		@Override
		public void mediaEpgDone(String mediaId, List<EPGBean> epgs) {
		}

		@Override
		public void allMediaDone(List<MediaBean> medias) {
		}
	};

}
