/*
 * Runs an upgrade flow as an Android service: it reads an UpgradeAction from a start or bind
 * intent or from a broadcast, runs a CheckTask on its URL, and when UpgradeNeedChecker accepts the
 * result it either opens a confirmation activity or starts a DownloadTask right away. Progress and
 * outcome come back through downloadListener, which stores them in the shared fields totalSize,
 * currentSize, progressColor and progressText and then calls updateNotification.
 * updateNotification draws those fields as a notification for app packages, or as a toast for
 * other packages. When the MD5 check passes, it either launches the package installer or calls
 * DeviceInfo to write recovery and reboot. onCreate must run before anything else, because it
 * builds the notification manager, the pending intents, the shared toast and the receiver that
 * every other path uses.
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
import android.os.Build;
import android.os.Binder;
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

public class UpgradeService2 extends Service {
	private static final String LOG_TAG = "UpgradeService";
	/**
	 * This is one of the actions registered in onCreate; receiving it starts a download of the
	 * bean stored by the last successful check.
	 */
	public static final String DOWNLOAD_SURE_ACTION = "com.huaxia.news.upgrade.download.sure.action";

	/**
	 * One id is used for every notify and cancel, so each progress update replaces the same
	 * notification.
	 */
	private static final int NOTIFICATION_ID = 1001;

	/**
	 * These are the message codes handled by the handler below; the network check and the
	 * recurring check each keep at most one message pending, because they remove any queued copy
	 * before posting.
	 */
	private static final int MSG_CHECK_UPDATE = 1;
	private static final int MSG_CANCEL_NOTIFICATIONS = 2;
	private static final int MSG_CHECK_NETWORK = 3;

	/**
	 * These are created in onCreate and reused by both toast helpers, so new text replaces the
	 * toast that is showing instead of stacking a new one.
	 */
	private static Toast upgradeToast = null;
	private static TextView toastView = null;

	/**
	 * current action.
	 */
	private UpgradeAction currentAction = null;

	/**
	 * the bean read from xml file.
	 */
	private UpgradeBean upgradeBean = null;

	/**
	 * for check update.
	 */
	private CheckTask checkTask = null;

	/**
	 * for download.
	 */
	private DownloadTask downloadTask = null;

	/**
	 * notification builder.
	 */
	private NotificationCompat.Builder notificationBuilder = null;

	/**
	 * delete intent.
	 */
	private PendingIntent deleteIntent = null;

	/**
	 * content intent.
	 */
	private PendingIntent contentIntent = null;

	/**
	 * notification manager.
	 */
	private NotificationManager notificationManager = null;

	/**
	 * total size.
	 */
	private int totalSize = 0;

	/**
	 * current size.
	 */
	private int currentSize = 0;

	/**
	 * progress text color.
	 */
	private int progressColor = Color.LTGRAY;

	/**
	 * progress text.
	 */
	private String progressText = "";

	/**
	 * the service is running or not.
	 */
	private boolean running = false;

	/**
	 * binder.
	 */
	private LocalBinder binder = new LocalBinder();

	/**
	 * handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clearing prompt keeps scheduled re-checks silent. checkUpdate already calls
			// scheduleRecycle, and the second call only replaces that pending message, so a single
			// next check stays queued.
			case MSG_CHECK_UPDATE:
				UpgradeAction us = (UpgradeAction) msg.obj;
				us.prompt = false;
				checkUpdate(us);
				scheduleRecycle(us);
				break;
			case MSG_CANCEL_NOTIFICATIONS:
				notificationManager.cancelAll();
				break;
			// Polls every 5000 ms until a connected network appears, then resumes or restarts the
			// download.
			case MSG_CHECK_NETWORK:
				if (isNetworkAvailable()) {
					resumeDownload();
				} else {
					handler.removeMessages(MSG_CHECK_NETWORK);
					handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 5000);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * check update task callback.
	 */
	private UpgradeCheckListener checkListener = new UpgradeCheckListener() {
		@Override
		public void onCheckXmlError(String xmlPath) {
			// Every check callback reads currentAction.prompt; checkUpdate sets currentAction
			// before it starts the task that fires these callbacks.
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_check_xml_error, false);
			}
		}

		@Override
		public void onCheckUrlError(String httpUrl) {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_check_url_error, false);
			}
		}

		@Override
		public void onCheckTimeout() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_timeout, false);
			}
		}

		@Override
		public void onCheckSuccess(UpgradeBean upbean) {
			// The bean is stored only when an upgrade is needed, because startDownload and
			// showUpgradeDialog read it later. The "already latest" toast is shown even when
			// prompt is false.
			if (UpgradeNeedChecker.isUpgradeNeeded(getApplicationContext(),
					upbean)) {
				upgradeBean = upbean;
				if (upbean.interactive) {
					showUpgradeDialog();
				} else {
					startDownload();
				}
			} else {
				showToast("当前已经是最新版本！", true);
			}
		}

		@Override
		public void onChecking() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_checking, false);
			}
		}

		@Override
		public void onDownloading() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_downloading, false);
			}
		}

		@Override
		public void onCheckStart() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_check_start, true);
			}
		}
	};

	/**
	 * download task callback.
	 */
	private DownloadListener2 downloadListener = new DownloadListener2() {
		@Override
		public void onDownloadUrlError(String url) {
			// Each download callback sets the progress colour and text first and then calls
			// updateNotification, which renders from those fields.
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_download_url_error, false);
			}

			// when url not valid, cancel the notification.
			notificationManager.cancel(NOTIFICATION_ID);
		}

		@Override
		public void onDownloadTimeout() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_timeout, false);
			}
			// update notification.
			progressColor = Color.RED;
			progressText = getString(R.string.upgrade_download_failed);
			updateNotification();

			// after pause for several time, should try again.
			handler.removeMessages(MSG_CHECK_NETWORK);
			handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 5000);
		};

		@Override
		public void onDownloadStart() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_download_start, true);
			}
			// update notification.
			progressColor = Color.BLACK;
			progressText = getString(R.string.upgrade_download_start);
			updateNotification();
		}

		@Override
		public void onDownloadSuccess(UpgradeBean b, String filePath) {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_download_success, true);
			}
			// update size.
			try {
				// File length is converted from bytes to the kilobyte units used by formatSize.
				// For example, 3,145,728 bytes gives 3072, shown as "3.00M/3.00M" at 100%. A zero
				// result keeps the sizes last reported.
				int len = (int) (new File(filePath).length() / 1024);
				if (len > 0) {
					totalSize = currentSize = len;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// update notification.
			progressColor = Color.GREEN;
			progressText = getString(R.string.upgrade_download_success);
			updateNotification();
		}

		@Override
		public void onDownloadProgress(int total, int current) {
			totalSize = total;
			currentSize = current;

			// update notification.
			progressColor = Color.BLACK;
			// This is integer percentage in kilobytes. For example, current 512 and total 2048
			// gives 25 and the text "25%". A zero total leaves 0% instead of dividing by zero.
			int percentage = 0;
			if (totalSize != 0) {
				percentage = (currentSize * 100 / totalSize);
			}
			progressText = percentage + "%";
			updateNotification();
		}

		@Override
		public void onDownloadCancel() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_download_cancel, true);
			}
			// reset.
			progressText = "";
			totalSize = 0;
			currentSize = 0;

			// cancel the notification.
			notificationManager.cancel(NOTIFICATION_ID);
		}

		@Override
		public void onFileError() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_download_file_error, false);
			}
			// update notification.
			progressColor = Color.LTGRAY;
			progressText = getString(R.string.upgrade_download_file_error);
			updateNotification();
		}

		@Override
		public void onUnknownError() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_error_unknown, false);
			}
			// update notification.
			progressColor = Color.LTGRAY;
			progressText = getString(R.string.upgrade_error_unknown);
			updateNotification();
		}

		@Override
		public void onNetworkError() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_download_error_network, false);
			}
			// update notification.
			progressColor = Color.LTGRAY;
			progressText = getString(R.string.upgrade_download_error_network);
			updateNotification();

			// after pause for several time, should try again.
			handler.removeMessages(MSG_CHECK_NETWORK);
			handler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 5000);
		}

		@Override
		public void onMd5Success(UpgradeBean b, String filePath) {
			Log.i(LOG_TAG, "md5CheckSuccess, filePath = " + filePath);
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_md5_success, true);
			}

			// An app package is handed to the installer. From API 24 on, a FileProvider content
			// URI with a read grant replaces the file URI. NEW_TASK is needed because the activity
			// is started from a service context.
			if (b.isApp) {
				// start upgrade the upgrade apk.
				Log.i(LOG_TAG, "start upgrade app,startActivity");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(filePath));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(UpgradeService2.this, "privenor.com.ysj.fileprovider", new File(filePath));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				// run recovery;
				// start upgrade the upgrade system.
				Log.i(LOG_TAG, "start upgrade system");
				Log.i(LOG_TAG, "recovery_write");
				// A non-app package goes through DeviceInfo: the recovery write comes first, then
				// a one-second pause, then the reboot.
				DeviceInfo.writeRecovery();
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i(LOG_TAG, "reboot");
				DeviceInfo.reboot(UpgradeService2.this, 1);
			}

			// update notification.
			progressColor = Color.GREEN;
			progressText = getString(R.string.upgrade_md5_success);
			updateNotification();

			// cancel the notification.
			handler.sendEmptyMessageDelayed(MSG_CANCEL_NOTIFICATIONS, 4000);
		}

		@Override
		public void onMd5Fail() {
			// prompt file md5 check fail.
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_md5_fail, false);
			}
			// update notification.
			progressColor = Color.LTGRAY;
			progressText = getString(R.string.upgrade_md5_fail);
			updateNotification();
		}

		@Override
		public void onMd5Checking() {
			// prompt file is md5 checking.
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_md5_checking, true);
			}
			// update notification.
			progressColor = Color.GREEN;
			progressText = getString(R.string.upgrade_md5_checking);
			updateNotification();
		}

		@Override
		public void onNoSdcard() {
			if (currentAction.prompt) {
				showToastResId(R.string.upgrade_download_nosdcard_error, true);
			}
			notificationManager.cancelAll();
		}
	};

	/**
	 * upgrade receiver.
	 */
	private BroadcastReceiver upgradeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(LOG_TAG, "mUpgradeReceiver action = " + action);
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				String mountPath = intent.getData().getPath();
				Log.i(LOG_TAG, "mountPath = " + mountPath);
				if (mountPath != null && mountPath.equals("/mnt/sdcard")) {
					Log.i(LOG_TAG,
							"it is the sdcard, do not check upgrade");
				} else {
					// 1001: check update action.
					checkUpdate(new UpgradeAction(1001, "file://"
							+ mountPath + "/upgrade/upgrade.xml", true, false,
							0));
				}
			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				String mountPath = intent.getData().getPath();
				if (mountPath != null && mountPath.equals("/mnt/sdcard")) {
					Log.i(LOG_TAG,
							"it is the sdcard, do not check upgrade");
				} else {
					// if is downloading, pause it.
					if (currentAction != null
							&& currentAction.url.startsWith("file://")) {
						if (downloadTask != null) {
							downloadTask.pause();
						}
					}
				}
			} else if ("com.huaxia.news.action.UPGRADE".equals(action)) {
				UpgradeAction us = (UpgradeAction) intent
						.getSerializableExtra("UpgradeAction");
				if (null != us) {
					Log.i(LOG_TAG, "ACTION_RECEIVER, action = " + us.action);
					// Codes 1002 and 1004 match the content and delete pending intents built in
					// onCreate, so a tap toggles pause and a swipe-away cancels.
					switch (us.action) {
					case 1001:
						// check update.
						checkUpdate(us);
						break;
					case 1002:
					case 1003:
						// notification clicked: toggle pause/resume.
						if (downloadTask != null && !downloadTask.isIdle()) {
							if (downloadTask.isPaused()) {
								resumeDownload();
							} else {
								pauseDownload();
							}
						}
						break;
					case 1004:
						// notification deleted: cancel download.
						cancelDownload();
						break;
					default:
						break;
					}
				} else {
					Log.i(LOG_TAG, "null == upgradeaction");
				}
			} else if (DOWNLOAD_SURE_ACTION.equals(action)) {
				startDownload();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Binding handles the intent's UpgradeAction extra just like onStartCommand, so binding
		// with one also starts a check.
		Log.i(LOG_TAG, "onBind");
		handleIntent(intent);
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(LOG_TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Log.i(LOG_TAG, "onCreate");

		// set the flag.
		running = true;

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// set content intent.
		Intent intent = new Intent("com.huaxia.news.action.UPGRADE");
		// Both pending intents are package-scoped broadcasts with distinct request codes 1002 and
		// 1004. FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same code.
		intent.putExtra("UpgradeAction", new UpgradeAction(1002));
		intent.setPackage(getPackageName());
		contentIntent = PendingIntent.getBroadcast(getApplicationContext(),
				1002, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// set delete intent.
		Intent intent2 = new Intent("com.huaxia.news.action.UPGRADE");
		intent2.putExtra("UpgradeAction", new UpgradeAction(1004));
		intent2.setPackage(getPackageName());
		deleteIntent = PendingIntent.getBroadcast(getApplicationContext(),
				1004, intent2,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// The builder is built once and shared; updateNotification only swaps its custom content
		// view before each build.
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent).setDeleteIntent(deleteIntent)
				.setPriority(Notification.PRIORITY_DEFAULT).setOngoing(false)
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.ysj_upgrade_icon_small)
				.setOnlyAlertOnce(true).setTicker("");

		toastView = new TextView(getApplicationContext());
		float density = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		toastView.setLayoutParams(params);
		// Sizes scale with screen density. At density 2 this gives 32 px text, 16 px horizontal
		// and 8 px vertical padding, a 1 px border and a 30 px corner radius.
		toastView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * density);
		toastView.setTextColor(Color.WHITE);
		int padding = (int) (8 * density);
		toastView.setPadding(padding, padding / 2, padding, padding / 2);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xc0222222);
		bg.setStroke((int) (0.5 * density), toastView.getTextColors()
				.getDefaultColor());
		bg.setCornerRadius(15 * density);
		toastView.setBackgroundDrawable(bg);

		upgradeToast = new Toast(getApplicationContext());
		// The toast sits at the centre, shifted 200 px down.
		upgradeToast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0,
				200);
		upgradeToast.setDuration(Toast.LENGTH_LONG);
		upgradeToast.setView(toastView);

		// Registration is wrapped so that a failure here does not abort the rest of onCreate.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(DOWNLOAD_SURE_ACTION);
			filter.addAction("com.huaxia.news.action.UPGRADE");
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			registerReceiver(upgradeReceiver, filter, "com.privenor.niceplay.jxysj.permission.UPGRADE", null); // only this app (and the system) may send them
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(LOG_TAG, "onStartCommand");
		handleIntent(intent);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.i(LOG_TAG, "onDestroy");
		try {
			// Unregistering is guarded in case registration failed. Removing all handler messages
			// stops the network polling, the recurring checks and the delayed cancel after
			// destruction.
			unregisterReceiver(upgradeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		running = false;
		handler.removeCallbacksAndMessages(null);
		notificationManager.cancelAll();
		super.onDestroy();
	}

	/**
	 * A null intent, or one without an UpgradeAction extra, does nothing.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			UpgradeAction us = (UpgradeAction) intent
					.getSerializableExtra("UpgradeAction");
			if (us != null) {
				checkUpdate(us);
			}
		}
	}

	/**
	 * Returns true only for an active, connected network; a missing manager or any exception
	 * counts as offline.
	 */
	private boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void scheduleRecycle(UpgradeAction us) {
		// A check repeats only when recycle is set and the interval is positive. For example,
		// intervalSecond 3600 delays the next check by 3,600,000 ms. Any message already queued is
		// removed, so at most one stays pending.
		if (us != null && us.recycle && us.intervalSecond > 0) {
			handler.removeMessages(MSG_CHECK_UPDATE);
			Message msg = Message.obtain();
			msg.what = MSG_CHECK_UPDATE;
			msg.obj = us;
			handler.sendMessageDelayed(msg, us.intervalSecond * 1000);
		}
	}

	/**
	 * isShort picks LENGTH_SHORT, otherwise LENGTH_LONG. Both helpers overwrite the duration of
	 * the shared toast before showing it.
	 */
	private void showToast(String msg, boolean isShort) {
		if (isShort) {
			upgradeToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			upgradeToast.setDuration(Toast.LENGTH_LONG);
		}
		toastView.setText(msg);
		upgradeToast.show();
	}

	private void showToastResId(int resid, boolean isShort) {
		if (isShort) {
			upgradeToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			upgradeToast.setDuration(Toast.LENGTH_LONG);
		}
		toastView.setText(resid);
		upgradeToast.show();
	}

	private void showUpgradeDialog() {
		Intent dialogIntent = new Intent(this, ActivityUpgrade.class);
		// The bean's message uses "|" as a line separator, and the regex escape turns each pipe
		// into a newline. For example, "fix A|fix B" shows on two lines.
		dialogIntent.putExtra("upgrade_msg", upgradeBean
				.getMessageByLanguage().replaceAll("\\|", "\n"));
		dialogIntent.putExtra("upgrade_title",
				getString(R.string.upgrade_new_version_tip));
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(dialogIntent);
	}

	private void startDownload() {
		// Without a stored bean nothing happens. Each call builds a new DownloadTask and replaces
		// the reference to the previous one.
		if (upgradeBean != null) {
			downloadTask = new DownloadTask(getApplicationContext(),
					upgradeBean, downloadListener);
			downloadTask.execute(upgradeBean.url);
		}
	}

	private void updateNotification() {
		// Nothing is drawn after exit or destroy, or before a bean exists. App packages get the
		// RemoteViews notification; other packages get a short toast such as "512K/2.00M
		// 25%".
		if (running) {

			if (upgradeBean != null) {
				// upgrade app.
				if (upgradeBean.isApp) {
					RemoteViews customNotification = new RemoteViews(
							getPackageName(), R.layout.ysj_upgrade_notification);
					customNotification.setImageViewResource(R.id.upgrade_icon,
							R.drawable.ysj_upgrade_icon_small);
					customNotification
							.setTextViewText(
									R.id.upgrade_size,
									totalSize == 0 ? ""
											: (formatSize(currentSize) + "/" + formatSize(totalSize)));
					customNotification
							.setProgressBar(R.id.upgrade_progress, 100, 
									totalSize == 0 ? 0
											: ((currentSize * 100 / totalSize)),
									false);
					customNotification.setTextColor(R.id.upgrade_progress_text,
							progressColor);
					customNotification.setTextViewText(
							R.id.upgrade_progress_text, progressText);

					// build notification.
					notificationBuilder.setContent(customNotification);
					Notification n = notificationBuilder.build();
					// This assignment replaces the flags set by the builder with
					// FLAG_ONLY_ALERT_ONCE alone.
					n.flags = Notification.FLAG_ONLY_ALERT_ONCE;

					notificationManager.notify(NOTIFICATION_ID, n);
				}
				// upgrade system.
				else {
					showToast(
							totalSize == 0 ? ""
									: (formatSize(currentSize) + "/"
											+ formatSize(totalSize) + "      "
											+ (totalSize == 0 ? 0
													: (currentSize * 100 / totalSize))
											+ "%"), true);
				}
			}
		}
	}

	/**
	 * Sizes are in kilobytes. 1024 or more is shown in megabytes with two decimals, so 1536 gives
	 * "1.50M"; smaller values keep K, so 512 gives "512K".
	 */
	private String formatSize(int size) {
		String result = "";
		if (size >= 1024) {
			result = new DecimalFormat("0.00").format((double) size / 1024)
					+ "M";
		} else {
			result = size + "K";
		}
		return result;
	}

	private void checkUpdate(UpgradeAction us) {
		if (us != null && us.url != null) {
			// The URL is normalised and the next recurring check is scheduled before the state
			// tests, so a request that finds a check or download in progress still keeps its
			// schedule.
			us.url = SpeedFormatter.normalizeUrl(us.url);
		}
		Log.i(LOG_TAG, "checkUpdate, url = " + us.url);
		scheduleRecycle(us);

		// start a new check unless checkTask is still checking.
		if (checkTask == null || !checkTask.isRunning()) {
			// start a new check unless downloadTask is downloading.
			if (downloadTask == null || downloadTask.isIdle()) {
				// set the currentAction.
				currentAction = us;

				checkTask = new CheckTask(currentAction.url, checkListener);
				checkTask.execute(currentAction.url);

				// callback.
				checkListener.onCheckStart();
			} else {
				Log.i(LOG_TAG, "downloading");
				// if already in downloading, notify the listener, and resume the
				// download.
				if (us.prompt) {
					showToastResId(R.string.upgrade_downloading, false);
				}
				checkListener.onDownloading();
				// A repeated check request during a paused download also resumes it.
				if (downloadTask.isPaused()) {
					resumeDownload();
				}
			}
		} else {
			Log.i(LOG_TAG, "checking");
			// if already in checking, notify the listener.
			if (us.prompt) {
				showToastResId(R.string.upgrade_checking, false);
			}
			checkListener.onChecking();
		}
	}

	/**
	 * Pausing marks the notification grey with the pause text; the sizes stay as they were, so the
	 * bar keeps its position.
	 */
	private void pauseDownload() {
		if (downloadTask != null) {
			downloadTask.pause();
			progressText = getString(R.string.upgrade_download_pause);
			progressColor = Color.LTGRAY;
			updateNotification();
		}
	}

	private void resumeDownload() {
		if (downloadTask != null) {
			// if task is idle, need start the task.
			if (downloadTask.isIdle()) {
				startDownload();
			}
			// or just resume.
			else {
				downloadTask.resume();
			}
		}
	}

	private void cancelDownload() {
		// The counters and text are reset here; the notification itself is left as it is.
		if (downloadTask != null) {
			downloadTask.cancelDownload();
			progressText = "";
			totalSize = 0;
			currentSize = 0;
		}
	}

	/**
	 * Bound clients receive this binder and get the running service instance through getService.
	 */
	public class LocalBinder extends Binder {
		public UpgradeService2 getService() {
			return UpgradeService2.this;
		}
	}

	public void exit() {
		Log.i(LOG_TAG, "exit");

		// running is cleared before cancelling, so later callbacks cannot repost the notification.
		// stopSelf then leads to onDestroy, which removes the receiver and pending messages.
		running = false;
		notificationManager.cancelAll();

		// stop self.
		stopSelf();
	}
}
