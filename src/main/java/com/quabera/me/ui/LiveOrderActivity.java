/*
 * Lists the user's saved live-program reservations and lets them play one or delete a selection.
 * The list is loaded once during creation through LiveOrderUtil and passed to the adapter,
 * together with the shared selectList. Selection keys are the item id concatenated with its EPG
 * start time. In edit mode, tapping an item toggles its key. Delete cancels each selected item's
 * alarm broadcast, removes the item and saves what remains. onResume switches between the
 * empty-state view and the edit button based on the list size.
 */
package com.quabera.me.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.application.ActivityBaseTheme;
import com.base.util.BarUtils;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.liveorder.LiveOrderData;
import com.jalnotor.sdk.liveorder.LiveOrderReceiver;
import com.jalnotor.sdk.liveorder.LiveOrderUtil;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabera.main.ui.VodActivity;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

public class LiveOrderActivity extends ActivityBaseTheme implements View.OnClickListener {

	private static final String TAG = "LiveOrderActivity";

	// ui
	private ListView listView;
	private TextView mEditBtn;
	private ImageView left;
	private LinearLayout edit_content_bottom;
	private RelativeLayout noOrderLinear;
	private Button mAllBtn, mDeleteBtn;

	/**
	 * Used only in delete, to cancel the alarms of removed reservations.
	 */
	private AlarmManager am;

	/**
	 * Created only when the loaded list is non-empty, so it stays null otherwise.
	 */
	private LiveOrderAdapter adapter;

	// if edit
	private boolean isEdit = false;

	// data
	private ArrayList<LiveOrderData> dataList = new ArrayList<LiveOrderData>();
	/**
	 * Holds id plus start-time keys. The same expression is built in the item click, delete and
	 * select-all code, so all of them must stay identical for selection to match. The adapter
	 * receives this same instance, so it can show the checked state.
	 */
	private ArrayList<String> selectList = new ArrayList<String>();
	private DisplayImageOptions mDisplayImageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_uhd_activity_live_order);
		BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));
		listView = (ListView) findViewById(R.id.order_list);
		edit_content_bottom = (LinearLayout) findViewById(R.id.edit_content_bottom);
		noOrderLinear = (RelativeLayout) findViewById(R.id.nodata);
		mAllBtn = (Button) findViewById(R.id.all_btn);
		mDeleteBtn = (Button) findViewById(R.id.delete);
		mEditBtn = (TextView) findViewById(R.id.edit_btn);
		left= (ImageView) findViewById(R.id.left);
		am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		initView();
		initListener();
		super.setTopOnlineBG(R.id.root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after creation and on every return to the screen, using the list loaded by
		// initView.
		if (dataList != null && dataList.size() > 0) {
			noOrderLinear.setVisibility(View.GONE);
			mEditBtn.setVisibility(View.VISIBLE);
		} else {
			noOrderLinear.setVisibility(View.VISIBLE);
			mEditBtn.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mDisplayImageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.ysj_poster_default).showImageOnFail(R.drawable.ysj_poster_default)
				.cacheInMemory(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisc(true).build();
		left.setOnClickListener(this);
		mAllBtn.setOnClickListener(this);
		mEditBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
		 findViewById(R.id.history_see).setOnClickListener(this);
		// Replaces the initial empty list with the stored one. The cast expects getList to hand
		// back an ArrayList. The result may be null, which the later null checks handle.
		dataList = (ArrayList<LiveOrderData>) LiveOrderUtil.getList(this);
		if (dataList != null && dataList.size() > 0) {
			// The adapter starts in view mode and shares both the data list and the selection
			// list.
			adapter = new LiveOrderAdapter(this, dataList, isEdit, selectList, mDisplayImageOptions);
			listView.setAdapter(adapter);
		}
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (dataList != null) {
					// position indexes dataList directly because the adapter was built on this
					// same list.
					LiveOrderData data = dataList.get(position);
					if (!isEdit) {
						Intent intent = new Intent();
						MediaBean bean = new MediaBean();
						// Copies the reservation's id, column and meta into a MediaBean, which
						// PlayerActivity receives as the Serializable extra "MediaBean".
						bean.setId(data.getId());
						bean.setColumnId(data.getColumnId());
						bean.setMeta(data.getMeta());
						intent.setClass(LiveOrderActivity.this, PlayerActivity.class);
						// 绑定需要传递的参数
						Bundle b = new Bundle();
						b.putSerializable("MediaBean", bean);
						intent.putExtras(b);
						startActivity(intent);
					} else {

						// Toggles membership: a present key is removed, an absent one is added,
						// and then the list is redrawn to show the new state.
						if (selectList.contains(data.getId() + data.getEpgBeanStartUtc())) {
							selectList.remove(data.getId() + data.getEpgBeanStartUtc());
						} else {
							selectList.add(data.getId() + data.getEpgBeanStartUtc());
						}

						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.left) {
			finish();
		} else if (viewId == R.id.history_see) {
			ColumnBean bean = new ColumnBean();
			// Opens the VOD screen on a fixed column id of 1 and closes this screen.
			bean.setId(1);
			bean.setTitle("直播");
			Intent intent = new Intent(this, VodActivity.class);
			intent.putExtra("columnbean", bean);
			startActivity(intent);
			finish();
		} else if (viewId == R.id.all_btn) {
			setSelectAll();
		} else if (viewId == R.id.delete) {
			delete();
		} else if (viewId == R.id.edit_btn) {
			// Edit mode is toggled according to the bottom bar's visibility, not the isEdit field.
			if (edit_content_bottom.getVisibility() == View.GONE) {
				setEdit(true);
				setViewShowByEditState(true);
			} else {
				setEdit(false);
				setViewShowByEditState(false);
			}
		}
	}

	/**
	 * 设置是否为编辑模式
	 * 
	 * @param isEdit
	 */
	private void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		adapter.setEditState(isEdit);
		adapter.notifyDataSetChanged();
	}

	private void delete() {
		if (selectList.size() <= 0) {
			ToastUtils.getInstance().show(getString(R.string.ysj_delete_notice), Toast.LENGTH_LONG);
		} else {
			if (dataList != null) {
				for (int i = 0; i < dataList.size(); i++) {
					if (selectList.contains(dataList.get(i).getId() + dataList.get(i).getEpgBeanStartUtc())) {
						// AlarmManager.cancel removes alarms whose intent matches by action,
						// component, data and categories, ignoring extras. So the action, receiver
						// class and request code from getEpgID, which is keyed by the same id plus
						// start-time string, decide which alarm is cancelled.
						Intent intent = new Intent("com.privenor.liveorder");
						intent.setClass(this, LiveOrderReceiver.class);
						intent.putExtra("livedata", dataList.get(i));
						PendingIntent pIntent = PendingIntent.getBroadcast(this,
								LiveOrderUtil.getEpgID(this, dataList.get(i).getId() + dataList.get(i).getEpgBeanStartUtc()),
								intent, PendingIntent.FLAG_CANCEL_CURRENT);
						am.cancel(pIntent);
						dataList.remove(i);
						// Removing shifts later items down, so stepping back re-checks the same
						// index. For example, with [A,B] both selected, i=0 removes A, i becomes
						// -1 then 0, and B is examined.
						i--;
					}
				}
				// After a delete, the selection is emptied and the screen leaves edit mode.
				selectList.clear();
				isEdit = false;

				adapter.setEditState(false);
				adapter.notifyDataSetChanged();

				// Persists the shortened list so deleted reservations do not come back on the next
				// load.
				LiveOrderUtil.saveList(this, dataList);
				if (dataList != null && dataList.size() > 0) {
					noOrderLinear.setVisibility(View.GONE);
					mEditBtn.setVisibility(View.VISIBLE);
					mEditBtn.setText(getString(R.string.ysj_edit));
				} else {
					noOrderLinear.setVisibility(View.VISIBLE);
					mEditBtn.setVisibility(View.GONE);
				}
				edit_content_bottom.setVisibility(View.GONE);

			}
		}

	}

	/**
	 * Tracks whether the last press selected everything; it decides the next action and the button
	 * label.
	 */
	boolean isAll = false;

	/**
	 * 全选和取消全选
	 */
	private void setSelectAll() {
		if (isAll) {
			selectList.clear();
			isAll = false;
			mAllBtn.setText("全选");
		} else {
			// Clearing before adding prevents duplicate keys from earlier single taps.
			selectList.clear();
			for (int i = 0; i < dataList.size(); i++) {
				selectList.add(dataList.get(i).getId() + dataList.get(i).getEpgBeanStartUtc());
			}
			isAll = true;
			mAllBtn.setText("取消全选");

		}
		adapter.notifyDataSetChanged();

	}

	private void setViewShowByEditState(boolean isEdit) {
		// The edit button is always shown; only its label switches between cancel and edit.
		mEditBtn.setVisibility(View.VISIBLE);
		if (isEdit) {
			edit_content_bottom.setVisibility(View.VISIBLE);
			mEditBtn.setText(getString(R.string.ysj_cancel));
		} else {
			edit_content_bottom.setVisibility(View.GONE);
			mEditBtn.setText(getString(R.string.ysj_edit));
		}
	}

}
