/*
 * Shows a progress dialog assembled by create. create inflates the progress layout, can swap the
 * spinner image, and shows or hides the message. It also applies the cancel rules and a light dim.
 * The message and content views are assigned only inside create. A dialog made with a constructor
 * alone therefore ignores setMessage and has no content view for the background setters. The
 * spinner animation starts in onWindowFocusChanged.
 */
package com.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

/**
 * 一个无标题的进度对话框
 */
public class LoadingDialog extends Dialog {

	private TextView messageView = null;
	private View contentView = null;
	
	public LoadingDialog(Context context) {
		this(context, R.style.basebase_dialog_self);
	}
	
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * Unlike the String overload, this always makes the message visible.
	 */
	public void setMessage(int messageId) {
		if (this.messageView != null) {
			this.messageView.setText(messageId);
			this.messageView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setMessage(String message) {
		if (this.messageView != null) {
			if (message != null && message.length() != 0) {
				this.messageView.setText(message);
				this.messageView.setVisibility(View.VISIBLE);
			} else {
				this.messageView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Needs a dialog built by create, because create is the only place contentView is assigned.
	 */
	public void setContentBackgroundRes(int res) {
		this.contentView.setBackgroundResource(res);
	}
	
	public void setContentBackgroundColor(int color) {
		this.contentView.setBackgroundColor(color);
	}
	
	public void setContentBackgroundDrawable(Drawable drawable) {
		this.contentView.setBackground(drawable);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus change, and the cast needs the progress image's background to
		// be an AnimationDrawable. Starting the animation here, not during setup, means the view
		// is already attached to a window.
		final ImageView imageView = (ImageView) this.findViewById(R.id.progress);
		AnimationDrawable drawable = (AnimationDrawable)imageView.getBackground();
		drawable.start();
	}
	
	public static LoadingDialog create(Context context, CharSequence message,
			boolean canceledOnTouchOutside, boolean cancelable, int progressRes,
			DialogInterface.OnCancelListener listener) {
		LoadingDialog dialog = new LoadingDialog(context, R.style.basebase_dialog_self);

		dialog.setTitle("");
		dialog.setContentView(R.layout.ysj_basebase_dialog_progress);
		dialog.contentView = dialog.findViewById(R.id.all);
		// An id of zero or less keeps the background the layout declares.
		if (progressRes > 0) {
  			final ImageView imageView = (ImageView) dialog.findViewById(R.id.progress);
  			imageView.setBackgroundResource(progressRes);
  		}
  		dialog.messageView = (TextView) dialog.findViewById(R.id.progress_text);
  		if (message == null || message.length() == 0) {
  			dialog.messageView.setVisibility(View.GONE);
  		} else {
  			dialog.messageView.setText(message);
  			dialog.messageView.setVisibility(View.VISIBLE);
  		}
  		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
  		dialog.setCancelable(cancelable);
  		dialog.setOnCancelListener(listener);
  		// Gravity is set on the window's own attributes object, and setAttributes below applies it
  		// together with the dim amount.
  		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
  		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.2f;		//设置Dialog区域外即为黑暗的程度。[0~1]
		dialog.getWindow().setAttributes(lp);
		
		return dialog;
	}

}
