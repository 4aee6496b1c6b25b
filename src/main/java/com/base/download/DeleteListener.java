/*
 * Callbacks a DelTask makes on the UI thread during deletion.
 */
package com.base.download;

public interface DeleteListener {

	public void deleteFinish();

	public void deleting(DlMedia media, DlBean bean, long delBytes,
			long totalBytes);
}
