/*
 * Builds a focusable, full-width popup with a comment box and a send button. Sending hands
 * non-empty text to the listener's onSubmit and then closes the popup; empty text only shows a
 * toast. A text watcher caps the box at 21 characters, and a focus listener shows or hides the
 * soft keyboard.
 */
package com.privenor.fram;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.privenor.niceplay.jxysj.R;

/**
 * 评论的pp
 * */
public class CommentPopup2 extends PopupWindow {

	private View contentView;
	/**
	 * Assigned after the send button's listener is attached; that listener reads the field only
	 * when clicked, so by then it is set.
	 */
	private EditText commentEdit;

	public CommentPopup2(final Context context,
			final CommentsFragment.CommentSubmitListener listener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.ysj_dialog_comment, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ysj_transparent));
		// Focusable plus INPUT_METHOD_NEEDED lets the EditText inside the popup take focus and
		// receive keyboard input.
		setFocusable(true);
		setInputMethodMode(INPUT_METHOD_NEEDED);
		// ADJUST_RESIZE resizes the window when the keyboard opens, so the input row stays in
		// view.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		TextView commentSend = (TextView) contentView.findViewById(R.id.comment_send);
		commentSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read at click time, so it reflects the box after any trimming done
				// by the text watcher.
				String content = commentEdit.getText().toString();
				// TextUtils.isEmpty is true for null or zero length; a string of spaces is not
				// empty and is submitted.
				if (TextUtils.isEmpty(content))
					Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT).show();
				else {
					listener.onSubmit(content);
					// The popup closes only after a successful hand-off; on empty input it stays
					// open for editing.
					dismiss();
				}
			}
		});
		
		commentEdit = (EditText)contentView.findViewById(R.id.comment_et);
		commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager imm = ((InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
				// On gaining focus the keyboard is toggled; on losing focus it is hidden via the
				// box's window token.
				if (hasFocus)
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				else
					imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
			}
		});
		commentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Maximum comment length in characters.
				final int num = 21;
				Editable editable = commentEdit.getText();
				int len = editable.length();
				// Example: pasting into a 20-character box to reach 25 characters cuts it to the
				// first 21.
				if (len > num) {
					Toast.makeText(context, "评论字数超过限制", Toast.LENGTH_SHORT).show();
					// The cursor position is saved before setText, because replacing the text
					// resets it.
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					//截取新字符串 
					String newStr = str.substring(0, num);
					// setText calls this watcher again, but the new length is 21, not above the
					// limit, so the recursion stops at once.
					commentEdit.setText(newStr);
					editable = commentEdit.getText();

					//新字符串的长度
					int newLen = editable.length();
					//旧光标位置超过字符串长度
					if(selEndIndex > newLen)
					{
						// A cursor that was past the cut point, such as at 25, is moved to the new
						// end, 21; a cursor inside the kept text stays put.
						selEndIndex = editable.length();
					}
					//设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				}
			}
			
			// Only onTextChanged enforces the limit; the other two callbacks are intentionally
			// empty.
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
}
