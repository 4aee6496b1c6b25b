package com.privenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 简介文字:默认收起只显示几行,点击展开全文,再点收起
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 3;

	private boolean expanded = false;

	public ExpandableTextView(Context context) {
		super(context);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(this);
		applyState();
	}

	/**
	 * 设置新内容时回到收起状态
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		expanded = false;
		super.setText(text, type);
		applyState();
	}

	@Override
	public void onClick(View v) {
		expanded = !expanded;
		applyState();
	}

	private void applyState() {
		setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		setEllipsize(expanded ? null : android.text.TextUtils.TruncateAt.END);
	}
}
