/*
 * Runs one GET through HttpRequests.get on a background thread and reports the result through an
 * HttpCallback. start creates a one-shot LoopThread whose doRequest passes the body to onSuccess,
 * or any exception to onError, and then calls stopLoop. Here stopLoop only clears running, so run
 * leaves its while loop after the first request instead of repeating it.
 */
package com.zalritix.auth;

import android.util.Log;

public class HttpJsonGetAsync {
	private LoopThread thread; // 子线程
	private HttpCallback callback; // 回调接口
	private final String tag = HttpJsonGetAsync.class.getSimpleName();

	public HttpJsonGetAsync() {
		Log.d(tag, "HttpJsonGetAsync() start");
		thread = null;
		callback = null;
		Log.d(tag, "HttpJsonGetAsync() end");
	}

	public boolean start(final HttpCallback cb, final String url,
			final String json) {
		boolean ret = false;
		Log.d(tag, "start() start");
		if (cb != null && url != null && url.length() > 0) {
			thread = new LoopThread() {
				@Override
				protected final void doRequest() {
					try {
						// HttpRequests.get writes json only to the log; the request itself is
						// built from url alone.
						String respond = HttpRequests.get(url, json);
						callback.onSuccess(respond);
					} catch (Exception e) {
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
		 * This method is synchronized with run, so the new thread waits for the monitor. By the
		 * loop test it sees running as true and intervalMs as 0.
		 */
		public synchronized void startLoop(int intervalMs) {
			Log.d(tag, "startThread() start");
			super.start();
			running = true;
			this.intervalMs = intervalMs;
			Log.d(tag, "startThread() end");
		}

		public synchronized void stopLoop() {
			Log.d(tag, "stopThread() start");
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
