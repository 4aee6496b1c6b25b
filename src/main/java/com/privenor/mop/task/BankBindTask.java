/*
 * Binds a bank account to the signed-in user on a background thread and reports the integer
 * result. doInBackground calls bindAccount, which calls SoapClient.bindBankAccount. onPostExecute
 * then passes the result to the callback on the UI thread through notifyCallback. The account and
 * callback are set in the constructor, and bindAccount ignores the execute arguments.
 */
package com.privenor.mop.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.BankAccountBean;
import com.jalnotor.sdk.soap.SoapClient;

public class BankBindTask extends AsyncTask<String, Void, Integer> {

	public BankAccountBean bankAccount = null;
	public BankBindCallback callback = null;
	
	@Override
	protected Integer doInBackground(String... params) {
		Integer result = bindAccount(params);
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		notifyCallback(result);
	}

	public BankBindTask(BankAccountBean bankAccount, BankBindCallback callback) {
		super();
		
		this.bankAccount = bankAccount;
		this.callback = callback;
	}

	protected Integer bindAccount(String... params){
		Integer result = -1;
		
		// Returns -1 with no request when there is no account, when the user name is empty, or
		// when the user is still the default user.
		if (bankAccount == null || TextUtils.isEmpty(Parameter.getUser()) || Parameter.getUser().equals(DefaultParam.user)) {
			return result;
		}
		
		result = SoapClient.bindBankAccount(Parameter.getUser(), bankAccount);
		
		return result;
	}
	
	protected void notifyCallback(Integer result) {
		
		// A null callback is allowed, and the result is then dropped.
		if (callback != null) {
			callback.onBankBound(result);
		}
		
		super.onPostExecute(result);
	}
}
