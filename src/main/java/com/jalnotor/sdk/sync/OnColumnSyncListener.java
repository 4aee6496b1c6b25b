/*
 * Callback given a column id with its old and new maximum versions.
 */
package com.jalnotor.sdk.sync;

/**
 * 栏目同步变化时的监听
 *
 */
public interface OnColumnSyncListener {
	 public void onColumnSyncChange(int columnId, int oldMaxVersion, int newMaxVersion);
}
