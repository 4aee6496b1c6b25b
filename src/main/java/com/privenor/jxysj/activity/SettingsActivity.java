/*
 * Settings screen: a title bar with a back button above a SettingFragment that is added into
 * R.id.container on create. The back button and the back key both finish the activity. The logout
 * case calls LoginUtil.logout before closing.
 */
package com.privenor.jxysj.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.application.ActivityBaseTheme;
import com.base.util.BarUtils;
import com.privenor.jxysj.ui.SettingFragment;
import com.privenor.jxysj.util.LoginUtil;
import com.privenor.niceplay.jxysj.R;

public class SettingsActivity extends ActivityBaseTheme implements View.OnClickListener {
	private View upLine;
	private ImageView backButton;
	private TextView titleText;
	private Button logoutButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_settings);
		BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));
		initViews();
		Fragment fragment = new SettingFragment();
		// The fragment goes on the back stack. commitAllowingStateLoss does not throw if the
		// activity state is already saved.
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commitAllowingStateLoss();
	}
	
	private void initViews(){
		upLine = findViewById(R.id.uhd_upline);
		backButton = (ImageView)findViewById(R.id.left);
		titleText = (TextView)findViewById(R.id.text);
		logoutButton =(Button)findViewById(R.id.btn_logout);
		
		titleText.setText(getResources().getString(R.string.ysj_setting));
		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left:
			finish();
			break;
		case R.id.btn_logout:
			LoginUtil.logout(this);
			finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Calls finish() so the back key closes the activity rather than only popping the fragment
		// added to the back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
		return super.onKeyDown(keyCode, event);
	}

}
