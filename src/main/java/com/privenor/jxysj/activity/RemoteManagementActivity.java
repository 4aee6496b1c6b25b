/*
 * Shows the name of the bound set-top box and lets the user rename or unbind it. Unbinding runs
 * from the confirmation dialog to startUnbind(), then to UnbindTask, which calls
 * MultiscreenUtil.unbanding on a background thread. Its result is handled on the UI thread in
 * onUnbindResult. A 200 or 401 status clears the stored stb id and user id. The name is re-read in
 * onResume, so a rename made in ChangeRemoteNickNameActivity shows on return.
 */
package com.privenor.jxysj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.base.qr.CaptureActivity;
import com.base.qr.cache.StbCache;
import com.base.uplog.UplogManager;
import com.base.util.ToastUtils;
import com.base.widget.WhitePromptDialog;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.data.net.ResBean;
import com.privenor.niceplay.jxysj.R;

import java.util.concurrent.Executors;

public class RemoteManagementActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "RemoteManageMentActivity";
    public static final String STB_KEY = "stb";
    
    private String stbName = "";

    //取消绑定相关的所有成员
    private boolean unbinding = false;
    /**
     * Built once in onCreate and reused for every unbind click; show() would fail if it were still
     * null.
     */
    private WhitePromptDialog unbindDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_remote_manage);
		// Must run before any click can reach unbindDialog.show().
		showUnbindDialog();
		((TextView)findViewById(R.id.tv_stb_name)).setText(getStbName());
		findViewById(R.id.layout_title).findViewById(R.id.left).setOnClickListener(this);
		((TextView)findViewById(R.id.layout_title).findViewById(R.id.text)).setText(R.string.ysj_meview_remote_management);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Uses the same fallback chain as ChangeRemoteNickNameActivity.getNickName(): nickname, then
	 * user-info StbUserId, then the multi-stb user id, then the raw stb id.
	 */
	private String getStbName() {
	    String id = Parameter.getMultiStbId();
        String value = StbCache.getNickName(this, id);
	    if (TextUtils.isEmpty(value)) {
            value = "";
            String userInfo = StbCache.getUserInfo(this, id);
            if (!TextUtils.isEmpty(userInfo)) {
                String[] elements = userInfo.split("&");
                try {
                    for (String e : elements) {
                        if (e.contains("StbUserId=") || e.contains("stbUserId=")) {
                            value = e.substring("StbUserId=".length());
                            break;
                        }
                    }
                } catch (Exception e) {

                }
            }
            if (!TextUtils.isEmpty(Parameter.getMultiStbUserId())) {
                value = Parameter.getMultiStbUserId();
            }
            if (TextUtils.isEmpty(value)) {
                value = id;
            }
        }
        return value;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reading here picks up a nickname saved by the rename screen, which closes back to
		// this activity.
		refreshStbName();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.left) {
			finish();
		} else if(id == R.id.btn_detail){
			startActivity(new Intent(RemoteManagementActivity.this,ChangeRemoteNickNameActivity.class));//设置机顶盒昵称
		} else if (id ==R.id.btn_unbind){
			unbindDialog.show();
		}
	}


    /**
     * The unbinding flag blocks a second request while one is in flight. It is cleared only in
     * onUnbindResult, on the UI thread. Each accepted call creates a new single-thread executor.
     */
    private void startUnbind() {
        if (!unbinding) {
            unbinding = true;
            new UnbindTask().executeOnExecutor(Executors.newSingleThreadExecutor());
        }
    }

    private void refreshStbName() {
        ((TextView)findViewById(R.id.tv_stb_name)).setText(getStbName());
    }

    private void showUnbindDialog() {
        unbindDialog = WhitePromptDialog.create(this,
                getString(R.string.ysj_notice),
                getString(R.string.ysj_unbanding_notice),
                new WhitePromptDialog.WhitePromptCallback() {
                    @Override
                    public void click(boolean ok) {
                        if (ok) {
                            startUnbind();
                        }
                    }
                }, false);
    }

    /**
     * Non-static inner class, so the result handler can call finish(), startActivity() and
     * getString() on the enclosing activity.
     */
    public class UnbindTask extends AsyncTask<Void, Void, ResBean> {
        @Override
        protected ResBean doInBackground(Void... params) {
            return unbind(params);
        }

        @Override
        protected void onPostExecute(ResBean result) {
            onUnbindResult(result);
        }

        protected ResBean unbind(Void... params) {
            Parameter.getUser();
            // Reads the user and stb id when the background thread runs, not when the dialog was
            // confirmed.
            return MultiscreenUtil.unbanding(Parameter.getUser(), Parameter.getMultiStbId());
        }

        protected void onUnbindResult(ResBean result) {
            unbinding = false;
            if (result != null) {
                // 200 logs the unbind, clears both ids and closes the screen. 401 clears both ids
                // and opens CaptureActivity without finishing. 402, any other code or a null
                // result only shows the failure toast and keeps the ids.
                switch (result.statusCode) {
                    case 200:
                        // Must run before the ids are cleared below, since it reads the same stb
                        // id and user id.
                        UplogManager.sendBind(Parameter.getMultiStbId(), Parameter.getMultiStbUserId(), 0);
                        ToastUtils.getInstance().show(getString(R.string.ysj_unband_sucess), Toast.LENGTH_SHORT);
                        Parameter.setMutiStbId(true, "");
                        Parameter.setMultiStbUserId(true,"");
                        finish();
                        break;
                    case 401:
                        ToastUtils.getInstance().show(getString(R.string.ysj_unbanded),
                                Toast.LENGTH_SHORT);
                        Parameter.setMutiStbId(true, "");
                        Parameter.setMultiStbUserId(true,"");
                        Intent intent =new Intent(RemoteManagementActivity.this, CaptureActivity.class);
                        startActivity(intent);
                        break;
                    case 402:
                        ToastUtils.getInstance().show(getString(R.string.ysj_unband_fail),
                                Toast.LENGTH_SHORT);
                        break;

                    default:
                    	ToastUtils.getInstance().show(getString(R.string.ysj_unband_fail),
                                Toast.LENGTH_SHORT);
                }
            } else {
            	ToastUtils.getInstance().show(getString(R.string.ysj_unband_fail), Toast.LENGTH_SHORT);
            }
            super.onPostExecute(result);
        }
    }

}
