/*
 * Posts a status-bar notice for a reserved live programme, showing the channel name, the programme
 * title and the posting time in a custom layout. Tapping the notice opens PlayerActivity with a
 * MediaBean built from the order's id, column and meta. exit removes every notification this app
 * has posted.
 */
package com.jalnotor.sdk.liveorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalnotor.sdk.media.MediaBean;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.niceplay.jxysj.R;

import java.text.SimpleDateFormat;
import java.util.Random;

public class LiveOrderNotification {

	private static final String TAG = "LiveOrderNotification";

	private Context mContext = null;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private int NOTIFY_ID = 8005;

	public LiveOrderNotification(Context context) {
		this.mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 状态条消息提示
	 */
	public void setUpNotification(LiveOrderData order) {
		int iconId = R.drawable.ysj_upgrade_icon_small;
		CharSequence tickerText = "新消息";
		long when = System.currentTimeMillis();
		mNotification = new Notification(iconId, tickerText, when);
		mNotification.flags = mNotification.FLAG_ONGOING_EVENT;// 不能移除通知
		// The notice is removed once the user taps it.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.ysj_msg_notification_layout_2);
		contentView.setTextViewText(R.id.title, order.getMediaName());
		contentView.setTextViewText(R.id.content, order.getEpgBeanTitle());
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		// This is the moment the notice is posted, not the start time of the programme.
		String tv_time = format.format(Long.valueOf(System.currentTimeMillis()));
		contentView.setTextViewText(R.id.time, tv_time);
		mNotification.contentView = contentView;
		Intent intent = new Intent();
		MediaBean mBean = new MediaBean();
		mBean.setId(order.getId());
		mBean.setColumnId(order.getColumnId());
		mBean.setMeta(order.getMeta());

		intent.setClass(mContext, PlayerActivity.class);
		Bundle bun = new Bundle();
		// PlayerActivity receives the MediaBean under the key "MediaBean". Only id, columnId and
		// meta are set on it.
		bun.putSerializable("MediaBean", mBean);
		intent.putExtras(bun);
		// 启动activity
		// 点击该通知后要跳转的页面
		Random rand3 = new Random();
		// A random value from 0 to 999 is both the PendingIntent request code and the notification
		// id, so separate notices keep their own extras under FLAG_UPDATE_CURRENT. If a value
		// repeats, the earlier notice and its intent are replaced.
		int notifyId = rand3.nextInt(1000);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifyId,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(notifyId, mNotification);
	}

	public void exit() {
		Log.i(TAG, "exit");
		mNotificationManager.cancelAll();
	}
}
