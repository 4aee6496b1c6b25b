/*
 * Phone-side remote-control screen for a set-top box. onCreateView inflates the layout, binds the
 * widgets and calls initMember, which wires the click listeners and the volume seek bar. onClick
 * turns each button into a named key event sent through MyApplication.apiUtils, but only after
 * checkIsHaveBox confirms a bound box; otherwise it opens the binding screen. While the seek bar
 * is dragged it sends volume-change bodies through MtHandler, and it sends an end body on release.
 * onResume refreshes the connection label from shared MyApplication flags, and onStop sends a
 * final end message over HTTP, clears the connection flag and tears down MtHandler.
 */
package com.quabera.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.application.BaseFragment;
import com.base.util.HttpUtils;
import com.base.util.VibrateUtil;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.base.multiscreen.MtHandler;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.me.ui.ActivityTvBoxBind;
import com.quabera.me.ui.WebViewActivity;
import com.quabera.ui.search.SearchActivity;
import com.privenor.jxysj.bean.LoginSuccessEvent;
import com.privenor.jxysj.util.LogUtil;
import com.privenor.niceplay.jxysj.R;
import com.privenor.view2.ControllerImageView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @description 机顶盒遥控器页面
 **/

public class FragmentRemoteControll extends BaseFragment implements View.OnClickListener{

	public static final String INTENT_REMOTE_CONNECTION = "remote_connection";
	private static final int KEY_HOME = 3;
	private static final int KEY_BACK = 4;
	private static final int KEY_POWER = 26;
	private static final int KEY_VOLUME_UP = 24;
	private static final int KEY_VOLUME_DOWN = 25;
	private static final int KEY_SEARCH = 84;
	private static final int KEY_VOICE_TEXT = 231;
	private static final int KEY_VOICE_START = 232;
	/**
	 * 233 and 234 are the same codes passed literally to MtHandler.createBody below: 233 while the
	 * volume bar moves, 234 when the change ends.
	 */
	private static final int KEY_VOLUME_CHANGE = 233;
	private static final int KEY_VOLUME_CHANGE_END = 234;
	public static final int KEY_CODE_0 = 7;
	public static final int KEY_CODE_1 = 8;
	public static final int KEY_CODE_2 = 9;
	public static final int KEY_CODE_3 = 10;
	public static final int KEY_CODE_4 = 11;
	public static final int KEY_CODE_5 = 12;
	public static final int KEY_CODE_6 = 13;
	public static final int KEY_CODE_7 = 14;
	public static final int KEY_CODE_8 = 15;
	public static final int KEY_CODE_9 = 16;
	private static final int KEY_CENTER = 23;
	public static final int MSG_CONNECTED = 0x0;
	public static final int MSG_DISCONNECTED = 0x1;
	public static final int MSG_REFRESH_UI = 0x2;
	
	private static final String TAG = "FragmentRemoteControll";
	
	private SeekBar mSeekBar;
	/**
	 * Overwritten with each progress value the seek bar reports in onProgressChanged.
	 */
	private int mPreviousVolume = 0;	//前一次
	private boolean isVolumeIncrease = true;
	private ImageView ivReturn;
	private ImageView ivHome;
	private ImageView ivVoiceUp;
	private ImageView ivVoiceDown;
	private ControllerImageView ivRemoteKeyBoard;
	private TextView tv_remote_status;
	private View layoutRemoteKeyboard;
	private Button number_0,number_1,number_2,number_3,number_4,number_5,number_6,number_7,number_8,number_9;
	private ImageButton ibUp, ibDown, ibLeft, ibRight;
	/**
	 * Bundle key under which newInstance stores its string argument.
	 */
	public final static String ARGUMENT = "argument";
	private ImageView leftBack;//左上角返回键
	private ImageView iv_search;
	private ImageView iv_connected;
	private View ctrl2;
	
	private View ivCtrlSetting;
	private View ivCtrlMuteOff;
	private View ivCtrlMenu;
	
	private ImageView numberUp,numberDown;
	private LinearLayout numberLayout;
	private static final int TRS_STB_LINKED = 1;
	private static final int TRS_STB_UNLINKED = 0;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the XML root's layout_ attributes are not resolved
		// against container.
		View view = inflater.inflate(R.layout.ysj_fragment_remote, null);
		tv_remote_status = (TextView) view.findViewById(R.id.tv_remote_text);
		ivReturn =(ImageView)view.findViewById(R.id.iv_return);
		ivHome  = (ImageView)view.findViewById(R.id.home);
		ivVoiceUp =(ImageView)view.findViewById(R.id.voice_up);
		ivVoiceDown = (ImageView)view.findViewById(R.id.voice_down);
		layoutRemoteKeyboard = view.findViewById(R.id.layout_remote_center_panel);
		ivRemoteKeyBoard = (ControllerImageView) view.findViewById(R.id.keyboard);
		ibUp = (ImageButton)view.findViewById(R.id.remote_panel_up);
		ibDown = (ImageButton)view.findViewById(R.id.remote_panel_down);
		ibLeft = (ImageButton)view.findViewById(R.id.remote_panel_left);
		ibRight = (ImageButton)view.findViewById(R.id.remote_panel_right);
		leftBack = (ImageView) view.findViewById(R.id.left);
		numberUp = (ImageView) view.findViewById(R.id.number_up);
		numberLayout = (LinearLayout) view.findViewById(R.id.number_layout);
		numberDown = (ImageView) view.findViewById(R.id.number_down);
		iv_connected = (ImageView) view.findViewById(R.id.iv_connected);
		iv_search = (ImageView) view.findViewById(R.id.iv_search);
		number_0 = (Button) view.findViewById(R.id.number_0);
		number_1 = (Button) view.findViewById(R.id.number_1);
		number_2 = (Button) view.findViewById(R.id.number_2);
		number_3 = (Button) view.findViewById(R.id.number_3);
		number_4 = (Button) view.findViewById(R.id.number_4);
		number_5 = (Button) view.findViewById(R.id.number_5);
		number_6 = (Button) view.findViewById(R.id.number_6);
		number_7 = (Button) view.findViewById(R.id.number_7);
		number_8 = (Button) view.findViewById(R.id.number_8);
		number_9 = (Button) view.findViewById(R.id.number_9);
		mSeekBar = (SeekBar)view.findViewById(R.id.seekbar);
		// The guide link and the three ctrl icons get their listeners here; every other button is
		// wired in initMember.
		view.findViewById(R.id.tv_tv_guide).setOnClickListener(this);
		ctrl2 = view.findViewById(R.id.mid_control_panel_2);
		ivCtrlSetting = view.findViewById(R.id.iv_ctrl_setting);
		ivCtrlMenu = view.findViewById(R.id.iv_ctrl_menu);
		ivCtrlMuteOff = view.findViewById(R.id.iv_ctrl_metu_off);
		ivCtrlSetting.setOnClickListener(this);
		ivCtrlMuteOff.setOnClickListener(this);
		ivCtrlMenu.setOnClickListener(this);
		// Must come after all the findViewById calls above, because initMember dereferences those
		// fields immediately.
		initMember();
		// The login event is posted only when the current user is not the default user and the TV
		// side has not been initialised yet; whatever subscribes on the default EventBus handles
		// it.
		if (!DefaultParam.user.equals(Parameter.getUser()) && !MyApplication.tvInited){
			//给tv发送登录消息
            EventBus.getDefault().post(new LoginSuccessEvent());
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// The end message is queued first, then the shared connection flag is cleared and the
		// MtHandler singleton destroyed on the calling thread.
		sendEnd();
		MyApplication.isStbConnected = false;
		MtHandler.getIntance().destroy();
	}

	private void sendEnd(){
		// A background thread keeps the HTTP post off the UI thread; the result is only logged, so
		// failures are not reported to the user.
		new Thread(){
			@Override
			public void run() {
				// Code 234 with value "0" marks the end of a volume change, the same body
				// onStopTrackingTouch sends through MtHandler.
				final String params = MtHandler.createBody(234, "0");
		        // ip and port are read from MultiscreenUtil when the thread runs, not when onStop
		        // was called.
		        final String url = "http://"+MultiscreenUtil.ip+":"+MultiscreenUtil.port+"/phone/control";
		        final Map<String, String> headers = new HashMap<String, String>();
		        headers.put("Content-type", "application/json");
		        Log.i(TAG, "result " + HttpUtils.post(url, params, headers));
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}




	@Override
	public void onClick(View v) {
		// Every click except the top-left back arrow and search icon passes through
		// loginOrScanCode first; a true result would swallow the click before the switch.
		if (v.getId() != R.id.left
				&& v.getId() != R.id.iv_search
				&& loginOrScanCode())
			return;
		switch(v.getId()){
		case R.id.iv_search:
			getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.iv_return:
			Log.i(TAG, "phone_home click");
			VibrateUtil.vibrate(getActivity(), 50);
			// 返回键事件
			if (checkIsHaveBox()) {
				// apiUtils is a shared static and may still be null, in which case the key is
				// silently dropped after the vibration.
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("back");
			}
			break;
		case R.id.home:
			Log.i(TAG, "phone_home click");
			VibrateUtil.vibrate(getActivity(), 50);
			// HOME键事件
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("home");
			}
			break;
		case R.id.voice_down:
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("volDel");
			}
			break;
		case R.id.voice_up:
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("volAdd");
			}
			break;
		// The pad view has a case here but does nothing on click.
		case R.id.keyboard:{
			break;
			
		}
		case R.id.left:{
			getActivity().finish();
			break;
			
		}
		// Swaps to the number pad: shows the pad and its collapse arrow and hides the direction
		// pad, the keyboard view and the second control row; number_down reverses each of these.
		case R.id.number_up:{
			VibrateUtil.vibrate(getActivity(), 50);
			numberDown.setVisibility(View.VISIBLE);
			numberLayout.setVisibility(View.VISIBLE);
			numberUp.setVisibility(View.GONE);
			layoutRemoteKeyboard.setVisibility(View.GONE);
			ivRemoteKeyBoard.setVisibility(View.GONE);
			ctrl2.setVisibility(View.GONE);
			break;
		}
		case R.id.number_down:{
			VibrateUtil.vibrate(getActivity(), 50);
			numberDown.setVisibility(View.GONE);
			numberLayout.setVisibility(View.GONE);
			numberUp.setVisibility(View.VISIBLE);
			layoutRemoteKeyboard.setVisibility(View.VISIBLE);
			ivRemoteKeyBoard.setVisibility(View.VISIBLE);
			ctrl2.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.iv_ctrl_setting:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("setteing");
			}
			break;
		}
		// The icons swap after the key send whether or not a box is bound, so the mute icon can
		// change even when checkIsHaveBox redirected to binding.
		case R.id.iv_ctrl_menu:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("mute");
			}
			ivCtrlMuteOff.setVisibility(View.VISIBLE);
			ivCtrlMenu.setVisibility(View.GONE);
			break;
		}
		case R.id.iv_ctrl_metu_off:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("unMute");
			}
			ivCtrlMuteOff.setVisibility(View.GONE);
			ivCtrlMenu.setVisibility(View.VISIBLE);
			break;
		}
		// Each digit button sends "key_" followed by its digit; a missing binding opens
		// ActivityTvBoxBind instead.
		case R.id.number_1:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("key_1");
			}
			break;
		}
		case R.id.number_2:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("key_2");
			}
			break;
		}
		case R.id.number_3:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("key_3");
			}
			break;
		}
		case R.id.number_4:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("key_4");
			}
			break;
		}
		case R.id.number_5:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("key_5");
			}
			break;
		}
		case R.id.number_6:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("key_6");
			}
			break;
		}
		case R.id.number_7:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("key_7");
			}
			break;
		}
		case R.id.number_8:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("key_8");
			}
			break;
		}
		case R.id.number_9: {
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("key_9");
			}
			break;
		}
		case R.id.number_0:{
			VibrateUtil.vibrate(getActivity(), 50);
			if (checkIsHaveBox()) {
				if (MyApplication.apiUtils != null)
					MyApplication.apiUtils.sendKeyEvent("key_0");
			}
			break;
		}
		case R.id.tv_tv_guide: {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			// WebViewActivity chooses its page from the "me_item" extra; 23 is the value this
			// screen passes.
			intent.putExtra("me_item", 23);
			getActivity().startActivity(intent);
			break;
		}
		}
	}
	

	
	
	
	/**
	 * Returns true only when familyBeens holds at least one entry. For null or empty it launches
	 * the bind screen as a side effect and returns false, so callers skip sending.
	 */
	private boolean checkIsHaveBox(){
		if (MyApplication.familyBeens == null || MyApplication.familyBeens.size() == 0) {
			getActivity().startActivity(new Intent(getActivity(), ActivityTvBoxBind.class));
			return false;
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// With no bound box the label always reads disconnected, even when isTvConnect is true;
		// with a box it re-logs in via apiUtils, then follows isTvConnect.
		if(null != MyApplication.familyBeens && MyApplication.familyBeens.size() > 0 ){
			if (MyApplication.apiUtils != null) {
				MyApplication.apiUtils.loginAgain();
			}
			if(MyApplication.isTvConnect){
				tv_remote_status.setText(getResources().getString(R.string.ysj_remote_connected));
				iv_connected.setImageResource(R.drawable.ysj_remote_connected);
			}else{
				tv_remote_status.setText(getResources().getString(R.string.ysj_remote_disconnected));
				iv_connected.setImageResource(R.drawable.ysj_remote_disconnected);
			}
			
		}else{
			tv_remote_status.setText(getResources().getString(R.string.ysj_remote_disconnected));
			iv_connected.setImageResource(R.drawable.ysj_remote_disconnected);
		}
		
		
	}
	
	/**
	 * Sets the default layout: direction pad shown, number pad hidden.
	 */
	private void initMember(){
		ivReturn.setOnClickListener(this);
		ivHome.setOnClickListener(this);
		ivVoiceDown.setOnClickListener(this);
		ivVoiceUp.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		leftBack.setOnClickListener(this);
		numberUp.setOnClickListener(this);
		numberDown.setOnClickListener(this);
		number_0.setOnClickListener(this);
		number_1.setOnClickListener(this);
		number_2.setOnClickListener(this);
		number_3.setOnClickListener(this);
		number_4.setOnClickListener(this);
		number_5.setOnClickListener(this);
		number_6.setOnClickListener(this);
		number_7.setOnClickListener(this);
		number_8.setOnClickListener(this);
		number_9.setOnClickListener(this);
		numberLayout.setVisibility(View.GONE);
		numberUp.setVisibility(View.VISIBLE);
		layoutRemoteKeyboard.setVisibility(View.VISIBLE);
		ivRemoteKeyBoard.setVisibility(View.VISIBLE);
		// Hands the four arrow buttons to the pad view.
		ivRemoteKeyBoard.setIbDown(ibDown);
		ivRemoteKeyBoard.setIbUp(ibUp);
		ivRemoteKeyBoard.setIbLeft(ibLeft);
		ivRemoteKeyBoard.setIbRight(ibRight);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.i(TAG, "==== onStopTrackingTouch =====");
				final String params = MtHandler.createBody(234, "0");
				MtHandler.getIntance().sendKeyEvent(params);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.i(TAG, "isSend " + isSend);
				LogUtil.log(LogUtil.LEVEL.INFO, TAG, "volume bar changed:  isFromUser"+fromUser+"  progress:" + progress, true);
				// Every change is recorded, including programmatic ones made while isSend is
				// false.
				mPreviousVolume = progress;
				// Progress 0 shows the silent icon; any other value restores the volume-down icon.
				if(progress == 0){
					ivVoiceDown.setImageResource(R.drawable.ysj_remote_voice_silent);
				}else {
					ivVoiceDown.setImageResource(R.drawable.ysj_remote_volume_down);
				}  
	            // Only user-era changes are forwarded: dragging to 5 with isSend true sends
	            // createBody(233, "5"), while the initial reset to 0 below is not sent.
	            if(isSend){
	            	final String params = MtHandler.createBody(233, progress + "");
		            MtHandler.getIntance().sendKeyEvent(params);
	            }
			}
		});
		// Queued on the seek bar's UI thread, so it runs after the listener is set; isSend
		// brackets setProgress(0) so the reset updates the icon without sending a volume of 0 to
		// the box.
		mSeekBar.post(new Runnable() {
			
			@Override
			public void run() {
				isSend = false;
				Log.i(TAG, "isSend1 ");
				mSeekBar.setProgress(0);
				Log.i(TAG, "isSend2 ");
				isSend = true;
			}
		});
	}
	/**
	 * Starts false, so any progress callback before the posted reset runs is not sent.
	 */
	private boolean isSend = false;
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}



	/**
	 * Callback receiving a key code.
	 */
	public interface NumberCliker{
		void  onNumberClicker(int key_code);
	}

	//刷新遥控连接状态
	private void changeConnectionStatus() {
		// Unlike onResume, this checks familyBeens only for null, so an empty list with
		// isTvConnect true still shows connected.
		if(null != MyApplication.familyBeens && MyApplication.isTvConnect){
			LogUtil.log(LogUtil.LEVEL.INFO, TAG, "stb connected", true);
			tv_remote_status.setText(getResources().getString(R.string.ysj_remote_connected));
			iv_connected.setImageResource(R.drawable.ysj_remote_connected);
		}else{
			tv_remote_status.setText(getResources().getString(R.string.ysj_remote_disconnected));
			iv_connected.setImageResource(R.drawable.ysj_remote_disconnected);
		}
	}

	/**
	 * Consulted by onClick for every view except the back arrow and search icon; it returns false,
	 * so those clicks always reach the switch.
	 */
	private boolean loginOrScanCode() {
		return false;
	}

	/**
	 * Factory that puts the argument in the fragment's Bundle under ARGUMENT, which the framework
	 * keeps when it recreates the fragment.
	 */
	public static FragmentRemoteControll newInstance(String argument){
		Bundle bd = new Bundle();
		bd.putString(ARGUMENT, argument);
		FragmentRemoteControll tvHomeFragment = new FragmentRemoteControll();
		tvHomeFragment.setArguments(bd);
		return tvHomeFragment;
	}
}
