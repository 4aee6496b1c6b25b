/*
 * Shows a centered alert dialog that switches between three layouts (claim a free data package,
 * claim succeeded, buy a package) and claims the package for the current user over HTTP.
 * showFlowDialog inflates and binds the layout, and showState reads those bound fields, so it only
 * works after showFlowDialog has run. Pressing the claim button starts GetFlowTask and closes the
 * dialog. The task shows a shared, lazily created loading dialog and calls queryFreeFlow on a
 * worker thread, which turns the server JSON into a result code. Back on the UI thread, the code
 * either reopens the dialog at state 2 or 3, or shows a toast.
 */
package com.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.base.util.HttpUtils;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.niceplay.jxysj.R;

import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 获取免流量套餐<br>
 */
public class FlowGetDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	private static final String TAG = "FlowGetDialog";

	public static final int STATE_GET = 1;

	public static final String VALUE_TRUE = "true";

	public static final String VALUE_FALSE = "false";

	public static final String VALUE_ONE = "1";

	public static final int STATE_SUCCESS = 2;

	public static final int STATE_BUY = 3;

	private static final String KEY_STATUS = "status";

	/**
	 * Server message strings that queryFreeFlow passes through unchanged; handleResult compares
	 * against them to pick the buy page or the non-subscriber toast.
	 */
	private static final String RESULT_NOT_REPEAT_GET="not-repeat-get";
	private static final String RESULT_NO_TELECOM_USER="no-telecom-user";

	private static final String RESULT_SUCCESS = "success";

	private static final String RESULT_FAIL = "fail";

	/**
	 * Values of the JSON "status" field: 1 means success, and 0 means the reason is carried in
	 * "message".
	 */
	private static final int STATUS_SUCCESS = 1;

	private static final int STATUS_MESSAGE = 0;
	
	private Button getButton, buySmallButton, buyLargeButton;

	private RelativeLayout getLayout, successLayout, buyLayout;

	private ImageView getCloseButton, successCloseButton, hasGetCloseButton;
	private Context context;

	private AlertDialog dialog;

	private boolean contentReady;
	private LoadingDialog loadingDialog = null;

	private boolean autoShow;// 是否自动显示


	public FlowGetDialog(Context context, boolean isAutoShow) {
		this.context = context;
		this.autoShow = isAutoShow;
	}

	/**
	 * Builds the loading dialog on the first call only and reuses it afterwards; hiding before it
	 * was ever created does nothing.
	 */
	private void showLoading(boolean isShow){
		if(isShow){
			if(loadingDialog==null){
				loadingDialog = LoadingDialog.create(context,"",true, true,R.drawable.ysj_highlight_spinner, null);
				loadingDialog.setContentBackgroundRes(R.drawable.ysj_highlight_bg_dialog_corner);
				loadingDialog.setMessage(R.string.ysj_logining);
			}
			loadingDialog.show();
		}else{
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
		}

	}


	/**
	 * Description: 显示免流量套餐获取选择窗口<br>
	 */
	public void showFlowDialog(int flag) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.ysj_dialog_flow_get,
				null);
		// Each call builds a new AlertDialog and overwrites the dialog field, so dismissDialog
		// only affects the most recent one.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialog = builder.create();
		// The window is customized after show(), so setContentView replaces the content
		// AlertDialog installs on its first show.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.CENTER);
		window.setAttributes(params);
		window.setContentView(contentView);
		successLayout = (RelativeLayout) contentView
				.findViewById(R.id.flow_free_get_suc_layout);
		getLayout = (RelativeLayout) contentView
				.findViewById(R.id.flow_free_get_layout);
		getCloseButton = (ImageView) contentView
				.findViewById(R.id.dialog_get_close_btn);
		successCloseButton = (ImageView) contentView
				.findViewById(R.id.dialog_suc_close_btn);
		getButton = (Button) contentView.findViewById(R.id.flow_get_btn);
		buyLayout = (RelativeLayout) contentView
				.findViewById(R.id.flow_buy_layout);
		buySmallButton = (Button) contentView
				.findViewById(R.id.flow_buy_small_btn);
		buyLargeButton = (Button) contentView
				.findViewById(R.id.flow_buy_lager_btn);

		hasGetCloseButton = (ImageView) contentView
				.findViewById(R.id.has_get_close_btn);
		successCloseButton.setOnClickListener(this);
		getCloseButton.setOnClickListener(this);
		hasGetCloseButton.setOnClickListener(this);
		getButton.setOnClickListener(this);
		buySmallButton.setOnClickListener(this);
		buyLargeButton.setOnClickListener(this);
		contentReady = true;
		showState(flag);
		dialog.setOnDismissListener(this);
	}

	/**
	 * Description: 按状态切换显示的布局 <br>
	 * 
	 * @param flag
	 *            1:获取套餐页面
	 *            2:获取成功页面
	 *            3:购买流量包页面
	 * 
	 */
	public void showState(int flag) {
		// The layout fields are assumed to be bound by showFlowDialog; a flag other than 1, 2 or 3
		// leaves every layout's visibility unchanged.
		if (context == null) {
			return;
		}
		switch (flag) {
		case STATE_GET:
			getLayout.setVisibility(View.VISIBLE);
			getLayout.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.ysj_poster_default));

			successLayout.setVisibility(View.GONE);
			buyLayout.setVisibility(View.GONE);
			break;
		case STATE_SUCCESS:
			getLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.VISIBLE);
			successLayout.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.ysj_poster_default));
			buyLayout.setVisibility(View.GONE);

			break;
		case STATE_BUY:
			getLayout.setVisibility(View.GONE);
			successLayout.setVisibility(View.GONE);
			buyLayout.setVisibility(View.VISIBLE);
			successLayout.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.ysj_poster_default));
			break;
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.flow_get_btn://获取流量确认按钮
			// The claim dialog is closed right away; handleResult later opens a fresh dialog for
			// the success or buy state.
			new GetFlowTask().executeOnExecutor(Executors.newFixedThreadPool(5));
			dismissDialog();
			break;
		case R.id.dialog_get_close_btn://获取流量关闭海报按钮
		case R.id.dialog_suc_close_btn://获取流量成功页面关闭海报按钮
		case R.id.has_get_close_btn://已经获取流量包页面关闭海报按钮
			dismissDialog();
			break;
		case R.id.flow_buy_small_btn://已用尽流量包”立即购买“按钮
		case R.id.flow_buy_lager_btn://免流量用户还可以购买大流量包
			// Both buy buttons open the same web page, selected by me_item 1.
			Intent intent = new Intent();
			intent.putExtra("me_item", 1);
			intent.setClass(context, WebViewActivity.class);
			context.startActivity(intent);
			dismissDialog();
			break;

		default:
			break;
		}

	}

	/**
	 * Description: 回收背景图片<br>
	 */
	public static void recycleBackground(RelativeLayout relativeLayout) {
		// Clears the view's background before recycling, so the view is never left holding a
		// recycled bitmap.
		if (relativeLayout != null) {
			Drawable drawable = relativeLayout.getBackground();
			relativeLayout.setBackgroundDrawable(null);
			if (drawable != null && drawable instanceof BitmapDrawable) {
				Log.i(TAG, "recycle Bitmap resource!!");
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	/**
	 * Description: 消失<br>
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Description: 获取服务器返回的串转换成JSONObject <br>
	 */
	private JSONObject parseResult(String json) {
		// Returns null for null input or JSON that fails to parse; both cases are logged.
		JSONObject jsonObject = null;
		Log.e(TAG, "getFreeFlowState result: " + json);
		try {
			if (json != null) {
				jsonObject = new JSONObject(json);
			}
		} catch (JSONException e) {
			Log.e(TAG, "getFreeFlowState result: " + json + " exception: "
					+ e.toString());
		}
		return jsonObject;
	}

	private String queryFreeFlow(String userId) {
		List nameValuePairs = null;
		// A GET request with the user id as the phone query parameter and no body pairs.
		String url = Parameter.getUserInfo() + "uis/index.php/Sinkiang/Flow/getFlowPackageSevenDay?phone=" + userId;
		String json = HttpUtils.request(url,
				nameValuePairs);
		Log.i(TAG, "getFreeFlow " + json);

		String code = RESULT_FAIL;
		// Mapping of outcomes: null or empty body gives "fail", and unparseable JSON also gives
		// "fail". {"status":1} gives "success". {"status":0,"message":"not-repeat-get"} returns
		// that message. {"status":5} gives "fail". A missing status reads as 0, and a missing
		// message then yields "".
		if (json == null || "".equals(json)) {
			code = RESULT_FAIL;
		} else {
			JSONObject bean =parseResult(json);
			if(bean == null) {
				code = RESULT_FAIL;// 返回转换异常
			}
			else {
				int status =  bean.optInt(KEY_STATUS);
				// 状态值
				if (STATUS_MESSAGE == status) {// 非成功状态会有message
					code = bean.optString("message");
				} else if (STATUS_SUCCESS == status) {
					code = RESULT_SUCCESS;
				} else {
					code = RESULT_FAIL;
				}

			}
		}

		return code;
	}


	/**
	 * doInBackground runs on a worker thread; onPreExecute and onPostExecute run on the UI thread,
	 * so the loading dialog and toasts are only touched there.
	 */
	private class GetFlowTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			return fetchFlowState(params);
		}

		protected void onPostExecute(String result) {
			handleResult(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// 开启加载圈
			showLoading(true);
			super.onPreExecute();
		}

		protected String fetchFlowState(Void... params) {
			String userId = Parameter.getUser();
			String code = queryFreeFlow(userId);
			Log.i(TAG, "GetFreeFlowTask get state:" + code);
			return code;
		}

		/**
		 * Any code not matched above, including an empty message, falls to the generic failure
		 * toast. Only the "fail" branch also dismisses the dialog.
		 */
		protected void handleResult(String code) {
			// 关闭加载圈
			showLoading(false);
			if (RESULT_SUCCESS.equals(code)) {
				FlowGetDialog.this.showFlowDialog(2);
			} else if (RESULT_FAIL.equals(code)) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.get_free_flow_fail),
						Toast.LENGTH_SHORT).show();
				dismissDialog();
			} else if (RESULT_NOT_REPEAT_GET.equals(code)) {
				FlowGetDialog.this.showFlowDialog(3);
			} else if (RESULT_NO_TELECOM_USER.equals(code)) {
				Toast.makeText(context,
						context.getResources().getString(R.string.get_free_flow_noxjdx),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context,
						context.getResources().getString(R.string.get_free_flow_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
