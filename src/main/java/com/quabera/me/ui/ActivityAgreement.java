/*
 * Shows the agreement text under a title bar and closes when the view with id left is clicked.
 */
package com.quabera.me.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.base.application.ActivityBase;
import com.base.util.ToastUtils;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

public class ActivityAgreement extends ActivityBase implements View.OnClickListener {
	private static final String TAG = "ActivityAgreement";
	private TextView text = null;
	private View mVUpLine = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_activity_agreement);
		text = (TextView) findViewById(R.id.agree);
		mVUpLine = findViewById(R.id.up_line);
		UpLine mUpLine = new UpLine(mVUpLine, this);
		mUpLine.mTxtVText.setText(getString(R.string.ysj_agreement_title));
		setData();
		Log.i(TAG, "onCreate");
	}

	/**
	 * The text is not set inside onCreate. It is posted as a Runnable to the handler obtained from
	 * ToastUtils and applied when that handler runs it.
	 */
	private void setData() {
		ToastUtils.getInstance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				text.setText(R.string.ysj_agreement_text);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left) {
			finish();
		}
	}
}
