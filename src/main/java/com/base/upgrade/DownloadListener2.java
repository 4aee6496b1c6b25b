package com.base.upgrade;

/**
 * 升级包下载监听。
 * DownloadTask 回调 onUrlError/onTimeout/onStart/onDownloading/onDownloadFinish/onCanceled，
 * 这里转给升级服务实现的 onDownloadXxx 方法。
 */
public abstract class DownloadListener2 {

	public abstract void onDownloadUrlError(String url);

	public abstract void onDownloadTimeout();

	public abstract void onDownloadStart();

	public abstract void onDownloadProgress(int total, int downloaded);

	public abstract void onDownloadSuccess(UpgradeBean bean, String filePath);

	public abstract void onDownloadCancel();

	public abstract void onFileError();

	public abstract void onUnknownError();

	public abstract void onNetworkError();

	public abstract void onNoSdcard();

	public abstract void onMd5Checking();

	public abstract void onMd5Success(UpgradeBean bean, String filePath);

	public abstract void onMd5Fail();

	/**
	 * Each of these callbacks only forwards its arguments, unchanged, to the matching abstract
	 * onDownload method.
	 */
	public void onUrlError(String url) {
		onDownloadUrlError(url);
	}

	public void onTimeout() {
		onDownloadTimeout();
	}

	public void onStart() {
		onDownloadStart();
	}

	/**
	 * @param total 总大小(KB)
	 * @param downloaded 已下载(KB)
	 */
	public void onDownloading(int total, int downloaded) {
		// The values are passed on as given, in the KB units noted above. Nothing is converted
		// here.
		onDownloadProgress(total, downloaded);
	}

	public void onDownloadFinish(UpgradeBean bean, String filePath) {
		onDownloadSuccess(bean, filePath);
	}

	public void onCanceled() {
		onDownloadCancel();
	}
}
