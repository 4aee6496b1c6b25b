/*
 * Runs one form-encoded POST on a background thread and reports the outcome through an
 * HttpCallback. start builds a one-shot LoopThread whose doRequest calls HttpUtils.post. A null
 * body goes to onError and any other body goes to onSuccess; the loop then ends. The callback
 * field is shared with that thread, so it is written before the thread starts. interrupt reaches
 * only the thread from the latest start.
 */
package com.zalritix.auth;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class HttpFormPostAsync {
	private LoopThread thread;
	private HttpCallback callback; // 回调接口
	private final String tag = HttpFormPostAsync.class.getSimpleName();

	public HttpFormPostAsync() {
		Log.d(tag, "HttpPostAsync() start");
		thread = null;
		callback = null;
		Log.d(tag, "HttpPostAsync() end");
	}

	/**
	 * Returns false and starts nothing when cb is null or url is null or empty. A null params list
	 * is allowed, and the POST then carries no body.
	 */
	public boolean start(final HttpCallback cb, final String url,
                          final List<NameValuePair> params) {
		boolean ret = false;
		Log.d(tag, "start() start");
		if (cb != null && url != null && url.length() > 0) {
			thread = new LoopThread() {
				@Override
				protected final void doRequest() { 
					try {
						String respond = HttpUtils.post(url, params);
						// HttpUtils.post returns null for any status other than 200, so that case
						// is reported as an error, not as a success.
						if (respond == null) {
							callback.onError(new Exception("post failed: no response"));
						} else {
							callback.onSuccess(respond); //回调接口设置返回结果
						}
					} catch (Exception e) {
						callback.onError(e); //回调接口设置异常结果
					} 
					stopLoop(); //线程停止
				}
			};
			
			callback = cb;
			thread.startLoop(0);
			ret = true;
		} else {
			Log.e(tag, "start(): callback or url is null!");
		}
		Log.d(tag, "start() end");
		return ret;
	}

	public void interrupt() {
		Log.d(tag, "interrupt() start");
		if (thread != null) {
			if (!thread.isInterrupted()) {
				thread.interrupt();
			} else {
				Log.e(tag, "interrupt(): mHttpGetThread is interrupted!");
			}
		} else {
			Log.e(tag, "interrupt(): mHttpGetThread is null!");
		}
		Log.d(tag, "interrupt() end");
	}

	private abstract class LoopThread extends Thread {
		private boolean running;
		private int intervalMs;
		private final String tag = LoopThread.class.getSimpleName();

		public LoopThread() {
			running = false;
			intervalMs = 0;
		}

		/**
		 * Both this method and run are synchronized, so the new thread cannot test running until
		 * this returns. Setting running after super.start() therefore still lets the first pass
		 * run.
		 */
		public synchronized void startLoop(int intervalMs) {
			Log.d(tag, "startThread() start");
			super.start();
			running = true;
			this.intervalMs = intervalMs;
			Log.d(tag, "startThread() end");
		}
		/**
		 * 停止线程
		 */
		public synchronized void stopLoop() {
			Log.d(tag, "stopThread() start");
			super.stop();
			running = false;
			Log.d(tag, "stopThread() end");
		}

		@Override
		public synchronized void run() {
			Log.d(tag, "run() start");
			try {
				while (running) {
					doRequest();
					try {
						if (intervalMs > 0) {
							Thread.sleep(intervalMs);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d(tag, "run() end");
		}

		protected abstract void doRequest();
	}
}
