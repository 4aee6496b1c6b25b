/*
 * Bottom-anchored dialog that lets the user choose playback on the phone or on a bound TV box.
 * create wires the rows: choosing the phone clears MultiScreenConstant.InMutiMode, choosing the TV
 * sets it, and both dismiss and then call the listener with false or true. isBand checks the
 * binding on a worker thread for a non-default user; if no box id comes back, it posts message 1
 * so the handler marks the phone row. show refreshes the mark from MultiScreenConstant.IsMulting,
 * and setStbid controls whether the TV row is visible and selectable.
 */
package com.quabera.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.ToastUtils;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.privenor.niceplay.jxysj.R;

public class MultiScreenDialog extends Dialog {

	private static final String TAG = "MultiScreenDialog";
	private View mPhone = null;
	private View mTv = null;
	private TextView mMyTv = null;
	private ImageView mPhoneSelect = null;
	private ImageView mTvSeelct = null;
	private Button mCancel = null;

	private OnCilckLitener OnCilckLitener = null;
	
	
	/**
	 * The handler is bound to the looper of the thread that builds the dialog, so message 1 sent
	 * from isBand's worker thread updates the views on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				setPhone();
				break;
			
			default:
				break;
			}

		}
	};

	private MultiScreenDialog(Context context, int theme) {
		super(context, theme);
	}

	private MultiScreenDialog(Context context) {
		this(context, R.style.checknetwork_dialog);
	}

	public static MultiScreenDialog create(Context context, OnCilckLitener listener) {

		final MultiScreenDialog dialog = new MultiScreenDialog(context, R.style.checknetwork_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.ysj_multiscreen_dialog, null);

		WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
		wl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		// The listener is called without a null check from both row clicks, so create needs a
		// non-null listener.
		dialog.OnCilckLitener = listener;

		dialog.mMyTv = (TextView) view.findViewById(R.id.my_tv);

		dialog.mTvSeelct = (ImageView) view.findViewById(R.id.select2);
		dialog.mPhoneSelect = (ImageView) view.findViewById(R.id.select1);

		dialog.mPhone = view.findViewById(R.id.phone);
		dialog.mTv = view.findViewById(R.id.tv);
		dialog.mPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MultiScreenConstant.InMutiMode = false;
				dialog.setPhone();
				dialog.dismiss();
				dialog.OnCilckLitener.OnClicked(false);

			}
		});

		dialog.mTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A TV click is ignored while the label is empty, which is what setStbid leaves
				// after an empty id.
				if (TextUtils.isEmpty(dialog.mMyTv.getText().toString())) {
					return;
				}
				MultiScreenConstant.InMutiMode=true;
				dialog.setTv();
				dialog.dismiss();
				dialog.OnCilckLitener.OnClicked(true);
			}
		});

		dialog.mCancel = (Button) view.findViewById(R.id.cancel);
		dialog.mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Runs before setContentView, but the select views were already looked up from the
		// inflated view, so setPhone can touch them.
		dialog.isBand();

		dialog.onWindowAttributesChanged(wl);
		dialog.setContentView(view);

		dialog.getWindow().setWindowAnimations(R.style.baseplayer_anim_bottom);
		return dialog;
	}

	/**
	 * Starts a new binding check each time it is shown, then marks the row matching IsMulting. If
	 * the TV row is GONE, it shows a toast, and the dialog still opens.
	 */
	public void show() {

		isBand();
	
		if (MultiScreenConstant.IsMulting) {
			setTv();
		} else {
			setPhone();
		}

		if (mTv.getVisibility() == View.GONE) {
			ToastUtils.getInstance().showRes(R.string.ysj_band_notice, true);

		}
		super.show();
	}

	/**
	 * An empty or null id hides the TV row and clears its label. Any other id shows the row with
	 * the ysj_box text.
	 */
	public void setStbid(String id) {

		if (TextUtils.isEmpty(id)) {
			mTv.setVisibility(View.GONE);
			mMyTv.setText("");
		} else {
			mTv.setVisibility(View.VISIBLE);
			mMyTv.setText(R.string.ysj_box);
		}
	}

	

	public void setPhone() {

		mPhoneSelect.setVisibility(View.VISIBLE);
		mTvSeelct.setVisibility(View.GONE);
	}

	public void setTv() {

		mPhoneSelect.setVisibility(View.GONE);
		mTvSeelct.setVisibility(View.VISIBLE);
	}

	/**
	 * A default user skips the lookup and marks the phone at once.
	 */
	public void isBand() {
		
		if (!Parameter.getUser().equals(DefaultParam.user)) {
			
			new Thread(new Runnable() {

				public void run() {
					// Runs off the calling thread.
					String stbId = MultiscreenUtil.getStbid(Parameter.getUser());
					
					if (stbId != null) {
						
						// When a box id is found, it is stored in Parameter and GetServer is
						// called; this path does not change the dialog's views.
						Parameter.setMutiStbId(true, stbId);
						MultiscreenUtil.GetServer(Parameter.getUser(), stbId);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		} else {
			setPhone();
		}

	}

	/**
	 * Receives true when the TV was chosen and false for the phone, after the dialog has been
	 * dismissed.
	 */
	public interface OnCilckLitener {

		public void OnClicked(boolean IsTv);
	}

}
