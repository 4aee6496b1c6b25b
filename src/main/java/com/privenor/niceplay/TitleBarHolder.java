/*
 * Finds the views of a title bar under a given root and wires their clicks. The left button always
 * posts a BusContent with code 200 to the default EventBus, while the two right buttons and the
 * title text report to the supplied listener. The layout must contain views with the ids left,
 * right_1, right_2, right_line and text of the cast types.
 */
package com.privenor.niceplay;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.eventbus.BusContent;
import com.privenor.niceplay.jxysj.R;

import org.greenrobot.eventbus.EventBus;

public class TitleBarHolder {

	public View root = null;
	public ImageView leftButton = null;
	public ImageView rightButton1 = null;
	public ImageView rightButton2 = null;
	public LinearLayout rightLine = null;
	public TextView titleText = null;

	public TitleBarHolder(View root, View.OnClickListener listener) {
		this.root = root;
		this.leftButton = (ImageView) this.root.findViewById(R.id.left);
		this.rightButton1 = (ImageView) this.root.findViewById(R.id.right_1);
		this.rightButton2 = (ImageView) this.root.findViewById(R.id.right_2);
		this.rightLine = (LinearLayout) this.root.findViewById(R.id.right_line);
		this.titleText = (TextView) this.root.findViewById(R.id.text);
		
		// With a null listener no click handlers are set, not even the left button's EventBus
		// post.
		if(null != listener) {
			// The left button bypasses the listener, so a click there reaches EventBus subscribers
			// and not the caller.
			this.leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new BusContent(200));
				}
			});
			this.rightButton1.setOnClickListener(listener);
			this.rightButton2.setOnClickListener(listener);
			this.titleText.setOnClickListener(listener);
		}
	}
	
}
