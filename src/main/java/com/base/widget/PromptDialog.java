/*
 * Builds a prompt with confirm only, or with confirm and cancel. The constructors are private, so
 * create is the only way to get one. create inflates the layout, stores its views in the fields,
 * fills in the title and message, sizes the panel to 80% of screen width and wires the buttons.
 * Each button first dismisses the dialog, then reports true or false to whatever callback the
 * field holds at click time. The setters change text and visibility of those same views, and do
 * nothing before the fields are set.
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
 * 基础包中提示对话框架
 */
public class PromptDialog extends Dialog {

	/* ---------- Views ---------- */
	private TextView titleView = null;
	private TextView messageView = null;
	private TextView yesButton = null;
	private TextView noButton = null;
	
	/* ---------- Listeners ---------- */
	public interface PromptCallback {
		public void onResult(boolean success);
	}
	public PromptCallback callback = null;

	
	/* ---------- Constructor ---------- */
	private PromptDialog(Context context) {
		this(context, R.style.basebase_dialog_prompt);
	}

	private PromptDialog(Context context, int theme) {
		super(context, theme);
	}

	
	/* ---------- Overridden Methods ---------- */
	@Override
	public void setTitle(CharSequence title) {
		// setTitle is overridden so the title goes to the layout's text view and not to the window
		// title.
		if (this.titleView != null) {
			if (title != null && title.length() != 0) {
				this.titleView.setText(title);
				this.titleView.setVisibility(View.VISIBLE);
			} else {
				this.titleView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void setTitle(int titleId) {
		// Unlike the CharSequence overload, this leaves visibility unchanged, so a title hidden by
		// create stays hidden.
		if (this.titleView != null) {
			this.titleView.setText(titleId);
		}
	}

	
	/* ---------- Method Interface ---------- */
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
	
	public void setYesText(String yesText) {
		if (this.yesButton != null) {
			if (yesText != null && yesText.length() != 0) {
				this.yesButton.setText(yesText);
			} else {
				// Null or empty text clears the label instead of keeping the old text.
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

	/**
	 * Clamps the value to [0,1] before applying it: 1.5 becomes 1 and -0.2 becomes 0. It also
	 * forces the window to the center.
	 */
	private static void applyDimAmount(Dialog dialog, float dim) {
		if (dialog != null) {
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

	/*----------Static Creater----------*/
	public static PromptDialog create(Context context, String title, String message, PromptCallback click,
									  boolean hideCancelButton) {
		// Creates a dialog object
		final PromptDialog dialog = new PromptDialog(context, R.style.basebase_dialog_prompt);
		
		View view = LayoutInflater.from(context).inflate(R.layout.ysj_basebase_dialog_prompt, null);
		
		LinearLayout mainView = (LinearLayout) view.findViewById(R.id.dialog_main);
		
		// find subView
		dialog.titleView = (TextView) view.findViewById(R.id.title);
		dialog.messageView = (TextView) view.findViewById(R.id.msg);
		dialog.yesButton = (TextView) view.findViewById(R.id.btn_yes);
		dialog.noButton = (TextView) view.findViewById(R.id.btn_no);
		
		// callback
		dialog.callback = click;

		// title
		if (TextUtils.isEmpty(title)) {
			dialog.titleView.setVisibility(View.GONE);
		} else {
			dialog.titleView.setText(title);
			dialog.titleView.setVisibility(View.VISIBLE);
		}
		
		// The back key cancels, which dismisses the dialog without calling the callback; only the
		// buttons report a result.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		
		// message
		if (TextUtils.isEmpty(message)) {
			dialog.messageView.setVisibility(View.GONE);
		} else {
			dialog.messageView.setText(message);
			dialog.messageView.setVisibility(View.VISIBLE);
		}
		
		// The int arithmetic runs left to right, so the multiply comes first: 1080 px gives 8640 /
		// 10 = 864. Evaluating 8/10 first would give 0.
		mainView.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels * 8/10;

  		final TextView button_yes = (TextView) view.findViewById(R.id.btn_yes);
  		// Replaces any layout text with the confirm string; calling setYesText later overrides it.
  		button_yes.setText(R.string.ysj_confirm);
  		button_yes.setOnClickListener(new View.OnClickListener(){
  			@Override
  			public void onClick(View v) {
  				// Dismissal happens first. The callback field is read at click time, so a callback
  				// assigned after create is the one used.
  				dialog.dismiss();
  				if (dialog.callback != null) {
  					dialog.callback.onResult(true);
  				}
  			}
  		});
  		
		// Hiding removes both the cancel button and its divider, leaving only confirm.
		if (hideCancelButton) {
			final TextView button_no = (TextView)view.findViewById(R.id.btn_no);
			button_no.setVisibility(View.GONE);
			view.findViewById(R.id.divider).setVisibility(View.GONE);
		} else {
  			final TextView button_no = (TextView)view.findViewById(R.id.btn_no);
	  		button_no.setText(R.string.ysj_cancel);
			button_no.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (dialog.callback != null) {
						dialog.callback.onResult(false);
					}
				}
			});
		}

		// Set the dialog layout
		dialog.setContentView(view);
		// Sets animation of the window
		dialog.getWindow().setWindowAnimations(R.style.basebase_dialog_windowanim);
		// The dialog comes back unshown; callers still have to call show().
		return dialog;
	}
}
