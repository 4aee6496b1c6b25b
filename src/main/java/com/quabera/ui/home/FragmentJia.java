/*
 * Shows a placeholder page reading "Coming Soon...". The view is inflated once and reused on later
 * calls.
 */
package com.quabera.ui.home;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.privenor.niceplay.jxysj.R;

public class FragmentJia extends BaseFragment{

	private View mVroot=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(mVroot == null){
			mVroot=LayoutInflater.from(getActivity()).inflate(R.layout.ysj_uhd_xiangjia_com, null);

			TextView text = (TextView) mVroot.findViewById(R.id.text);
			String comingString = "Coming ";
			String softString = "Soon...";
			SpannableStringBuilder ssb = new SpannableStringBuilder(comingString + softString);
		        // The first letter of each word is green: "C" at 0–1 and "S" at 7–8, since "Coming
		        // " is 7 characters long.
		        ssb.setSpan(new ForegroundColorSpan(Color.GREEN), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		        ssb.setSpan(new ForegroundColorSpan(Color.GREEN), comingString.length(), comingString.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		        // "Coming " and the "S" of "Soon" are set to 20 dip. The rest, "oon...", keeps the
		        // TextView's own size.
		        ssb.setSpan(new AbsoluteSizeSpan(20, true), 0, comingString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		        ssb.setSpan(new AbsoluteSizeSpan(20, true), comingString.length(), comingString.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	    text.setText(ssb);
			
		}
		return mVroot;
	}
}
