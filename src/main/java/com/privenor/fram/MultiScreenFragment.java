/*
 * Lets the user pick up to four live channels for multi-screen viewing. A horizontal column bar
 * and a ViewPager of per-column pages are kept in step. The pager adapter receives this fragment
 * as its MediaSelectionListener, so picks arrive through onCountIncrease and onCountDecrease. Once
 * two or more are picked, a bottom bar with a confirm button slides in. Confirm posts an EventBus
 * event with the picked media ids and the constructor's tag, calls the host's refresh and sends a
 * broadcast. The view is inflated once and cached, and the live-data listener is added with it and
 * removed in onDestroyView.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.eventbus.BusContent;
import com.base.player.live.LiveDataListener;
import com.base.player.live.LiveDataManager;
import com.base.util.ToastUtils;
import com.base.widget.HorizontalListView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.adapter.LiveColumnAdapter;
import com.privenor.jxysj.livemedia.LiveMediaPagerAdapter;
import com.privenor.jxysj.ui.MediaSelectionListener;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ValidFragment")
public class MultiScreenFragment extends BaseFragment implements OnClickListener, MediaSelectionListener {
	private View rootView = null;
	private static final String TAG = "FragmentMultiscreenAh";
	private MediaDetailFragment player;
	private int tag;
	private HorizontalListView columnBar;
	private LiveColumnAdapter channelAdapter;
	private ViewPager bottomPager;
	private Button confirmButton = null;
	private TextView closeView = null;
	private List<MediaBean> selectedMedias;
	private LiveMediaPagerAdapter pagerAdapter;
	private Animation slideInAnimation = null;
	private LinearLayout bottomLayout;
	/**
	 * Host hook; refresh() is called both after a confirmed selection and when the close view is
	 * tapped.
	 */
	private Refreshable callback = null;

	public MultiScreenFragment(MediaDetailFragment player, int tag, Refreshable callback) {
		super();
		this.player = player;
		this.tag = tag;
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and its listeners are built only while no cached view exists; onDestroyView
		// clears the cache, so a recreated view is built and registered again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ysj_activity_multi_choose2, container, false);
			columnBar = (HorizontalListView) rootView.findViewById(R.id.column_bar);
			bottomPager = (ViewPager) rootView.findViewById(R.id.bottom_viewpager);
			bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
			confirmButton = (Button) rootView.findViewById(R.id.confirm);
			closeView = (TextView) rootView.findViewById(R.id.top_close);
			setupViews();
			registerListener();
		}
		return rootView;
	}

	private void setupViews() {
		channelAdapter = new LiveColumnAdapter(getActivity(), LiveDataManager.getColumns());
		selectedMedias = new ArrayList<MediaBean>();
		columnBar.setAdapter(channelAdapter);
		columnBar.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				channelAdapter.setSelectedPosition(position);
				bottomPager.setCurrentItem(position);
			}
		});

		// Column 0 is marked selected to match the pager's first page, which is set at the end of
		// this setup.
		channelAdapter.setSelectedPosition(0);
		pagerAdapter = new LiveMediaPagerAdapter(getActivity().getSupportFragmentManager(), this);
		bottomPager.setAdapter(pagerAdapter);
		bottomPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// Raising the offscreen limit to the page count keeps every column page retained
				// once the user has changed page, instead of only the neighbours.
				bottomPager.setOffscreenPageLimit(bottomPager.getAdapter().getCount());
				channelAdapter.setSelectedPosition(position);
				columnBar.setSelection(position);
				channelAdapter.notifyDataSetChanged();

				// Posted so the column bar has laid out its children before the child's x is read;
				// when no child view exists at that index the scroll is skipped.
				columnBar.post(new Runnable() {
					@Override
					public void run() {
						View child = columnBar.getChildAt(position);
						if (child == null) {
							return;
						}
						final float x = child.getX();
						// Posted a second time so the scroll runs after the pass that produced x.
						columnBar.post(new Runnable() {
							@Override
							public void run() {
								columnBar.scrollTo((int) x);
							}
						});
					}
				});
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		bottomPager.setCurrentItem(0);
		confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The event carries the tag given to the constructor and, under "mediabeanidlist",
				// the ids of the picked media in the order they were picked.
				BusContent busContent = new BusContent(100);
				busContent.tag = tag;
				ArrayList<String> strings = new ArrayList<String>();
				// With nothing picked, confirm does nothing: no event, no refresh, no broadcast.
				if (selectedMedias != null && selectedMedias.size() > 0) {
					for (MediaBean s : selectedMedias) {
						strings.add(s.getId());
					}

					Intent params = new Intent().putExtra("mediabeanidlist", strings);
					busContent.intent = params;
					EventBus.getDefault().post(busContent);
					callback.refresh();
					getActivity().sendBroadcast(new Intent("com.privenor.muti"));
				}
			}
		});
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.ysj_bottom_enter_translate);
		closeView.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();

		if (player != null && player.isForeground()) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_close:
			// Closing only notifies the host; this fragment does not remove itself.
			callback.refresh();
			break;
		}
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		unregisterListener();
		super.onDestroyView();
	}

	@Override
	public boolean onCountIncrease(MediaBean bean) {
		// Returns whether the pick was accepted, capped at four: with four already picked a fifth
		// is refused with a toast and false. Re-picking a bean already in the list adds nothing
		// but still returns true.
		boolean ret = false;
		if (selectedMedias.size() >= 4) {
			ToastUtils.getInstance().showRes(R.string.ysj_player_muti_max, false);
		} else {
			if (!selectedMedias.contains(bean)) { // no duplicate
				selectedMedias.add(bean);
			}
			updateBottomBar();
			ret = true;
		}
		return ret;
	}

	@Override
	public void onCountDecrease(MediaBean bean) {
		// Removing a bean that is not in the list changes nothing, but the bar is still
		// re-evaluated.
		selectedMedias.remove(bean);
		updateBottomBar();
	}

	private void updateBottomBar() {
		// The bar shows only for two to four picks. The slide-in plays only on the GONE to VISIBLE
		// change, so going from 2 to 3 picks does not replay it. Dropping from 2 to 1 hides the
		// bar and stops the animation.
		if (selectedMedias.size() > 1 && selectedMedias.size() <= 4) {
			if (bottomLayout.getVisibility() == View.GONE) {
				bottomLayout.setVisibility(View.VISIBLE);
				bottomLayout.startAnimation(slideInAnimation);
			}
		} else if (selectedMedias.size() > 4) {
			ToastUtils.getInstance().showRes(R.string.ysj_player_muti_max, false);
		} else {
			bottomLayout.setVisibility(View.GONE);
			bottomLayout.clearAnimation();
		}
	}

	/**
	 * Only the column callback is used: when columns arrive, the column bar's adapter gets the new
	 * list.
	 */
	private LiveDataListener dataListener = new LiveDataListener() {

		@Override
		public void columnDone(List<ColumnBean> columns) {
			channelAdapter.setColumns((ArrayList<ColumnBean>) columns);
		}

		@Override
		public void allMediaDone(List<MediaBean> medias) {

		}

		@Override
		public void allEpgDone() {

		}

		@Override
		public void mediaEpgDone(String mediaId, List<EPGBean> epgs) {

		}

		@Override
		public void columnMediaDone(int columnId, List<MediaBean> medias) {
		}

	};

	private void registerListener() {
		LiveDataManager.addListener(dataListener);
	}

	private void unregisterListener() {
		LiveDataManager.removeListener(dataListener);
	}

}
