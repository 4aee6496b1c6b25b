/*
 * Callback told when a DownloadTask is over.
 */
package com.base.download;

public interface DownLoadTaskListener {
	public void taskOver(DownloadTask task);
}
