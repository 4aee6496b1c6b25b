package com.privenor.niceplay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.base.application.MyApplication;
import com.base.player.media.UrlUtil;
import com.base.util.SpeedFormatter;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.main.ui.VodActivity;
import com.quabera.me.ui.LoginActivity;
import com.quabera.me.ui.WebViewActivity;
import com.quabera.ui.home.HomeSwitch;
import com.privenor.fram.SpecialTopicDetailActivityForHome;
import com.privenor.jxysj.activity.SpecialActivity;
import com.privenor.niceplay.jxysj.R;
import com.privenor.original.OriginalActivity;
import com.privenor.ugc.ui.TempAllEventActivity;
import com.privenor.ugc.ui.TempHistoryActivity;
import com.privenor.ugc.ui.TempleEventActivity;

public class ColumnJumpUtil {

	private static final String LOG_TAG = "ColumnJumpUtil";

	/**
	 * Device models listed here are always rejected by playVr, whatever their screen size.
	 */
	private static final String[] HUAWEI_MODELS = {"HUAWEI NXT-CL00", "HUAWEI MT7-TL10"};

	/**
	 * Shared by all calls: startVrPlayback does nothing while it is true, and onDetailLoaded
	 * resets it to false.
	 */
	private static boolean isLaunchingVr = false;

	public static void jumpToColumn(Context context, ColumnBean columnbean,HomeSwitch switcher) {
		if(context == null || columnbean == null){
			return ;
		}

		Log.i(LOG_TAG, "columnid " + columnbean.getId());
		Log.i(LOG_TAG, "column type " + columnbean.getType());
		Log.i(LOG_TAG, "column title " + columnbean.getTitle());
		Log.i(LOG_TAG, "column CategoryId " + columnbean.getCategoryId());

		// Column id 1 is handled inside the home screen when a switcher is given. Without a
		// switcher it goes through the normal routing.
		if(switcher!=null&&columnbean.getId()==1){
			switcher.switchTo(1);
			return;
		}

		// A missing or non-numeric template id leaves mouldid at 0, because the parse error is
		// caught. For example, a parsed "12" gives 12, and "abc" gives 0.
		String mouldId = SpeedFormatter.parseRemark(columnbean.getReMark());
		int mouldid = 0;
		if (TextUtils.isEmpty(mouldId)) {
			mouldid = 0;
		}else{
			try{
				mouldid = Integer.parseInt(mouldId);
			}catch(Exception e){

			}
		}
		columnbean.mouldId = mouldid;
		// tType 5 opens the remark itself as a web URL and skips the id routing below.
		if(columnbean.gettType() == 5){
			Intent it = new Intent(context, WebViewActivity.class);
			it.putExtra("msgurl", columnbean.getReMark());
			it.putExtra("me_item", 17);
			it.putExtra("title", columnbean.getTitle());
			context.startActivity(it);
			return;
		}

		Intent it = new Intent();
		Bundle bd = new Bundle();

		// Ids 16, 31, 32 and 79 each go to their own screen. Other ids go to the template screen
		// when mouldId is not 0, then to the all-events screen for id 78, and otherwise to
		// VodActivity.
		switch (columnbean.getId()) {

			// Id 88 returns before any Activity is started.
			case 88:
				//暂不处理
				return;
			case 16:
				it.setClass(context, SpecialActivity.class);
				it.putExtra("SpecialTitle", columnbean.getTitle());
				it.putExtra("ColumnId", columnbean.getId());
				it.putExtra("SpecialCode", 0);
				break;
			case 31:
			case 32:
				it.setClass(context, OriginalActivity.class);

				bd.putSerializable("columnbean", columnbean);
				it.putExtras(bd);
				break;
			case 79:
				it.setClass(context, TempHistoryActivity.class);
				bd.putSerializable("columnbean", columnbean);
				it.putExtras(bd);
				break;
			default:
				// A non-zero template id takes priority over the special case for id 78, so id 78
				// with mouldId 5 opens TempleEventActivity.
				if(columnbean.mouldId != 0){
					Intent itt = new Intent();
					Bundle bdd = new Bundle();
					itt.setClass(context, TempleEventActivity.class);
					bdd.putSerializable("columnbean", columnbean);
					bdd.putSerializable("listBean", null);
					itt.putExtras(bdd);
					context.startActivity(itt);
					return;
				}else{
					if (columnbean.getId() == 78){
						it.setClass(context, TempAllEventActivity.class);
						bd.putSerializable("columnbean", columnbean);
						it.putExtras(bd);
					}else{
						it.setClass(context, VodActivity.class);
						bd.putSerializable("columnbean", columnbean);
						it.putExtras(bd);
					}

				}
				break;
		}

		context.startActivity(it);

	}

	/**
	 * Builds the intent but does not start it. Id 88 gets an intent with no target class. Every
	 * returned intent has FLAG_ACTIVITY_NEW_TASK.
	 */
	public static Intent buildColumnIntent(Context context, ColumnBean columnbean,HomeSwitch switcher) {
		if(context == null || columnbean == null){
			return null;
		}

		Intent it = new Intent();
		Log.i(LOG_TAG, "columnid " + columnbean.getId());
		Log.i(LOG_TAG, "column type " + columnbean.getType());
		Log.i(LOG_TAG, "column title " + columnbean.getTitle());
		Log.i(LOG_TAG, "column CategoryId " + columnbean.getCategoryId());

		Bundle bd = new Bundle();

		switch (columnbean.getId()) {

			case 88:
				//暂不处理
				break;
			default:
				// Type "E" in any letter case, together with a non-empty category id, selects the
				// special-topic screen. Otherwise the intent goes to VodActivity.
				if("E".equalsIgnoreCase(columnbean.getType()) && !TextUtils.isEmpty(columnbean.getCategoryId())){
					it.setClass(context, SpecialTopicDetailActivityForHome.class);
					bd.putSerializable("columnbean", columnbean);
					it.putExtras(bd);
				}else{
					it.setClass(context, VodActivity.class);
					bd.putSerializable("columnbean", columnbean);
					it.putExtras(bd);
				}
				break;
		}

		// NEW_TASK is required when the caller starts the intent from a Context that is not an
		// Activity.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return it;

	}

	/**
	 * A null context falls back to the context held by ToastUtils.
	 */
	public static void jumpToLogin(Context context) {

		if(null == context){
			context = ToastUtils.getInstance().getContext();
		}
		// A user equal to the default user counts as not signed in. Such a user is sent to
		// LoginActivity only in the standalone build, and gets a short toast otherwise. A
		// signed-in user opens the web page for me_item 21.
		if (DefaultParam.user.equals(Parameter.getUser())) {
			if(MyApplication.isForYSJAlone){
				Intent it = new Intent(context, LoginActivity.class);
				context.startActivity(it);
			}else{
				ToastUtils.getInstance().show("访问失败，请稍后重试", Toast.LENGTH_SHORT);
			}
		}else{
			Intent it = new Intent(context, WebViewActivity.class);
			it.putExtra("me_item", 21);
			context.startActivity(it);
		}
	}

	/**
	 * 检测设备是否适合播放VR
	 * 
	 * @param context Activity上下文
	 * @param media 节目信息
	 */
	public static void playVr(Context context, MediaBean media) {

		// A listed model only sets a flag here. The rejection happens in the combined check below.
		boolean isBlackDevice = false;
		for (String model : HUAWEI_MODELS) {
			if (model.equals(Build.MODEL)) {
				isBlackDevice = true;
				break;
			}
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Log.i(LOG_TAG, "dm.heightPixels = "+ dm.heightPixels +",dm.widthPixels = "+dm.widthPixels
				+",dm.xdpi = "+dm.xdpi +",dm.ydpi ="+dm.ydpi+","
						+ Build.MODEL);

		// Both pixel dimensions must be at least 1080 and both dpi values at least 360. For
		// example, 1080x1920 at 480 dpi passes, while 720x1280 fails on width and shows the toast.
		if(isBlackDevice
				|| dm.heightPixels < 1080
				|| dm.widthPixels < 1080
				|| dm.xdpi < 360
				|| dm.ydpi < 360) {
			ToastUtils.getInstance().show("您的手机配置过低, 无法观看VR节目", false);
		} else {
			startVrPlayback(context, media);
		}
	}

	/**
	 * Returns early while a launch is marked as running. Otherwise it fetches the media detail on
	 * a background task.
	 */
	private static void startVrPlayback(Context context, MediaBean media) {

		if (isLaunchingVr) {
			return;
		}

		VrDetailTask task = new VrDetailTask(context, media);
		task.execute();
	}

	/**
	 * 获取VR节目详细信息
	 */
	private static class VrDetailTask extends AsyncTask<String, Void, MediaBean> {

		private Context context = null;
		private MediaBean media = null;

		public VrDetailTask(Context context, MediaBean media) {
			super();

			this.context = context;
			this.media = media;
		}

		@Override
		protected MediaBean doInBackground(String... params) {

			// Requests the detail for the media's column and id, with the zeros and null as fixed
			// arguments, in the current language. A null media would fail here.
			MediaBean urlBean = MediaManager.detail(
					media.getColumnId(),
					media.getId(),
					0, 0, null,
					Parameter.getLanguage());

			return urlBean;
		}
		
		@Override
		protected void onPostExecute(MediaBean detail) {
			onDetailLoaded(detail);
		}

		protected void onDetailLoaded(MediaBean detail) {
			super.onPostExecute(detail);

			// Cleared before the checks, so that any outcome, including a failure, allows a new
			// launch.
			isLaunchingVr = false;

			if (detail == null) {
				Log.e(LOG_TAG, " urlBean == null");
				return;
			}
			// Only the first URL in the detail is used. An empty list shows a toast with no play
			// URL.
			if(detail.getUrls()==null || detail.getUrls().size()==0){
				ToastUtils.getInstance().showRes(R.string.ysj_payer_url_none, true);
				return ;
			}

			UrlBean url = detail.getUrls().get(0);

			if (url == null) {
				Log.e(LOG_TAG, " urlBean == null");
				return;
			}
			
			if(url.getUrl().startsWith("mop://")){
				String vrPlayUrl = UrlUtil.buildPlayUrl(detail, url, null, 0, false,null, -1);
				if (TextUtils.isEmpty(vrPlayUrl)) {
					Log.e(LOG_TAG, " url == null");
					return;
				}
				Log.i(LOG_TAG, "url = "+vrPlayUrl);
			}

		}
	}

}
