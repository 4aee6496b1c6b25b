/*
 * Builds the "me" page of the app: it inflates a layout, sets up each menu row, and routes taps to
 * other screens, logging a browse event for most of them. Login state decides what the header
 * shows. When Parameter.getUser() equals DefaultParam.user the page is treated as logged out.
 * refreshUI fills the name, avatar and VIP badge from the shared EditUserInfoManager.info, then
 * from shared preferences, then from fallbacks. Background threads fetch fresh user info and VIP
 * status and post message codes to mHandler, which applies them on the thread that built the view.
 * The host calls onResume to refresh, and startBind runs a binding request through an AsyncTask.
 */
package com.quabera.ui.me;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.MyApplication;
import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.base.uplog.UplogManager;
import com.base.util.ToastUtils;
import com.base.widget.CircleImageView;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.userinfo.EditUserInfo;
import com.jalnotor.sdk.userinfo.EditUserInfoManager;
import com.jalnotor.sdk.userinfo.UserInfoSharePerfer;
import com.jalnotor.sdk.userinfo.VipInfoBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.data.net.ResBean;
import com.quabera.me.ui.ActivityCollection;
import com.quabera.me.ui.ActivityHistory;
import com.quabera.me.ui.ActivityTvBoxBind;
import com.quabera.me.ui.ActivityTvBoxsManage;
import com.quabera.me.ui.LiveOrderActivity;
import com.quabera.me.ui.LoginActivity;
import com.quabera.me.ui.WebViewActivity;
import com.quabera.ui.home.ImageDisplayCfg;
import com.privenor.jxysj.activity.SettingsActivity;
import com.privenor.jxysj.bean.MessageClickEvent;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import belroro.privenor.com.vodedit.xat_edit.fx.XATMainActivity;

public class MeView implements View.OnClickListener {
	private final static String TAG = "MeView";
	/**
	 * Message codes understood by mHandler. HIDE_VIP and SHOW_VIP are sent by checkIsVip, and
	 * HAS_USERINFO by getEditUserInfo.
	 */
	private static final int HIDE_VIP = -2;
	private static final int SHOW_VIP = 2;
	private static final int HAS_USERINFO = 1;

	/**
	 * context inflates views and starts most screens, while main is used for login, permission
	 * checks and ColumnJumpUtil.
	 */
	private Context context;
	Activity main;
	private Button btnChangeParam;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * running the MeView constructor. That thread must be the UI thread for handleMessage to be
	 * allowed to touch the views.
	 */
	private Handler mHandler;

	private FragmentMe.CheckUpgrade upgradeChecker;
	private View mVRoot = null;  //根布局

	private View layoutActivity;
	private View layoutPlayHistory;
	private View layoutAppointment;
	private View layoutCollection;
	private View layoutSetting;
	private View layoutTVboxManage;
	private View layoutMessage;
	private View layoutMember;
	private View layoutMemberOrder;
	private View layoutEditVod;

	private CircleImageView photoView = null;
	private ImageView imageVip = null;
	private TextView mTvLogin = null;
	private TextView tvVipState = null;
	private TextView tvVipTime = null;
	private ImageView ivScroll01;
	private ImageView ivScroll02;
	private ImageView ivScroll03;
	private ImageView ivScroll1;
	private ImageView ivScroll2;
	private ImageView ivScroll3;

	/**
	 * Hidden tap counter for btn_change_parame. mTime holds the start of the current tap run and
	 * times holds how many taps it contains.
	 */
	private long mTime;
	private int times = 1;


	public MeView(Context context,Activity activity, FragmentMe.CheckUpgrade upgradeChecker) {
		super();
		this.context = context;
		this.main=activity;
		this.upgradeChecker = upgradeChecker;
		// Inflated with no parent, so the host must attach getViewRoot() itself. initView reads
		// from mVRoot, so the view must be inflated before initView runs.
		mVRoot = LayoutInflater.from(context).inflate(R.layout.ysj_uhd_mefragment, null);

		initView(mVRoot);
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case HAS_USERINFO:
					refreshUI();
					break;
				case SHOW_VIP:
					// msg.obj carries the first DataBean whose vip flag is "1". The expiry line is
					// shown only when that bean has a non-empty description.
					VipInfoBean.DataBean vipBean = (VipInfoBean.DataBean) msg.obj;
					imageVip.setVisibility(View.VISIBLE);
					tvVipState.setVisibility(View.VISIBLE);
					if (vipBean != null && !TextUtils.isEmpty(vipBean.getDesc())) {
						tvVipTime.setVisibility(View.VISIBLE);
						tvVipTime.setText("会员有效期:" + vipBean.getDesc());
					} else {
						tvVipTime.setVisibility(View.GONE);
					}

					break;
				case HIDE_VIP:
					imageVip.setVisibility(View.GONE);
					tvVipState.setVisibility(View.GONE);
					tvVipTime.setVisibility(View.GONE);
					break;
				}
			};
		};
	}

	/**
	 * Looks up every child view from mVRoot rather than from the argument v. It wires this object
	 * as the click listener and decides each row's visibility from static MyApplication flags and
	 * the cached config.
	 */
	public void initView(View v) {
		layoutActivity = mVRoot.findViewById(R.id.layout_activity);
		layoutPlayHistory = mVRoot.findViewById(R.id.layout_play_record_top);
		layoutMember=mVRoot.findViewById(R.id.layout_my_huiyuan);
		layoutMemberOrder = mVRoot.findViewById(R.id.layout_get_dinggou);
		layoutAppointment = mVRoot.findViewById(R.id.live_order);
		layoutCollection = mVRoot.findViewById(R.id.collection);
		layoutMessage = mVRoot.findViewById(R.id.layout_message);
		layoutSetting = mVRoot.findViewById(R.id.layout_setting);
		layoutTVboxManage = mVRoot.findViewById(R.id.layout_tv_box_manage);
		layoutEditVod = mVRoot.findViewById(R.id.edit_vod);

		mTvLogin = (TextView) mVRoot.findViewById(R.id.login_info);
		photoView = (CircleImageView) mVRoot.findViewById(R.id.image);
		imageVip = (ImageView) mVRoot.findViewById(R.id.image_vip);
		tvVipState = (TextView) mVRoot.findViewById(R.id.tv_vip_state);
		tvVipTime = (TextView) mVRoot.findViewById(R.id.tv_vip_time);
		mVRoot.findViewById(R.id.iv_qr_meview).setOnClickListener(this);
		// The QR icon and the TV box manage row both depend on MyApplication.isNeedTv.
		if(MyApplication.isNeedTv){
			mVRoot.findViewById(R.id.iv_qr_meview).setVisibility(View.VISIBLE);
		}else {
			mVRoot.findViewById(R.id.iv_qr_meview).setVisibility(View.GONE);
		}

		photoView.setOnClickListener(this);
		mVRoot.findViewById(R.id.layout_activity).setOnClickListener(this);
		mVRoot.findViewById(R.id.layout_play_record_top).setOnClickListener(this);
		mVRoot.findViewById(R.id.live_order).setOnClickListener(this);
		mVRoot.findViewById(R.id.collection).setOnClickListener(this);
		mVRoot.findViewById(R.id.layout_setting).setOnClickListener(this);
		mVRoot.findViewById(R.id.btn_change_parame).setOnClickListener(this);
        layoutPlayHistory.findViewById(R.id.view_line).setVisibility(View.GONE);

		layoutMember.setOnClickListener(this);
		layoutMemberOrder.setOnClickListener(this);
		layoutEditVod.setOnClickListener(this);
		layoutMessage.setOnClickListener(this);
		layoutTVboxManage.setOnClickListener(this);

		initItemLayout(layoutActivity, R.drawable.ysj_activity, R.string.ysj_meview_activity, false);
		initItemLayout(layoutMember, R.drawable.ysj_member, R.string.ysj_meview_vip, false);
		initItemLayout(layoutMemberOrder, R.drawable.ysj_member_order, R.string.ysj_meview_register_service, false);
		initItemLayout(layoutPlayHistory, R.drawable.ysj_meview_play_history, R.string.ysj_meview_play_history, false);
		initItemLayout(layoutAppointment, R.drawable.ysj_meview_appointment, R.string.ysj_meview_appointment, false);
		initItemLayout(layoutCollection, R.drawable.ysj_collection, R.string.ysj_meview_my_collection, false);
		initItemLayout(layoutEditVod, R.drawable.ysj_meview_vod_edit, R.string.ysj_meview_my_vod_edit, false);
		initItemLayout(layoutTVboxManage, R.drawable.ysj_me_tv_box, R.string.ysj_meview_my_tv_box_manage, false);
		initItemLayout(layoutMessage, R.drawable.ysj_me_message, R.string.ysj_meview_my_message, false);

		// The message row needs both isForYSJAlone and isNeedMessage to be true.
		if(MyApplication.isForYSJAlone&&MyApplication.isNeedMessage){
			layoutMessage.setVisibility(View.VISIBLE);
		}else {
			layoutMessage.setVisibility(View.GONE);
		}

		initItemLayout(layoutSetting, R.drawable.ysj_meview_setting, R.string.ysj_meview_setting, false);
		// The settings row gets its icon and title but is always hidden, and the edit-video row is
		// always shown.
		layoutSetting.setVisibility(View.GONE);
		layoutEditVod.setVisibility(View.VISIBLE);
		if (MyApplication.isNeedTv){
			layoutTVboxManage.setVisibility(View.VISIBLE);
		} else{
			layoutTVboxManage.setVisibility(View.GONE);
		}


		ivScroll01= (ImageView) mVRoot.findViewById(R.id.iv_scroll_01);
		ivScroll1= (ImageView) mVRoot.findViewById(R.id.iv_scroll_1);
		ivScroll02= (ImageView) mVRoot.findViewById(R.id.iv_scroll_02);
		ivScroll2= (ImageView) mVRoot.findViewById(R.id.iv_scroll_2);
		ivScroll03= (ImageView) mVRoot.findViewById(R.id.iv_scroll_03);
		ivScroll3= (ImageView) mVRoot.findViewById(R.id.iv_scroll_3);

		showAnimation();
		//根据config接口判断是否展示会员预定和购买记录
		ConfigDataAh configData =ConfigManager.getInstance().loadCachedConfig();
		if (configData!=null){
			if(configData.isShowOrder()){
				layoutMember.setVisibility(View.VISIBLE);
			}else {
				layoutMember.setVisibility(View.GONE);
			}
			if(configData.isShowOrderRecord()){
				layoutMemberOrder.setVisibility(View.VISIBLE);
			}else {
				layoutMemberOrder.setVisibility(View.GONE);
			}
		}else {
			layoutMember.setVisibility(View.GONE);
			layoutMemberOrder.setVisibility(View.GONE);
		}

	}


	/**
	 * Plays a one-time slide on three pairs of images. Pairs 1 and 3 exit to the right and enter
	 * from the left, and pair 2 runs in the opposite direction. The exit and enter Animation
	 * objects are each shared by two views.
	 */
	private void showAnimation() {

		Animation exit=AnimationUtils.loadAnimation(context,R.anim.ysj_image_slide_right_exit);
		Animation enter=AnimationUtils.loadAnimation(context,R.anim.ysj_image_slide_left_enter);

		Animation leftExit=AnimationUtils.loadAnimation(context,R.anim.ysj_image_slide_left_exit);
		Animation rightEnter=AnimationUtils.loadAnimation(context,R.anim.ysj_image_slide_right_enter);
		ivScroll01.startAnimation(exit);
		ivScroll1.startAnimation(enter);
		ivScroll02.startAnimation(leftExit);
		ivScroll2.startAnimation(rightEnter);
		ivScroll03.startAnimation(exit);
		ivScroll3.startAnimation(enter);

	}

	/**
	 * Each row layout must contain children with the ids avator, title and advertise. Every call
	 * here passes false, so the advertise marker is hidden on all rows.
	 */
	private void initItemLayout(View viewitem, int imgId, int stringId, boolean advertisementShow) {
		((ImageView)viewitem.findViewById(R.id.avator)).setImageResource(imgId);
		((TextView)viewitem.findViewById(R.id.title))
				.setText(getViewRoot().getContext().getResources().getString(stringId));
		viewitem.findViewById(R.id.advertise).setVisibility(advertisementShow ?View.VISIBLE: View.GONE);
		((TextView)viewitem.findViewById(R.id.title))
				.setTextColor(getViewRoot().getResources().getColor(R.color.ysj_black));
	}

	public View getViewRoot() {
		return mVRoot;
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.layout_activity) {
			UplogManager.sendBrowse("首页", "我的", "最新活动", 0, 0, "");
			jumpToWebViewActivity(15);
		} else if (arg0.getId() == R.id.layout_play_record_top) {
			UplogManager.sendBrowse("首页", "我的", "观看历史", 0, 0, "");
			Intent intent = new Intent(context, ActivityHistory.class);
			context.startActivity(intent);
		} else if (arg0.getId() == R.id.live_order) {
			UplogManager.sendBrowse("首页", "我的", "我的预约", 0, 0, "");
			Intent intent = new Intent(context, LiveOrderActivity.class);
			context.startActivity(intent);
		} else if (arg0.getId() == R.id.collection) {
			UplogManager.sendBrowse("首页", "我的", "我的收藏", 0, 0, "");
			Intent intent = new Intent(context, ActivityCollection.class);
			context.startActivity(intent);
		} else if (arg0.getId() == R.id.layout_setting) {
			UplogManager.sendBrowse("首页", "我的", "设置", 0, 0, "");
			Intent intent = new Intent(context, SettingsActivity.class);
			context.startActivity(intent);
		} else if (arg0.getId() == R.id.btn_change_parame) {
			// The first tap, or any tap more than 2000 ms after mTime, resets times to 1 and
			// restarts the window. mTime is not moved on later taps, so the window counts from the
			// first tap. Example: taps 2 to 5 within 2000 ms raise times to 5, and a sixth tap at
			// any time opens ChangeParamActivity and resets the counter.
			if (times >= 5) {
				Intent intent = new Intent(context, ChangeParamActivity.class);
				context.startActivity(intent);
				mTime = System.currentTimeMillis();
				times = 1;
			} else {
                long time = System.currentTimeMillis() - mTime;
                if (time < 2000) {
                    times++;
                } else {
                    mTime = System.currentTimeMillis();
                    times = 1;
                }
			}
		} else if(arg0.getId()==R.id.layout_my_huiyuan){
			UplogManager.sendBrowse("首页", "我的", "会员订购", 0, 0, "");
				// The membership row always hands off to ColumnJumpUtil.jumpToLogin with the
				// activity, whatever the login state.
				ColumnJumpUtil.jumpToLogin(main);
		} else if(arg0.getId()==R.id.layout_get_dinggou){
            if (DefaultParam.user.equals(Parameter.getUser()))// 未登录
            {
				if(MyApplication.isForYSJAlone){
					Intent intent = new Intent(main, LoginActivity.class);
					main.startActivity(intent);
				}

            } else {
				UplogManager.sendBrowse("首页", "我的", "会员查询", 0, 0, "");
				jumpToWebViewActivity(22);
            }
		}else if(arg0.getId()==R.id.image){
			if (DefaultParam.user.equals(Parameter.getUser()))// 未登录
			{
				if(MyApplication.isForYSJAlone) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					UplogManager.sendBrowse("首页", "我的", "登录", 0, 0, "");
				}
			} else {
				Intent intent = new Intent(context, EditUserInfoActivity.class);
				context.startActivity(intent);
				UplogManager.sendBrowse("首页", "我的", "我的资料", 0, 0, "");
			}
		}else if(arg0.getId()==R.id.layout_message){
			// Only posts an event on the default EventBus; whoever subscribes to MessageClickEvent
			// does the navigation.
			EventBus.getDefault().post(new MessageClickEvent());
		}else if(arg0.getId()==R.id.edit_vod){
			// The intent is started only when isForYSJAlone. Any exception from starting it is
			// logged, and the browse event below is sent either way.
			try{
				Intent intent=new Intent(context,XATMainActivity.class);
				if(MyApplication.isForYSJAlone){
					context.startActivity(intent);
				}
			}catch (Exception e){
				Log.e(TAG,"spbj  error:"+e.getMessage());
			}
			UplogManager.sendBrowse("首页", "我的", "视频编辑", 0, 0, "");
		}else if(arg0.getId()==R.id.layout_tv_box_manage){
			if (DefaultParam.user.equals(Parameter.getUser()))// 未登录
			{
				if(MyApplication.isForYSJAlone) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					UplogManager.sendBrowse("首页", "我的", "登录", 0, 0, "");
				}
			}else {
				// A non-empty familyBeens list opens the management screen. A null or empty list
				// opens the bind screen instead.
				if(MyApplication.familyBeens!=null&&MyApplication.familyBeens.size()>0){
					Intent intent=new Intent(context,ActivityTvBoxsManage.class);
					context.startActivity(intent);
					UplogManager.sendBrowse("首页", "我的", "电视盒子管理", 0, 0, "");
				}else {
					Intent intent=new Intent(context,ActivityTvBoxBind.class);
					context.startActivity(intent);
					UplogManager.sendBrowse("首页","我的","绑定电视盒子",0, 0,"");
				}
			}
		} else if (arg0.getId()==R.id.iv_qr_meview){
			if (DefaultParam.user.equals(Parameter.getUser()))// 未登录
			{
				if(MyApplication.isForYSJAlone) {
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
					UplogManager.sendBrowse("首页", "我的", "登录", 0, 0, "");
				}
			} else {
				Intent intent = new Intent(context, ActivityTvBoxBind.class);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * WebViewActivity chooses its page from the "me_item" extra. The activity row passes 15 and
	 * the membership query passes 22.
	 */
	private void jumpToWebViewActivity(int which) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("me_item", which);
		context.startActivity(intent);
	}

	/**
	 * param must hold at least two elements, because mBindTask reads index 0 as stbid and index 1
	 * as userid.
	 */
	public void startBind(String[] param) {
		new mBindTask(param).execute();
	}

	/**
	 * Guard flag so only one user-info fetch thread runs at a time. Further calls are ignored
	 * until the thread clears it.
	 */
	boolean isRunningEditInfo = false;
	private void getEditUserInfo() {
		if (!isRunningEditInfo) {
			isRunningEditInfo = true;
			new Thread() {
				public void run() {

					EditUserInfo editInfo = EditUserInfoManager
							.getUserInfo(Parameter.getUser(), true);
					// A null result leaves EditUserInfoManager.info untouched and sends no
					// refresh. The flag is cleared in both cases.
					if (editInfo != null) {
						EditUserInfoManager.info = editInfo;
						mHandler.sendEmptyMessage(HAS_USERINFO);
					}
					isRunningEditInfo = false;

				};
			}.start();

		}
	}

	/**
	 * Sends the whole argument array to MultiscreenUtil.banding off the UI thread. It then reports
	 * the status code in onPostExecute, which runs on the UI thread.
	 */
	private class mBindTask extends AsyncTask<String, Integer, ResBean> {
		private String stbid = "";
		private String userid = "";
		private String[] mArgs = null;

		public mBindTask(String[] param) {
			mArgs = param;
			stbid = mArgs[0];
			userid = mArgs[1];
		}

		@Override
		protected ResBean doInBackground(String... arg0) {
			Log.i(TAG, "stbid : " + stbid);
			Log.i(TAG, "userid : " + userid);
			ResBean res = MultiscreenUtil.banding(mArgs);
			return res;
		}

		@Override
		protected void onPostExecute(ResBean result) {
			if (result != null) {
				switch (result.statusCode) {
				// Status 401 and 200 both record stbid through Parameter.setMutiStbId and refresh
				// the header, with different toasts. Status 402, any other code, and a null
				// response only show a failure toast.
				case 401:
					ToastUtils.getInstance().show(context.getString(R.string.ysj_banded), 0);
					Parameter.setMutiStbId(true, stbid);
					refreshUI();
					break;
				case 200:
					ToastUtils.getInstance().show(context.getString(R.string.ysj_band_sucess), 0);
					Parameter.setMutiStbId(true, stbid);
					refreshUI();
					break;
				case 402:
					ToastUtils.getInstance().show(context.getString(R.string.ysj_band_fail), 0);
					break;
				default:
					ToastUtils.getInstance().show(context.getString(R.string.ysj_band_fail), 0);
					break;
				}
			} else {
				ToastUtils.getInstance().show(context.getString(R.string.ysj_band_fail_server_not_response), 0);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Meant to be called whenever the page becomes visible again. Logged out, it replaces the
	 * shared info with an empty EditUserInfo so a previous user's nickname and photo are not
	 * shown.
	 */
	public void onResume() {
		if (DefaultParam.user.equals(Parameter.getUser())) // 未设置用户信息的时候, 显示未登录
		{
			EditUserInfoManager.info = new EditUserInfo();
			refreshUI();
		} else // 设置用户信息以后, 显示所设置的用户
		{
			// The header is drawn from cached data first. A fetch follows only when the cached
			// info belongs to a different user id, and its HAS_USERINFO message triggers a second
			// refreshUI.
			refreshUI();
			if (!Parameter.getUser().equals(
					EditUserInfoManager.info.getUserId())) {// 如果当前用户编辑过，但是与本用户不是同一用户，则需要获取新用户信息
				// 获取编辑过的用户头像信息
				getEditUserInfo();
			}
		}

	}

	/**
	 * Touches views directly, so it must run on the UI thread. The logged-out branch shows a fixed
	 * name and the default avatar and hides all VIP views without querying anything.
	 */
	public void refreshUI() {
		Log.i(TAG, "refreshUI");
		/*
		 * 先显示本地的数据，在去更新数据 ： 修改时只需要更新缓存数据，然后在这里去preference中去读取数据
		 */
		if (Parameter.getUser().equals((DefaultParam.user)))// 未设置用户信息的时候, 显示未登录
		{
			mTvLogin.setText("壹友");
			photoView.setImageResource(R.drawable.ysj_userbase_default_headimage);
			imageVip.setVisibility(View.GONE);
			tvVipState.setVisibility(View.GONE);
			tvVipTime.setVisibility(View.GONE);

		} else // 设置用户信息以后, 显示所设置的用户
		{
			// Creates an empty info object if none exists, so the getter calls below never run on
			// null.
			if (EditUserInfoManager.info == null) {
				EditUserInfoManager.info = new EditUserInfo();
			}
			if (!TextUtils.isEmpty(EditUserInfoManager.info.getNickName())) {
				mTvLogin.setText(EditUserInfoManager.info.getNickName());
			} else {
				/*
				 * 从sharePreferences中读取一下信息：昵称
				 */
				if (!TextUtils.isEmpty(UserInfoSharePerfer.getNickName())) {
					mTvLogin.setText(UserInfoSharePerfer.getNickName());
				} else {
					// The nickname falls back in this order: edited info, then shared preferences,
					// then the user id masked, then the raw id. Ids longer than 7 characters keep
					// characters 0 to 2 and from index 7 onward. For example, "abcdefghij" becomes
					// "abc****hij".
					if (!TextUtils.isEmpty(Parameter.getUser())
							&& Parameter.getUser().length() > 7) {
						String username = Parameter.getUser();
						String name = "" + username.substring(0, 3);
						name = name + "****";
						name += username.substring(7);
						mTvLogin.setText(name);
					} else {
						mTvLogin.setText(Parameter.getUser());
					}

				}

			}

			// The avatar falls back from the edited photo URL to the cached preference URL to the
			// default drawable. Exceptions are caught here so the name already set is kept.
			try {
				// 如果设置过编辑后的图片
				if (!TextUtils.isEmpty(EditUserInfoManager.info.getPhoto())) {
					ImageLoader.getInstance().displayImage(
							EditUserInfoManager.info.getPhoto(), photoView,
							ImageDisplayCfg.getPhoto());
				} else {
					// 如果缓存图片不为空
					if (!TextUtils.isEmpty(UserInfoSharePerfer.getPhoto())) {
						ImageLoader.getInstance().displayImage(
								UserInfoSharePerfer.getPhoto(), photoView,
								ImageDisplayCfg.getPhoto());
					} else {
						photoView.setImageResource(R.drawable.ysj_userbase_default_headimage);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Each logged-in refresh starts a VIP check, whose result arrives later through
			// mHandler.
			checkIsVip();
		}
	}

	/**
	 * 判断是否是vip
	 */
	boolean vipRunning = false;

	/**
	 * Runs at most one VIP query thread at a time, guarded by vipRunning. The flag is cleared
	 * before each message is sent so the next refresh can start a new check.
	 */
	public void checkIsVip() {
		if (!vipRunning) {
			vipRunning = true;
			try {
				new Thread() {
					public void run() {
						// 开启线程去获取信息
						VipInfoBean vipInfo = null;
						vipInfo = EditUserInfoManager.getVipInfo();

						// VIP is shown only for response code 100 with at least one DataBean whose
						// vip value is "1". The first such bean wins, and every other outcome
						// sends HIDE_VIP.
						if (vipInfo != null
								&& vipInfo.getCode() == 100
								&& vipInfo.getData() != null) {
							List<VipInfoBean.DataBean> vipList = vipInfo.getData();
							if (vipList != null && vipList.size() > 0) {
								for (int i = 0; i < vipList.size(); i++) {
									VipInfoBean.DataBean vipBean = vipList.get(i);
									if (vipBean.getVip().equals("1")) {

										Message msg = new Message();
										msg.what = SHOW_VIP;
										msg.obj = vipBean;
										mHandler.sendMessage(msg);
										vipRunning = false;
										return;
									}
								}
							}
						}
						vipRunning = false;
						mHandler.sendEmptyMessage(HIDE_VIP);
					};
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * If the camera permission is missing, requests it from main with request code 112 when
	 * isForYSJAlone. Otherwise it only shows a toast pointing to the system settings.
	 */
	private void askPermession() {
		// 先判断摄像头权限
		if (!checkPermissionAllGranted(new String[] { Manifest.permission.CAMERA })) {
			if(MyApplication.isForYSJAlone){
				ActivityCompat.requestPermissions(main, new String[] { Manifest.permission.CAMERA },
						112);
			} else {
				Toast.makeText(main, "系统权限拒绝，请到应用管理打开相机权限", Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Returns true only when every listed permission is granted; an empty array yields true. It
	 * checks all entries without stopping early.
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		boolean flag = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(main, permission)
					!= PackageManager.PERMISSION_GRANTED) {
				flag = false;
			}
		}
		return flag;
	}

}
