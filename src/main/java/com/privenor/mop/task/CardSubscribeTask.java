/*
 * Subscribes a user to a product with a credit card on a background thread and reports the integer
 * result. doInBackground calls subscribeWithCard, which sends the card's fields to
 * SoapClient.subscribeByCreditCard. onPostExecute then passes the result to the callback on the UI
 * thread through notifyCallback. All inputs come from the constructor, and the execute arguments
 * are not read. The callback gets the task itself, so one listener can tell several tasks apart.
 */
package com.privenor.mop.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnotor.sdk.soap.BankAccountBean;
import com.jalnotor.sdk.soap.SoapClient;

public class CardSubscribeTask extends AsyncTask<String, Void, Integer> {

	public CardSubscribeCallback callback = null;
	public boolean isRenew = true;
	public String userName = null;
	public String productId = null;
	public String returnUrl = null;
	public BankAccountBean creditCard = null;
	
	@Override
	protected Integer doInBackground(String... params) {
		Integer result = subscribeWithCard(params);
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		notifyCallback(result);
	}

	public CardSubscribeTask(String userName, String returnUrl, String productId, boolean isRenew, 
			BankAccountBean creditCard, CardSubscribeCallback callback) {
		super();
		
		this.userName = userName;
		this.returnUrl = returnUrl;
		this.productId = productId;
		this.isRenew = isRenew;
		this.creditCard = creditCard;
		this.callback = callback;
	}

	protected Integer subscribeWithCard(String... params){
		Integer result = -1;
		
		// Returns -1 with no request when the user name is empty or no card is given. A null
		// productId or returnUrl is passed on unchecked.
		if (TextUtils.isEmpty(userName) || creditCard == null) {
			return result;
		}
		
		// The card bean is unpacked field by field, in the order the SOAP method takes them, with
		// isRenew and productId placed between the user data and the card data.
		result = SoapClient.subscribeByCreditCard(userName, returnUrl, 
				isRenew, productId, creditCard.getCard_number(), 
				creditCard.getCard_type(), creditCard.getExpiration_date(), 
				creditCard.getSecurity_code(), creditCard.getFirst_name(), 
				creditCard.getLast_name(), creditCard.getStreet(), 
				creditCard.getStreet2(), creditCard.getCity(), 
				creditCard.getState(), creditCard.getCountry(), 
				creditCard.getPostcode(), creditCard.getBirthday(), 
				creditCard.getPhone(), creditCard.getEmail());
		
		return result;
	}
	
	protected void notifyCallback(Integer result) {
		
		if (callback != null) {
			callback.onSubscribeResult(this, result);
		}
		
		super.onPostExecute(result);
	}
}
