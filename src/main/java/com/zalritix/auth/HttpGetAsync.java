/*
 * Runs one GET on a background thread and reports the body or the exception through an
 * HttpCallback. The anonymous LoopThread's doRequest calls HttpUtils.get with the query map,
 * passes the returned string to onSuccess, and stops the loop after one pass. callback is written
 * before startLoop so the worker sees it.
 */
package com.zalritix.auth;

import android.util.Log;

import java.util.Map;

public class HttpGetAsync {
	private LoopThread thread;
	private HttpCallback callback; // 回调接口
	private final String tag = HttpGetAsync.class.getSimpleName();

	public HttpGetAsync() {
		Log.d(tag, "HttpGetAsync() start");
		thread = null;
		callback = null;
		Log.d(tag, "HttpGetAsync() end");
	}

	/**
	 * Returns false without starting a thread when cb is null or url is null or empty. A null
	 * params map sends the url with no query.
	 */
	public boolean start(final HttpCallback cb, final String url,
			final Map<String, String> params) {
		boolean ret = false;
		Log.d(tag, "start() start");
		Log.d(tag, "url ========" + url);
		if (cb != null && url != null && url.length() > 0) {
			thread = new LoopThread() {
				@Override
				protected final void doRequest() {
					try {
						String respond = HttpUtils.get(url, params);
						// HttpUtils.get builds its result with StringBuffer.toString, which is
						// never null; an empty body gives an empty string, so no null check is
						// made here.
						callback.onSuccess(respond);
					} catch (Exception e) {
						e.printStackTrace();
						callback.onError(e);
					}
					stopLoop();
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
		Log.d("httptrace", "interrupt() start");
		if (thread != null) {
			if (!thread.isInterrupted()) {
				thread.interrupt();
			} else {
				Log.e("httptrace", "interrupt(): mHttpGetThread is interrupted!");
			}
		} else {
			Log.e("httptrace", "interrupt(): mHttpGetThread is null!");
		}
		Log.d("httptrace", "interrupt() end");
	}

	private abstract class LoopThread extends Thread {
		private boolean running;
		private int intervalMs;
		private final String tag = LoopThread.class.getSimpleName();

		public LoopThread() {
			running = false;
			intervalMs = 0;
		}

		public synchronized void startLoop(int intervalMs) {
			Log.d(tag, "startThread() start");
			super.start();
			running = true;
			this.intervalMs = intervalMs;
			Log.d(tag, "startThread() end");
		}

		/**
		 * Any exception from super.stop() is logged and swallowed. running is then still set to
		 * false, so the loop in run ends after this pass.
		 */
		public synchronized void stopLoop() {
			Log.d(tag, "stopThread() start");
			try {
				super.stop();
			} catch (Exception e) {
				Log.d(tag, "stopThread() error ", e);
			}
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
