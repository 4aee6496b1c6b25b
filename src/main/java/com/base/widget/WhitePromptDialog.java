/*
 * Builds a white-background variant of the prompt dialog through create, the only entry point
 * because the constructors are private. updateVisibility keeps the title, the message and the
 * divider between them consistent. create and each title or message setter call it after changing
 * the text. The confirm and cancel buttons dismiss the dialog, then pass true or false to the
 * callback held at click time. The window is dimmed to half by default.
 */
package com.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

/**
 * 基础包中提示对话框架:信息白底版
 */
public class WhitePromptDialog extends Dialog {

	/* ---------- Views ---------- */
	private TextView titleView = null;
	private TextView messageView = null;
	/**
	 * Separates the title from the message, and is shown only when both have text.
	 */
	private View dividerView = null;
	private TextView yesButton = null;
	private TextView noButton = null;
	
	/* ---------- Listeners ---------- */
	public interface WhitePromptCallback {
		public void click(boolean success);
	}

	public WhitePromptCallback callback = null;

	
	/* ---------- Constructor ---------- */
	private WhitePromptDialog(Context context) {
		this(context, R.style.basebase_dialog_prompt);
	}

	private WhitePromptDialog(Context context, int theme) {
		super(context, theme);
	}

	
	/* ---------- Overridden Methods ---------- */
	@Override
	public void setTitle(CharSequence title) {
		// Null or empty text leaves the title hidden after updateVisibility. Before create assigns
		// the views, this call does nothing.
		if (this.titleView != null) {
			this.titleView.setText(title);
			updateVisibility();
		}
	}
	
	@Override
	public void setTitle(int titleId) {
		if (this.titleView != null) {
			this.titleView.setText(titleId);
			updateVisibility();
		}
	}

	
	/* ---------- Method Interface ---------- */
	public void setMessage(String message) {
		if (this.messageView != null) {
			this.messageView.setText(message);
			updateVisibility();
		}
	}
	
	public void setYesText(String yesText) {
		if (this.yesButton != null) {
			if (yesText != null && yesText.length() != 0) {
				this.yesButton.setText(yesText);
			} else {
				// Null or empty text clears the label.
				this.yesButton.setText("");
			}
		}
	}
	
	public void setNoText(String noText) {
		if (this.noButton != null) {
			if (noText != null && noText.length() != 0) {
				this.noButton.setText(noText);
			} else {
				this.noButton.setText("");
			}
		}
	}

	public void setDimAmount(float dim){
		applyDimAmount(this, dim);
	}

	private static void applyDimAmount(Dialog dialog, float dim) {
		if (dialog != null) {
			// Clamps the value into [0,1]: 2 becomes 1 and -1 becomes 0. It also centers the
			// window.
			if (dim > 1) {
				dim = 1;
			} else if (dim < 0) {
				dim = 0;
			}
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.dimAmount = dim;
			dialog.getWindow().setAttributes(lp);
		}
	}

	
	/**
	 * Needs all three views from create. For example, a title of "A" with an empty message hides
	 * the message and the divider but shows the title.
	 */
	private void updateVisibility() {
		if (TextUtils.isEmpty(this.messageView.getText().toString()) 
				|| TextUtils.isEmpty(this.titleView.getText().toString())) {
			this.dividerView.setVisibility(View.GONE);
		} else {
			this.dividerView.setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(this.messageView.getText().toString())) {
			this.messageView.setVisibility(View.GONE);
		} else {
			this.messageView.setVisibility(View.VISIBLE);
		}
		
		if (TextUtils.isEmpty(this.titleView.getText().toString())) {
			this.titleView.setVisibility(View.GONE);
		} else {
			this.titleView.setVisibility(View.VISIBLE);
		}
	}

	
	/*----------Static Creater----------*/
	public static WhitePromptDialog create(Context context, String title, String message, WhitePromptCallback click,
									  boolean hideCancelButton) {
		// Creates a dialog object
		final WhitePromptDialog dialog = new WhitePromptDialog(context, R.style.basebase_dialog_prompt);
		
		View view = LayoutInflater.from(context).inflate(R.layout.ysj_basebase_dialog_prompt_white, null);
		
		LinearLayout mainView = (LinearLayout) view.findViewById(R.id.dialog_main);
		
		// find subView
		dialog.titleView = (TextView) view.findViewById(R.id.title);
		dialog.messageView = (TextView) view.findViewById(R.id.msg);
		dialog.dividerView = view.findViewById(R.id.divider_msg_title);
		dialog.yesButton = (TextView) view.findViewById(R.id.btn_yes);
		dialog.noButton = (TextView) view.findViewById(R.id.btn_no);
		
		// callback
		dialog.callback = click;

		// title
		dialog.titleView.setText(title);
		
		// The back key cancels without calling the callback; only the buttons report a result.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		// message
		dialog.messageView.setText(message);
		// Runs after both texts are set, so the divider decision sees the final pair.
		dialog.updateVisibility();
		
		// The multiply comes first in int arithmetic: 720 px gives 5760 / 10 = 576.
		mainView.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels * 8/10;

  		// Sets the fixed confirm label; calling setYesText after create replaces it.
  		dialog.yesButton.setText(R.string.ysj_confirm);
  		dialog.yesButton.setOnClickListener(new View.OnClickListener(){
  			@Override
  			public void onClick(View v) {
  				// Dismissal happens first. The callback is read at click time, so a callback
  				// assigned after create is the one used.
  				dialog.dismiss();
  				if (dialog.callback != null) {
  					dialog.callback.click(true);
  				}
  			}
  		});
  		
		// Without a cancel button, the vertical divider between the buttons is hidden as well.
		if (hideCancelButton) {
			final TextView button_no = (TextView)view.findViewById(R.id.btn_no);
			button_no.setVisibility(View.GONE);
			view.findViewById(R.id.divider_vertical).setVisibility(View.GONE);
		} else {
	  		dialog.noButton.setText(R.string.ysj_cancel);
			dialog.noButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (dialog.callback != null) {
						dialog.callback.click(false);
					}
				}
			});
		}

		// Set the dialog layout
		dialog.setContentView(view);
		// Sets animation of the window
		dialog.getWindow().setWindowAnimations(R.style.basebase_dialog_windowanim);
		// Sets the default dim to half; setDimAmount can change it later.
		applyDimAmount(dialog, 0.5f);
		return dialog;
	}
}
