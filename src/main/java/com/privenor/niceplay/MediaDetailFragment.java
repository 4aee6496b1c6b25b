/*
 * Hosts a media detail screen that splits into a video player child fragment on top and a
 * detail/episode child fragment below, with a row of tab buttons for casting, remote control,
 * sharing, download, favourites and audio-only mode. A constructor fixes what to play (media, EPG
 * entry, column or resume position), onCreateView builds both children once and wires the player's
 * callbacks to the bottom fragment and to this host. Fullscreen changes arrive through a state
 * listener that resizes the player container, hides the surrounding views and locks the screen
 * orientation. A sensor orientation listener also triggers fullscreen entry and exit, but holds
 * off for 5 seconds after a change made the other way. Most tab actions first adopt the media the
 * player currently reports as requested, so they act on what is on screen rather than on the media
 * given at construction.
 */
package com.privenor.niceplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.BaseFragment;
import com.base.application.MyApplication;
import com.base.localdb.DBManager;
import com.base.localdb.PlayRecord;
import com.base.player.PlaybackCallback;
import com.base.player.PlaybackStateListener;
import com.base.player.control.LiveCutManager;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderCache;
import com.base.player.media.DetailProviderUtil;
import com.base.util.ToastUtils;
import com.base.widget.LoadingDialog;
import com.base.widget.WhitePromptDialog;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.base.multiscreen.MtHandler;
import com.quabera.main.ui.DialogShare;
import com.quabera.main.ui.MultiScreenConstant;
import com.quabera.main.ui.MultiScreenDialog;
import com.quabera.me.ui.ActivityTvBoxBind;
import com.quabera.me.ui.ActivityTvBoxsManage;
import com.quabera.me.ui.LoginActivity;
import com.quabera.ui.download.DownloadSelectionAcitivty;
import com.quabera.ui.me.ActivityRemoteController;
import com.privenor.niceplay.jxysj.R;
import com.zalritix.videoplus.client.jxsdk.jx.YstApiUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Lint check is suppressed because the fragment keeps its arguments in fields passed through
 * non-default constructors; a fragment the system recreates through the empty constructor starts
 * with every one of these fields at its default.
 */
@SuppressLint("ValidFragment")
public class MediaDetailFragment extends BaseFragment implements OnClickListener {
	private static final String LOG_TAG = "FragmentMediaDetail";
	/**
	 * Shared by every instance in the process and only ever incremented in onCreate, so each
	 * created fragment gets a distinct, rising instanceId.
	 */
	private static int instanceCount = 0;

	public static final int REQUEST_CODE = 15126;
	// 实例编号，每次onCreate时自增
	private int instanceId = 0;
	private boolean foreground = true; // 前台标志
	private View rootView = null;
	private View upLineView = null;
	private View playerContainer = null;
	private View bottomView = null;
	private View tabView = null;
	private MediaDetailBottomFragment detailFragment = null;
	private FragmentVideoPlayer playerFragment = null;
	private MultiScreenDialog multiScreenDialog = null;
	private LoadingDialog progressDialog = null;
	private boolean isPendingShow = false;
	private MediaBean media = null;
	private ColumnBean column = null;
	private EPGBean epg = null;
	private String mSourceUrl;
	/**
	 * Episode index handed to the player or the bottom fragment; stays -1 unless a constructor, a
	 * stored play record or setPlayInfo supplies one.
	 */
	private int serial = -1;
	/**
	 * Resume position in seconds, taken from a stored record's lastPos or passed in directly;
	 * reset to 0 for media where isFromZJ is true.
	 */
	private int lastSecond = 0;
	private int previewType = 0;
	private boolean keepPlaying = false;
	private int playerWidth = 0;
	private int playerHeight = 0;
	/**
	 * When true, the bottom fragment picks and starts playback via setPlayParams and auto play;
	 * when false, the player gets the media and play parameters directly. onCreateView sets it to
	 * false for live media that yield at least one URL.
	 */
	private boolean playFromList = true; // 进入时是否从媒资列表播放，默认为是
	private OrientationEventListener orientationListener = null;
	private String mCategory;
	/**
	 * Compared against the current time by the orientation listener so the sensor does not push
	 * the player back into fullscreen within 5000 ms of leaving it.
	 */
	private long mLastPortraitTime = 0;//退出全屏的时间
	private long mLastLandscapeTime = 0;//进入全屏的时间

	private CloseListener host = null;

	private PlaybackCallback reachEndListener = null;

	public MediaDetailFragment() {

	}

	private DialogShare mShareDialog;

	private int localSerial = 0;
	private ArrayList<String> selectList = new ArrayList<>();
	/**
	 * Reads the stored play record for this media and EPG entry to pick up the resume episode and
	 * position. The Observable has no subscribeOn, so the database query runs on the constructing
	 * thread before the constructor returns.
	 */
	public MediaDetailFragment(CloseListener l, MediaBean b, EPGBean epg, ArrayList<String> selectList, PlaybackCallback reachEndListener) {
		host = l;
		media = b;
		this.epg = epg;

		this.reachEndListener = reachEndListener;
		this.selectList = selectList;

		if (media != null) {
			Observable.create(new Observable.OnSubscribe<PlayRecord>() {
				@Override
				public void call(Subscriber<? super PlayRecord> subscriber) {
					// Emits only onNext and never onCompleted; an exception thrown by the query
					// reaches the error action below and only logs, leaving serial and lastSecond
					// at their defaults.
					subscriber.onNext(DBManager.getInstance(ToastUtils.getInstance().getContext()).getPlayRecord(media,epg));
				}
			}).subscribe(new Action1<PlayRecord>() {
				@Override
				public void call(PlayRecord rcd) {
					// A found record overrides the defaults with its episode and position and
					// forces previewType to 0.
					if (rcd != null) {
						serial = rcd.serial;
						lastSecond = rcd.lastPos;
						previewType = 0;
					}

					// Runs after the record check so that media flagged isFromZJ always start at
					// their own serial from position 0, whatever the record said.
					if (media.isFromZJ()) {
						serial = media.getSerialZJ();
						Log.i(LOG_TAG, "mSerial :" + serial);
						lastSecond = 0;
					}
				}
			}, new Action1<Throwable>() {
				@Override
				public void call(Throwable e) {
					Log.e(LOG_TAG, "getPlayRecord failed", e);
				}
			});
		}
	}

	public MediaDetailFragment(CloseListener l, MediaBean b, int serial, int lastSecond, int previewType) {
		this.host = l;
		media = b;
		this.serial = serial;
		this.lastSecond = lastSecond;
		this.previewType = previewType;
		// Clears the shared provider cache so no provider left over from an earlier screen is used
		// for this media.
		DetailProviderCache.getInstance().setDetailProvider((DetailProvider) null);
	}

	public MediaDetailFragment(CloseListener l, MediaBean b, int serial, int lastSecond, int previewType, EPGBean epg) {
		this.host = l;
		media = b;
		this.serial = serial;
		this.lastSecond = lastSecond;
		this.previewType = previewType;
		this.epg = epg;
		DetailProviderCache.getInstance().setDetailProvider((DetailProvider) null);
	}

	/**
	 * Column-only entry: media stays null, so onCreate and onResume disable live cutting because
	 * column is non-null.
	 */
	public MediaDetailFragment(CloseListener l, ColumnBean cb, PlaybackCallback reachEndListener) {
		this.host = l;
		this.column = cb;

		this.reachEndListener = reachEndListener;
	}

	/**
	 * Synchronous variant of the record lookup with a null EPG; a failing query is swallowed and
	 * the defaults of -1 and 0 remain.
	 */
	public MediaDetailFragment(CloseListener l, MediaBean b, ArrayList<String> selectList, PlaybackCallback reachEndListener) {
		host = l;
		media = b;

		this.reachEndListener = reachEndListener;
		this.selectList = selectList;

		if (media != null) {
			try {
				PlayRecord rcd = DBManager.getInstance(ToastUtils.getInstance().getContext()).
						getPlayRecord(media,null);
				if (rcd != null) {
					serial = rcd.serial;
					lastSecond = rcd.lastPos;
					previewType = 0;
				}

				if (media.isFromZJ()) {
					serial = media.getSerialZJ();
					Log.i(LOG_TAG, "mSerial :" + serial);
					lastSecond = 0;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Only updates fields; it has an effect only when called before onCreateView reads them to
	 * configure the child fragments.
	 */
	public void setPlayInfo(EPGBean epg, int serial, int lastSecond, int previewType) {
		this.epg = epg;
		this.serial = serial;
		this.lastSecond = lastSecond;
		this.previewType = previewType;
	}

	public void setKeepPlaying(boolean keep) {
		keepPlaying = keep;
	}

	public void setPlayFromList(boolean play) {
		playFromList = play;
	}

	public boolean isForeground() {
		return foreground;
	}

	/**
	 * Also toggles the player's visibility, so a fragment sent to the background stops showing
	 * video without being destroyed; onResume skips resuming the children while this is false.
	 */
	public void setForeground(boolean flag) {
		foreground = flag;
		if (playerFragment != null) {
			playerFragment.setVisible(foreground);
		}
	}

	/**
	 * Needs onCreateView to have run, since upLineView is null until then.
	 */
	public boolean isUpLineVisible() {
		return upLineView.getVisibility() == View.VISIBLE;
	}

	public String getPlayingMediaId() {
		return playerFragment != null ? playerFragment.getPlayingMediaId() : null;
	}

	public MediaBean getMedia() {
		return playerFragment != null ? playerFragment.getPlayingMedia() : null;
	}

	public int getInstanceId() {
		return instanceId;
	}

	/**
	 * Both branches set GONE, so the title bar stays hidden for every media and column.
	 */
	private void updateUpLineVisibility() {
		if (MediaDisplayUtil.isLive(media) || column != null) {
			upLineView.setVisibility(View.GONE);
		} else {
			upLineView.setVisibility(View.GONE);
		}
	}

	/**
	 * Assumes onCreateView has already created playerFragment; muted is set to the inverse of
	 * flag, so true means sound on.
	 */
	public void setSoundOn(boolean flag) {
		if (playerFragment.getCurrentPlayer() != null)
			playerFragment.getCurrentPlayer().setMuted(!flag);
	}

	public void showFullScreen() {
		if (playerFragment != null) {
			playerFragment.showFullScreen();
		}
	}

	/**
	 * Small-window size is the precomputed 16:9 box from onCreateView; fullscreen stretches the
	 * container to match its parent in both directions.
	 */
	private void setFullScreenLayout(boolean fullscreen) {
		ViewGroup.LayoutParams lp = playerContainer.getLayoutParams();
		if (fullscreen) {
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			lp.width = playerWidth;
			lp.height = playerHeight;
		}
		playerContainer.setLayoutParams(lp);
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		Log.i(LOG_TAG, "onCreate");
		// The id is taken before super.onCreate and passed to both child fragments, so callbacks
		// can be matched to this instance.
		instanceCount++;
		instanceId = instanceCount;
		// EPG-based media and column screens disable live cutting; everything else enables it. The
		// same rule is repeated in onResume and after leaving fullscreen because pause, stop and
		// entering fullscreen re-enable it.
		if(MediaDisplayUtil.isEpgMeta(media) || column != null){
			LiveCutManager.disableCut();
		}else{
			LiveCutManager.enableCut();
		}
		super.onCreate(saveInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built only once per view lifetime; onDestroyView clears rootView so a later
		// onCreateView builds everything again, including new child fragments.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.ysj_media_detail, null);
			upLineView = rootView.findViewById(R.id.up_line);
			playerContainer = rootView.findViewById(R.id.fragment_player);
			bottomView = rootView.findViewById(R.id.fragment_detail_bottom);
			tabView = rootView.findViewById(R.id.tab);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			TitleBarHolder topHolder = new TitleBarHolder(upLineView, this);
			topHolder.titleText.setText(R.string.ysj_home_column_live);
			topHolder.rightButton2.setVisibility(View.GONE);
			topHolder.rightButton1.setVisibility(View.GONE);
			updateUpLineVisibility();

            initTabViews();

			// Uses the shorter screen side so the small player is sized for portrait even if the
			// view is built in landscape; e.g. a 1080x1920 display gives width 1080 and height
			// 1080*9/16 = 607 with integer division.
			playerWidth = Math.min(rootView.getContext().getResources().getDisplayMetrics().heightPixels,
					rootView.getContext().getResources().getDisplayMetrics().widthPixels);
			playerHeight = playerWidth * 9 / 16;

			setFullScreenLayout(false);
			if (media != null) {
				// For live media the URLs are collected into a throwaway provider; at least one
				// resulting URL means the player can start directly, so playFromList becomes
				// false, otherwise the bottom fragment chooses what to play.
				if (MediaDisplayUtil.isLive(media)) {
					DetailProvider dp = new DetailProvider();
					DetailProviderUtil.addUrlBeans(dp, media.getUrls(), 0, 1);
					if (dp == null || dp.urlBeanList.isEmpty()) {
						playFromList = true;
					} else {
						playFromList = false;
					}
				}
			} else {
				tabView.findViewById(R.id.download_view).setVisibility(View.GONE);
			}

			if(media != null){
				localSerial = media.getCurLocalSerial();
			}
            // Built before the player because the player takes it as its callback below.
            detailFragment = new MediaDetailBottomFragment(this, column, media, epg, instanceId,localSerial,selectList);
			if (playFromList) {
				detailFragment.setPlayParams(previewType, lastSecond, serial);
			}
			detailFragment.setAutoPlay(playFromList);
			Log.i(LOG_TAG, "selectList : " + selectList);
			// A non-empty selection list always hands the media to the player; otherwise the
			// player gets null when the bottom fragment is to drive playback.
			if (selectList != null && selectList.size() > 0) {
				playerFragment = new FragmentVideoPlayer(this, host, media,
						fullScreenListener, playerListener, instanceId,localSerial);
			} else {
				playerFragment = new FragmentVideoPlayer(this, host, playFromList ? null : media,
						fullScreenListener, playerListener, instanceId,localSerial);
			}
			// Player events go to the bottom fragment; keepPlaying asks the player to go
			// fullscreen once it is ready.
			playerFragment.setCallback(detailFragment);
			playerFragment.setPendingFullscreen(keepPlaying);
			if (!playFromList) {
				playerFragment.setPlayParams(epg, serial, lastSecond, previewType);
			}

			// Child fragment manager ties both children to this fragment's lifecycle;
			// commitAllowingStateLoss lets the transaction go through even if the activity has
			// already saved its state.
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment_player, playerFragment);
			ft.replace(R.id.fragment_detail_bottom, detailFragment);
			ft.commitAllowingStateLoss();

			// 根据设备方向切换全屏与小窗，距上次手动切换5秒内不自动切换
			orientationListener = new OrientationEventListener(getActivity()) {
				@Override
				public void onOrientationChanged(int orientation) {
					// Orientation is in degrees; within 15 of 90 or 270 counts as sideways. E.g.
					// 265 gives |270-265| = 5, so landscape.
					boolean isLandscape = false;
					if (orientation > 180) {
						isLandscape = Math.abs(270 - orientation) < 15;
					} else {
						isLandscape = Math.abs(90 - orientation) < 15;
					}

					// Only 346–359 (near 360) and 166–194 (near 180) count as portrait; every
					// other reading, including 0 itself and the unknown value -1, returns without
					// acting. E.g. 350 gives |360-350| = 10, portrait; 5 gives |180-5| = 175,
					// ignored.
					if (!isLandscape) {
						boolean isLandscapeR = false;
						if (orientation > 270) {
							isLandscapeR = Math.abs(360 - orientation) < 15;
						} else {
							isLandscapeR = Math.abs(180 - orientation) < 15;
						}
						if (!isLandscapeR) {
							return;
						}
					}

					if (playerFragment != null) {
						if (isLandscape) {
							mLastLandscapeTime = 0;
							// Enters fullscreen only from normal mode and only if more than 5000
							// ms have passed since fullscreen was last left; a zero timestamp
							// always passes.
							if (System.currentTimeMillis() - mLastPortraitTime > 5000 &&
									playerFragment.isNormalMode())
								playerFragment.showFullScreen();
						} else {
							mLastPortraitTime = 0;

							// Leaves float mode only if more than 5000 ms have passed since
							// fullscreen was last entered.
							if (System.currentTimeMillis() - mLastLandscapeTime > 5000 &&
									playerFragment.isFloating()) {
								playerFragment.exitFloatMode();
							}
						}

						// Runs on every qualifying sensor reading while the player exists, so the
						// tab row is refreshed often; refreshTab's guard blocks re-entry.
						refreshTab(media);
					}
				}
			};

			// Created once per fragment instance and kept across view rebuilds.
			if (loadingDialog == null) {
				loadingDialog = LoadingDialog.create(getActivity(), getString(
						R.string.ysj_loading), false, false, 0, null);
			}
		}
		return rootView;
	}

	private void initTabViews() {
        // Download is hidden for non-live media here; refreshTab later hides it in every case.
        if (!MediaDisplayUtil.isLive(media))
            tabView.findViewById(R.id.download_view).setVisibility(View.GONE);

		// User-generated content hides download, cast and audio tabs, and setMusicVisible then
		// leaves the audio tab alone.
		if (MyApplication.isPlayingUGC) {
			tabView.findViewById(R.id.download_view).setVisibility(View.GONE);
			tabView.findViewById(R.id.tv_view).setVisibility(View.GONE);
			tabView.findViewById(R.id.music_view).setVisibility(View.GONE);
		}

        // Icon and text views are cached for refreshTab and refreshMusicIcon, which need
        // initTabViews to have run first.
        tvIcon = (ImageView)tabView.findViewById(R.id.tv);
        tabView.findViewById(R.id.tv_view).setOnClickListener(clickListener);
		tabView.findViewById(R.id.remote_view).setOnClickListener(clickListener);
        tabView.findViewById(R.id.share_view).setOnClickListener(clickListener);
        tabView.findViewById(R.id.download_view).setOnClickListener(clickListener);

        collectionIcon = (ImageView)tabView.findViewById(R.id.collection);
        tabView.findViewById(R.id.collect_view).setOnClickListener(clickListener);

        tabView.findViewById(R.id.music_view).setOnClickListener(clickListener);
        musicIcon = (ImageView)tabView.findViewById(R.id.music_icon);
        musicText = (TextView)tabView.findViewById(R.id.music_tv);
    }

    private ImageView collectionIcon = null;
    private ImageView tvIcon = null;
    private ImageView musicIcon = null;
    private TextView musicText = null;

	private LoadingDialog loadingDialog = null;
	/**
	 * Player-side callbacks: a back request is routed through this fragment's key handling so the
	 * player and bottom fragment get the same chance to consume it as a real back key.
	 */
	private PlaybackCallback playerListener = new PlaybackCallback() {
		@Override
		public void back() {
			onKeyDown(KeyEvent.KEYCODE_BACK);
		}

		@Override
		public void reachEnd() {
			if (reachEndListener != null) {
				// When the player is floating at the end of playback, the fullscreen flag and
				// landscape lock are undone before the end-of-content listener runs.
				if (playerFragment.isFloating()) {
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				reachEndListener.reachEnd();
			}
		}
	};

	/**
	 * Before/after pairs bracket each layout change: the player switches its own layout first,
	 * then the "after" callback resizes the container and changes the window.
	 */
	private PlaybackStateListener fullScreenListener = new PlaybackStateListener() {
		@Override
		public void onAfterExitFullScreen() {
			// Restores the live cutting state that fullscreen entry forced on.
			if (!MediaDisplayUtil.isEpgMeta(media) && column == null) {
				LiveCutManager.enableCut();
			} else {
				LiveCutManager.disableCut();
			}

			if (playerFragment != null)
				playerFragment.dismissAllPopups();
			// Timestamp read by the orientation listener's 5-second hold-off against re-entering
			// fullscreen.
			mLastPortraitTime = System.currentTimeMillis();
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			updateUpLineVisibility();
			bottomView.setVisibility(View.VISIBLE);
			tabView.setVisibility(View.VISIBLE);
			setFullScreenLayout(false);
		}

		@Override
		public void onBeforeExitFullScreen() {
			if (playerFragment != null)
				playerFragment.showNormalLayout();
		}

		@Override
		public void onAfterEnterFullScreen() {
			// Fullscreen always enables live cutting, even for EPG media or columns; leaving
			// fullscreen restores the per-media rule.
			Log.i("TTTT", "enterStart enter fullScreen enterStart");
			LiveCutManager.enableCut();
			// Timestamp read by the orientation listener's 5-second hold-off against leaving float
			// mode.
			mLastLandscapeTime = System.currentTimeMillis();
			upLineView.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			tabView.setVisibility(View.GONE);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			setFullScreenLayout(true);
		}

		@Override
		public void onBeforeEnterFullScreen() {
			if (playerFragment != null)
				playerFragment.showFloatLayout();
		}
	};

	/**
	 * Tab row handler; download, favourite and cast first replace media with the player's
	 * requested media when there is one.
	 */
	private View.OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			if (viewId == R.id.remote_view) {
				//跳转遥控器
                Intent intent = new Intent(getActivity(), ActivityRemoteController.class);
                startActivity(intent);
			} else if (R.id.tv_view == viewId) {
				// When the current user equals the default user, casting is not offered; a login
				// screen opens only when MyApplication.isForYSJAlone is set, otherwise the tap
				// does nothing.
				if (DefaultParam.user.equals(Parameter.getUser())) {
					if (MyApplication.isForYSJAlone){
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				} else {
                    castToTv();
				}
			} else if (viewId == R.id.share_view) {
               if (playerFragment != null)
                    playerFragment.share();
			} else if (viewId == R.id.download_view) {
                // Assumes playerFragment exists; a null requested media leaves the current media
                // in place.
                final MediaBean requested = playerFragment.getRequestedMedia();
                if (requested != null) {
                    media = requested;
                }
                if (media != null) {
                    // Only meta values 1 to 4 are downloadable; any other shows an error toast.
                    // When ordering is required a broadcast is sent instead of opening the
                    // selection screen.
                    switch (media.getMeta()) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
							Log.i(LOG_TAG, "download_view start MyApplication.isNeedOrder : " + MyApplication.isNeedOrder);
                            if (MyApplication.isNeedOrder){
                                Intent intent = new Intent("ACTION_SHOW_ORDER_BY_DOWNLOAD");
                                getActivity().sendBroadcast(intent);
                            } else{
                                Intent intent = new Intent(getActivity(), DownloadSelectionAcitivty.class);
                                Bundle b = new Bundle();
                                b.putSerializable("MediaBean", media);
                                intent.putExtras(b);
                                startActivity(intent);
                            }
							Log.i(LOG_TAG, "download_view end");
                            break;
                        default:
                            ToastUtils.getInstance().show(getString(R.string.ysj_download_get_media_error), false);
                            break;
                    }
                }
			} else if (R.id.collect_view == viewId) {
				// Toggles the favourite state in the local database, then refreshTab redraws the
				// favourite icon from that state.
				final MediaBean requested = playerFragment.getRequestedMedia();
                if (requested != null) {
                    media = requested;
                }
				if (DBManager.getInstance(rootView.getContext()).isFavoriteVod(media)) {
					DBManager.getInstance(rootView.getContext()).removeFavoriteVod(media);
					ToastUtils.getInstance().show(getString(R.string.ysj_discollect), 0);
				} else { // 收藏
					DBManager.getInstance(rootView.getContext()).addFavoriteVod(media);
					ToastUtils.getInstance().show(getString(R.string.ysj_collect_success), 0);
				}

				refreshTab(media);
			} else if (R.id.music_view == viewId) {
				// 切换音频播放
				if (MultiScreenConstant.IsMulting) {
					ToastUtils.getInstance().show("请先退出投屏模式！",0);
				} else {
					// Audio-only mode is flipped on the player and refused while multi-screen
					// casting is active; refreshTab then updates the audio tab's icon and label.
					boolean flag = playerFragment.isPlayerAudio();
					playerFragment.setPlayerAudio(!flag);
					refreshTab(media);
				}
			}
		}
	};

	private WhitePromptDialog tvBindDialog = null;
	/**
	 * Builds a cast request for the selected TV box from what is playing now. It goes to the box
	 * chooser when more than one box is known and none has been picked, and offers the bind dialog
	 * when no box is known.
	 */
	private void castToTv() {
		if (MyApplication.familyBeens != null && MyApplication.familyBeens.size() > 0){
			if (playerFragment != null && playerFragment.getCurrentPlayer() != null) {
				// One known box, or a box already chosen, casts straight away.
				if (MyApplication.familyBeens.size() <= 1 || MyApplication.isEnterCheckBox) {
					final MediaBean requested = playerFragment.getRequestedMedia();
					if (requested != null) {
						media = requested;
					}
					// The player's current EPG entry wins over the one given at construction, so a
					// replay switched inside the player is the one cast.
					if (playerFragment.currentEpg != null) {
						epg = playerFragment.currentEpg;
					}
					if (media != null) {
						if (!TextUtils.isEmpty(media.getId())) {
							YstApiUtils.MContent content = new YstApiUtils.MContent();
							UrlBean urlBean = playerFragment.getPlayingUrlBean();
							// Falls back to the media's first URL when the player has none
							// playing; it stays null if the media has no URLs.
							if (urlBean == null) {
								final ArrayList<UrlBean> urls = media.getUrls();
								if (urls != null && urls.size() > 0) {
									urlBean = urls.get(0);
								}
							}

							// Meta 7 or 0 is cast as a replay when an EPG entry exists and as live
							// otherwise; both need a URL with a non-empty sdId, which becomes
							// channelUuid, or casting stops with a toast.
							if (media.getMeta() == 7
									|| media.getMeta() == 0) {
								if (epg != null) {
									// Times are sent as whole seconds from the EPG millisecond
									// values, e.g. 90500 ms becomes "90".
									content.beginTime = "" + (epg.getUtcMs() / 1000);
									content.channelUuid = "";
									content.endTime = "" + (epg.getEndUtcMs() / 1000);
									content.playType = "replay";
									content.programId = urlBean != null ? urlBean.getProgramId() : "";
									content.programSetId = "";
									content.programName = "" + epg.getTitle();
									if (urlBean == null || TextUtils.isEmpty(urlBean.getSdId())) {
										Toast.makeText(getActivity().getApplicationContext(), "该节目不支持投屏", Toast.LENGTH_SHORT).show();
										return;
									} else {
										content.channelUuid = urlBean.getSdId();
									}
								} else {
									content.beginTime = "";
									content.channelUuid = "";
									if (urlBean == null || TextUtils.isEmpty(urlBean.getSdId())) {
										Toast.makeText(getActivity().getApplicationContext(), "该节目不支持投屏", Toast.LENGTH_SHORT).show();
										return;
									} else {
										content.channelUuid = urlBean.getSdId();
									}
									content.endTime = "";
									content.playType = "live";
									content.programId ="";
									content.programSetId ="";
									content.programName = urlBean.getTitle();
								}
							} else {
								// Any other meta is cast as VOD; meta 2 and 3 also send the URL's
								// programId, and the sdId fills programSetId.
								content.beginTime = "";
								content.channelUuid = "";
								content.endTime = "";
								content.playType = "vod";
								content.programId ="";
								content.programSetId ="";
								content.programName = media.getTitle();
								if (urlBean != null) {
									if (media.getMeta() == 2 || media.getMeta() == 3) {
										content.programId = urlBean.getProgramId();
										if (!TextUtils.isEmpty(urlBean.getSdId()))
											content.programSetId = urlBean.getSdId();
									} else {
										content.programSetId = urlBean.getSdId();
									}
								}
								// VOD casting needs a programSetId, so a missing URL or empty sdId
								// stops here with a toast.
								if (TextUtils.isEmpty(content.programSetId)) {
					                Toast.makeText(getActivity().getApplicationContext(),  "该节目不支持投屏", Toast.LENGTH_SHORT).show();
					                return ;
					            }
							}
							Log.i(LOG_TAG, "----mContent.beginTime  :" + content.beginTime);
				            Log.i(LOG_TAG, "----mContent.channelUuid   :" + content.channelUuid);
				            Log.i(LOG_TAG, "----mContent.endTime  :" + content.endTime);
				            Log.i(LOG_TAG,"----mContent.playType  :" + content.playType);
				            Log.i(LOG_TAG,"----mContent.programId  :" + content.programId );
				            Log.i(LOG_TAG,"----mContent.programSetId  :" + content.programSetId);
				            Log.i(LOG_TAG,"----mContent.programName  :" + content.programName );
				            Log.i(LOG_TAG,"----mBean.getTitle()  :" + media.getTitle());
				            Log.i(LOG_TAG,"----mBean.getId()  :" +media.getId());
				            Log.i(LOG_TAG,"----mFragmentVideoPlayer.getSerial()  :" + playerFragment.getSerial());
				            if (urlBean != null) {
                                Log.i(LOG_TAG, "----urlBean.getSdId  :" + urlBean.getSdId());
                                Log.i(LOG_TAG, "----urlBean.getTitle  :" + urlBean.getTitle());
                                Log.i(LOG_TAG, "----urlBean.getSerial  :" + urlBean.getSerial());
                            }
			            	if (epg != null){
                                Log.i(LOG_TAG, "mEpgBean.getTitle()  :" + epg.getTitle());
                                Log.i(LOG_TAG, "mBean.getTitle()  :" + epg.getTitle());
                                Log.i(LOG_TAG, "mBean.getId()  :" + media.getId());
                            }
							// Sends the player's current position so the TV starts at the same
							// point; time keeps its default when no player is active.
							if (playerFragment != null && playerFragment.getCurrentPlayer() != null) {
								content.time = playerFragment.getCurrentPlayer().getPositionSecond();
							}
                            // The request is sent only when the application-wide API helper
                            // exists, but the "casting" toast appears either way.
                            if(MyApplication.apiUtils!= null){
								MyApplication.apiUtils.miracast(content);
							}
                            Toast.makeText(getActivity().getApplicationContext(), "投屏中...", Toast.LENGTH_LONG).show();
						} else {
				            Toast.makeText(getActivity().getApplicationContext(), "投屏失败，请稍后重试", Toast.LENGTH_SHORT).show();
				        }
					} else {
			            Toast.makeText(getActivity().getApplicationContext(), "投屏失败，请稍后重试", Toast.LENGTH_SHORT).show();
			        }
				} else {
					Intent intent = new Intent(getActivity(), ActivityTvBoxsManage.class);
					startActivity(intent);
					Toast.makeText(getActivity().getApplicationContext(), "请您选中需要操作的电视盒子", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			// The bind dialog is built once and reused; confirm opens the bind screen only while
			// the fragment is added, cancel dismisses it.
			if (tvBindDialog == null) {
				tvBindDialog = WhitePromptDialog.create(rootView.getContext(),
						rootView.getResources().getString(R.string.ysj_notice),
						"请先绑定电视盒子", new WhitePromptDialog.WhitePromptCallback() {
							@Override
							public void click(boolean isConfirmAction) {
								if (isConfirmAction) {
									if (isAdded()) {
										getActivity().startActivity(new Intent(getActivity(), ActivityTvBoxBind.class));
									}
								} else
									tvBindDialog.dismiss();
							}
						}, false);
			}

			// Title and message are reset before each show, replacing the text given at creation.
			if (tvBindDialog != null && !tvBindDialog.isShowing()) {
				tvBindDialog.setTitle(R.string.ysj_play_need_vip);
				tvBindDialog.setMessage("当前还没有添加电视盒子，请先绑定电视盒子");
				if (isAdded()) {
					tvBindDialog.show();
				}
			}
		}
	}



    /**
     * Guard flag against re-entry, since refreshTab can be reached from the sensor listener and
     * from click handlers.
     */
    boolean isRefreshingTab = false;
    /**
     * Adopts bean as the current media, even when null, then redraws the tab row. Exceptions are
     * swallowed so the guard flag is always cleared afterwards.
     */
    public void refreshTab(MediaBean bean) {
		if (isRefreshingTab) {
			return;
		}

		isRefreshingTab = true;

		if (bean != null) {
			Log.i(LOG_TAG, "----refreshTab" + bean.getTitle());
		}


		media = bean;
		try{
			if (media != null) {
				// Favourite icon reflects the database state for this media at refresh time.
				if (DBManager.getInstance(rootView.getContext()).isFavoriteVod(media)) {
					collectionIcon.setImageResource(R.drawable.ysj_uhd_player_collect_f);
				} else {
					collectionIcon.setImageResource(R.drawable.ysj_uhd_player_cellect);
				}

				tvIcon.setImageResource(R.drawable.ysj_uhd_player_tv);
				// Cast and remote tabs follow the application-wide TV flag, and share follows its
				// share flag, on every refresh.
				if (MyApplication.isNeedTv) {
					tabView.findViewById(R.id.remote_view).setVisibility(View.VISIBLE);
					tabView.findViewById(R.id.tv_view).setVisibility(View.VISIBLE);
				} else {
					tabView.findViewById(R.id.tv_view).setVisibility(View.GONE);
					tabView.findViewById(R.id.remote_view).setVisibility(View.GONE);
				}

				if (MyApplication.isNeedShare)
					tabView.findViewById(R.id.share_view).setVisibility(View.VISIBLE);
				else
					tabView.findViewById(R.id.share_view).setVisibility(View.GONE);

				// Both branches hide download, so after any refresh the download tab is gone.
				if (MediaDisplayUtil.isLive(media)) {
					tabView.findViewById(R.id.download_view).setVisibility(View.GONE);
				} else {
					tabView.findViewById(R.id.download_view).setVisibility(View.GONE);
				}
			} else {
                tabView.findViewById(R.id.download_view).setVisibility(View.GONE);
            }

            // Also runs when media is null, keeping the audio tab in step with the player.
            refreshMusicIcon();
		} catch (Exception e) {
        }

		isRefreshingTab = false;
	}

    public void refreshMusicIcon() {
        // No player counts as video mode, so the tab offers switching to sound.
        boolean playing = playerFragment != null ? playerFragment.isPlayerAudio() : false;
        if (playing) {
            musicIcon.setImageResource(R.drawable.ysj_play_tv_tab);
            musicText.setText(R.string.ysj_play_tv);
        } else {
            musicIcon.setImageResource(R.drawable.ysj_play_sound_tab);
            musicText.setText(R.string.ysj_play_sound);
        }
    }


	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.i(LOG_TAG, "onDestroyView");

		// Clearing rootView makes the next onCreateView rebuild the whole screen and its child
		// fragments.
		rootView = null;
		DetailProviderCache.getInstance().setDetailProvider((DetailProvider) null);

		// Tears down the shared multi-screen handler and re-enables live cutting so later screens
		// start from the default.
		MtHandler.getIntance().destroy();
        LiveCutManager.enableCut();
		multiScreenDialog = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log.i(LOG_TAG, "onPause, " + instanceId);
		if (isAdded()) {
		}
		// Leaving the screen always re-enables live cutting; onResume reapplies the per-media
		// rule.
		LiveCutManager.enableCut();
		if (playerFragment != null)
			playerFragment.onPause();
		if (detailFragment != null) {
			detailFragment.onPause();
		}

		// Sensor events are ignored while paused; onResume re-enables them only for a foreground
		// fragment.
		if (orientationListener != null)
			orientationListener.disable();

		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(LOG_TAG, "onStop");
		LiveCutManager.enableCut();

		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode) {
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Only the back key is handled. The player gets it first and the bottom fragment
				// only if the player did not consume it; true means one of them did.
				if ((playerFragment != null && playerFragment.onKeyDown(keyCode)) ||
						(detailFragment != null && detailFragment.onKeyDown(keyCode)))
					result = true;
				break;
			default:
				break;
		}

		return result;
	}

	public void stopPlayer() {
		if (playerFragment != null) {
			// Only asks the player to save its layouts; nothing here stops playback.
			playerFragment.savePlayerLayouts();
		}
	}

	@Override
	public void onResume() {
		if (isAdded()) {
		}
		Log.i(LOG_TAG, "onResume, " + instanceId + ", istop =" + foreground);
		// Reapplies the live cutting rule that onPause and onStop overrode by enabling it.
		if (!MediaDisplayUtil.isEpgMeta(media) && column == null) {
			LiveCutManager.enableCut();
		} else {
			LiveCutManager.disableCut();
		}

		// A fragment marked as background resumes neither its children nor the orientation
		// listener.
		if (foreground) {
			if (playerFragment != null) {
				playerFragment.onResume();
			}
			if (detailFragment != null) {
				detailFragment.onResume();
			}

			if (orientationListener != null)
				orientationListener.enable();
		}

		super.onResume();
	}

	@Override
	public void onDetach() {
		Log.i(LOG_TAG, "onDetach");
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		Log.i(LOG_TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.right_1) {
		} else if (id == R.id.right_2) {
		}
	}

    /**
     * Has no effect while user-generated content is playing, so the audio tab hidden in
     * initTabViews stays hidden.
     */
    public void setMusicVisible(boolean b) {
        if (!MyApplication.isPlayingUGC) {
            tabView.findViewById(R.id.music_view).setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }
}
