/*
 * Receives the payment-URL response. The response is null when no flow type was set.
 */
package com.privenor.mop.task;

import com.jalnotor.sdk.soap.SoapClient;

public interface PayUrlCallback {
	public void onPayUrlResult(SoapClient.PayUrlResponse response);
}
