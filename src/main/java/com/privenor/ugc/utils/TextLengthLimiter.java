package com.privenor.ugc.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 限制输入框的字数, 超出部分截掉并提示
 */
public class TextLengthLimiter implements TextWatcher {

    private final int maxLength;
    private final EditText editText;

    public TextLengthLimiter(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            int selection = Math.min(editText.getSelectionEnd(), maxLength);
            s.delete(maxLength, s.length());
            editText.setSelection(Math.max(0, selection));
            Toast.makeText(editText.getContext(), "最多输入" + maxLength + "个字", Toast.LENGTH_SHORT).show();
        }
    }
}
