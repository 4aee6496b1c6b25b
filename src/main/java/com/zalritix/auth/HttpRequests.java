/*
 * Blocking HTTP helpers that return the response body as a string. get uses HttpURLConnection and
 * joins the body lines with no separators. The post methods use Apache DefaultHttpClient, send an
 * optional UTF-8 application/json body, and return the body only on status 200, otherwise null.
 * Each method throws IllegalArgumentException for a null or empty url and passes every other
 * exception up to the caller unchanged. The async classes call these from their worker threads.
 */
package com.zalritix.auth;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpRequests {
    private static String TAG = HttpRequests.class.getSimpleName();
    public static final int CONNECT_TIMEOUT = 10;
    public static final int READ_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 10;

	public static int defaultTimeout = 20000;

	/**
	 * param appears only in the log; the GET goes to url as given, with spaces turned into %20.
	 * The body lines are joined, so a body of two lines "a" and "b" returns "ab".
	 */
	public static String get(String url, String param) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
		Log.d(TAG, "get() start");
		Log.d(TAG, "get()----utl:" + url + " /r/n param:" + param);
		StringBuffer sb = new StringBuffer();
		if (url == null || url.length() <= 0) {
			Log.e(TAG, "get(): url is null!");
			throw new IllegalArgumentException();
		}
		try {
			// Only spaces are escaped; other characters that would need escaping reach URL
			// unchanged.
			url = url.replace(" ", "%20"); 
			Log.d(TAG, "get() uri = " + url);
			URL target = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) target.openConnection();
			conn.setDoInput(true); 
			conn.setRequestMethod("GET");
			conn.setUseCaches(false); 
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			conn.connect();
			Log.i(TAG, "" + conn.getURL());
			// For status 400 and above, getInputStream throws an IOException, so such responses
			// reach the caller as exceptions rather than as a returned string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					reader.close();
					conn.disconnect();
					break;
				}
				sb.append(line);
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		String result = sb.toString();
		Log.d(TAG, "get()----result:" + result);
		Log.d(TAG, "get() end");
		return result;
	}

	/**
	 * Posts json as UTF-8 application/json with ten-second connect and socket timeouts. Returns
	 * the body for status 200 and null for any other status, so callers treat null as a failed
	 * request.
	 */
	public static String postJson(String url, final JSONObject json) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
		String result = null;
		Log.d(TAG, "post() start");
		Log.d(TAG, "post()----url:" + url + " /r/n json:" + json);
		if (url != null && url.length() > 0) {
			try {
				Log.d(TAG, "post() uri = " + url);
				HttpPost post = new HttpPost(url);
				// json.length() counts keys, so an object with no keys, like a null one, sends the
				// POST with no entity instead of "{}".
				if (json == null || json.length() <= 0) {
					Log.d(TAG, "post() param is null.");
				} else {
					StringEntity entity = new StringEntity(json.toString(), "UTF-8");
					entity.setContentEncoding("UTF-8");
					entity.setContentType("application/json"); 
					post.setEntity(entity);
				}
				DefaultHttpClient client = new DefaultHttpClient();
				// These are the HttpClient parameter names for the connect and read timeouts, both
				// in milliseconds, so 10000 means ten seconds.
				client.getParams().setParameter("http.connection.timeout", 10000);
				client.getParams().setParameter("http.socket.timeout", 10000);
				// execute blocks the calling thread until a response arrives or a timeout expires.
				HttpResponse response = client.execute(post);
				StatusLine stateLine = response.getStatusLine();
				// The status line is checked for null before its code is read; a missing line also
				// leaves result null.
				if (stateLine != null) {
					int state = stateLine.getStatusCode();
					if (state == 200) {
						result = EntityUtils.toString(response.getEntity());
					} else {
						Log.e(TAG, "post(): state: " + state);
					}
				} else {
					Log.e(TAG, "post(): stateLine is null!");
				}
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (ClientProtocolException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) { 
				throw e;
			}
		} else {
			Log.e(TAG, "post(): url is null!");
			// Thrown outside the try, so a bad url fails before any request object is built.
			throw new IllegalArgumentException();
		}
		Log.d(TAG, "post()----result:" + result);
		Log.d(TAG, "post() end");
		return result;
	}

	/**
	 * Sends the same request as postJson, but the body is the given string sent verbatim, with no
	 * check that it is valid JSON. A null or empty string sends no body.
	 */
	public static String postString(String url, String json) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
		String result = null;
		Log.d(TAG, "post() start");
		Log.d(TAG, "post()----url:" + url + " /r/n json:" + json);
		if (url != null && url.length() > 0) {
			try {
				Log.d(TAG, "post() uri = " + url);
				HttpPost post = new HttpPost(url);
				if (json == null || json.length() <= 0) {
					Log.d(TAG, "post() param is null.");
				} else {
					StringEntity entity = new StringEntity(json, "UTF-8");
					entity.setContentEncoding("UTF-8");
					entity.setContentType("application/json");
					post.setEntity(entity); 
				}
				DefaultHttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.connection.timeout", 10000);
				client.getParams().setParameter("http.socket.timeout", 10000);
				HttpResponse response = client.execute(post);
				StatusLine stateLine = response.getStatusLine();
				if (stateLine != null) {
					int state = stateLine.getStatusCode();
					if (state == 200) {
						result = EntityUtils.toString(response.getEntity());
					} else {
						Log.e(TAG, "post(): state: " + state);
					}
				} else {
					Log.e(TAG, "post(): stateLine is null!");
				}
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (ClientProtocolException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw e;
			} 
		} else {
			Log.e(TAG, "post(): url is null!");
			throw new IllegalArgumentException();
		}
		Log.d(TAG, "post()----result:" + result);
		Log.d(TAG, "post() end");
		return result;
	}

	/**
	 * Works like postJson except that timeOut sets both timeouts in milliseconds. For example,
	 * 3000 gives up after three seconds without a connection or without incoming data.
	 */
	public static String postJsonWithTimeout(String url, final JSONObject json, final int timeOut) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
		String result = null;
		Log.d(TAG, "post() start");
		Log.d(TAG, "post()----url:" + url + " /r/n json:" + json
				+ " /r/n timeOut:" + timeOut);
		if (url != null && url.length() > 0) {
			try {
				Log.d(TAG, "post() uri = " + url);
				HttpPost post = new HttpPost(url);
				if (json == null || json.length() <= 0) {
					Log.d(TAG, "post() param is null.");
				} else {
					StringEntity entity = new StringEntity(json.toString(), "UTF-8");
					entity.setContentEncoding("UTF-8");
					entity.setContentType("application/json");
					post.setEntity(entity); 
				}
				DefaultHttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.connection.timeout", timeOut);
				client.getParams().setParameter("http.socket.timeout", timeOut);
				HttpResponse response = client.execute(post);
				StatusLine stateLine = response.getStatusLine();
				if (stateLine != null) {
					int state = stateLine.getStatusCode();
					if (state == 200) {
						result = EntityUtils.toString(response.getEntity());
					} else {
						Log.e(TAG, "post(): state: " + state);
					}
				} else {
					Log.e(TAG, "post(): stateLine is null!");
				} 
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (ClientProtocolException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw e;
			} 
		} else {
			Log.e(TAG, "post(): url is null!");
			throw new IllegalArgumentException();
		}
		Log.d(TAG, "post()----result:" + result);
		Log.d(TAG, "post() end");
		return result;
	}

	/**
	 * Combines postString's raw string body with the caller-supplied timeOut of
	 * postJsonWithTimeout for both the connection and the socket.
	 */
	public static String postStringWithTimeout(String url, String json, int timeOut) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
		String result = null;
		Log.d(TAG, "post() start");
		Log.d(TAG, "post()----url:" + url + " /r/n json:" + json
				+ " /r/n timeOut:" + timeOut);
		if (url != null && url.length() > 0) {
			try {
				Log.d(TAG, "post() uri = " + url);
				HttpPost post = new HttpPost(url);
				if (json == null || json.length() <= 0) {
					Log.d(TAG, "post() param is null.");
				} else {
					// Calling toString on a String returns that same string, so the body is the
					// input as given.
					StringEntity entity = new StringEntity(json.toString(), "UTF-8");
					entity.setContentEncoding("UTF-8");
					entity.setContentType("application/json");
					post.setEntity(entity); 
				}
				DefaultHttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.connection.timeout", timeOut);
				client.getParams().setParameter("http.socket.timeout", timeOut);
				HttpResponse response = client.execute(post);
				StatusLine stateLine = response.getStatusLine();
				if (stateLine != null) {
					// Only exactly 200 counts as success; 201 or 204 also leave result null.
					int state = stateLine.getStatusCode();
					if (state == 200) {
						result = EntityUtils.toString(response.getEntity());
					} else {
						Log.e(TAG, "post(): state: " + state);
					}
				} else {
					Log.e(TAG, "post(): stateLine is null!");
				} 
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (ClientProtocolException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw e;
			} 
		} else {
			Log.e(TAG, "post(): url is null!");
			throw new IllegalArgumentException();
		}
		Log.d(TAG, "post()----result:" + result);
		Log.d(TAG, "post() end");
		return result;
	}
}
