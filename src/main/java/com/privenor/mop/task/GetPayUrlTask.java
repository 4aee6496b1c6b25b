/*
 * Fetches a payment URL for one of four payment flows on a background thread and passes the
 * response to a callback. The Type given to the constructor decides which SoapClient method
 * buildPayUrl calls. The buy flows send productId and isRecurring, and the recharge flows send
 * amount instead. onPostExecute forwards the response, which may be null, through notifyCallback
 * on the UI thread.
 */
package com.privenor.mop.task;

import android.os.AsyncTask;

import com.jalnotor.sdk.soap.SoapClient;

public class GetPayUrlTask extends AsyncTask<String, Void, SoapClient.PayUrlResponse> {

	/**
	 * Selects the payment flow. The Buy values buy a product and the Recharge values top up by an
	 * amount, each in two payment channels.
	 */
	public static enum Type {PaypalBuy, PaypalRecharge, TenBuy, TenRecharge};
	
	public PayUrlCallback callback = null;
	
	private Type payType = Type.PaypalBuy;
	private String userName;
	private String productId;
	private String callbackUrl;
	private boolean isRecurring = false;
	private int amount;
	
	public GetPayUrlTask(Type payType, String userName, String productId, String callbackUrl,
			boolean isRecurring, int amount, PayUrlCallback callback) {
		super();

		this.payType = payType;
		this.userName = userName;
		this.productId = productId;
		this.callbackUrl = callbackUrl;
		this.isRecurring = isRecurring;
		this.amount = amount;
		this.callback = callback;
	}

	@Override
	protected SoapClient.PayUrlResponse doInBackground(String... params) {
		SoapClient.PayUrlResponse result = buildPayUrl(params);
		return result;
	}
	
	@Override
	protected void onPostExecute(SoapClient.PayUrlResponse result) {
		notifyCallback(result);
	}

	protected SoapClient.PayUrlResponse buildPayUrl(String... params){
		SoapClient.PayUrlResponse result = null;

		// A null type skips the switch, so the callback gets null. Each of the four enum values
		// has its own case.
		if (payType != null) {
			switch (payType) {
				case PaypalBuy:
					result = SoapClient.getPayPalPayBuyUrl(userName, productId, isRecurring, callbackUrl);
					break;
				case TenBuy:
					result = SoapClient.getWAPTenPayBuyUrl(userName, productId, isRecurring, callbackUrl);
					break;
				// The recharge cases ignore productId and isRecurring and send the int amount. The
				// buy cases ignore amount.
				case PaypalRecharge:
					result = SoapClient.getPaypalRechargeUrl(userName, amount, callbackUrl);
					break;
				case TenRecharge:
					result = SoapClient.getWAPTenPayRechargeUrl(userName, amount, callbackUrl);
					break;
			}
		}
		
		return result;
	}
	
	protected void notifyCallback(SoapClient.PayUrlResponse response) {
		
		// The callback runs even when the result is null, so listeners must handle a null
		// response.
		if (callback != null) {
			callback.onPayUrlResult(response);
		}
		
		super.onPostExecute(response);
	}
}
