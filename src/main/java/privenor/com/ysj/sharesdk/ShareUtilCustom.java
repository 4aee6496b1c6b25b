/*
 * Shares a web page to a social platform. ShowShare rejects an empty link, fills in a default
 * title and text, builds ShareParams and shares directly through the given Platform. It reports
 * the outcome through an optional listener and through toasts. showShare instead passes the
 * content to the OnekeyShare UI. Static fields keep the application context and a notification
 * builder that is built lazily and shared across calls.
 */
package privenor.com.ysj.sharesdk;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.quabera.me.ui.WebViewActivity;

import java.util.HashMap;

import privenor.com.ysj.R;

public class ShareUtilCustom {
	private static final String TAG = "ShareUtilCustom";
	/**
	 * Set to the application context on each ShowShare call, so the asynchronous error callback
	 * shows its toast with a context that outlives the caller.
	 */
	public static Context mContext = null;
    private static NotificationCompat.Builder mBuilder = null;
	private static NotificationManager mNotificationManager = null;
	
	public static void ShowShare(Context context, String desc, String url, String imgUrl, String title, Platform plat, WebViewActivity.ShareListen mShareListen) {
		Log.i(TAG, "ShowShare");
		// The click callback fires before validation, so it still runs when the share is then
		// aborted for an empty URL.
		if (mShareListen != null)
				mShareListen.onShareClick();
		if (TextUtils.isEmpty(url)) {
			Log.e(TAG, "url = " + url + ", title = " + title);
			Toast.makeText(context, R.string.ysj_share_fail_null, Toast.LENGTH_SHORT).show();
			return;
		}

		// An empty title or description falls back to the ysj_share string, so neither is sent
		// blank.
		if (TextUtils.isEmpty(title))
				title = context.getString(R.string.ysj_share);
		if (TextUtils.isEmpty(desc))
				desc = context.getString(R.string.ysj_share);
		mContext = context.getApplicationContext();
		// The notification manager and builder are created only on the first share and are reused
		// on later calls.
		if (mBuilder == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			mBuilder = new NotificationCompat.Builder(mContext);// 创建通知的构造器
			mBuilder.setWhen(System.currentTimeMillis()).setPriority(NotificationCompat.PRIORITY_DEFAULT)
			.setOngoing(false)
			.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
	                                           .setSmallIcon(R.drawable.ysj_upgrade_icon_small)
			                                   .setAutoCancel(true)
			                                   .setOnlyAlertOnce(true) // 可设置是否两次播放音频
					.setTicker("");
		}
		
		Platform.ShareParams sp = new Platform.ShareParams();  
		sp.setText(desc);
		sp.setTitle(title);
		// Remote images, whose "http" prefix also matches "https", are passed by URL. Absolute
		// local paths under 1000 characters are passed as a file, for example "/sdcard/a.jpg".
		// Anything else is shared without an image.
		if (!TextUtils.isEmpty(imgUrl)) {
		        if (imgUrl.startsWith("http"))
                    sp.setImageUrl(imgUrl);
		        else if (imgUrl.startsWith("/") && imgUrl.length() < 1000)
                    sp.setImagePath(imgUrl);
		}
		// The page is shared as a web page, and url also serves as the title link and the site
		// link.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitleUrl(url); // 标题的超链接
		sp.setUrl(url);  
		sp.setSite(context.getString(R.string.ysj_app_name));
		sp.setSiteUrl(url);  
		// The listener is attached before share() so that callbacks for this request reach it.
		plat.setPlatformActionListener(new PlatformActionListener() {  
			
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			// The error is turned into a string resource id, and mContext is used because the
			// calling screen may already be closed.
			int tips = getShareException(t);
			Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
			if (mShareListen != null)
				mShareListen.onShareError();
			Log.i(TAG, "onError"); 
		}  
		      
		@Override  
		public void onComplete(Platform platform, int arg1,  
				HashMap<String, Object> arg2) { 
			if (mShareListen != null)
					mShareListen.onShareComplete();
			Log.i(TAG, "onComplete");     
		}  
		    
		// Cancellation is reported to neither the listener nor the user.
		@Override  
		public void onCancel(Platform arg0, int arg1) {  
		}  
		});  
		plat.share(sp);  
	}

	private static int getShareException(Throwable t) {
		int tipInt = R.string.ysj_share_fail_error;
		// A missing WeChat client gets its own message; any other error, including a null
		// throwable, shows the generic failure text.
		if (t != null && t instanceof WechatClientNotExistException) {
			tipInt = R.string.ysj_share_fail_no_wechat_client;
		}
		return tipInt;
	}

	public static void showShare(Context context, String desc, String url, String imgUrl, String title, String platform) {
		// Only the image, link, text and title are set before show() opens the share flow for the
		// QQ platform.
		OnekeyShare oks = new OnekeyShare();       
		oks.setImageUrl(imgUrl);
		oks.setTitleUrl(url);
		oks.setText(desc);
		oks.setTitle(title);
		oks.setPlatform(QQ.NAME);
		oks.show(context);

	}
}
