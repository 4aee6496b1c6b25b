package com.base.player;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownUtil;
import com.base.download.DownloadManager;
import com.base.localdb.DBManager;
import com.base.player.base.Callback2;
import com.base.player.base.VideoPlayerBase;
import com.base.player.media.DetailProvider;
import com.base.player.media.DetailProviderCache;
import com.base.player.media.DetailProviderUtil;
import com.base.player.media.UrlUtil;
import com.base.uplog.UplogManager;
import com.base.util.NetWorkUtil;
import com.base.widget.WhitePromptDialog;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.MediaDisplayUtil;
import com.zalritix.auth.Sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayer2 extends VideoPlayerBase {

	private final static String TAG2 = "VideoPlayerMedia";
	/**
	 * Wall-clock time of the last onPlayStart. onStop and resetPlayer compare the time since then
	 * with PLAY_STOP_THRESHOLD_MS.
	 */
	public long playStartTime2;

	private MediaBean mediaBean2;

	private EPGBean epg;

	/**
	 * Each getRealUrl call recomputes this. It is true only for meta 0 with no EPG, when
	 * buildZjPlayUrl returned the URL unchanged.
	 */
	public boolean fallbackUrl;
	/**
	 * Start offset in seconds passed to startPlay. playMedia rewinds it by six seconds, and
	 * setMediaBean sets it to zero.
	 */
	private int lastSecond;

	public UrlBean urlBean;
	private String currentUrl;
	private int quality;

	/**
	 * Episode number, where -1 means none. startPlayAt rewrites it by meta before the download
	 * lookup and URL building use it.
	 */
	private int serial;
	private int previewType;
	private PlayerEventListener listener;
	private boolean statEnabled;
	private boolean seekEnabled;
	/**
	 * Together with playingMedia, this is a snapshot taken when playback reaches the playing
	 * state. reportStatistics therefore records what actually played, not what was last requested.
	 */
	private int playedSerial;
	private MediaBean playingMedia;
	/**
	 * 2 * 60 * 1000 = 120000 ms, that is, two minutes.
	 */
	private static final long PLAY_STOP_THRESHOLD_MS = 2 * 60 * 1000;
	private final int bufferingReportInterval = 60000;
	private long lastReportTime;
	private List<String> pendingUrls;


	/**
	 * Field initializers such as internalListener and internalCallback run as soon as super
	 * returns, so both are non-null when they are registered below.
	 */
	public VideoPlayer2(Activity activity, boolean fullscreen, boolean enableAudio, boolean showCover) {
		super(activity, fullscreen, enableAudio, showCover);
		serial = -1;
		quality = Parameter.getQuality();
		playingMedia = null;
		mediaBean2 = null;
		playedSerial = 0;
		statEnabled = true;
		seekEnabled = true;
		lastReportTime = System.currentTimeMillis();
		pendingUrls = new ArrayList<String>();
		mDlBean = new ArrayList<DlBean>();
		mPath = "";
		activity2 = activity;
		setPlayerEventListener(internalListener);
		setReleaseCallback(internalCallback);
	}

	/**
	 * Receives the base class's player events, adds this class's own handling, and forwards each
	 * event to the optional outer listener.
	 */
	private PlayerEventListener internalListener = new PlayerEventListener() {
		@Override
		public void onPlayNext() {
			if (listener != null) {
				listener.onPlayNext();
			}
		}

		@Override
		public void onComplete(boolean mSkip) {

			boolean skip = false;

			// This runs before any next item starts, so the saved record describes the item that
			// just finished.
			reportStatistics();

			if (mediaBean2 != null) {
				switch (mediaBean2.getMeta()) {
					case 0:
					case 5:
					case 7:
						epg = null;
						// Whoever receives the ACTION_ZJ_NEXT_PLAY broadcast picks the next item;
						// this method does not.
						if (MyApplication.isPlayingZJLive) {
							Log.i(TAG2, "zj live");
							skip = true;
							Intent next = new Intent(MyApplication.ACTION_ZJ_NEXT_PLAY);
							activity2.sendBroadcast(next);
						} else {
							onPlayNext();
							skip = true;
						}
						break;
					case 1:
					case 3:
					case 6:
						if (isFullScreen()) {
							switchToSmallScreen();
						}
						break;
					case 2:
					case 4:
						int serialNum = DetailProviderUtil.getNextSerial(detailProvider, serial);
						if (-1 == serialNum) {
							if (isFullScreen()) {
								switchToSmallScreen();
							}
						} else {
							startPlayAt(0, serialNum, -1, true);
							skip = true;
							if (listener != null) {
								listener.onSerialChanged(serialNum);
							}
						}
						break;
					default:
						break;
				}
			}
			if (listener != null) {
				listener.onComplete(skip);
			}
		}

		@Override
		public void onPlaying() {
			Log.i(TAG2, "video onPlayerPlaying");
			playingMedia = mediaBean2;
			playedSerial = serial;
			if (listener != null) {
				listener.onPlaying();
			}
		}

		@Override
		public void onPause() {
			Log.i(TAG2, "video onPlayerPaused");
			if (listener != null) {
				listener.onPause();
			}
		}

		@Override
		public void onStop() {
			Log.i(TAG2, "video onPlayerStoped");
			if (listener != null) {
				listener.onStop();
			}
			// resetPlayer may move the base playStartTime forward. The two-minute check below only
			// writes a log line.
			resetPlayer();

			if (playStartTime2 != 0) {
				if (System.currentTimeMillis() - playStartTime2 > PLAY_STOP_THRESHOLD_MS) {
					Log.i(TAG2, "video onPlayerStoped sendActionPlayStop");
				}
			}
		}

		@Override
		public void onBuffering(float percent) {
			Log.i(TAG2, "video onPlayerBuffering " + percent);
			if (listener != null) {
				listener.onBuffering(percent);
			}
			// 100>p>0 时每 1 分钟更新一次时间
			if (percent > 0 && percent < 100) {
				if (System.currentTimeMillis() - lastReportTime >= bufferingReportInterval) {
					lastReportTime = System.currentTimeMillis();
				}
			}

		}

		@Override
		public void onError() {
			if (listener != null) {
				listener.onError();
			}
		}

		@Override
		public void onPlayStart() {

			// The log shows the previous url. url is replaced only after the outer listener's
			// onPlayStart, and getRealUrl also stores the result in the media's play URL.
			Log.i(TAG2, "video beforeStartPlay " + url);
			playStartTime2 = System.currentTimeMillis();

			if (listener != null) {
				listener.onPlayStart();
			}
			url = getRealUrl();
		}

		@Override
		public void onSerialChanged(int serial) {
			if (listener != null) {
				listener.onSerialChanged(serial);
			}
		}

		@Override
		public void onMediaChanged() {
			if (listener != null) {
				listener.onMediaChanged();
			}
		}

		@Override
		public void onVideoSizeChanged(int videoWidth, int videoHeight) {
			if (listener != null) {
				listener.onVideoSizeChanged(videoWidth, videoHeight);
			}
		}

	};

	protected void setListener(PlayerEventListener listener) {
		this.listener = listener;
	}

	public void notifySerialChanged(int serial) {
		if (listener != null) {
			listener.onSerialChanged(serial);
		}
	}

	/**
	 * Follows the same next-serial rule as completion for meta 2 and 4, but works for any meta and
	 * sends no statistics report.
	 */
	public void playNextSerial() {
		int serialNum = DetailProviderUtil.getNextSerial(detailProvider, serial);
		if (-1 == serialNum) {
			if (isFullScreen()) {
				switchToSmallScreen();
			}
		} else {
			startPlayAt(0, serialNum, -1, true);
			if (listener != null) {
				listener.onSerialChanged(serialNum);
			}
		}
	}

	public String getMediaId() {
		return mediaBean2 != null ? mediaBean2.getId() : "";
	}

	public String getMediaTitle() {
		return mediaBean2 != null ? mediaBean2.getTitle() : "";
	}

	public String getMediaProvider() {
		return mediaBean2 != null ? mediaBean2.getProvider() : "";
	}

	@Override
	public void setMediaBean(MediaBean mediaBean) {
		mediaBean2 = mediaBean;
		playingMedia = mediaBean;
		if (mediaBean2 != null) {
			if (MediaDisplayUtil.isLive(mediaBean2)) {
				detailProvider = new DetailProvider();
				DetailProviderUtil.addUrlBeans(detailProvider, mediaBean2.getUrls(), 0, 1);
			} else {
				detailProvider = DetailProviderCache.getInstance().getDetailProvider();
			}
		}
		lastSecond = 0;
		resetPlayParams();
		notifyMediaChanged();
		super.setMediaBean(mediaBean);
	}

	private void notifyMediaChanged() {
		if (listener != null) {
			listener.onMediaChanged();
		}
	}

	public MediaBean getMediaBean() {
		return mediaBean2;
	}

	public UrlBean getUrlBean() {
		return urlBean;
	}

	public void setDetailProvider(DetailProvider detailProvider2) {
		detailProvider = detailProvider2;
	}

	public DetailProvider getDetailProvider() {
		return detailProvider;
	}

	private Activity activity2;

	/**
	 * Negative meta, and meta 1, 6, 8 and 9, clear serial, epg and previewType. Meta 0, 5 and 7
	 * clear only serial. Meta 2, 3 and 4 keep serial but clear epg and previewType. Any other
	 * value changes nothing. startPlayAt calls this right after storing the requested serial, so a
	 * meta 1 item asked for serial 5 ends at -1, while a meta 2 item keeps 5.
	 */
	private void resetPlayParams() {
		if (mediaBean2 != null) {
			if (mediaBean2.getMeta() < 0) {
				serial = -1;
				epg = null;
				previewType = 0;
			} else {
				switch (mediaBean2.getMeta()) {
					case 0:
					case 5:
					case 7:
						serial = -1;
						break;
					case 1:
					case 6:
					case 8:
					case 9:
						serial = -1;
						epg = null;
						previewType = 0;
						break;
					case 2:
					case 3:
					case 4:
						epg = null;
						previewType = 0;
						break;
					default:
						break;
				}
			}
		}
	}

	private DetailProvider detailProvider;

	/**
	 * In this form shiyi is ignored and there is no Wi-Fi prompt. currentUrl is not updated, and
	 * the network branch plays the media's first UrlBean. The download loop does not stop early,
	 * so the last matching download wins.
	 */
	public void startPlayAt(int second, int serial2, int shiyi) {
		if (mediaBean2 == null || detailProvider == null) {
			return;
		}
		quality = Parameter.getQuality();
		lastSecond = second;
		serial = serial2;
		resetPlayParams();
		notifyMediaChanged();
		// Live media or negative meta give -1. Meta 4 treats 1 or less as -1. Any other meta
		// treats values below 1 as -1. Meta 1 and 6 always end at -1. Examples: meta 2 with serial
		// 0 becomes -1, and meta 4 with serial 2 stays 2.
		if (MediaDisplayUtil.isLive(mediaBean2) || mediaBean2.getMeta() < 0) {
			serial = -1;
		} else {
			if (4 == mediaBean2.getMeta()) {
				// serial 从2开始
				if (this.serial <= 1) {
					this.serial = -1;
				}
			} else {
				if (serial < 1) {
					serial = -1;
				}
			}
		}
		if (mediaBean2.getMeta() == 6 || mediaBean2.getMeta() == 1) {
			serial = -1;
		}

		mDlBean = getFinishedDlBeans();
		for (int i = 0; i < mDlBean.size(); i++) {
			// If any download exists, a serial of -1 becomes 1, so it can match a download stored
			// under serial 1.
			if (mDlBean.size() > 0 && serial == -1) {
				serial = 1;
			}
			if (mDlBean.get(i).serial == serial) {
				mPath = DownUtil.getLocalPlayUrl(mDlBean.get(i));
				if (mPath != null) {
					mPath = mPath.replaceAll(".tmp", "");
				}
				isFromDw = true;
			}
		}
		if (isFromDw) {
			String url = mPath;
			urlBean = mediaBean2.getUrls().get(0);
			if (urlBean == null) {
				urlBean = new UrlBean();
			}
			urlBean.setUrl(url);
			urlBean.setIsfinal(true);
			startPlay(url, lastSecond, true);
			// isFromDw is a field, so it must be cleared here; otherwise the next start would take
			// the download branch.
			isFromDw = false;
		} else {
			urlBean = mediaBean2.getUrls().get(0);
			if (urlBean != null) {
				if (urlBean.getUrl().startsWith("mop://") || urlBean.getUrl().startsWith("yst://")) {
					String tmpUrl = "";
					if (mediaBean2.getMeta() == 8) {
						tmpUrl = UrlUtil.buildPlayUrlForProtocol(mediaBean2, urlBean, epg, previewType, "http", false, null, serial);
					} else if (mediaBean2.getMeta() == 9) {
						tmpUrl = UrlUtil.buildPlayUrlForProtocol(mediaBean2, urlBean, epg, previewType, "hls", false, null, serial);
					} else {
						if (urlBean.getUrl().startsWith("yst://")) {
							tmpUrl = Sdk.resolve(urlBean.getUrl(), MyApplication.ystToken);
							if (!TextUtils.isEmpty(tmpUrl)&&tmpUrl.startsWith("http")) {
								UplogManager.sendChYstUrl(mediaBean2.getId(), urlBean.getUrl(), tmpUrl);
							} else {
								UplogManager.sendChYstUrlError(mediaBean2.getId(), urlBean.getUrl(), tmpUrl);
							}
							Log.i(TAG2, "ysj url" + tmpUrl);
						} else {
							tmpUrl = UrlUtil.buildZjPlayUrl(mediaBean2, urlBean, epg, previewType,false,null,serial);
						}
					}
					if (TextUtils.isEmpty(tmpUrl)) {
						Log.e(TAG2, "startPlay, mopUrl2RealUrl == null");
					} else {
						startPlay(tmpUrl, lastSecond, true);
					}
				} else {
					if (urlBean.isIsfinal()) {
						startPlay(urlBean.getUrl(), lastSecond, true);
					} else {
						Log.e(TAG2,
								"startPlay, do not support now, for not mop:// urlbean");
					}
				}
			} else {
				Log.e(TAG2, "startPlay, urlBean == null, serial = "
						+ serial + ", shiyi = " + previewType + ", meta = "
						+ mediaBean2.getMeta() + ", id = "
						+ mediaBean2.getId() + ", title = "
						+ mediaBean2.getTitle());
			}
		}
	}

	/**
	 * Makes two lookups. The quality-1 bean is resolved only to set currentUrl: it becomes an
	 * empty string if resolution fails and stays unchanged if there is no such bean. Then the bean
	 * for the current quality is resolved and played with the given resolved flag.
	 */
	private void startPlayResolved(boolean resolved) {
		UrlBean defaultBean = DetailProviderUtil.selectUrlBean(detailProvider, serial, 1);
		if (defaultBean != null) {
			String tmpUrl ="";
			if (mediaBean2.getMeta() == 8) {
				tmpUrl = UrlUtil.buildPlayUrlForProtocol(mediaBean2, defaultBean, epg, previewType, "http", false, null, serial);
			} else if (mediaBean2.getMeta() == 9) {
				tmpUrl = UrlUtil.buildPlayUrlForProtocol(mediaBean2, defaultBean, epg, previewType, "hls", false, null, serial);
			} else {
				if (defaultBean.getUrl().startsWith("yst://")) {
					tmpUrl = Sdk.resolve(defaultBean.getUrl(), (MyApplication.ystToken == null) ? "" : MyApplication.ystToken);
					Log.i(TAG2, "ysj url" + tmpUrl);
				} else {
					tmpUrl = UrlUtil.buildZjPlayUrl(mediaBean2, defaultBean, epg, previewType,false,null,serial);
				}
			}
			if (TextUtils.isEmpty(tmpUrl)) {
				Log.e(TAG2, "startPlay, mMusicUrl == null");
				currentUrl = "";
			} else {
				currentUrl = tmpUrl;
			}
		}
		urlBean = DetailProviderUtil.selectUrlBean(detailProvider, serial, quality);
		Log.i(TAG2, "mQuality : " + quality);
		Log.i(TAG2, "stat not dowload mUrlBean is " + urlBean);
		if (urlBean != null) {
			if (urlBean.getUrl() != null) {
				String tmpUrl = "";
				if (mediaBean2.getMeta() == 8) {
					tmpUrl = UrlUtil.buildPlayUrlForProtocol(mediaBean2, urlBean, epg, previewType, "http", false, null, serial);
				} else if (mediaBean2.getMeta() == 9) {
					tmpUrl = UrlUtil.buildPlayUrlForProtocol(mediaBean2, urlBean, epg, previewType, "hls", false, null, serial);
				} else {
					if (urlBean.getUrl().startsWith("yst://")) {
						tmpUrl = Sdk.resolve(urlBean.getUrl(), MyApplication.ystToken);
						Log.i(TAG2, "ysj url" + tmpUrl);
					} else {
						tmpUrl = UrlUtil.buildZjPlayUrl(mediaBean2, urlBean, epg, previewType,false,null,serial );
					}
					Log.i(TAG2, "url " + tmpUrl);
				}
				if (TextUtils.isEmpty(tmpUrl)) {
					Log.e(TAG2, "startPlay, mopUrl2RealUrl == null");
				} else {
					startPlay(tmpUrl, lastSecond, resolved);
				}
			} else {
				if (urlBean.isIsfinal()) {
					startPlay(urlBean.getUrl(), lastSecond, resolved);
				} else {
					Log.e(TAG2,
							"startPlay, do not support now, for not mop:// urlbean");
				}
			}
		} else {
			Log.e(TAG2, "startPlay, urlBean == null, serial = "
					+ serial + ", shiyi = " + previewType + ", meta = "
					+ mediaBean2.getMeta() + ", id = "
					+ mediaBean2.getId() + ", title = "
					+ mediaBean2.getTitle());
		}
	}

	/**
	 * Starts at second 0 with serial -1, leaving startPlayAt's normalisation and download lookup
	 * to decide which serial plays.
	 */
	public void restartPlayback(boolean resolved) {
		startPlayAt(0, -1, -1, resolved);
	}

	/**
	 * Returns silently if there is no media or no detailProvider. After normalising serial the
	 * same way as the three-argument form, it plays the first finished download of that serial.
	 * Otherwise it goes through startPlayResolved, asking the user first when not on Wi-Fi.
	 */
	public void startPlayAt(int second, int serial2, int shiyi, boolean resolved) {
		if (mediaBean2 == null || detailProvider == null) {
			return;
		}
		quality = Parameter.getQuality();
		lastSecond = second;
		serial = serial2;
		resetPlayParams();
		notifyMediaChanged();
		if (MediaDisplayUtil.isLive(mediaBean2) || mediaBean2.getMeta() < 0) {
			serial = -1;
		} else {
			if (4 == mediaBean2.getMeta()) {
				// serial 从2开始
				if (serial <= 1) {
					serial = -1;
				}
			} else {
				if (serial < 1) {
					serial = -1;
				}
			}
		}
		if (mediaBean2.getMeta() == 6 || mediaBean2.getMeta() == 1) {
			serial = -1;
		}

		mDlBean = getFinishedDlBeans();
		Log.i(TAG2, "mDlBean size " + mDlBean.size());
		Log.i(TAG2, "mSerial " + serial);
		for (int i = 0; i < mDlBean.size(); i++) {
			if (mDlBean.size() > 0 && serial == -1) {
				serial = 1;
			}
			Log.i(TAG2, "mDlBean.get(i).serial " + mDlBean.get(i).serial);
			if (mDlBean.get(i).serial == serial) {
				mPath = DownUtil.getLocalPlayUrl(mDlBean.get(i));
				Log.i(TAG2, "mPath " + mPath);
				if (mPath != null) {
					mPath = mPath.replaceAll(".tmp", "");
				}
				isFromDw = true;
				break;
			}
		}
		if (isFromDw) {
			String url = mPath;
			// The UrlBean for this serial and quality is kept for its other fields, or created if
			// missing. It is then pointed at the local file and marked final.
			urlBean = DetailProviderUtil.selectUrlBean(detailProvider, serial, quality);
			if (urlBean == null) {
				urlBean = new UrlBean();
			}
			urlBean.setUrl(url);
			Log.i(TAG2, "stat dowload mUrlBean is " + urlBean);
			urlBean.setIsfinal(true);
			currentUrl = url;
			startPlay(url, lastSecond, resolved);
			isFromDw = false;
		} else {
			// The prompt is skipped on Wi-Fi, or once the user has accepted. isCanNoWifiPlayer is
			// a static flag on MyApplication and stays true until a later decline.
			if (!"wifi".equals(NetWorkUtil.getNetworkTypeLabel())
					&& !MyApplication.isCanNoWifiPlayer) {
				if (noWifiDialog == null) {
					noWifiDialog = WhitePromptDialog.create(activity2, "", "",
							new WhitePromptDialog.WhitePromptCallback() {
								@Override
								public void click(boolean isOk) {
									if (isOk) {
										MyApplication.isCanNoWifiPlayer = true;
										startPlayResolved(resolved);
									} else {
										// Declining drops the dialog, so the next prompt builds a
										// new one. It also closes the activity unless the current
										// media exists and has meta 0.
										MyApplication.isCanNoWifiPlayer = false;
										noWifiDialog = null;
										if (mediaBean2 == null || mediaBean2.getMeta() != 0) {
											activity2.finish();
										}
									}
								}
							}, false);

				}
				noWifiDialog.setMessage("用移动4G，畅享高清视频，您正在使用非WiFi网络");
				noWifiDialog.setYesText("播放");
				noWifiDialog.show();
			} else {
				startPlayResolved(resolved);
			}
		}
	}

	/**
	 * 从头开始播放。
	 */
	public void playFromBeginning() {
		// Uses the three-argument startPlayAt, so there is no Wi-Fi prompt and currentUrl is not
		// updated.
		startPlayAt(0, -1, -1);
	}

	/**
	 * Rebuilds the playable URL for the current urlBean using the same meta and scheme rules as
	 * startPlayAt, without starting playback. The result is written into mediaBean2's play URL. It
	 * is an empty string if there is no urlBean or no media.
	 */
	private String getRealUrl() {
		String realUrl = "";
		fallbackUrl = false;
		if (urlBean != null) {
			if (urlBean.getUrl() != null) {
				if (mediaBean2 == null) {
					return "";
				}
				if (mediaBean2.getMeta() == 8) {
					realUrl = UrlUtil.buildPlayUrlForProtocol(mediaBean2, urlBean, epg, previewType, "http", false, null, serial);
				} else if (mediaBean2.getMeta() == 9) {
					realUrl = UrlUtil.buildPlayUrlForProtocol(mediaBean2, urlBean, epg, previewType, "hls", false, null, serial);
				} else {
					if (urlBean.getUrl().startsWith("yst://")) {
						realUrl = Sdk.resolve(urlBean.getUrl(), MyApplication.ystToken);
						if (!TextUtils.isEmpty(realUrl)&&realUrl.startsWith("http")) {
							UplogManager.sendChYstUrl(mediaBean2.getId(), urlBean.getUrl(), realUrl);
						} else {
							UplogManager.sendChYstUrlError(mediaBean2.getId(), urlBean.getUrl(), realUrl);
						}
						Log.i(TAG2, "ysj url" + realUrl);
					} else {
						realUrl = UrlUtil.buildZjPlayUrl(mediaBean2, urlBean, epg, previewType,false,null,serial);
						if (mediaBean2.getMeta() == 0
								&& epg == null && urlBean != null
								&& realUrl.equals(urlBean.getUrl())) {
							fallbackUrl = true;
						}
					}
				}
				if (TextUtils.isEmpty(realUrl)) {
					Log.e(TAG2, "getRealUrl, mopUrl2RealUrl == null");
				}
			} else {
				if (urlBean.isIsfinal()) {
					realUrl = urlBean.getUrl();
				} else {
					Log.e(TAG2,
							"getRealUrl, do not support now, for not mop:// urlbean");
				}
			}
		}
		if (mediaBean2 != null) {
			mediaBean2.setPlayUrl(realUrl);
		}
		return realUrl;
	}

	/**
	 * resetPlayParams runs right after this, so the stored EPG survives only when meta is 0, 5, 7
	 * or above 9, or when no media is set.
	 */
	public void setEpg(EPGBean epg) {
		this.epg = epg;
		previewType = 0;
		resetPlayParams();
	}

	/**
	 * Wraps a bare path as one-item media with a single final UrlBean at serial -1. Meta is 0 for
	 * lottery and 1 otherwise. The new DetailProvider, with one page and serial list [-1],
	 * replaces the one in DetailProviderCache, which playMedia reads for media that are neither
	 * live nor meta 9.
	 */
	public void playUrl(String path, String title, boolean isLottery) {
		if (TextUtils.isEmpty(path)) {
			Log.e(TAG2, "url == null");
		} else {
			MediaBean mediaBean = new MediaBean();
			if (isLottery) {
				mediaBean.setMeta(0);
			} else {
				mediaBean.setMeta(1);
			}
			mediaBean.setTitle(title);
			ArrayList<UrlBean> urls = new ArrayList<UrlBean>();
			UrlBean urlBean = new UrlBean();
			urlBean.setIsfinal(true);
			urlBean.setUrl(path);
			urlBean.setSerial(-1);
			urlBean.setTitle(title);
			urlBean.setProvider("default");
			urls.add(urlBean);
			mediaBean.setUrls(urls);
			DetailProvider detailProvider = new DetailProvider();
			detailProvider.pagecount = 1;
			detailProvider.pageindex = 0;
			detailProvider.serialList = new ArrayList<Integer>();
			detailProvider.serialList.add(-1);
			detailProvider.urlBeanList = mediaBean.getUrls();
			DetailProviderCache.getInstance().setDetailProvider(
					detailProvider);
			playMedia(mediaBean, null, -1, 0, 0);
		}
	}

	/**
	 * A null media is ignored. Live or meta 9 media get a DetailProvider built from their own
	 * URLs; all others use the cached one. If the cache holds none, startPlayAt returns without
	 * playing.
	 */
	public void playMedia(MediaBean mediaBean, EPGBean epgBean, int serial, int second,
			int shiyi) {
		if (mediaBean == null) {
			return;
		}
		this.serial = serial;
		this.previewType = shiyi;
		lastSecond = second;
		Log.i(TAG2, "startPlay start mLastSecond " + lastSecond
				+ " mSerial " + serial);
		detailProvider = null;
		this.epg = epgBean;
		mediaBean2 = mediaBean;

		super.setMediaBean(mediaBean2);
		if (MediaDisplayUtil.isLive(mediaBean2)
				|| mediaBean2.getMeta() == 9) {
			detailProvider = new DetailProvider();
			DetailProviderUtil.addUrlBeans(detailProvider, mediaBean2.getUrls(), 0, 1);
		} else {
			detailProvider = DetailProviderCache.getInstance().getDetailProvider();
		}
		resetPlayParams();
		Log.i(TAG2, "startPlay mLastSecond " + lastSecond
				+ " mSerial " + this.serial);
		// Rewinds six seconds only past second 6: for example, 100 becomes 94, while 6 or less is
		// kept.
		if (lastSecond - 6 > 0) {
			lastSecond -= 6;
		}
		startPlayAt(lastSecond, this.serial, -1, true);
		UplogManager.recordPlayStart();
	}

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial2) {
		serial = serial2;
	}

	public int getPreviewType() {
		return previewType;
	}

	public void setPreviewType(int shiyi) {
		if (shiyi < 0) {
			this.previewType = 0;
		} else {
			this.previewType = shiyi;
		}
	}

	public EPGBean getEpg() {
		return this.epg;
	}

	/**
	 * 统计上报是否可用.
	 * 
	 * @param enabled
	 *            上报可用属性
	 */
	public void setStatEnabled(boolean enabled) {
		statEnabled = enabled;
	}

	public void setSeekEnabled(boolean enabled) {
		seekEnabled = enabled;
	}

	/**
	 * 统计上报.
	 */
	public void reportStatistics() {
		// Runs only when enabled and some media has reached the playing state. On completion, cur
		// and dur both equal the duration. Otherwise, a duration of 3600 with position 1200 gives
		// cur 1200 and dur 3600, and an unknown duration leaves both at 0. The EPG is recorded
		// only for live media.
		if (statEnabled && playingMedia != null) {
			int cur = 0;
			int dur = 0;
			if (isCompleted()) {
				cur = durationSecond;
				dur = durationSecond;
			} else if (durationSecond > 0) {
				dur = durationSecond;
				cur = posSecond;
			}
			int playSerial = playedSerial;
			getEpg();
			EPGBean epg2 = null;
			if(MediaDisplayUtil.isLive(playingMedia)) {
				epg2 = getEpg();
			}
			if (playingMedia != null) {
				playingMedia.setPlayUrl(url);

				DBManager.getInstance(rootView.getContext()).savePlayRecord(
						playingMedia, playSerial, cur, dur, epg2, playElapsedMs, trafficBytes, getUrlBean());

				reportPlayTime(dur, playingMedia);
			}

		}
	}

	private void reportPlayTime(int playTime, MediaBean playingMedia) {
		Map<String, String> map = new HashMap<String, String>();
		if (playingMedia != null && activity2 != null) {
			map.put("mediaName", playingMedia.getTitle());
			map.put("mediaPlayTime", "" + playTime);
			if (playingMedia != null) {
				switch (playingMedia.getMeta()) {
					default:
						break;
				}
			}
		}
	}

	/**
	 * Acts only when something has played and more than 5 s have passed since the base
	 * playStartTime. Within two minutes of the last onPlayStart it returns, for example at 90 s.
	 * Later, say at three minutes, it resets playStartTime to now.
	 */
	private void resetPlayer() {
		if (playingMedia != null
				&& (System.currentTimeMillis() - playStartTime) > 5 * 1000) {
			if (System.currentTimeMillis() - playStartTime2 < PLAY_STOP_THRESHOLD_MS) {
				Log.i(TAG2,
						"video onPlayerStoped but Time is too short and return");
				return;
			} else {
				Log.i(TAG2, "video onPlayerStoped and to sendLogStatistic");
			}
			long tempPlayStartTime = playStartTime;
			playStartTime = System.currentTimeMillis();
			int duration = getDurationSecond();
			int cur = getPositionSecond();
			int playSerial = playedSerial;
			Log.i(TAG2, "cur:" + cur + " dur:" + duration);
		}
	}

	@Override
	public void onHostPause() {
		super.onHostPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private boolean isFromDw;
	private List<DlBean> mDlBean;
	private String mPath;
	/**
	 * Collects the finished DlBeans of every finished DlMedia whose id equals mediaBean2's id.
	 * mediaBean2 must be non-null, which startPlayAt checks before calling this.
	 */
	private List<DlBean> getFinishedDlBeans() {
		List<DlBean> dlBeans = new ArrayList<DlBean>();
		List<DlMedia> dlMedias = DownloadManager.getInstance().getDlMediasFinished();
		for (int i = 0; i < dlMedias.size(); i++) {
			if (dlMedias.get(i).id.equals(mediaBean2.getId())) {
				List<DlBean> dlBeans2 = DownloadManager.getInstance()
						.getDlBeansFinished(dlMedias.get(i));
				if (dlMedias.size() > 0) {
					for (int j = 0; j < dlBeans2.size(); j++) {
						dlBeans.add(dlBeans2.get(j));
					}
				}
			}
		}
		return dlBeans;
	}

	private WhitePromptDialog noWifiDialog;

	/**
	 * Passed to the base class through setReleaseCallback. Each time the base invokes it, a play
	 * record is saved.
	 */
	private Callback2 internalCallback = new Callback2() {
		@Override
		public void call() {
			reportStatistics();
		}
	};


	/**
	 * Only the four-argument start path sets this: the local file path for downloads, otherwise
	 * the resolved quality-1 URL or an empty string. It is null before any such start.
	 */
	public String getCurrentUrl() {
		return currentUrl;
	}
}
