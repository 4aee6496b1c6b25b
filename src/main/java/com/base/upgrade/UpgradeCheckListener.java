/*
 * Callbacks that report how an update check goes, from start or timeout or bad XML or URL to the
 * parsed bean or a clash with work already under way.
 */
package com.base.upgrade;

public interface UpgradeCheckListener {
	public void onCheckXmlError(String xmlPath);
	public void onCheckUrlError(String httpUrl);
	public void onCheckTimeout();
	public void onCheckStart();
	public void onCheckSuccess(UpgradeBean b);
	public void onChecking();
	public void onDownloading();
}
