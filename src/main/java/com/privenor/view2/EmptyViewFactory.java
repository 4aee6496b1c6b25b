/*
 * Builds a placeholder TextView that fills its parent and shows a centered gray notice from string
 * resources.
 */
package com.privenor.view2;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

public class EmptyViewFactory {
	/**
	 * Creates views if there is no video around.
	 * 
	 * @param context
	 * @return view
	 */
	public static View createNoVideoView(Context context) {
		// Fills both axes so the message centers in the whole area.
		LayoutParams vp = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		TextView noVideo = new TextView(context);
		noVideo.setLayoutParams(vp);
		noVideo.setText(context.getString(R.string.no_video_list));
		noVideo.setGravity(Gravity.CENTER);
		// Size is in dip, so the text keeps the same physical size across screen densities.
		noVideo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		noVideo.setTextColor(context.getResources().getColor(R.color.gray_textview));
		return noVideo;
	}
}
