/*
 * Shows a switch preference with its own layout, whose on/off image mirrors the auto-play setting
 * held by Parameter. Each bind reads the stored value, shows the on image if that value is true
 * and installs a click listener. Each click flips the local flag, swaps the image and writes the
 * new value back.
 */
package com.privenor.view2;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jalnotor.sdk.param.Parameter;
import com.privenor.jxysj.util.LogUtil;
import com.privenor.jxysj.util.LogUtil.LEVEL;
import com.privenor.niceplay.jxysj.R;

/**
 * 自定义一个switch preference
 */
public class MySwitchPreference extends SwitchPreference {

	private ImageView switchImage;// switch图标
	private boolean autoPlay = false;

	private static final String TAG = "MySwitchPreference";

	public MySwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.ysj_layout_switch_preference);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				toggleAutoPlay();
				return true;
			}
		});
		initView(view);
	}

	private void initView(View view) {
		switchImage = (ImageView) view.findViewById(R.id.btn_switch);
		// Only the exact string "true" counts as on; null or any other value leaves the flag
		// false, and the image is then left as the layout provides it.
		autoPlay = "true".equals(Parameter.getAutoPlay());
		if (autoPlay) {
			switchImage.setImageResource(R.drawable.ysj_switch_on);
		}
	}

	private void toggleAutoPlay() {
		if (autoPlay) {
			LogUtil.log(LEVEL.INFO, TAG, "onClick set isAllowd to false", true);
			switchImage.setImageResource(R.drawable.ysj_switch_off);
			autoPlay = false;
			// The first argument is false in both branches, and the second carries the new state.
			Parameter.setAutoPlay(false, autoPlay);
		} else {
			LogUtil.log(LEVEL.INFO, TAG, "onClick set isAllowd to true", true);
			switchImage.setImageResource(R.drawable.ysj_switch_on);
			autoPlay = true;
			Parameter.setAutoPlay(false, autoPlay);
		}
	}
}
