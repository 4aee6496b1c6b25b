/*
 * Shows a comment input popup at the bottom of the screen, checks the typed text and hands it to a
 * listener the caller supplies. All state is static: the inflated view and PopupWindow are built
 * on the first show2 call and reused later, while the listener and click handlers are replaced on
 * each call. Sending a non-empty comment calls the listener and dismisses the popup. Dismissing
 * hides the keyboard and clears the input for the next show.
 */
package com.privenor.fram;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.privenor.niceplay.jxysj.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommentPopup {
	/**
	 * Inflated once and reused by later show2 calls, together with popupWindow below.
	 */
	public static View dialogView = null;
	public static PopupWindow popupWindow = null;
	public static EditText commentInput;
	public static TextView sendButton;
	public static String commentText = "";

	public static CommentSendListener listener = null;

	/**
	 * attachToView only supplies the window for showAtLocation; the popup is pinned to the bottom
	 * edge at full width.
	 */
	public static void show2(Activity activity, View attachToView, CommentSendListener listener) {
		CommentPopup.listener = listener;
		if (dialogView == null)
			dialogView = activity.getLayoutInflater().inflate(R.layout.ysj_dialog_comment, null);

		if (popupWindow == null)
			popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setAnimationStyle(R.style.popWindow_animation_in2out);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A non-null background lets the focusable popup close on outside touches and the back
		// key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		popupWindow.showAtLocation(attachToView, Gravity.BOTTOM, 0, 0);

		commentInput = (EditText) dialogView.findViewById(R.id.comment_et);
		sendButton = (TextView) dialogView.findViewById(R.id.comment_send);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input of only spaces counts as empty and shows the toast
				// instead of being sent.
				commentText = commentInput.getText().toString().trim();
				if (TextUtils.isEmpty(commentText)) {
					Toast.makeText(activity, "评论不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// With no listener set, a non-empty comment is neither sent nor dismissed, so
					// the popup stays open.
					if (CommentPopup.listener != null) {
						if (commentText.length() != 0) {
							CommentPopup.listener.onCommentSend(true, commentText);
							popupWindow.dismiss();
						}
					}
				}
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hideKeyboard(activity, commentInput.getWindowToken());
				// Clearing here makes each show2 start with an empty box, even though the same
				// EditText is reused.
				commentInput.setText("");
			}
		});

		// 延迟弹出软键盘
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread 200 ms after show2, once the popup has been asked
				// to show.
				showKeyboard(commentInput);
			}
		}, 200);
	}

	public static void showKeyboard(EditText editText) {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, 0);
		}
	}

	/**
	 * Does nothing for a null token, for example when the input view is not attached to a window.
	 */
	public static void hideKeyboard(Context context, IBinder inputWindowToken) {
		if (inputWindowToken != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputWindowToken, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public interface CommentSendListener {
		public void onCommentSend(boolean isSuccessfulSent, String commentContent);
	}
}
