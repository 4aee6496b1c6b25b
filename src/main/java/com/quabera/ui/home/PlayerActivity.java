/*
 * Full-screen player host that reads a MediaBean, an optional EPGBean and a list of video ids from
 * the intent extras. It finishes at once when the MediaBean is missing. Otherwise it pushes a
 * MediaDetailFragment into the container, keeps the screen on and registers with EventBus. The
 * back key reaches the fragment first, and a press is gated so a held key acts only once. Resume
 * and pause are forwarded to the fragment, and on destroy the activity unregisters and resets the
 * app-wide playing flags.
 */
package com.quabera.ui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.base.application.ActivityBase;
import com.base.application.MyApplication;
import com.base.eventbus.PlayerEvent;
import com.base.player.PlaybackCallback;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.CloseListener;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PlayerActivity extends ActivityBase  {
	public static final String MEDIABEAN = "MediaBean";
	public static final String EPGBEAN = "EpgBean";
	public static final String MEDIABEAN_ID_LIST = "mediabeanidlist";// 视频id列表
	private static final String TAG = "PlayerActivity";

	public MediaDetailFragment mFragmentMediaDetail = null;
	private MediaBean mBean = null;
	private EPGBean epgBean;
	/**
	 * Set false on the first back key-down and back to true on any key-up. Until a key-up arrives,
	 * further back key-downs are swallowed, so a held key gives one press.
	 */
	private boolean keyUp = true;// 返回键需要松开后才能再次处理
	
	/**
	 * Removes the fragment, clears the field and finishes. The null check makes a second close
	 * call do nothing.
	 */
	private CloseListener mPlayerNeedClose = new CloseListener() {
		@Override
		public void close(MediaDetailFragment who) {
			if (PlayerActivity.this.mFragmentMediaDetail != null) {
				MainActivity.popPlayerFragment(mFragmentMediaDetail,PlayerActivity.this);
				PlayerActivity.this.mFragmentMediaDetail = null;
				finish();
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBean = (MediaBean) getIntent().getSerializableExtra(MEDIABEAN);
		epgBean = (EPGBean) getIntent().getSerializableExtra(EPGBEAN);
		@SuppressWarnings("unchecked")
		ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra(MEDIABEAN_ID_LIST);
		// Without a MediaBean the activity finishes before setting a layout or registering with
		// EventBus, which is why onDestroy checks isRegistered first.
		if (mBean == null) {
			Log.e(TAG,"null == mBean");
			finish();
		} else {
			// A missing id list becomes an empty one, so the fragment always receives a list.
			if (list == null) {
				list = new ArrayList<String>();
			}
			setContentView(R.layout.ysj_player_activity);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			mFragmentMediaDetail = new MediaDetailFragment(
					mPlayerNeedClose, mBean, epgBean, list, new PlaybackCallback() {
						@Override
						public void reachEnd() { }
						@Override
						public void back() {
							// The fragment's back request is sent as a full down-then-up key pair
							// through the activity's dispatch path. It therefore gets the same
							// keyUp gating and fragment-first handling as a real key press, and
							// the up event re-arms keyUp.
							KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
							dispatchKeyEvent(down);
							dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
						}
					});
			MainActivity.pushPlayerFragment(R.id.container,mFragmentMediaDetail, this);
			EventBus.getDefault().register(this);
			Log.i(TAG,"onCreate");
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		this.keyUp = true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG,"onKeyDown, " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!keyUp) {
				return true;
			}
			keyUp = false;
			// The fragment gets the first chance to consume back. If it does not, the key falls
			// through to the default activity handling.
			if (mFragmentMediaDetail != null
					&& mFragmentMediaDetail.onKeyDown(keyCode)) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// The fragment is marked foreground and resumed before the activity's own onResume runs.
		if (mFragmentMediaDetail != null) {
			mFragmentMediaDetail.setForeground(true);
			mFragmentMediaDetail.onResume();
		}
		super.onResume();
		Log.i(TAG,"onResume");
	}

	@Override
	protected void onPause() {
		if (mFragmentMediaDetail != null) {
			mFragmentMediaDetail.onPause();
		}
		super.onPause();
		Log.i(TAG,"onPause");
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG,"onDestroy");
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
		// Reset after destruction so later screens see no UGC playing and a column type of "J".
		MyApplication.isPlayingUGC = false;
		MyApplication.columnType = "J";
	}
	
	


	@Override
	public void finish() {
		Log.e(TAG,"finish");
		super.finish();
	}

	@Subscribe
	public void onEventMainThread(PlayerEvent event) {
		Log.i(TAG, "onEventMainThread");
		if (event == null || !event.isSmallScreen())
			return;
		
	}


}
