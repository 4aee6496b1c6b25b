/*
 * Makes a clickable text span whose color comes from an activity's nav background when one is
 * given, and whose click opens the agreement URL from the cached config in WebViewActivity.
 */
package com.privenor.view2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.base.config.ConfigDataAh;
import com.base.config.ConfigManager;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.children.data.UGCTempUiBean;
import com.privenor.niceplay.jxysj.R;

/**
 * user agreement
 *
 */
public class TermsSpan extends ClickableSpan {

	private String text;
	private Context context;
	private String url;
	private UGCTempUiBean.ActivityBean activity;
	
	
	public  TermsSpan(String tex,Context context,String url) {
		this.text = tex;
		this.context = context;
		this.url = url;
	}
	public  TermsSpan(String tex,Context context,String url,UGCTempUiBean.ActivityBean activity) {

		this.text = tex;
		this.context = context;
		this.url = url;
		this.activity = activity;

	}
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(context.getResources().getColor(R.color.ysj_uhd_maincolor));
		if (activity != null) {
			try {
				// parseColor takes strings such as "#RRGGBB"; a null or unparsable nav_bg throws,
				// and the catch falls back to the main color.
				ds.setColor(Color.parseColor(activity.getNav_bg()));
			}catch (Exception e){
				ds.setColor(context.getResources().getColor(R.color.ysj_uhd_maincolor));
			}
		}else {
			ds.setColor(context.getResources().getColor(R.color.ysj_uhd_maincolor));
		};		
	}

	@Override
	public void onClick(View widget) {
		ConfigDataAh  configDataAh = ConfigManager.getInstance().loadCachedConfig();
		// Without a cached config or agreement URL the click does nothing.
		if (configDataAh == null||TextUtils.isEmpty(configDataAh.getUgcVodAgreementUrl())) {
			return;
		}
		// Passes the URL under msgurl, a fixed me_item value and a title, then launches from the
		// stored context.
		Intent i = new Intent(context, WebViewActivity.class);
		i.putExtra("msgurl", configDataAh.getUgcVodAgreementUrl());
		i.putExtra("me_item", 17);
		i.putExtra("title", "协议");
		context.startActivity(i);
	}
}
