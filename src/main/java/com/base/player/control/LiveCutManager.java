/*
 * Keeps a pair of JSON cut objects (previous and current) that a background thread refreshes from
 * an HTTP endpoint, keyed by the media ids last passed to updateMediaIds. The first updateMediaIds
 * call starts the thread. The thread only fetches while cut or refresh is disabled, and at most
 * once per refreshIntervalSeconds. Each result is posted to the ToastUtils handler, where the
 * stored cuts are updated under lock and every CutListener is told whether the cut changed, stayed
 * the same or came back empty. stop ends the loop, and a later updateMediaIds starts a fresh
 * thread.
 */
package com.base.player.control;

import android.util.Log;

import com.base.util.ToastUtils;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.soap.SoapClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class LiveCutManager {

	private static final String logTag = "LiveCutUtil";
	
	/**
	 * Read on the handler thread and changed by add/removeListener; all three hold lock while
	 * touching it.
	 */
	private static List<CutListener> listeners = new ArrayList<>();
	private static Object lock = new Object();
	
	/**
	 * Both start as empty objects; after the first non-empty fetch they hold the same object, and
	 * after that previousCut trails currentCut by one change.
	 */
	private static JSONObject previousCut = new JSONObject();
	private static JSONObject currentCut = new JSONObject();
	/**
	 * Replaced as a whole by updateMediaIds and read by the refresh thread at each fetch, so a
	 * fetch uses whatever ids were set most recently.
	 */
	private static JSONArray mediaIds = new JSONArray();

	/**
	 * The refresh loop idles while both of these flags are true; turning either off lets fetches
	 * happen.
	 */
	private static boolean cutEnabled = true;
	private static boolean refreshEnabled = true;
	private static boolean running = false;
	private static boolean started = false;
	/**
	 * Setting this to 0 makes the elapsed time exceed any interval, so the loop fetches on its
	 * next pass.
	 */
	private static long lastRequestTime = 0;
	private static boolean changed = false;

	private static int refreshIntervalSeconds = 30;
	private static int expiryThresholdSeconds = 5;

	/**
	 * A null list leaves the ids unchanged but can still start the thread.
	 */
	public static void updateMediaIds(List<MediaBean> mbs){
		if(mbs!=null){
			mediaIds = new JSONArray();
			for(int i=0; i<mbs.size(); i++){
				mediaIds.put(mbs.get(i).getId());
			}
			// With both flags off the thread is already fetching, so resetting the timer makes the
			// new ids take effect at once instead of after up to 30 s.
			if(started && !cutEnabled && !refreshEnabled){
				lastRequestTime = 0;
			}
		}
		// started is cleared only by stop, so each call after stop creates and starts a new
		// thread.
		if(!started){
			started = true;
			running = true;
			refreshThread = new Thread(refreshTask);
			refreshThread.start();
		}
	}
	
	/**
	 * An interrupt from disableCut or disableRefresh lands here and only ends the 100 ms wait
	 * early; the exception is printed and the loop goes on.
	 */
	private static void sleep(long millis){
		try{
			Thread.sleep(millis);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// The loop checks its conditions every 100 ms and exits once stop has cleared running.
			while(running){
				if(cutEnabled && refreshEnabled){
					sleep(100);
					continue;
				}
				// With the default 30 s interval and a last request at t=0, the next fetch happens
				// on the first pass after t=30000 ms.
				if((System.currentTimeMillis() - lastRequestTime) > (refreshIntervalSeconds * 1000)){
					// Stamped before the fetch, so the interval counts from the request's start: a
					// fetch that takes the full 10 s timeout leaves about 20 s until the next.
					lastRequestTime = System.currentTimeMillis();
					final JSONObject cut = fetchImageUrls(mediaIds);
					// A result that arrives after stop is dropped without being posted.
					if(!running) return;
					ToastUtils.getInstance().getHandler().post(new Runnable() {
						@Override
						public void run() {
							synchronized(lock){
								if(cut==null){
									// Sets the timestamp 33 s in the past, so elapsed time already
									// exceeds the 30 s interval and the thread retries on its next
									// pass. For example, at now=100000 this stores 67000, and a
									// check at 100100 sees 33100 > 30000.
									lastRequestTime = System.currentTimeMillis() - refreshIntervalSeconds * 1000 - 3 * 1000;
									for (CutListener listener : listeners) {
										listener.onCutEmpty(previousCut, currentCut);
									}
								}else if(currentCut.toString().equals(cut.toString())){
									changed = true;
									for (CutListener listener: listeners) {
										listener.onCutUnchanged(previousCut, currentCut);
									}
								}else{
									changed = true;
									// On the first cut there is nothing older, so both previous
									// and current are set to the new cut.
									if(previousCut.length()==0){
										previousCut = cut;
									}else{
										previousCut = currentCut;
									}
									currentCut = cut;
									for (CutListener listener : listeners) {
										listener.onCutUpdated(previousCut, currentCut);
									}
								}
							}
						}
					});
				}
				sleep(100);
			}
		}
	};

	/**
	 * Must come after refreshTask in the file, because static fields are initialized in text order
	 * and refreshTask would still be null here otherwise.
	 */
	private static Thread refreshThread = new Thread(refreshTask);

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public synchronized static void addListener(CutListener listener) {
		synchronized(lock){
			if(listener==null || listeners.contains(listener)) return;
			listeners.add(listener);
		}
	}

	public synchronized static void removeListener(CutListener listener){
		synchronized(lock){
			if(listener==null || !listeners.contains(listener)) return;
			listeners.remove(listener);
		}
	}
	
	/**
	 * Becomes true on the first non-null fetch result; nothing in this class sets it back to
	 * false.
	 */
	public static boolean hasChanged(){
		return changed;
	}

	public static boolean isCutEnabled() {
		return cutEnabled;
	}

	public static void enableCut() {
		cutEnabled = true;
	}

	/**
	 * The interrupt wakes the thread from its 100 ms sleep, so the first fetch is not delayed by
	 * that sleep.
	 */
	public static void disableCut() {
		cutEnabled = false;
		if(started && refreshThread.isAlive()){
			refreshThread.interrupt();
		}
	}

	public static boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	public static void enableRefresh() {
		refreshEnabled = true;
	}

	public static void disableRefresh() {
		refreshEnabled = false;
		if(started && refreshThread.isAlive()){
			refreshThread.interrupt();
		}
	}

	/**
	 * Does not interrupt the thread; it finishes its current pass, including a fetch in progress,
	 * before it sees running is false.
	 */
	public static void stop(){
		running = false;
		started = false;
	}

	//触发刷新的同时会关闭过期画面显示
	public static void refreshCut() {
		// If the last request was more than 5 s ago (for example, 12 s), the timer is cleared so
		// the thread fetches at once; if it was within 5 s, the next fetch waits for the normal
		// interval.
		if(!started) return;
		if((System.currentTimeMillis() - lastRequestTime) > (expiryThresholdSeconds * 1000)){
			lastRequestTime = 0;
		}
		disableCut();
	}

	public static JSONObject getPreviousCut(){
		return previousCut;
	}

	public static JSONObject getCurrentCut(){
		return currentCut;
	}
	
	/**
	 * Returns the "urls" object from the response, or null when the ids are null, the status is
	 * not 200, the body is empty, the key is missing or any step throws; a null result reaches
	 * listeners as onCutEmpty.
	 */
	public static JSONObject fetchImageUrls(JSONArray cids){
		if(cids==null) return null;
		String uri = "";
		try {
			String epgUrl = SoapClient.getEpgs();
			String cidArray = URLEncoder.encode(cids.toString(), "UTF-8");
			// If building the address throws, uri stays empty and the request below is made with
			// it, which ends in the catch and a null result.
			uri = "http://" + epgUrl + "/epgs/image/get?cids=" + cidArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(logTag, "getImageList() reqUri =" + uri);
		HttpClient httpClient = null;
		try {
			BasicHttpParams params = new BasicHttpParams();
			// Both the connect and read timeouts are 10 s, which caps how long one refresh pass
			// can block.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			httpClient = new DefaultHttpClient(params);

			HttpGet uriRequest = new HttpGet(uri);
			HttpResponse response = httpClient.execute(uriRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(logTag, "getImageList() StatusCode = " + statusCode);
			if (statusCode == 200) {
				InputStream inputStream = response.getEntity().getContent();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
				StringBuffer buffer = new StringBuffer();
				String line = null;
				// readLine drops the line breaks, which does not matter for JSON parsing.
				while ((line = bufferedReader.readLine()) != null) {
					buffer.append(line);
				}

				inputStream.close();

				String jsonResult = buffer.toString();
				Log.i(logTag, "getImageList() jsonResult = " + jsonResult);
				if (null != jsonResult && !jsonResult.equals("")) {
					JSONObject jsonObj = new JSONObject(jsonResult);
					JSONObject jsmedaObjs = jsonObj.optJSONObject("urls");
					if (null != jsmedaObjs) {
						return jsmedaObjs;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(null != httpClient) {
				try {
					// Shuts the client's connections down on every path, including after the early
					// return with a result.
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
