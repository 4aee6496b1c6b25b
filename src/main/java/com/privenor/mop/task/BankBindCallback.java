/*
 * Receives the integer result of a bank-account bind request once it finishes.
 */
package com.privenor.mop.task;

public interface BankBindCallback {
	void onBankBound(int result);
}
