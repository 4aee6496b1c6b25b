/*
 * Builds and posts a status-bar notification for an incoming message, using a custom RemoteViews
 * layout that shows the message title, its content and the current time. The message's type string
 * chooses which screen a tap opens: the main screen for text, a web view for links, a media player
 * for media, a column screen for columns, or a special-topic screen. The chosen Intent is wrapped
 * in a PendingIntent keyed by the caller's notification id. The constructor must run first,
 * because it fetches the NotificationManager that both posting and exit() use.
 */
package com.quabera.msg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.base.util.SpeedFormatter;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.quabera.me.ui.MediaPlayerActivity;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.fram.SpecialTopicDetailActivityForHome;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.jxysj.R;

import java.text.SimpleDateFormat;

/**
 * 信息通知栏
 *
 */
public class MsgNotification {
	private static final String TAG = "MsgNotification";
	private NotificationManager mNotificationManager;
	/**
	 * Holds the most recently built notification; each setUpNotification call replaces it.
	 */
	private Notification mNotification;
	private int NOTIFY_ID = 8001;
	private Context mContext = null;

	public MsgNotification(Context context) {
		this.mContext = context;
		mNotificationManager = (NotificationManager) this.mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setUpNotification(MsgInfo msgInfo,int noti_id) {
		int icon = R.drawable.ysj_upgrade_icon_small;
		CharSequence tickerText = "新消息";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		mNotification = notification;
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		// 点了通告后，点击后的处理，这里只需要加上，通告会自动取消了
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.ysj_msg_notification_layout_2);
		// 设置文本
		contentView.setTextViewText(R.id.title, msgInfo.getTitle());
		contentView.setTextViewText(R.id.content, msgInfo.getContent());

		// "HH:mm" gives a 24-hour clock time such as 14:05, taken when the notification is posted
		// rather than from the message.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String time = format.format(System.currentTimeMillis());

		contentView.setTextViewText(R.id.time, time);

		mNotification.contentView = contentView;

		Log.i(TAG, "info.getTypes() : " + msgInfo.getTypes());
		Intent intent = new Intent();

		if (MessageManager.TYPE_TXT.equals(msgInfo.getTypes())) {
			Log.i(TAG, "TYPE_TXT");
			 intent.setClass(mContext, MainActivity.class);
		} else if (MessageManager.TYPE_WEB.equals(
				msgInfo.getTypes())) {
			Log.i(TAG, "TYPE_WEB");
			intent.setClass(mContext, WebViewActivity.class);
			intent.putExtra("me_item", 8);
			intent.putExtra("msgurl", msgInfo.getUrl());
			intent.putExtra("title", msgInfo.getTitle());
		} else if (MessageManager.TYPE_MEDIA.equals(
				msgInfo.getTypes())) {
			Log.i(TAG, "TYPE_MEDIA");
			MediaBean bean = msgInfo.getMediaBean();
			if (bean != null) {
				Log.i(TAG, "bean is null");
				intent.setClass(mContext, MediaPlayerActivity.class);
				Bundle mBundle = new Bundle();
				// The MediaBean travels as a serializable extra under "mediabean"; without a bean
				// the tap falls back to the main screen.
				mBundle.putSerializable("mediabean", bean);
				intent.putExtras(mBundle);
			} else {
				intent.setClass(mContext, MainActivity.class);
			}
		} else if (MessageManager.TYPE_COLUMN.equals(
				msgInfo.getTypes())) {
			Log.i(TAG, "TYPE_COLUMN");
			
			ColumnBean columnbean = new ColumnBean();
			
			columnbean.setId(msgInfo.getColumnid());
			
			// For column messages the mId field carries a remark string, from which SpeedFormatter
			// pulls the title and the type.
			String remark = msgInfo.getmId();
			Log.i(TAG, "remark: "  + remark);
			String title = SpeedFormatter.getFieldValue(remark, "title");
			String strType = SpeedFormatter.getType(remark);
			
			columnbean.setTitle(title);
			columnbean.setType(strType);
			
			// Replaces the blank Intent entirely with the one ColumnJumpUtil builds, so the target
			// screen is decided there from the bean's id, title and type.
			intent = ColumnJumpUtil.buildColumnIntent(mContext, columnbean, null);
			
		} else if(MessageManager.TYPE_ZHUANTI.equals(
				msgInfo.getTypes())){
			Log.i(TAG, "TYPE_ZHUANTI");
			ColumnBean columnbean = new ColumnBean();
			columnbean.setId(msgInfo.getColumnid());
			
			String remark = msgInfo.getmId();
			
			Log.i(TAG, "remark: "  + remark);
			String strType = SpeedFormatter.getType(remark);// 媒体类型
			String strCategoryId = SpeedFormatter.getCategoryId(remark);// categoryId

			columnbean.setType(strType);
			columnbean.setCategoryId(strCategoryId);
			
			// Unlike the column branch, this bean carries a category id and no title, and it is
			// passed as a serializable extra under "columnbean".
			intent.setClass(mContext, SpecialTopicDetailActivityForHome.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("columnbean", columnbean);
			intent.putExtras(mBundle);
		}
		// noti_id serves as the request code together with FLAG_UPDATE_CURRENT, so a repeated id
		// reuses the existing PendingIntent but refreshes its extras; a second message posted with
		// id 5 opens with the newer data.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, noti_id,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(noti_id, mNotification);
	}

	/**
	 * Removes every notification this app has posted, not only those made by this class.
	 */
	public void exit() {
		Log.i(TAG, "exit");
		mNotificationManager.cancelAll();
	}

}
