/*
 * Turns automatic renewal of a subscription on or off on a background thread and reports the
 * result. The isRenew flag from the constructor chooses both the SOAP call (renew or cancelRenew)
 * and the callback method that receives the result. The service id and the start and end times
 * come from the SubscribeBean.
 */
package com.privenor.mop.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SubscribeBean;

public class RenewSubscribeTask extends AsyncTask<String, Void, Integer> {

	public SubscribeCallback callback = null;
	public boolean isRenew = true;
	public String userName = null;
	public SubscribeBean subscribeBean = null;
	
	@Override
	protected Integer doInBackground(String... params) {
		Integer result = renewOrCancel(params);
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		notifyCallback(result);
	}
	
	public RenewSubscribeTask(String userName, boolean isRenew, SubscribeBean subscribeBean, SubscribeCallback callback) {
		super();
		
		this.userName = userName;
		this.isRenew = isRenew;
		this.subscribeBean = subscribeBean;
		this.callback = callback;
	}

	protected Integer renewOrCancel(String... params){
		Integer result = -1;
		
		// Returns -1 with no request when the user name is empty or no subscription is given. The
		// callback still gets this -1 through the matching method.
		if (TextUtils.isEmpty(userName) || subscribeBean == null) {
			return result;
		}
		
		if (isRenew) {
			result = SoapClient.renew(userName, subscribeBean.getService_id(), 
					subscribeBean.getStart_utcMs(), subscribeBean.getEnd_utcMs());
		} else {
			result = SoapClient.cancelRenew(userName, subscribeBean.getService_id(), 
					subscribeBean.getStart_utcMs(), subscribeBean.getEnd_utcMs());
		}
		
		return result;
	}
	
	protected void notifyCallback(Integer result) {
		
		if (callback != null) {
			// The same isRenew flag that chose the request also chooses the callback, so a renew
			// request always reports through onRenewResult.
			if (isRenew) {
				callback.onRenewResult(result);
			} else {
				callback.onCancelResult(result);
			}
		}
		
		super.onPostExecute(result);
	}
}
