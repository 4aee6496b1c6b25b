/*
 * Hosts the search screen: a search box above a content area that first shows the history fragment
 * and then result fragments. Submitting through the keyboard action or the search/cancel text
 * sends an ADDHISTORY message to handler. The handler saves the query with DBManager, hides the
 * keyboard and pushes a new FragmentResultSearch. mEditSearch is static so other classes, such as
 * FragmentSearchMore, can write a chosen keyword into it.
 */
package com.quabera.ui.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.ActivityBase;
import com.base.application.MyApplication;
import com.base.localdb.DBManager;
import com.base.util.BarUtils;
import com.base.util.ToastUtils;
import com.quabera.ui.home.FragmentSearch;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.jxysj.R;

public class SearchActivity extends ActivityBase implements View.OnClickListener {
	private static final String TAG = "SearchActivity";
	private LayoutInflater mInflater = null; // LayoutInflater对象
	/**
	 * Static and reassigned in every onCreate, so it refers to the search box of the most recently
	 * created activity.
	 */
	public static EditText mEditSearch; // 搜索框
	private ImageView mImageSearch;
	private ImageView mSoundSearch; // 语音
	private TextView mTextCancel; // 取消按钮
	/**
	 * Replaced on each search; onResume forwards to whichever one is current.
	 */
	private FragmentResultSearch mFragmentResultSearch = null; // 搜索结果Fragment
	private FragmentSearch mFragmentHomeSearch = null; // 历史搜索Fragment
	/**
	 * 历史搜索添加标识符
	 */
	private static final int ADDHISTORY = 1;
	/**
	 * Handled like ADDHISTORY except that 1 instead of 0 is passed to FragmentResultSearch.
	 */
	private static final int ADDHISTORY_YY = 2;

	private LinearLayout desLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_search_activity);
		BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));
		mEditSearch = (EditText) findViewById(R.id.search_include_edit);
		mImageSearch = (ImageView) findViewById(R.id.search_include_image);
		mSoundSearch = (ImageView) findViewById(R.id.search_sound);
		mTextCancel = (TextView) findViewById(R.id.search_include_text);
		desLayout = (LinearLayout) findViewById(R.id.search_include_sound);

		// Pushes the history fragment before listeners are set, so the content area is filled from
		// the start.
		initHome();

		mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Accepts the IME send action or an Enter key-down; either is consumed by
				// returning true, even when the query is empty.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null
								&& KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event
								.getAction())) {
					String mediasName = mEditSearch.getText().toString().trim();
					// Trimmed first, so a query of only spaces counts as empty and shows a toast
					// instead of searching.
					if (mediasName.length() == 0) {
						ToastUtils.getInstance().show(
								getString(R.string.ysj_search_result_null_media),
								true);
					} else {
						// Sent through handler so saving and navigation run in one place shared
						// with the text button.
						Message msg = new Message();
						msg.what = ADDHISTORY;
						msg.obj = mediasName;
						handler.sendMessage(msg);
					}

					handled = true;
				}
				return handled;
			}
		});

		mImageSearch.setOnClickListener(this);
		mTextCancel.setOnClickListener(this);
		mSoundSearch.setOnClickListener(this);

		mEditSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-blank text shows the clear icon and relabels the cancel text as search;
				// blank text restores cancel, which onClick treats as closing.
				if (mEditSearch.getText().toString().trim().length() != 0) {
					mImageSearch.setVisibility(View.VISIBLE);
					mTextCancel.setText(getResources().getString(
							R.string.ysj_search_home_search));
				} else {
					mImageSearch.setVisibility(View.INVISIBLE);
					mTextCancel.setText(getResources().getString(
							R.string.ysj_cancel));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditSearch.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// The delayed code matches the handler case that requests focus on the search box again
		// after one second.
		handler.sendEmptyMessageDelayed(0x03e8, 1000);

		super.setTopOnlineBG(R.id.container_layout);
		// The background tweak is wrapped so a failure is only logged and does not stop onCreate.
		try {
			if (MyApplication.topDrawable != null) {
				findViewById(R.id.upline_container).setBackgroundColor(
						getResources().getColor(R.color.ysj_transparency));
			}
		} catch (Exception e) {
			Log.i(TAG, "e.getMessage():   " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 初始化历史记录Fragment
	 */
	private void initHome() {
		// The history fragment is created once and reused if initHome runs again.
		if (mFragmentHomeSearch == null)
			mFragmentHomeSearch = new FragmentSearch();
		MainActivity.pushPlayerFragment(R.id.content, mFragmentHomeSearch, this);// 页面跳转
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x03e8:
				mEditSearch.requestFocus();
				break;
			case ADDHISTORY_YY:
				String mediasName_add_YY = (String) msg.obj;
				DBManager.getInstance(SearchActivity.this).saveSearch(
						mediasName_add_YY);
				SearchActivity.this
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏软件盘
				// Each search makes a fresh result fragment; the previous reference is dropped.
				mFragmentResultSearch = null;
				mFragmentResultSearch = new FragmentResultSearch(
						mediasName_add_YY, 1);
				MainActivity.pushPlayerFragment(R.id.content,
						mFragmentResultSearch, SearchActivity.this);// 页面跳转
				break;
			case ADDHISTORY:
				String mediasName_add = (String) msg.obj;
				DBManager.getInstance(SearchActivity.this).saveSearch(
						mediasName_add);
				SearchActivity.this
						.getWindow()
						.setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏软件盘
				mFragmentResultSearch = null;
				mFragmentResultSearch = new FragmentResultSearch(
						mediasName_add, 0);
				MainActivity.pushPlayerFragment(R.id.content,
						mFragmentResultSearch, SearchActivity.this);// 页面跳转
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_include_image:
			// Clearing the text fires the TextWatcher, which hides this icon and restores the
			// cancel label.
			mEditSearch.setText("");
			break;
		case R.id.search_sound:
			break;
		case R.id.search_include_text:
			// Empty text closes the screen; whitespace-only text, e.g. two spaces (length 2,
			// trimmed length 0), shows a toast and clears the box; anything else is searched
			// trimmed.
			if (mEditSearch.getText().toString().length() != 0) {// 进行搜索
				if (mEditSearch.getText().toString().trim().length() != 0) {
					Message msg = new Message();
					msg.what = ADDHISTORY;
					msg.obj = mEditSearch.getText().toString().trim();
					handler.sendMessage(msg);
				} else {
					ToastUtils.getInstance().show(
							getString(R.string.ysj_search_result_null_media),
							true);
					mEditSearch.setText("");
				}
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed");
		// The history fragment gets the back key first; only when its onKeyDown returns false is
		// it popped and the activity's back handling run.
		if (mFragmentHomeSearch != null) {
			if (!mFragmentHomeSearch.onKeyDown(KeyEvent.KEYCODE_BACK)) {
				MainActivity.popPlayerFragment(mFragmentHomeSearch, this);
				super.onBackPressed();
			}
		} else
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// The current result fragment's onResume is called before the activity's own.
		if (mFragmentResultSearch != null) {
			mFragmentResultSearch.onResume();
		}
		super.onResume();
	}
}
