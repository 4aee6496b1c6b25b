/*
 * Gets the result of a renew request or a cancel-renew request, depending on which one the task
 * ran.
 */
package com.privenor.mop.task;

public interface SubscribeCallback {

	void onRenewResult(int result);
	void onCancelResult(int result);
}
