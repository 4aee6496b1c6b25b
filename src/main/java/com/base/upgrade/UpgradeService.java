/*
 * Checks for an upgrade description, downloads the package it names, verifies it, and then either
 * opens the package installer or writes recovery and reboots. Requests arrive as UpgradeAction
 * extras through start or bind intents and through a registered broadcast receiver. checkUpdate
 * starts a CheckTask whose listener either opens a confirmation activity or downloads at once, and
 * the DownloadTask's listener drives toasts and the notification. Listener callbacks write shared
 * fields (sizes, status color and text) before calling updateNotification. A Handler reruns
 * scheduled checks, polls the network after failures and clears notifications, and onCreate must
 * build the notification manager, toast and receiver before any callback runs.
 */
package com.base.upgrade;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.base.util.SpeedFormatter;
import com.privenor.niceplay.jxysj.R;

import java.io.File;
import java.text.DecimalFormat;

public class UpgradeService extends Service {
	/**
	 * Static, so every instance shares one view and toast; each onCreate rebuilds them, and
	 * showToast reuses the same toast so a new message replaces the text on screen.
	 */
	private static TextView toastView = null;
	private static Toast toast = null;
	/**
	 * The receiver answers this action with startDownload, which does nothing until a successful
	 * check has set bean.
	 */
	public static final String ACTION_DOWNLOAD_SURE = "com.huaxia.news.upgrade.download.sure.action";

	/**
	 * Set only when checkUpdate starts a new CheckTask; listener callbacks read its prompt flag
	 * without a null check, so they rely on a check having started first.
	 */
	private UpgradeAction currentAction = null;
	/**
	 * Last description accepted by UpgradeNeedChecker; startDownload and updateNotification do
	 * nothing while it is null.
	 */
	private UpgradeBean bean = null;

	/**
	 * checkUpdate starts a new check only when this is null or not checking and downloadTask is
	 * null or idle, so at most one check is started at a time.
	 */
	private CheckTask checkTask = null;
	private DownloadTask downloadTask = null;

	private static final String TAG = "UpgradeService";

	private static final int NOTIFICATION_ID = 1001;

	private PendingIntent contentIntent = null;
	private PendingIntent deleteIntent = null;

	private NotificationCompat.Builder notificationBuilder = null;
	private NotificationManager notificationManager = null;

	/**
	 * Sizes in kilobytes; the percentage is downloadedSize * 100 / totalSize, with 0 used when the
	 * total is 0, e.g. 512 of 2048 gives 25.
	 */
	private int totalSize = 0;
	private int downloadedSize = 0;

	/**
	 * Written by the download callbacks and drawn by updateNotification as the progress text and
	 * its color.
	 */
	private int statusColor = Color.LTGRAY;
	private String statusText = "";

	// 服务存活时才更新通知
	private boolean created = false;

	// 本地combinder
	private LocalBinder binder = new LocalBinder();

	private static final int MSG_CHECK_UPDATE = 1;
	private static final int MSG_CANCEL_NOTIFICATION = 2;

	private static final int MSG_POLL_NETWORK = 3;

	/**
	 * Runs on the thread the service was created on, so scheduled checks and network polls call
	 * back into the service there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHECK_UPDATE:
				UpgradeAction action = (UpgradeAction) msg.obj;
				// Timed checks clear prompt so they run without toasts; checkUpdate already
				// rescheduled, and scheduleCheck removes pending checks first, so only one stays
				// queued.
				action.prompt = false;
				checkUpdate(action);
				scheduleCheck(action);
				break;
			case MSG_CANCEL_NOTIFICATION:
				notificationManager.cancelAll();
				break;
			case MSG_POLL_NETWORK:
				// Retries every 5 seconds until a network is active, then resumes or restarts the
				// download; removing earlier polls keeps a single one pending.
				if (isNetworkConnected()) {
					resumeDownload();
				} else {
					handler.removeMessages(MSG_POLL_NETWORK);
					handler.sendEmptyMessageDelayed(MSG_POLL_NETWORK, 5000);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 升级检测监听器
	 */
	private UpgradeCheckListener checkListener = new UpgradeCheckListener() {

		@Override
		public void onDownloading() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_downloading, false);
			}
		}

		@Override
		public void onCheckXmlError(String url) {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_check_xml_error, false);
			}
		}

		@Override
		public void onCheckUrlError(String url) {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_check_url_error, false);
			}
		}

		@Override
		public void onCheckTimeout() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_timeout, false);
			}
		}

		// A needed upgrade either opens the confirmation screen, after which the download waits
		// for ACTION_DOWNLOAD_SURE, or downloads at once; a description that is not needed only
		// toasts when prompted.
		@Override
		public void onCheckSuccess(UpgradeBean newBean) {
			if (UpgradeNeedChecker.isUpgradeNeeded(getApplicationContext(),
					newBean)) {
				bean = newBean;
				if (bean.interactive) {// 弹出框
					startUpgradeActivity();
				} else {// 直接下载.
					startDownload();
				}
			} else if (currentAction.prompt) {
				showToast(R.string.upgrade_check_no_new_version, false);
			}
		}

		@Override
		public void onChecking() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_checking, false);
			}
		}

		@Override
		public void onCheckStart() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_check_start, true);
			}
		}
	};

	/**
	 * 下载监听器
	 */
	private DownloadListener2 downloadListener = new DownloadListener2() {

		// An unusable download URL removes the notification and, unlike timeout or network errors,
		// starts no network polling.
		@Override
		public void onDownloadUrlError(String url) {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_download_url_error, false);
			}
			notificationManager.cancel(NOTIFICATION_ID);
		}

		@Override
		public void onDownloadTimeout() {
			// A timeout paints the status red and starts the 5 second network poll, which resumes
			// the download once a connection is active.
			if (currentAction.prompt) {
				showToast(R.string.upgrade_timeout, false);
			}
			statusColor = Color.RED;
			statusText = getString(R.string.upgrade_download_failed);
			updateNotification();
			handler.removeMessages(MSG_POLL_NETWORK);
			handler.sendEmptyMessageDelayed(MSG_POLL_NETWORK, 5000);
		}

		@Override
		public void onDownloadStart() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_download_start, true);
			}
			statusColor = Color.BLACK;
			statusText = getString(R.string.upgrade_download_start);
			updateNotification();
		}

		@Override
		public void onDownloadSuccess(UpgradeBean bean, String filePath) {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_download_success, true);
			}
			// The real file length replaces the totals so the bar shows full, e.g. 3,145,728 bytes
			// gives 3072 KB, shown as 3.00M/3.00M; files under 1024 bytes give 0 and the earlier
			// totals stay.
			try {
				File file = new File(filePath);
				int sizeInKb = (int) (file.length() / 1024);
				if (sizeInKb > 0) {// 获取到当前的大小
					totalSize = sizeInKb;
					downloadedSize = totalSize;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			statusColor = Color.GREEN;
			statusText = getString(R.string.upgrade_download_success);
			updateNotification();
		}

		@Override
		public void onDownloadProgress(int total, int downloaded) {
			// Totals come straight from the task, e.g. total 2048 and downloaded 1536 give the
			// text 75%.
			totalSize = total;
			downloadedSize = downloaded;
			statusColor = Color.BLACK;
			statusText = (totalSize != 0 ? downloadedSize * 100 / totalSize : 0)
					+ "%";
			updateNotification();
		}

		@Override
		public void onDownloadCancel() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_download_cancel, true);
			}
			// Counters are reset so a later updateNotification shows no stale size or percentage.
			statusText = "";
			totalSize = 0;
			downloadedSize = 0;
			notificationManager.cancel(NOTIFICATION_ID);
		}

		@Override
		public void onFileError() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_download_file_error, false);
			}
			statusColor = Color.LTGRAY;
			statusText = getString(R.string.upgrade_download_file_error);
			updateNotification();
		}

		@Override
		public void onUnknownError() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_error_unknown, false);
			}
			statusColor = Color.LTGRAY;
			statusText = getString(R.string.upgrade_error_unknown);
			updateNotification();
		}

		@Override
		public void onNetworkError() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_download_error_network, false);
			}
			statusColor = Color.LTGRAY;
			statusText = getString(R.string.upgrade_download_error_network);
			updateNotification();
			handler.removeMessages(MSG_POLL_NETWORK);
			handler.sendEmptyMessageDelayed(MSG_POLL_NETWORK, 5000);
		}

		@Override
		public void onMd5Success(UpgradeBean bean, String filePath) {
			Log.i(TAG, "md5CheckSuccess, filePath = " + filePath);
			if (currentAction.prompt) {
				showToast(R.string.upgrade_md5_success, true);
			}
			// 判断是app还是系统.
			if (bean.isApp) {// 直接安装就好
				Log.i(TAG, "start upgrade app,startActivity");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					try {
						uri = FileProvider.getUriForFile(
								getApplicationContext(),
								"privenor.com.ysj.fileprovider", new File(
										filePath));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					uri = Uri.fromFile(new File(filePath));
				}
				if (uri != null) {
					Log.i(TAG, uri.getPath());
				}
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The grant flags let the installer read the content URI; NEW_TASK is needed
				// because a service has no activity task.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivity(intent);
			} else {// 系统升级
				Log.i(TAG, "start upgrade system");
				// 先写入recovery, 1s后重启进入升级
				Log.i(TAG, "recovery_write");
				// Recovery is written first and the thread sleeps 1 second before the reboot call.
				DeviceInfo.writeRecovery();

				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 正式重启
				Log.i(TAG, "reboot");
				DeviceInfo.reboot(UpgradeService.this, 1);
			}
			// Status is updated after the install or reboot request, and all notifications are
			// cleared 4 seconds later.
			statusColor = Color.GREEN;
			statusText = getString(R.string.upgrade_md5_success);
			updateNotification();
			handler.sendEmptyMessageDelayed(MSG_CANCEL_NOTIFICATION, 4000);
		}

		@Override
		public void onMd5Fail() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_md5_fail, false);
			}
			statusColor = Color.LTGRAY;
			statusText = getString(R.string.upgrade_md5_fail);
			updateNotification();
		}

		@Override
		public void onMd5Checking() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_md5_checking, true);
			}
			statusColor = Color.GREEN;
			statusText = getString(R.string.upgrade_md5_checking);
			updateNotification();
		}

		@Override
		public void onNoSdcard() {
			if (currentAction.prompt) {
				showToast(R.string.upgrade_download_nosdcard_error, true);
			}
			// cancelAll removes every notification this app posted, not only NOTIFICATION_ID.
			notificationManager.cancelAll();
		}
	};

	/**
	 * 广播接收，用于监听应用广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "mUpgradeReceiver action = " + action);
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				// SD卡挂载后，自动检测升级
				String mountPath = intent.getData().getPath();
				Log.i(TAG, "mountPath = " + mountPath);
				if (mountPath != null && mountPath.equals("/mnt/sdcard")) {
					Log.i(TAG, "it is the sdcard, do not check upgrade");
				} else {
					UpgradeAction sdcardAction = new UpgradeAction(
							1001, "file://"
									+ mountPath + "/upgrade/upgrade.xml", true,
							false, 0);
					checkUpdate(sdcardAction);
				}
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				// SD卡卸载后，如果当前正在进行本地SD卡升级，暂停下载
				String unmountPath = intent.getData().getPath();
				if (unmountPath != null && unmountPath.equals("/mnt/sdcard")) {
					Log.i(TAG, "it is the sdcard, do not check upgrade");
				} else {
					if (currentAction != null
							&& currentAction.url.startsWith("file://")) {
						if (downloadTask != null) {
							downloadTask.pause();
						}
					}
				}
			} else if ("com.huaxia.news.action.UPGRADE".equals(action)) {
				UpgradeAction upgradeAction = (UpgradeAction) intent
						.getSerializableExtra("UpgradeAction");
				if (upgradeAction != null) {
					Log.i(TAG,
							"ACTION_RECEIVER, action = "
									+ upgradeAction.action);
					// Code 1001 starts a check, 1002 and 1003 toggle pause and resume of a busy
					// download, and 1004 cancels; the notification's tap and dismiss intents send
					// 1002 and 1004.
					switch (upgradeAction.action) {
					case 1001:
						checkUpdate(upgradeAction);
						break;
					case 1002:
					case 1003:
						if (downloadTask != null && !downloadTask.isIdle()) {
							if (downloadTask.isPaused()) {
								resumeDownload();
							} else {
								pauseDownload();
							}
						}
						break;
					case 1004:
						cancelDownload();
						break;
					default:
						break;
					}
				} else {
					Log.i(TAG, "null == upgradeaction");
				}
			} else if (ACTION_DOWNLOAD_SURE.equals(action)) {
				startDownload();
			}
		}
	};

	/**
	 * 自定义binder
	 * 
	 */
	public class LocalBinder extends Binder {
		public UpgradeService getService() {
			return UpgradeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		handleIntent(intent);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");

		// created
		created = true;

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// 下载
		Intent downloadIntent = new Intent("com.huaxia.news.action.UPGRADE");
		// Tapping the notification broadcasts action 1002, which the receiver turns into pause or
		// resume.
		downloadIntent.putExtra("UpgradeAction", new UpgradeAction(
				1002));
		// setPackage limits delivery of the broadcast to this app's own receivers.
		downloadIntent.setPackage(getPackageName());
		// Separate request codes 1002 and 1004 keep the two PendingIntents from replacing each
		// other; FLAG_CANCEL_CURRENT drops any earlier one with the same code so the new extras
		// are used.
		contentIntent = PendingIntent.getBroadcast(getApplicationContext(),
				1002, downloadIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// 取消下载
		Intent deleteDownloadIntent = new Intent("com.huaxia.news.action.UPGRADE");
		deleteDownloadIntent.putExtra("UpgradeAction", new UpgradeAction(
				1004));
		deleteDownloadIntent.setPackage(getPackageName());
		deleteIntent = PendingIntent.getBroadcast(getApplicationContext(),
				1004, deleteDownloadIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// nofication theme
		notificationBuilder = new NotificationCompat.Builder(this);
		// setOnlyAlertOnce keeps the frequent progress updates from sounding or vibrating again
		// after the first post.
		notificationBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent).setDeleteIntent(deleteIntent)
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.ysj_ic_launcher_ysj)
				.setOnlyAlertOnce(true)
				.setTicker("");

		toastView = new TextView(getApplicationContext());
		// Sizes scale with screen density, e.g. density 2 gives 32 px text, 16 px horizontal and 8
		// px vertical padding, and a 30 px corner radius.
		float d = getApplicationContext().getResources().getDisplayMetrics().density;
		android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		toastView.setLayoutParams(params);
		toastView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * d);
		toastView.setTextColor(0xFFFFFFFF);
		int padding = (int) (8 * d);
		toastView.setPadding(padding, padding / 2, padding, padding / 2);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(0xC0222222);
		drawable.setStroke((int) (0.5 * d), toastView.getTextColors().getDefaultColor());
		drawable.setCornerRadius(15 * d);
		toastView.setBackgroundDrawable(drawable);

		toast = new Toast(getApplicationContext());
		// Centered on screen and moved down by a y offset of 200 pixels.
		toast.setGravity(Gravity.CENTER, 0, 200);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastView);

		// Registration failures are only printed, so the service still finishes onCreate without
		// its receiver.
		try {// 注册各类广播
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ACTION_DOWNLOAD_SURE);
			intentFilter.addAction("com.huaxia.news.action.UPGRADE");
			intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			registerReceiver(receiver, intentFilter, "com.privenor.niceplay.jxysj.permission.UPGRADE", null); // only this app (and the system) may send them
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		handleIntent(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing created stops updateNotification from posting, and removing all messages stops
		// scheduled checks and network polls.
		created = false;
		handler.removeCallbacksAndMessages(null);
		notificationManager.cancelAll();
		super.onDestroy();
	}

	/**
	 * intent处理
	 * 
	 * @param intent
	 */
	private void handleIntent(Intent intent) {
		// Every start or bind intent with an UpgradeAction extra goes to checkUpdate, whatever its
		// action code.
		if (intent != null) {
			UpgradeAction upgradeAction = (UpgradeAction) intent
					.getSerializableExtra("UpgradeAction");
			if (upgradeAction != null) {
				checkUpdate(upgradeAction);
			}
		}
	}

	/**
	 * 网络是否联网
	 * 
	 * @return
	 */
	private boolean isNetworkConnected() {
		// Any exception while querying connectivity counts as not connected.
		try {
			boolean isConnected = false;
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			if (connectivityManager != null) {
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					isConnected = true;
				}
			}
			return isConnected;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断是否又要计划的检测更新策略
	 * 
	 * @param action
	 */
	private void scheduleCheck(UpgradeAction action) {
		if (action != null) {
			// Only recurring actions with a positive interval are queued, e.g. 3600 seconds
			// becomes a 3,600,000 ms delay; the earlier pending check is removed first.
			if (action.recycle && action.intervalSecond > 0) {
				handler.removeMessages(MSG_CHECK_UPDATE);
				Message msg = Message.obtain();
				msg.what = MSG_CHECK_UPDATE;
				msg.obj = action;
				handler.sendMessageDelayed(msg, action.intervalSecond * 1000);
			}
		}
	}

	/**
	 * 显示通知
	 * 
	 * @param msg
	 */
	private void showToast(String msg, boolean showShort) {
		// Duration is set on every call because the one shared toast keeps whatever duration was
		// set last.
		if (showShort) {
			toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toastView.setText(msg);
		toast.show();
	}

	private void showToast(int strId, boolean showShort) {
		if (showShort) {
			toast.setDuration(Toast.LENGTH_SHORT);
		} else {
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toastView.setText(strId);
		toast.show();
	}

	/**
	 * 开启升级界面
	 */
	private void startUpgradeActivity() {
		Intent intent = new Intent(this, ActivityUpgrade.class);

		// Each '|' in the localized message becomes a line break, e.g. "a|b" shows as two lines.
		intent.putExtra("upgrade_msg", bean.getMessageByLanguage()
				.replaceAll("\\|", "\n"));
		intent.putExtra("upgrade_title", getString(R.string.upgrade_new_version_tip));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(intent);
	}

	/**
	 * 真正开始下载
	 */
	private void startDownload() {
		if (bean != null) {
			// Each call creates a fresh task from the current bean and replaces the reference to
			// any earlier task.
			downloadTask = new DownloadTask(getApplicationContext(), bean,
					downloadListener);
			downloadTask.execute(bean.url);
		}
	}

	/**
	 * 更新通知显示
	 */
	private void updateNotification() {
		// App upgrades draw a custom notification layout; other upgrades show size and percentage
		// as a short toast instead.
		if (created && bean != null) {
			if (bean.isApp) {// app升级才会
				RemoteViews remoteViews = new RemoteViews(getPackageName(),
						R.layout.ysj_upgrade_notification);
				remoteViews.setImageViewResource(R.id.upgrade_icon,
						R.drawable.ysj_upgrade_icon_small);
				remoteViews
						.setTextViewText(
								R.id.upgrade_size,
								totalSize == 0 ? "" : formatSize(downloadedSize)
										+ "/" + formatSize(totalSize));
				remoteViews
						.setProgressBar(
								R.id.upgrade_progress,
								100,
								totalSize == 0 ? 0 : downloadedSize * 100
										/ totalSize, false);
				remoteViews.setTextColor(R.id.upgrade_progress_text, statusColor);
				remoteViews.setTextViewText(R.id.upgrade_progress_text, statusText);

				notificationBuilder.setContent(remoteViews);

				Notification notification = notificationBuilder.build();
				// Assigning flags replaces any flags build() set, leaving only
				// FLAG_ONLY_ALERT_ONCE.
				notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
				notificationManager.notify(NOTIFICATION_ID, notification);
			} else {// 系统升级走toast
				showToast(
						totalSize == 0 ? ""
								: formatSize(downloadedSize)
										+ "/"
										+ formatSize(totalSize)
										+ "      "
										+ (totalSize != 0 ? downloadedSize
												* 100 / totalSize : 0) + "%",
						true);
			}
		}
	}

	/**
	 * 显示的size
	 * 
	 * @param sizeInKb
	 * @return
	 */
	private String formatSize(int sizeInKb) {
		// Values of 1024 KB and above become megabytes with two decimals, e.g. 1536 gives 1.50M,
		// while 900 gives 900K.
		if (sizeInKb >= 1024) {
			return new DecimalFormat("0.00").format(((double) sizeInKb / 1024))
					+ "M";
		} else {
			return sizeInKb + "K";
		}
	}

	/**
	 * 检查升级
	 * 
	 * @param action
	 */
	private void checkUpdate(UpgradeAction action) {
		// url处理下.
		if (action != null && action.url != null) {
			// URL is normalized before logging and scheduling, and the scheduled message carries
			// the same action object, so later timed checks reuse the normalized URL.
			action.url = SpeedFormatter.normalizeUrl(action.url);
		}

		Log.i(TAG, "checkUpdate, url = " + action.url);
		// 检查计划
		scheduleCheck(action);

		// Three cases: idle, so a new check starts; a download exists and is busy, so it is
		// resumed if paused; or a check is running, so only the checking toast appears.
		if (checkTask == null || !checkTask.isChecking()) {// 没有在升级时直接升级
			if (downloadTask == null || downloadTask.isIdle()) {// 没有下载任务,
																// 正在检测状态
				currentAction = action;
				checkTask = new CheckTask(currentAction.url, checkListener);
				checkTask.execute(currentAction.url);
				// onCheckStart runs after currentAction is set, since the listener reads its
				// prompt flag.
				checkListener.onCheckStart();
			} else {// 有下载任务：检测是否暂停
				Log.i(TAG, "downloading");
				if (action.prompt) {
					showToast(R.string.upgrade_downloading, false);
				}
				checkListener.onDownloading();
				if (downloadTask.isPaused()) {
					resumeDownload();
				}
			}
		} else {// 正在升级
			Log.i(TAG, "checking");
			if (action.prompt) {
				showToast(R.string.upgrade_checking, false);
			}
			checkListener.onChecking();
		}
	}

	/**
	 * 暂停下载
	 */
	private void pauseDownload() {
		if (downloadTask != null) {
			// Pausing shows a gray paused status in the notification; resuming later relies on
			// progress callbacks to restore the text.
			downloadTask.pause();
			statusText = getString(R.string.upgrade_download_pause);
			statusColor = Color.LTGRAY;
			updateNotification();
		}
	}

	/**
	 * 继续下载
	 */
	private void resumeDownload() {
		if (downloadTask != null) {
			// An idle task is replaced by a fresh download of the current bean rather than
			// resumed.
			if (downloadTask.isIdle()) {
				startDownload();
			} else {
				downloadTask.resume();
			}
		}
	}

	/**
	 * 取消下载
	 */
	private void cancelDownload() {
		if (downloadTask != null) {
			// Counters are reset so the next notification update shows no old progress.
			downloadTask.cancelDownload();
			statusText = "";
			totalSize = 0;
			downloadedSize = 0;
		}
	}

	/**
	 * 退出服务
	 */
	public void exit() {
		// Public so bound clients can stop the service through LocalBinder; clearing created first
		// blocks any notification posted while stopping.
		Log.i(TAG, "exit");
		created = false;
		notificationManager.cancelAll();
		stopSelf();
	}
}
