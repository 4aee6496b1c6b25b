/*
 * Wraps an AlertDialog that shows the sound layout centred, at 80% of the display width, and
 * closes when the user touches outside it. Each show() builds a new dialog. dismiss and isShowing
 * act on the most recent one and do nothing, or return false, before the first show.
 */
package com.privenor.niceplay;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.privenor.niceplay.jxysj.R;

public class SoundDialog {

	private static final String TAG = "SoundDiaolog";
	private Context context;
	private AlertDialog dialog;

	public SoundDialog(Context context) {
		this.context = context;
	}

	/**
	 * Calling show again replaces the reference to any earlier dialog, so dismiss then reaches
	 * only the newest one.
	 */
	public void show() {
		dialog = new AlertDialog.Builder(context).create();

		View layout = LinearLayout.inflate(context,
				R.layout.ysj_dialog_sound, null);

		dialog.setCanceledOnTouchOutside(true);

		// 设置 dialog 窗口显示位置为 居中显示
		Window window = dialog.getWindow();

		WindowManager.LayoutParams layoutParams = window.getAttributes();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		layoutParams.height = LayoutParams.WRAP_CONTENT;// 窗口的高 是自适应
		// Width comes from the default display: for example 1920 px wide gives (int)(1920 * 0.8) =
		// 1536 px.
		layoutParams.width = (int) (display.getWidth() * 0.8);// 窗口的宽
		window.setGravity(Gravity.CENTER);// 居中显示
		window.setAttributes(layoutParams);
		dialog.show();
		// The content view is set after show() so that the inflated layout replaces the one
		// AlertDialog installs when it is shown.
		window.setContentView(layout);

	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog != null ? dialog.isShowing() : false;
	}

}
