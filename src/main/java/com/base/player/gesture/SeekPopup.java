/*
 * Shows a square popup centred over an anchor view while a seek gesture runs. It holds a direction
 * icon and the text current/total, both times formatted by TimeFormatter. The current-time part is
 * coloured with highlightColor, and the rest keeps the white text colour set in the constructor.
 * Dismissal is posted on the shared ToastUtils handler. showProgress and hideAfter cancel any
 * pending dismiss first, so a later call restarts the delay.
 */
package com.base.player.gesture;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.player.base.TimeFormatter;
import com.base.util.ToastUtils;
import com.privenor.niceplay.jxysj.R;

/**
 * 进度调节手势的浮窗提示
 */
public class SeekPopup extends PopupWindow {
	private static final boolean	DEBUG			= false;

	private ImageView				imageView		= null;
	private TextView				textView		= null;
	private boolean					autoHide;
	private View					anchorView		= null;
	private int						highlightColor	= 0xffdd0000;
	private int						textColor		= 0xffffffff;

	@SuppressLint("InflateParams")
	public SeekPopup(View anchor, boolean isAutoHide) {
		super(LayoutInflater.from(anchor.getContext()).inflate(R.layout.ysj_baseplayer_gesture_popup, null), anchor
				.getContext().getResources().getDimensionPixelSize(R.dimen.baseplayer_gesture_popup_height), anchor
				.getContext().getResources().getDimensionPixelSize(R.dimen.baseplayer_gesture_popup_height));
		imageView = (ImageView) getContentView().findViewById(R.id.image);
		textView = (TextView) getContentView().findViewById(R.id.text);
		textView.setTextColor(textColor);
		anchorView = anchor;
		autoHide = isAutoHide;
	}

	public SeekPopup(View anchor) {
		this(anchor, false);
	}

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The isShowing check makes a dismiss that runs after the window has already
				// closed do nothing; any exception from dismiss is only logged.
				if (isShowing()) {
					dismiss();
				}
			} catch (Exception e) {
				Log.i("seekpopwnd", "e " + e.toString());
			}
		}
	};

	public void showProgress(boolean isBackward, int currentSecond, int totalSecond) {
		ToastUtils.getInstance().getHandler().removeCallbacks(hideRunnable);
		if (isBackward) {
			imageView.setImageResource(R.drawable.ysj_baseplayer_gesture_seek_left);
		} else {
			imageView.setImageResource(R.drawable.ysj_baseplayer_gesture_seek_right);
		}
		String current = TimeFormatter.formatTime(currentSecond, false);
		String total = TimeFormatter.formatTime(totalSecond, false);
		String text = current + "/" + total;
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// The span end is exclusive and stops at current.length(), so only the current time is
		// coloured while the slash and total keep textColor.
		builder.setSpan(new ForegroundColorSpan(highlightColor), 0, current.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
		// A failure from showAtLocation or the posting is logged here instead of propagating to
		// the caller.
		try {
			if (!isShowing()) {
				showAtLocation(anchorView, Gravity.CENTER, 0, 0);
			}
			if (autoHide) {
				ToastUtils.getInstance().getHandler().postDelayed(hideRunnable, 500L);
			}
		} catch (Exception e) {
			Log.e("SeekPopWnd", "e : " + e.toString());
		}
	}

	public void hideAfter(long delay) {
		ToastUtils.getInstance().getHandler().removeCallbacks(hideRunnable);
		ToastUtils.getInstance().getHandler().postDelayed(hideRunnable, delay);
	}
}
