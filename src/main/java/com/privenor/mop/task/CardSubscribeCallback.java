/*
 * Receives the finished card-subscription task together with its integer result.
 */
package com.privenor.mop.task;

public interface CardSubscribeCallback {
	void onSubscribeResult(CardSubscribeTask task, int result);
}
