/*
 * Shows a square popup centred over an anchor view, with an icon and a line of text, as feedback
 * while a gesture changes a value. Repeated showHint calls reuse the open window and only swap the
 * icon and text. Hiding is done by posting a dismiss runnable on the shared ToastUtils handler.
 * Each show or hideAfter call first removes any pending dismiss, so only the latest delay applies.
 */
package com.base.player.gesture;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.util.ToastUtils;
import com.privenor.niceplay.jxysj.R;

/**
 * 音量、亮度手势的浮窗提示
 */
public class HintPopup extends PopupWindow {
	private static final boolean	DEBUG		= false;

	private ImageView				imageView	= null;
	private TextView				textView	= null;
	private boolean					autoHide;
	private View					anchorView	= null;

	@SuppressLint("InflateParams")
	public HintPopup(View anchor, boolean isAutoHide) {
		// Width and height both use the same popup_height dimension, so the window is square.
		super(LayoutInflater.from(anchor.getContext()).inflate(R.layout.ysj_baseplayer_gesture_popup, null), anchor
				.getContext().getResources().getDimensionPixelSize(R.dimen.baseplayer_gesture_popup_height), anchor
				.getContext().getResources().getDimensionPixelSize(R.dimen.baseplayer_gesture_popup_height));
		imageView = (ImageView) getContentView().findViewById(R.id.image);
		textView = (TextView) getContentView().findViewById(R.id.text);
		anchorView = anchor;
		autoHide = isAutoHide;
	}

	public HintPopup(View anchor) {
		this(anchor, false);
	}

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	public void showHint(boolean isBackward, String text) {
		ToastUtils.getInstance().getHandler().removeCallbacks(hideRunnable);
		// true selects the volume icon and false the brightness icon.
		if (isBackward) {
			imageView.setImageResource(R.drawable.ysj_baseplayer_gesture_volume);
		} else {
			imageView.setImageResource(R.drawable.ysj_baseplayer_gesture_bright);
		}
		textView.setText(text);
		if (!isShowing()) {
			showAtLocation(anchorView, Gravity.CENTER, 0, 0);
		}
		if (autoHide) {
			ToastUtils.getInstance().getHandler().postDelayed(hideRunnable, 500L);
		}
	}

	public void hideAfter(long delay) {
		ToastUtils.getInstance().getHandler().removeCallbacks(hideRunnable);
		ToastUtils.getInstance().getHandler().postDelayed(hideRunnable, delay);
	}
}
