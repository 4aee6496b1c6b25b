/*
 * Callback given the province and EPG name on each change.
 */
package com.jalnotor.sdk.sync;

/**
 * 切换EPG时的监听
 */
public interface OnEPGSyncListener {
	public void onEPGSyncChange(String province, String epgName);
}
