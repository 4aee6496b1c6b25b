/*
 * Shows an upgrade prompt as a dialog whose title and message come from the launching Intent's
 * EXTRA_UPGRADE_TITLE and EXTRA_UPGRADE_MSG extras. Confirming sends a package-scoped
 * download-confirm broadcast and closes the activity. Declining, cancelling the dialog or pressing
 * Back only closes it. The dialog is built only when isRecycled() is false after the base class's
 * onCreate.
 */
package com.base.upgrade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.application.ActivityBase;
import com.privenor.niceplay.jxysj.R;

public class ActivityUpgrade extends ActivityBase {
	
	public static final String EXTRA_UPGRADE_TITLE = "upgrade_title";
	public static final String EXTRA_UPGRADE_MSG = "upgrade_msg";
	private static final String TAG = "ActivityUpgrade";
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.i(TAG, "onCreate, savedInstanceState" 
				+ (savedInstanceState == null ? " == null" : " != null"));
		
		// Requested before super.onCreate, because Android requires window features to be
		// requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState, false, false);

		if(!isRecycled()) {
			dialog = new Dialog(this, R.style.upgrade_prompt_dialog);  
			View rootView = LayoutInflater.from(this).inflate(R.layout.ysj_upgrade_prompt_dialog, null);  
			LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.dialog_main);
			TextView dlgTitle = (TextView) rootView.findViewById(R.id.title);
			TextView dlgHint = (TextView) rootView.findViewById(R.id.msg);
			dlgTitle.setText(getIntent().getStringExtra(EXTRA_UPGRADE_TITLE));
			dlgHint.setText(getIntent().getStringExtra(EXTRA_UPGRADE_MSG));
			// The dialog takes 80% of the screen width in integer pixels; 1920 gives 1536.
			layout.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels * 8 / 10;
			TextView btnYes = (TextView) rootView.findViewById(R.id.btn_yes);
			TextView btnNo = (TextView) rootView.findViewById(R.id.btn_no);
			btnYes.setText(R.string.upgrade_confirm);
			btnNo.setText(R.string.upgrade_cancel);
			
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss errors are swallowed so that the broadcast and finish still run.
					try {
						dialog.dismiss();
					} catch(Exception e) {
					}
					Intent intentSendBroadcast = new Intent("com.huaxia.news.upgrade.download.sure.action");
					// setPackage limits delivery to receivers inside this app.
					intentSendBroadcast.setPackage(getPackageName());							
					sendBroadcast(intentSendBroadcast);
					ActivityUpgrade.this.finish();
				}
			});
			
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						dialog.dismiss();
					} catch(Exception e) {
					}
					ActivityUpgrade.this.finish();
				}
			});
			
			dialog.setContentView(rootView);
			dialog.setCancelable(true);
			// Touching outside does nothing; Back goes through onKeyDown, and any other cancel
			// goes through the listener below.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();	
			// Any cancel of the dialog also ends the activity.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface arg0) {
					ActivityUpgrade.this.finish();
				}
			});
		}
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean defRet = false;
		
		// Back dismisses the dialog, finishes and consumes the event; the catch also covers a null
		// dialog when the prompt was never built. Other keys go to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				dialog.dismiss();
			} catch(Exception e) {
				e.printStackTrace();
			}
			ActivityUpgrade.this.finish();
			defRet = true;
		}
		else {
			defRet = super.onKeyDown(keyCode, event);
		}
		return(defRet);
	}
}
