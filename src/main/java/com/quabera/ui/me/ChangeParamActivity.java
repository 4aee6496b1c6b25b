/*
 * Shows and edits the server address parameters kept in Parameter and applies them. onResume
 * refills the fields from Parameter each time the screen returns. The change_parma click resets
 * the stored login state and saves the typed addresses. It then clears the multiscreen ip and
 * port, logs in again on a background thread, refreshes columns and finishes. recover_default does
 * the same with the DefaultParam values.
 */
package com.quabera.ui.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.base.application.ActivityBase;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

public class ChangeParamActivity extends ActivityBase implements View.OnClickListener{
	
	private static final String TAG = "ChangeParamActivity";
	private View mVUpLine = null;//顶部状态栏
	private EditText mOis = null;
	private EditText mEpgs = null;
	private EditText mRms = null;
	private EditText mTrs = null;
	private EditText mSmpl = null;
	private EditText mUserinfo = null;
	private EditText mEpg = null;
	private EditText mPwd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_change_param_activity);
		
		mOis = (EditText) findViewById(R.id.ois);
		mEpgs = (EditText) findViewById(R.id.epgs);
		mRms = (EditText) findViewById(R.id.rms);
		mTrs = (EditText) findViewById(R.id.trs);
		mSmpl = (EditText) findViewById(R.id.smpl);
		mUserinfo = (EditText) findViewById(R.id.userinfo);
		mEpg = (EditText) findViewById(R.id.epg);
		mPwd = (EditText) findViewById(R.id.pwd);
		mVUpLine = findViewById(R.id.up_line);
		new UpLine(mVUpLine, this).mTxtVText.setText("修改配置项");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String ois = Parameter.getOis();
		String epgs = Parameter.getEpgs();
		String rms = Parameter.getRms();
		String trs = Parameter.get("trs");
		String epg = Parameter.getEpg();
		String smpl = Parameter.getSmpl();
		String userinfo = Parameter.getUserInfo();
		// Only ois keeps the layout's text when the stored value is empty; the other six fields
		// are overwritten even by an empty or null value, which shows as blank.
		if(!TextUtils.isEmpty(ois)){
			mOis.setText(ois);
		}
		mEpgs.setText(epgs);
		mRms.setText(rms);
		mTrs.setText(trs);
		mEpg.setText(epg);
		mSmpl.setText(smpl);
		mUserinfo.setText(userinfo);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_parma:
			
			String ois1 = mOis.getText().toString();
			String epgs1 = mEpgs.getText().toString();
			String rms1 = mRms.getText().toString();
			String trs1 = mTrs.getText().toString();
			String epg1 = mEpg.getText().toString();
			String smpl1 = mSmpl.getText().toString();
			String userinfo1 = mUserinfo.getText().toString();
			
			// The stored account is reset before the new addresses are written. User, password and
			// their input copies return to DefaultParam values, auto-login and remember-password
			// are cleared, the login flag and multi-STB id are reset, and the OCS token is
			// emptied.
			Parameter.setUser(false, DefaultParam.user);
			Parameter.setPassword(false, DefaultParam.password);
			Parameter.setUserInput(false, DefaultParam.user_input);
			Parameter.setPasswordInput(false, DefaultParam.password_input);
			Parameter.setAutoLogin(false, false);
			Parameter.setRememberPassword(false, false);
			Parameter.setIsLogin(true, false);
			Parameter.setMutiStbId(true, "");
			SoapClient.setOcsToken("");
			
			Parameter.setOis(false, ois1);
			String[] ocslist = new String[]{ois1};
			SoapClientJustLogin.setOcsList(ocslist);
			Parameter.setEpgs(false, epgs1);
			Parameter.setRms(false, rms1);
			Parameter.set("trs", trs1);
			Parameter.setEpg(false, epg1);
			Parameter.setSmpl(false, smpl1);
			Parameter.setUserInfo(false, userinfo1);
			// save runs after every set so all the edited values are persisted together; the login
			// thread below reads them back through Parameter.get.
			Parameter.save();
			
			MultiscreenUtil.ip = "";
			MultiscreenUtil.port = 0;
			
			SoapClientJustLogin.setOcsList(new String[]{ois1});
			// The login thread is not awaited: refreshByChangeEPG and finish run immediately, so
			// the column refresh can start before login has completed.
			new Thread(){
				@Override
				public void run() {
					SoapClientJustLogin.login(Parameter.get("user"),
							Parameter.get("password"),
							Parameter.get("terminal_id"),
							Parameter.get("terminal_type"),
							Parameter.get("mac"),
							Parameter.get("netmode"),
							Parameter.get("soft_ver"),
							Parameter.get("hard_ver"),
							Parameter.get("epg"));
				}
			}.start();
			ColumnManager.refreshByChangeEPG();
			finish();
			break;
		// Same reset sequence as the change case. Every address comes from DefaultParam except
		// trs, which is set to a fixed literal, and the OCS list is built from DefaultParam.ois.
		case R.id.recover_default:
			Parameter.setUser(false, DefaultParam.user);
			Parameter.setPassword(false, DefaultParam.password);
			Parameter.setUserInput(false, DefaultParam.user_input);
			Parameter.setPasswordInput(false, DefaultParam.password_input);
			Parameter.setAutoLogin(false, false);
			Parameter.setRememberPassword(false, false);
			Parameter.setIsLogin(true, false);
			Parameter.setMutiStbId(true, "");
			SoapClient.setOcsToken("");
			
			Parameter.setOis(false, DefaultParam.ois);
			Parameter.setEpgs(false, DefaultParam.epgs);
			Parameter.setRms(false, DefaultParam.rms);
			Parameter.set("trs", "trs-server.example:9999");
			Parameter.setEpg(false, DefaultParam.epg);
			Parameter.setSmpl(false, DefaultParam.smplAdress);
			Parameter.setUserInfo(false, DefaultParam.user_info);
			Parameter.save();
			
			MultiscreenUtil.ip = "";
			MultiscreenUtil.port = 0;
			
			SoapClientJustLogin.setOcsList(new String[]{DefaultParam.ois});
			new Thread(){
				@Override
				public void run() {
					SoapClientJustLogin.login(Parameter.get("user"),
							Parameter.get("password"),
							Parameter.get("terminal_id"),
							Parameter.get("terminal_type"),
							Parameter.get("mac"),
							Parameter.get("netmode"),
							Parameter.get("soft_ver"),
							Parameter.get("hard_ver"),
							Parameter.get("epg"));
				}
			}.start();
			ColumnManager.refreshByChangeEPG();
			finish();
			break;
		case R.id.left:
			finish();
			break;
		}
	}
	
}
