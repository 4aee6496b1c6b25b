/*
 * Feedback screen: a grid of selectable suggestion labels, plus a description field and a phone
 * field. Selection state lives in mSelectMap, keyed by grid position, and is read by the adapter,
 * the click handler and the submit task. Pressing submit requires text or a selection. It then
 * starts mTask, which gathers the selected labels, sends them through SoapClient.sendFeedback and
 * closes the screen. The isPosting flag keeps one submission in flight at a time.
 */
package com.quabera.me.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.base.application.ActivityBase;
import com.base.util.ToastUtils;
import com.base.widget.GridViewInScrollView;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ActivityAdvise extends ActivityBase implements View.OnClickListener {
	private static final String TAG = "ActivityAdvise";
	private View mVUpLine = null;
	private GridViewInScrollView mGridView = null;
	private Button mSubmit = null;
	private EditText desEt = null;
	private EditText phoneEt = null;
	/**
	 * Item labels loaded from R.array.advises in initView; their indices are the keys of
	 * mSelectMap.
	 */
	private String[] advises = null;
	private List<String> mSubmitList = new ArrayList<String>();
	/**
	 * Holds one entry per label, filled with false by refreshUI. Every reader unboxes the stored
	 * value directly, so a missing key would throw.
	 */
	private Map<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
	/**
	 * Set when a task starts and reset only in onPostExecute.
	 */
	private boolean isPosting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_advise);
		mVUpLine = findViewById(R.id.up_line);
		mGridView = (GridViewInScrollView) findViewById(R.id.gridview);
		mSubmit = (Button) findViewById(R.id.advise_btn);
		desEt = (EditText) findViewById(R.id.advise_et);
		phoneEt = (EditText) findViewById(R.id.advise_phone_et);
		// initView must run before refreshUI, because refreshUI reads advises.length.
		initView();
		refreshUI();
		Log.i(TAG, "onCreate");
	}

	/**
	 * Marks every item unselected, redraws the grid and empties the submit list; with three labels
	 * the map becomes 0, 1 and 2 all false.
	 */
	private void refreshUI() {
		mSelectMap.clear();
		for (int i = 0; i < advises.length; i++) {
			mSelectMap.put(i, false);
		}
		mAdapter.notifyDataSetChanged();
		mSubmitList.clear();
	}

	private void initView() {
		UpLine mUpLine = new UpLine(mVUpLine, this);
		mUpLine.mTxtVText.setText(getString(R.string.ysj_advise));
		advises = getResources().getStringArray(R.array.advises);
		mSubmit.setOnClickListener(this);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Flips the flag for the tapped position, so tapping item 2 twice returns it to
				// false.
				mSelectMap.put(position, !mSelectMap.get(position));
				Log.i(TAG,
						"arg2 " + position + " and " + mSelectMap.get(Integer.valueOf(position)));
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void submitAdvise() {
		if (!isPosting) {
			isPosting = true;
		} else {
			return;
		}
		// Each submission gets a fresh single-thread executor for its one task.
		new mTask().executeOnExecutor(Executors.newSingleThreadExecutor());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			finish();
		} else if (v.getId() == R.id.advise_btn) {
			// Submission needs either a non-blank description or at least one selected item;
			// otherwise a notice toast is shown.
			if (TextUtils.isEmpty(desEt.getText().toString().trim())
					&& !mSelectMap.containsValue(true)) {
				ToastUtils.getInstance()
						.showRes(R.string.ysj_advise_notice, 0);
			} else {
				submitAdvise();
			}
		}
	}

	/**
	 * Created as a field initializer, so it exists before onCreate. Its count and labels come from
	 * advises, and each row's selected state comes from mSelectMap.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// Rows are reused: a row is inflated, and its views cached in an ItemHolder tag, only
			// when no recycled view is offered.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ysj_advise_item, null);
				holder.toggle = convertView.findViewById(R.id.toggle_bt);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.title.setText(advises[position]);
			if (mSelectMap.get(Integer.valueOf(position))) {
				holder.toggle.setSelected(true);
			} else {
				holder.toggle.setSelected(false);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the label.
			return position;
		}

		@Override
		public int getCount() {
			return advises.length;
		}
	};

	/**
	 * Caches a row's toggle and title views so recycled rows skip findViewById.
	 */
	private class ItemHolder {
		private View toggle = null;
		private TextView title;
	}

	/**
	 * Sends the feedback on a background thread, then clears selections and closes the screen.
	 */
	private class mTask extends AsyncTask<Void, Integer, SoapClient.SoapResponse> {
		@Override
		protected SoapClient.SoapResponse doInBackground(Void... params) {
			mSubmitList.clear();
			// Keys run from 0 to advises.length - 1, so the loop visits every item in order,
			// collecting selected labels and resetting their flags to false.
			for (int i = 0; i < mSelectMap.size(); i++) {
				if (mSelectMap.get(Integer.valueOf(i))) {
					mSubmitList.add(advises[i]);
					mSelectMap.put(Integer.valueOf(i), false);
				}
			}
			String info = desEt.getText().toString().trim();
			String phone = phoneEt.getText().toString().trim();
			// From here on this local string shadows the advises field; the loop above read the
			// field array. With items A and C selected it becomes " A C", each label prefixed by a
			// space.
			String advises = "";
			for (String advise : mSubmitList) {
				advises += " " + advise;
			}
			// An empty description is replaced with a fixed default text before sending.
			if (TextUtils.isEmpty(info)) {
				info = "example";
			}
			if (phone == null) {
				phone = "";
			}
			Log.i(TAG, "send feedback " + advises);
			// Passes the user id from Parameter, the description, the joined labels and the phone;
			// the response is handed to onPostExecute.
			return SoapClient.sendFeedback(Parameter.getUser(), info,
					advises, phone);
		}

		@Override
		protected void onPostExecute(SoapClient.SoapResponse result) {
			super.onPostExecute(result);
			// If the Activity is already finishing, nothing more is done and isPosting stays true.
			if (isFinishing()) {
				return;
			}
			isPosting = false;
			if (result!=null) {
				Log.i(TAG, "result.statusCode " + result.statusCode);
			} 
			// Selections are cleared and the screen closes whether or not a response came back.
			refreshUI();
			finish();
		}
	}
}
