/*
 * Bottom part of a media detail screen that picks one child fragment and places it in the
 * medias_container view. A live media item (meta 0, 5 or 7) gets a ZjLiveFragment or a
 * LiveFragment. Any other media gets a VodDetailsBodyFragment. With no media, a matching column
 * gets a LiveFragment. The host and the playback values must be set before the view is first
 * created, because they are read only when each child is built. Later calls such as updateMedia,
 * playNextEpg and updateMediaAndEpg are forwarded to whichever children exist, and a child that is
 * null is skipped.
 */
package com.privenor.niceplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.application.BaseFragment;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.fram.LiveFragment;
import com.privenor.fram.LiveNewFragment;
import com.privenor.fram.VodDetailsBodyFragment;
import com.privenor.fram.ZjLiveFragment;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MediaDetailBottomFragment extends BaseFragment implements View.OnClickListener {

	private final static String TAG = "FragmentMediaDetailBottom";

	private View rootView = null;
	private MediaBean media = null;
	private ColumnBean column = null;
	public LiveFragment vodFragment = null;
	/**
	 * Never assigned in this class, so calls that go through it run only when outside code has set
	 * it.
	 */
	public LiveNewFragment controller = null;

	public VodDetailsBodyFragment mediaFragment = null;
	public ZjLiveFragment zjFragment = null;
	private MediaDetailFragment host;
	private int tag;

	private int lastSecond = 0;
	private int previewType = 0;
	private EPGBean epg;

	private int episodeIndex = -1; // Media Episode Index
	private boolean autoPlay = true;

	private ArrayList<String> selectList = new ArrayList<String>();

	public MediaDetailBottomFragment() {
	}

	/**
	 * Full constructor. The selectList passed in replaces the empty list made at the field, so a
	 * null argument leaves the field null.
	 */
	public MediaDetailBottomFragment(MediaDetailFragment host, ColumnBean column, MediaBean media, EPGBean epg, int tag,
			int index, ArrayList<String> selectList) {
		this.host = host;
		this.column = column;
		this.media = media;
		this.tag = tag;
		this.epg = epg;
		this.episodeIndex = index;
		this.selectList = selectList;
	}

	public MediaDetailBottomFragment(MediaDetailFragment host, MediaBean media) {
		this.host = host;
		this.media = media;
	}

	public void setAutoPlay(boolean play) {
		autoPlay = play;
	}

	/**
	 * Stored values reach the VOD child only if they are set before onCreateView builds it with
	 * autoPlay on, because they are read once in restoreProgress.
	 */
	public void setPlayParams(int previewType, int lastSecond, int serial) {
		this.previewType = previewType;
		this.lastSecond = lastSecond;
		this.serial = serial;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// After the first inflate, repeat calls return the same view until onDestroyView clears
		// it. Children stay in their fields, so a rebuilt view reuses them and does not construct
		// new ones.
		if (null == rootView) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_media_detail_bottom, null);
			if (media != null) {
				// meta 0, 5 and 7 are live media
				if (media.getMeta() == 0 || media.getMeta() == 5
						|| media.getMeta() == 7) {
					// ZJ live items get their own fragment, which receives neither the EPG nor the
					// autoPlay flag.
					if (media.isFromZJ()) {
						if (zjFragment == null) {
							zjFragment = new ZjLiveFragment(host, media, tag);
						}
						getChildFragmentManager().beginTransaction().replace(R.id.medias_container, zjFragment)
								.commitAllowingStateLoss();
					} else {
						if (vodFragment == null) {
							vodFragment = new LiveFragment(host, media, epg, tag);
							vodFragment.setAutoSelect(autoPlay);
						}
						getChildFragmentManager().beginTransaction().replace(R.id.medias_container, vodFragment)
								.commitAllowingStateLoss();
					}
				} else {
					if (mediaFragment == null) {
						mediaFragment = new VodDetailsBodyFragment(playerListener, media, tag, episodeIndex);
						// Progress is restored only when autoPlay is on. With autoPlay off, the
						// stored previewType, lastSecond and serial are ignored.
						if (autoPlay) {
							mediaFragment.restoreProgress(previewType, lastSecond, serial);
						}
						mediaFragment.setAutoPlay(autoPlay);
					}
					getChildFragmentManager().beginTransaction().replace(R.id.medias_container, mediaFragment)
							.commitAllowingStateLoss();
				}
			} else if (column != null && (column.getId() == 1 || column.getPid() == 1)) {
				if (vodFragment == null) {
					vodFragment = new LiveFragment(host, column, tag);
					vodFragment.setAutoSelect(autoPlay);
				}
				getChildFragmentManager().beginTransaction().replace(R.id.medias_container, vodFragment)
						.commitAllowingStateLoss();
			}
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		// Clearing rootView makes the next onCreateView inflate again and re-add the retained
		// child.
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
		// Only the LiveFragment child gets pause and resume forwarded. The ZJ and VOD children
		// rely on their own lifecycle.
		if (vodFragment != null) {
			vodFragment.onPause();
		}
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(TAG, "onKeyDown");

		boolean result = false;
		// Back goes to the LiveFragment when it exists, and its answer is returned. With no
		// LiveFragment, the case falls through to default and returns false, so the key is not
		// consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (vodFragment != null) {
				result = vodFragment.onKeyDown(keyCode);
				if (result) {
					return true;
				} else {
					return false;
				}
			}
		default:
			break;
		}

		return result;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");

		super.onResume();
		if (vodFragment != null) {
			vodFragment.onResume();
		}

	}

	@Override
	public void onDetach() {
		Log.i(TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(TAG, "onAttach");
		super.onAttach(activity);
	}

	/**
	 * Selection events from the VOD child are received but ignored.
	 */
	private VodDetailsBodyFragment.MediaChangeListener playerListener = new VodDetailsBodyFragment.MediaChangeListener() {

		@Override
		public void onMediaSelected(MediaBean media) {
		}
	};
	/**
	 * Episode serial passed to restoreProgress. It stays 1 unless setPlayParams changes it.
	 */
	private int serial = 1;

	public void updateMedia(MediaBean media) {
		if (null != mediaFragment) {
			mediaFragment.setMedia(media);
		}
	}

	/**
	 * Reloads the VOD child with new media and also tells the host to refresh its tab. The host is
	 * refreshed even when no VOD child exists.
	 */
	public void setVodDetailsBody(MediaBean media, boolean autoPlay2) {
		Log.i(TAG, "setFragmentVODDetailsBody");
		if (null != mediaFragment) {
			mediaFragment.setMediaAndReload(media, autoPlay2);
		}
		if (null != this.host) {
			host.refreshTab(media);
		}
	}

	public void onSerialPicked(int whichTab, int serial) {
		if (null != mediaFragment) {
			mediaFragment.onSerialPicked(whichTab, serial);
		}
	}

	/**
	 * Both the external controller and the LiveFragment are advanced when present, so with both
	 * set the next EPG step reaches each of them.
	 */
	public void playNextEpg() {
		if (null != controller) {
			controller.playNextEpg();
		}
		if (null != vodFragment) {
			vodFragment.onEpgNext();
		}
	}

	public void updateMediaAndEpg(MediaBean media, EPGBean epg) {
		if (null != controller) {
			controller.setMedia(media);
		}
		if (null != vodFragment) {
			vodFragment.selectMedia(media, epg);
		}
	}

}
