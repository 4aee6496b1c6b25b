package com.privenor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.widget.QualityFormatter;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.jxysj.R;

/**
 * 设置页的默认清晰度选择框:列出1到maxQuality档清晰度,当前清晰度高亮,
 * 选中后通过OnQualitySelectListener回调名称和质量值
 */
public class QualityDialog extends Dialog implements View.OnClickListener {

	public interface OnQualitySelectListener {
		void onQualitySelected(String str, int quality);

		void onCancel();
	}

	private final int maxQuality;
	private final LinearLayout content;
	private OnQualitySelectListener listener;

	/**
	 * maxQuality sets how many rows showDialog lists. Below 1 the list is empty.
	 */
	public QualityDialog(Context context, int maxQuality) {
		super(context);
		this.maxQuality = maxQuality;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		setContentView(content);
		setCanceledOnTouchOutside(true);
		// Cancel by back key or by an outside touch reports onCancel. A plain dismiss does not.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
	}

	public void setOnQualitySelectListener(OnQualitySelectListener listener) {
		this.listener = listener;
	}

	public void showDialog() {
		// Rebuilt on every call, so the highlight follows the quality that is current at that
		// moment.
		content.removeAllViews();
		int padding = (int) (14 * getContext().getResources().getDisplayMetrics().density);
		int current = Parameter.getQuality();
		// Highest first. maxQuality 3 lists 3, 2, 1.
		for (int quality = maxQuality; quality >= 1; quality--) {
			TextView item = new TextView(getContext());
			item.setText(QualityFormatter.format(quality));
			item.setGravity(Gravity.CENTER);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			item.setPadding(padding, padding, padding, padding);
			item.setTextColor(getContext().getResources().getColor(
					quality == current ? R.color.ysj_uhd_maincolor : R.color.ysj_white));
			// The tag carries the quality back to onClick.
			item.setTag(quality);
			item.setOnClickListener(this);
			content.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		show();
	}

	@Override
	public void onClick(View v) {
		int quality = (Integer) v.getTag();
		// With a listener set the dialog stays open and closing it is the listener's job. Without
		// one it just closes.
		if (listener != null) {
			listener.onQualitySelected(QualityFormatter.format(quality), quality);
		} else {
			dismiss();
		}
	}
}
