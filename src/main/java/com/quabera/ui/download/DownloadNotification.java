/*
 * Shows download progress in the status bar by listening to download manager events and by polling
 * on a background thread. Listener callbacks add beans to mSelects when they start or report
 * progress, and remove them on pause, delete or finish. Errors and finishes post a separate
 * notification at NOTIFY_ID + 1, apart from the ongoing one. The thread started in the constructor
 * redraws the ongoing notification for each tracked bean in turn, five seconds apart. mIsError and
 * mIsFinish are set under the instance lock just before setUpNotification, which clears them at
 * its end, so each affects a single redraw; exit() stops the loop after its current sleep and
 * unregisters the listener.
 */
package com.quabera.ui.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownLoadListener;
import com.base.download.DownloadManager;
import com.jalnotor.sdk.media.UrlBean;
import com.quabera.me.ui.ActivityDownload;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadNotification {
	private static final String TAG = "DownloadService";
	private int NOTIFY_ID = 0x1C81;
	private NotificationManager mNotificationManager;

	/**
	 * Beans redrawn in rotation; copy-on-write so the polling thread can iterate while callbacks
	 * add and remove.
	 */
	private List<DlBean> mSelects = new CopyOnWriteArrayList<DlBean>();
	/**
	 * Every finished bean is appended here, but only the last one is read, to label the completion
	 * notification.
	 */
	private List<DlBean> mFinsihList = new CopyOnWriteArrayList<DlBean>();
	private volatile boolean mFlag = true;
	private Notification mNotification;
	private volatile boolean mIsError = false;
	private volatile boolean mIsFinish = false;
	private Context mContext = null;
	public final static String DOWNLOAD_ACTION = "download.action";

	// 下载监听
	private DownLoadListener mDownLoadListener = new DownLoadListener() {

		@Override
		public void addDownloads(DlMedia dlMeia, List<UrlBean> urls) {

		}

		@Override
		public void delDlBean(List<DlBean> dats) {
			cancelNotification(dats);
		}

		@Override
		public void analyze(DlBean dlBean) {

		}

		@Override
		public void start(DlBean dlBean) {
			Log.i(TAG, "dlBean mediaIdMd5 " + dlBean.mediaIdMd5);
			// Duplicates are detected by mediaIdMd5 rather than by equals, so a second bean for
			// the same media is not tracked twice.
			boolean isNeed = true;
			for (DlBean db : mSelects) {
				Log.i(TAG, "db mediaIdMd5 " + db.mediaIdMd5);
				if (db.mediaIdMd5.equals(dlBean.mediaIdMd5)) {
					isNeed = false;
					break;
				}
			}
			
			Log.i(TAG, "start isNeed " + isNeed);
			if (isNeed) {
				mSelects.add(dlBean);
			}
		}

		@Override
		public void downloading(DlBean dlBean) {
			// Unlike start, this check uses DlBean equality, not mediaIdMd5.
			if (!mSelects.contains(dlBean)) {
				mSelects.add(dlBean);
			}

		}

		@Override
		public void timeOut(DlBean dlBean) {

		}

		@Override
		public void pause(DlBean dlBean) {
			mNotificationManager.cancel(NOTIFY_ID);
			mSelects.remove(dlBean);
			// Once the last tracked bean is paused, every notification of the app is cleared, the
			// completion and error ones included.
			if (mSelects.size() <= 0) {
				mNotificationManager.cancelAll();
			}
		}

		@Override
		public void errorUrl(DlBean dlBean) {
			Log.i(TAG, "errorUrl");
			// Setting the flag and drawing under the same lock keeps a polling redraw, which takes
			// this lock too, from clearing or using the flag in between.
			synchronized (DownloadNotification.this) {
				mIsError = true;
				setUpNotification(dlBean);
			}
		}

		@Override
		public void errorSdcardFull(DlBean dlBean) {
			Log.i(TAG, "errorSdcardFull");
		}

		@Override
		public void errorNoSdcard(DlBean dlBean) {
			Log.i(TAG, "errorNoSdcard");
		}

		@Override
		public void errorNetWork(DlBean dlBean) {
			Log.i(TAG, "errorNetWork");
		}

		@Override
		public void errorFile(DlBean dlBean) {
			Log.i(TAG, "errorFile");
		}

		@Override
		public void errorUnknown(DlBean dlBean) {
			Log.i(TAG, "errorUnknown");
		}

		@Override
		public void finish(DlBean dlBean) {
			synchronized (DownloadNotification.this) {
				mIsFinish = true;
				mFinsihList.add(dlBean);
				// Removed before the redraw so later polling passes no longer show it as in
				// progress.
				mSelects.remove(dlBean);
				mNotificationManager.cancel(NOTIFY_ID);
				setUpNotification(dlBean);
			}
		}

	};

	public DownloadNotification(Context context) {
		mContext = context;
		DownloadManager.getInstance().addListener(mDownLoadListener);
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		new Thread(getDlbean).start();
	}

	/**
	 * Cancels the ongoing notification if any given bean was tracked; a null list does nothing,
	 * and an empty tracked list afterwards clears all notifications.
	 */
	public void cancelNotification(List<DlBean> dats) {
		if (dats != null) {
			for (int i = 0; i < dats.size(); i++) {
				DlBean dlBean = dats.get(i);
				if (mSelects.contains(dlBean)) {
					mSelects.remove(dlBean);
					mNotificationManager.cancel(NOTIFY_ID);
				}
			}

			if (mSelects.size() <= 0) {
				mNotificationManager.cancelAll();
			}
		}
	}

	private synchronized void setUpNotification(DlBean dlBean) {
		int icon = R.drawable.ysj_upgrade_icon_small;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.ysj_download_notification_layout);

		// Finish takes precedence over error, and error over progress.
		if (mIsFinish) {
			if(mFinsihList.size()>0){
				DlBean finsh = mFinsihList.get(mFinsihList.size()-1);
				contentView.setTextViewText(R.id.name, finsh.title + "下载完成");
			}
			
			contentView.setProgressBar(R.id.progressbar, 100, 100, false);
		} else if (mIsError) {
			contentView.setTextViewText(R.id.name, dlBean.title + "下载失败");
			contentView.setProgressBar(R.id.progressbar, 100, 0, false);
		} else {
			contentView.setTextViewText(R.id.name, dlBean.title + " 正在下载...");
			// Example: downBytes 512 of totalBytes 2048 gives 51200 / 2048 = 25, shown as "25%"; a
			// total of 0 shows 0, and more bytes than the total leaves the progress views as laid
			// out.
			if (dlBean.downBytes <= dlBean.totalBytes) {
				String process = (dlBean.totalBytes == 0 ? 0
						: ((dlBean.downBytes * 100) / dlBean.totalBytes)) + "%";
				contentView.setTextViewText(R.id.tv_progress, "" + process);
				int progress = (int) (dlBean.totalBytes == 0 ? 0
						: ((dlBean.downBytes * 100) / dlBean.totalBytes));
				contentView.setProgressBar(R.id.progressbar, 100, progress,
						false);
			}
		}

		mNotification.contentView = contentView;

		Intent notificationIntent = new Intent();
		notificationIntent.putExtra("notity", "notityMessage");
		notificationIntent.setClass(mContext, ActivityDownload.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		// Finish and error use a second id so they stay visible when NOTIFY_ID is canceled.
		if (mIsFinish || mIsError) {
			mNotificationManager.notify(NOTIFY_ID + 1, mNotification);
		} else {
			mNotificationManager.notify(NOTIFY_ID, mNotification);
		}
		mIsError = false;
		mIsFinish = false;
	}

	private Runnable getDlbean = new Runnable() {

		@Override
		public void run() {
			try {
				while (mFlag) {
					if (mSelects.size() > 0) {
						for (DlBean db : mSelects) {
							// Each tracked bean is shown for five seconds; the continue then skips
							// the extra sleep below.
							setUpNotification(db);
							Thread.sleep(5 * 1000);
						}
						continue;
					} else {
						// This branch runs only after mSelects was seen empty, so it cancels the
						// ongoing notification once any download has finished.
						if (mSelects.size() > 0 || mFinsihList.size() > 0) {
							mNotificationManager.cancel(NOTIFY_ID);
						}
					}

					Thread.sleep(5 * 1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	};

	public void exit() {
		Log.i(TAG, "exit");
		mNotificationManager.cancelAll();
		mFlag = false;
		DownloadManager.getInstance().removeListener(mDownLoadListener);
	}
}
