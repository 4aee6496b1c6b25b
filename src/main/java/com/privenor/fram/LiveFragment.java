/*
 * Shows a live-TV screen with a column list and a channel list fed by LiveDataManager, and plays
 * the chosen channel by storing its URLs in DetailProviderCache and posting a BusContent event on
 * EventBus. onCreateView reads the current columns, medias and per-column groups, builds both
 * lists, registers the data and cut listeners, then calls refreshData. refreshData picks and
 * highlights the current media, moves the column list to that media's column and attaches a
 * ProgrammeAhFragment child. The media field is the current channel shared by refreshData,
 * selectMedia and the click handlers, which keep both lists' selection in step with it. Cut
 * switching is disabled in onCreate and onResume and enabled again in onPause and onDestroyView,
 * where the listeners added in onCreateView are removed.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.base.application.BaseFragment;
import com.base.eventbus.BusContent;
import com.base.player.control.CutListener;
import com.base.player.control.LiveCutManager;
import com.base.player.live.LiveDataListener;
import com.base.player.live.LiveDataManager;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderCache;
import com.base.player.media.DetailProviderUtil;
import com.base.util.DateUtil;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.privenor.adapter.ColumnAdapter;
import com.privenor.adapter.LiveMediaAdapter;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Constructors with arguments are used, so the lint rule on fragment constructors is silenced;
 * anything passed through them is lost if the system recreates the fragment through the empty
 * constructor.
 */
@SuppressLint("ValidFragment")
public class LiveFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "FragmentLive";

	private View rootView = null;
	private ImageView liveImage, seekImage, mutiImage;
	private ListView columnList, mediaList;
	private ColumnAdapter columnAdapter;
	private LiveMediaAdapter mediaAdapter;
	private ProgrammeAhFragment programmeFragment;
	private MultiScreenFragment mutiFragment;
	private MediaDetailFragment mediaDetailFragment;
	private FrameLayout programmeFrame;
	private LinearLayout channelLayout;
	private EPGBean epg;
	/**
	 * Copied into the tag of every BusContent this fragment posts and handed to the child
	 * fragments it creates.
	 */
	private int tag;

	private ArrayList<ColumnBean> columns = new ArrayList<ColumnBean>();
	private ArrayList<MediaBean> medias = new ArrayList<MediaBean>();
	/**
	 * Keyed by column id, as onScroll compares keyAt with getColumnId; the key index doubles as
	 * the row position in the column list.
	 */
	private SparseArray<List<MediaBean>> mediaGroups = new SparseArray<List<MediaBean>>();
	/**
	 * When false, the next refreshData skips picking and playing a media and sets this back to
	 * true, so the skip lasts one refresh.
	 */
	private boolean autoSelect = true;

	/**
	 * Only cut updates are used: the previous and current cut JSON are handed to the channel
	 * adapter for its poster URLs.
	 */
	private CutListener playerCallback = new CutListener() {
		@Override
		public void onCutUpdated(JSONObject prev, JSONObject cur) {
			if (mediaAdapter != null)
				mediaAdapter.setPosterUrls(prev, cur);
		}

		@Override
		public void onCutUnchanged(JSONObject prev, JSONObject cur) {
		}

		@Override
		public void onCutEmpty(JSONObject prev, JSONObject cur) {
		}
	};

	/**
	 * Each callback re-reads LiveDataManager's shared lists rather than the lists passed in.
	 */
	private LiveDataListener dataCallback = new LiveDataListener() {
		@Override
		public void columnDone(List<ColumnBean> columnBeans) {
			columns = LiveDataManager.getColumns();
		}

		@Override
		public void allMediaDone(List<MediaBean> mediaBeans) {
			mediaGroups = LiveDataManager.getMediasByColumnMap();
			medias = LiveDataManager.getMedias();
			mediaAdapter.notifyDataSetChanged();
		}

		@Override
		public void columnMediaDone(int columnId, List<MediaBean> mediaBeans) {
			// A column's medias arriving runs the full refreshData, which can start the first
			// playback.
			mediaGroups = LiveDataManager.getMediasByColumnMap();
			medias = LiveDataManager.getMedias();
			refreshData();
		}

		@Override
		public void allEpgDone() {
		}

		@Override
		public void mediaEpgDone(String mediaId, List<EPGBean> epgBeans) {
			mediaAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Set when the fragment was built with an EPG; the first refreshData that reaches the end then
	 * opens the programme view once and clears it.
	 */
	private boolean epgPending = true;
	/**
	 * Keeps refreshData from starting playback more than once.
	 */
	private boolean firstSelection = true;
	private ColumnBean column = null;
	private MediaBean media = null;
	/**
	 * Passed to ProgrammeAhFragment; the first constructor lowers it by how many days before today
	 * the EPG lies.
	 */
	private int days = 7;

	/**
	 * Lets child fragments trigger back handling, which closes the multi-screen fragment when one
	 * is open.
	 */
	private Refreshable keyDownCallback = new Refreshable() {
		@Override
		public void refresh() {
			onKeyDown(KeyEvent.KEYCODE_BACK);
		}
	};

	/**
	 * Read when the Runnable posted by selectMedia runs, not when it is posted.
	 */
	private int scrollPosition = 0;

	public LiveFragment(MediaDetailFragment mediaDetailFragment,
			MediaBean mediaBean, EPGBean epgBean, int id) {
		this.mediaDetailFragment = mediaDetailFragment;
		this.media = mediaBean;
		this.tag = id;
		this.epg = epgBean;
		if (epg != null && epg.getUtcMs() != 0) {
			long epgDay = epg.getUtcMs();
			// End of today in milliseconds, parsed from today's date followed by 23:59:59.
			long currentDay = DateUtil.parseDateTime(
					DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd")
							+ " 23:59:59");
			// Whole days between the end of today and the EPG time, truncated; an EPG at 10:00 two
			// days ago gives 2 days 14 hours, so 2 and days becomes 5.
			int day = (int) ((currentDay - epgDay) / 1000 / 60 / 60 / 24);
			days -= day;
			// An EPG more than seven days old would make days negative, so the full seven days is
			// used instead.
			if (days < 0) {
				days = 7;
			}
		}
	}

	/**
	 * Leaves media null, so the first refreshData with data picks the first media in the list.
	 */
	public LiveFragment(MediaDetailFragment mediaDetailFragment,
			ColumnBean column, int id) {
		this.column = column;
		this.tag = id;
		this.mediaDetailFragment = mediaDetailFragment;
	}

	public LiveFragment() {
	}

	/**
	 * Does nothing until medias has entries; onCreateView and each columnMediaDone call it again.
	 */
	private void refreshData() {
		if (medias == null || medias.size() <= 0) {
			return;
		}

		if (autoSelect) {
			if (media == null) {
				media = medias.get(0);
			} else {
				// Swaps in the instance with the same id from the fresh list; the loop does not
				// stop, so the last match wins.
				for (int i = 0; i < medias.size(); i++) {
					if (media.getId().equals(medias.get(i).getId())) {
						media = medias.get(i);
					}
				}
			}
			if (firstSelection) {
				playMedia(media);
				firstSelection = false;
			}
		} else {
			autoSelect = true;
		}

		// Highlights and scrolls to the current media only if its id is found in medias.
		for (int i = 0; i < medias.size(); i++) {
			if (media.getId().equals(medias.get(i).getId())) {
				mediaAdapter.setSelectedId(media.getId());
				mediaList.setSelection(i);
				break;
			}
		}

		// Selects the column whose group holds the current media; any exception while matching ids
		// leaves the column selection as it was.
		try {
			if (mediaGroups != null) {
				for (int i = 0; i < mediaGroups.size(); i++) {
					List<MediaBean> mediaBeans = mediaGroups.get(mediaGroups
							.keyAt(i));
					if (mediaBeans != null) {
						boolean find = false;
						for (int j = 0; j < mediaBeans.size(); j++) {
							if (mediaBeans.get(j).getId().equals(media.getId())) {
								find = true;
								break;
							}
						}
						if (find) {
							if (columnAdapter != null) {
								columnAdapter.setSelected(i);
							}
							if (columnList != null) {
								columnList.setSelection(i);
							}

							break;
						}
					}
				}
			}
		} catch (Exception e) {
		}

		// Creates the programme child only once; showProgramme has the same guard, so whichever
		// runs first creates it.
		if (programmeFragment == null && media != null) {
			programmeFragment = new ProgrammeAhFragment(tag, keyDownCallback, media,
					this, days);
			programmeFrame = (FrameLayout) rootView
					.findViewById(R.id.frame_programme);
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.frame_programme, programmeFragment)
					.commitAllowingStateLoss();
			programmeFragment.reloadCurrentPage();
		}

		if (epgPending && epg != null) {
			showProgramme();
			epgPending = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		// Called before super so cut switching is already off while this screen is built.
		LiveCutManager.disableCut();
		super.onCreate(savedInstanceState);
	}

	public void setAutoSelect(boolean autoSelect) {
		this.autoSelect = autoSelect;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and returned again; onDestroyView nulls it so the next call
		// inflates and wires a new one.
		if (rootView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			rootView = layoutInflater.inflate(R.layout.ysj_live, null);

			columns = LiveDataManager.getColumns();
			medias = LiveDataManager.getMedias();
			mediaGroups = LiveDataManager.getMediasByColumnMap();
			initViews();

			// Registered after initViews because the callbacks use mediaAdapter.
			LiveDataManager.addListener(dataCallback);
			LiveCutManager.addListener(playerCallback);

			// Seeds the adapter with the cuts known now, since onCutUpdated only reports later
			// changes.
			mediaAdapter.setPosterUrls(LiveCutManager.getPreviousCut(),
					LiveCutManager.getCurrentCut());
			refreshData();
		}
		return rootView;
	}

	/**
	 * Sums the sizes of the groups before the given column, giving the index in medias of that
	 * column's first item if medias lists the groups in key order; sizes 3, 5 and 2 with position
	 * 2 give 8.
	 */
	private int countMediasBefore(int position) {
		int count = 0;
		if (mediaGroups != null) {
			for (int i = 0; i < position; i++) {
				List<MediaBean> mediaBeans = mediaGroups.get(mediaGroups
						.keyAt(i));
				if (mediaBeans != null) {
					count += mediaBeans.size();
				}
			}
		}
		return count;
	}

	private void initViews() {
		liveImage = (ImageView) rootView.findViewById(R.id.image_live);
		seekImage = (ImageView) rootView.findViewById(R.id.image_seek);
		mutiImage = (ImageView) rootView.findViewById(R.id.image_muti);
		columnList = (ListView) rootView.findViewById(R.id.lv_live_column);
		mediaList = (ListView) rootView.findViewById(R.id.lv_medias);

		liveImage.setOnClickListener(this);
		seekImage.setOnClickListener(this);
		mutiImage.setOnClickListener(this);
		liveImage.setSelected(true);

		// columns
		columnAdapter = new ColumnAdapter(getActivity(), columns);
		columnList.setAdapter(columnAdapter);
		// The first column is highlighted until refreshData finds the current media's column.
		columnAdapter.setSelected(0);

		// medias list
		mediaAdapter = new LiveMediaAdapter(getActivity(), medias);
		mediaList.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));
		mediaList.setAdapter(mediaAdapter);
		if (medias.size() > 0)
			mediaAdapter.setSelectedId(medias.get(0).getId());
		mediaAdapter.notifyDataSetInvalidated();

		columnList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Ignores rows past the number of groups and the already selected row;
						// otherwise scrolls the channel list to the column's first item.
						if (position < mediaGroups.size()
								&& position != columnAdapter.getSelected()) {
							columnAdapter.setSelected(position);
							mediaList.setSelection(countMediasBefore(position));
						}
					}
				});

		// While the user drags or flings, highlights the column of the row at the top when
		// scrolling up, or at the bottom when scrolling down.
		mediaList.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean scrolling = false;
			private int lastFirstVisible = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					scrolling = false;
					break;
				case OnScrollListener.SCROLL_STATE_FLING:
					scrolling = true;
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrolling = true;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Runs only in touch or fling state and only when the top visible row changes.
				if (scrolling && firstVisibleItem != lastFirstVisible) {
					boolean down = firstVisibleItem > lastFirstVisible;
					lastFirstVisible = firstVisibleItem;
					MediaBean mediaBean = null;
					int index = 0;
					if (firstVisibleItem >= 0
							&& firstVisibleItem < medias.size()) {
						mediaBean = medias.get(firstVisibleItem);
						if (down
								&& (firstVisibleItem + visibleItemCount - 1) < medias
										.size()) {
							mediaBean = medias.get(firstVisibleItem
									+ visibleItemCount - 1);
						}
						// If the column id is not a key, or the row is out of range, index stays 0
						// and the first column is highlighted.
						for (int i = 0; i < mediaGroups.size(); i++) {
							if (mediaGroups.keyAt(i) == mediaBean.getColumnId()) {
								index = i;
								break;
							}
						}
					}
					columnAdapter.setSelected(index);
				}
			}
		});

		mediaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows with an empty id or the literal id "no_id" are ignored; others become
				// current, play, sync both lists and retarget the programme.
				if (position < medias.size()
						&& !TextUtils.isEmpty(medias.get(position).getId())) {
					if (!"no_id".equals(medias.get(position).getId())) {
						media = medias.get(position);
						mediaAdapter.setSelectedId(media.getId());
						playMedia(media);
						selectMedia(media, null);
						updateProgramme(media);
					}
				}
			}
		});

		channelLayout = (LinearLayout) rootView.findViewById(R.id.ll_channel);
		// When the view is rebuilt after a programme child exists, its frame is looked up again in
		// the new view.
		if (programmeFragment != null) {
			programmeFrame = (FrameLayout) rootView
					.findViewById(R.id.frame_programme);
		}
	}

	/**
	 * Builds a DetailProvider from the media's URLs, puts it in the shared cache, then posts an
	 * action 1 event carrying the media under "mediabean".
	 */
	public void playMedia(MediaBean media) {
		DetailProvider provider = new DetailProvider();
		DetailProviderUtil.addUrlBeans(provider, media.getUrls(), 0, 1);
		DetailProviderCache.getInstance().setDetailProvider(provider);

		BusContent content = new BusContent();
		Intent intent = new Intent().putExtra("mediabean", media);
		content.intent = intent;
		content.action = 1;
		// tag means fragment's id
		content.tag = tag;
		EventBus.getDefault().post(content);
	}

	/**
	 * The three buttons switch between the channel list, the programme view and the multi-screen
	 * fragment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_live:
			if (programmeFrame != null) {
				programmeFrame.setVisibility(View.GONE);
			}
			channelLayout.setVisibility(View.VISIBLE);
			liveImage.setSelected(true);
			seekImage.setSelected(false);
			mutiImage.setSelected(false);
			// Re-syncs both lists to the current media and keeps the current EPG.
			selectMedia(media, epg);
			break;

		case R.id.image_seek:
			showProgramme();
			if (mediaDetailFragment != null) {
				// Sound is turned off on the detail fragment when leaving for the programme or
				// multi-screen view.
				mediaDetailFragment.setSoundOn(false);
			}
			break;

		case R.id.image_muti:
			// The multi-screen fragment is reused until back handling pops it and clears this
			// field.
			if (mutiFragment == null) {
				mutiFragment = new MultiScreenFragment(mediaDetailFragment, tag,
						keyDownCallback);
			}
			MainActivity.pushPlayerFragment(R.id.container, mutiFragment,
					getActivity());
			if (mediaDetailFragment != null) {
				mediaDetailFragment.setSoundOn(false);
			}
			break;
		}
	}

	private void showProgramme() {
		// Before the child exists this does nothing; a new child gets the media through its
		// constructor instead.
		updateProgramme(media);
		if (programmeFragment == null && media != null) {
			programmeFragment = new ProgrammeAhFragment(tag, keyDownCallback, media,
					this, days);
			programmeFrame = (FrameLayout) rootView
					.findViewById(R.id.frame_programme);
			getChildFragmentManager()
					.beginTransaction()
					.replace(R.id.frame_programme, programmeFragment)
					.commitAllowingStateLoss();
			programmeFragment.reloadCurrentPage();
		}
		if (programmeFrame != null) {
			programmeFrame.setVisibility(View.VISIBLE);
		}
		if (programmeFragment != null) {
			programmeFragment.scrollDayListToCurrent();
		}
		channelLayout.setVisibility(View.GONE);
		liveImage.setSelected(false);
		seekImage.setSelected(true);
		mutiImage.setSelected(false);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// Resets the flag so a later view build with an EPG opens the programme view again.
		epgPending = true;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		LiveCutManager.enableCut();
		LiveDataManager.removeListener(dataCallback);
		LiveCutManager.removeListener(playerCallback);
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		LiveCutManager.enableCut();
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	/**
	 * Back is handled only when the multi-screen fragment is open: it gets the key first, and if
	 * it declines it is popped and true is returned; otherwise false is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode) {
		Log.i(TAG, "onKeyDown");
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mutiFragment != null) {
				handled = mutiFragment.onKeyDown(keyCode);
				if (!handled) {
					MainActivity.popPlayerFragment(mutiFragment, getActivity());
					mutiFragment = null;
					handled = true;
				}
			}
			break;
		}
		return handled;
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		LiveCutManager.disableCut();
		super.onResume();

		// The channel list is refreshed only when the detail fragment reports it is in the
		// foreground.
		if (mediaAdapter != null && mediaDetailFragment != null
				&& mediaDetailFragment.isForeground()) {
			mediaAdapter.notifyDataSetChanged();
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
	 * A null media keeps the current one, but the EPG is replaced even when null.
	 */
	public void selectMedia(MediaBean mediaBean, EPGBean epgBean) {
		if (mediaBean != null) {
			this.media = mediaBean;
		}
		this.epg = epgBean;
		int position = 0;
		try {
			if (mediaGroups != null) {
				for (int i = 0; i < mediaGroups.size(); i++) {
					List<MediaBean> mediaBeans = mediaGroups.get(mediaGroups
							.keyAt(i));
					if (mediaBeans != null) {
						boolean find = false;
						for (int j = 0; j < mediaBeans.size(); j++) {
							if (mediaBeans.get(j).getId().equals(media.getId())) {
								find = true;
								break;
							}
						}
						if (find) {
							position = i;
							columnAdapter.setSelected(position);
							columnList.setSelection(position);
							break;
						}
					}
				}
			}
		} catch (Exception e) {

		}
		Log.i(TAG, "test " + position);

		try {
			if (medias != null && medias.size() > 0) {
				for (int i = 0; i < medias.size(); i++) {
					if (media.getId().equals(medias.get(i).getId())) {
						mediaAdapter.setSelectedId(media.getId());
						this.scrollPosition = i;
						// Posted so setSelection runs after pending layout of the list.
						mediaList.post(new Runnable() {
							@Override
							public void run() {
								mediaList.setSelection(scrollPosition);
							}
						});
						break;
					}
				}
			}
		} catch (Exception e) {

		}

		// Reloads the programme page so it reflects the newly selected media.
		if (programmeFragment != null) {
			programmeFragment.reloadCurrentPage();
		}
	}

	public MediaBean getMedia() {
		return media;
	}

	public EPGBean getEpg() {
		return epg;
	}

	public void onEpgNext() {
	}

	public void updateProgramme(MediaBean mediaBean) {
		if (programmeFragment != null) {
			programmeFragment.selectMedia(mediaBean);
		}
	}
}
