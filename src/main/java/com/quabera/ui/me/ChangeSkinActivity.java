/*
 * Lets the user switch between a blue theme (0) and a red theme (1), stored as an int under the
 * preference key "theme". On creation the screen shows the blue marker by default and switches to
 * the red marker and red bar colors when the stored value is 1. Tapping a choice saves it, updates
 * the markers and the status and top bar colors, sets isChange and finishes the main activity held
 * by MyApplication. Leaving through the left button or back starts MainActivity again only after a
 * choice was tapped.
 */
package com.quabera.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.application.ActivityBaseTheme;
import com.base.application.MyApplication;
import com.base.util.BarUtils;
import com.privenor.jxysj.util.PreferenceHelper;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.jxysj.R;

public class ChangeSkinActivity extends ActivityBaseTheme implements View.OnClickListener{
	private View bgRed = null;
	private View bgblue = null;
	
	private View topBg;
	
	/**
	 * Set by either choice, even when it matches the current theme.
	 */
	public boolean isChange = false;//标记是否换过皮肤了
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_change_skin);
		BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));

		TextView titleText=(TextView)findViewById(R.id.text);
		topBg=findViewById(R.id.up_line);
		titleText.setText("换肤设置");
		
		findViewById(R.id.left).setOnClickListener(this);
		bgRed = findViewById(R.id.v_red);
		bgblue = findViewById(R.id.v_blue);
		findViewById(R.id.tv_blue).setOnClickListener(this);
		findViewById(R.id.tv_red).setOnClickListener(this);
		// Any stored value other than 1 leaves the blue state shown.
		bgRed.setVisibility(View.GONE);
		bgblue.setVisibility(View.VISIBLE);
		if (PreferenceHelper.getInt2("theme", 0) == 1) { // 已选红色主题
			bgRed.setVisibility(View.VISIBLE);
			bgblue.setVisibility(View.GONE);
			BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor_red));
			topBg.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor_red));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			// The main activity finished by a theme tap is replaced by the one started here.
			if(isChange){
				startActivity(new Intent(this, MainActivity.class));
			}
			break;
		//变成蓝色主题
		case R.id.tv_blue:
			PreferenceHelper.putInt2("theme", 0);
			bgRed.setVisibility(View.GONE);
			bgblue.setVisibility(View.VISIBLE);
			BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor));
			topBg.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor));
			isChange = true;
			// Closed here; a new MainActivity is started on exit because isChange is now true.
			if(MyApplication.mainActivity != null){
				MyApplication.mainActivity.finish();
			}
			break;
		//变成红色主题
		case R.id.tv_red:
			PreferenceHelper.putInt2("theme", 1);
			bgRed.setVisibility(View.VISIBLE);
			bgblue.setVisibility(View.GONE);
			BarUtils.setStatusBarColor(this, getResources().getColor(R.color.ysj_uhd_maincolor_red));
			topBg.setBackgroundColor(getResources().getColor(R.color.ysj_uhd_maincolor_red));
			isChange = true;
			if(MyApplication.mainActivity != null){
				MyApplication.mainActivity.finish();
			}
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
		// Finishes this screen, then starts MainActivity only if a theme was tapped.
		super.onBackPressed();
		if(isChange){
			startActivity(new Intent(this, MainActivity.class));
		}
	}
}
