package com.base.upgrade;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 检测升级：读取升级描述文件（http:// 的 config.ini 或 file:// 的 upgrade.xml），解析成 UpgradeBean。
 * 文件可以是 xml（根节点下每个子节点一项）或 ini（每行 key=value），项名与 UpgradeBean 的字段同名：
 * isApp, url, md5, isupgrade, interactive, msg, msg_zh ..., appPackageName, appVersionName, appVersionCode, system* 。
 */
public class CheckTask extends AsyncTask<String, Void, Integer> {
	private static final String TAG = "UpgradeCheck";

	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_URL_ERROR = 1;
	private static final int RESULT_TIMEOUT = 2;
	private static final int RESULT_XML_ERROR = 3;

	private static final int TIMEOUT_MS = 15 * 1000;

	private String url;
	private UpgradeCheckListener listener;
	private UpgradeBean bean = null;
	/**
	 * True from construction, so a task not yet executed also reports checking. Volatile because
	 * it is cleared on the main thread and may be read elsewhere.
	 */
	private volatile boolean checking = true;

	public CheckTask(String url, UpgradeCheckListener listener) {
		this.url = url;
		this.listener = listener;
	}

	/**
	 * 是否还在检测中
	 */
	public boolean isChecking() {
		return checking;
	}

	public boolean isRunning() {
		return isChecking();
	}

	@Override
	protected Integer doInBackground(String... params) {
		// A non-null first argument to execute() overrides the constructor url.
		String path = (params != null && params.length > 0 && params[0] != null) ? params[0] : url;
		if (TextUtils.isEmpty(path)) {
			return RESULT_URL_ERROR;
		}
		String content;
		try {
			content = read(path);
		} catch (SocketTimeoutException e) {
			// Must stay before the general catch; both connect and read timeouts land here.
			Log.i(TAG, "check timeout, " + e.toString());
			return RESULT_TIMEOUT;
		} catch (Exception e) {
			Log.i(TAG, "check url error, " + e.toString());
			return RESULT_URL_ERROR;
		}
		// read() returns null for any HTTP status other than 200.
		if (content == null) {
			return RESULT_URL_ERROR;
		}
		// Empty content parses to an empty map and is reported as an XML error.
		Map<String, String> values = parse(content.trim());
		if (values == null || values.isEmpty()) {
			return RESULT_XML_ERROR;
		}
		bean = toBean(values);
		Log.i(TAG, "check result: " + bean);
		return RESULT_SUCCESS;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Cleared before the listener runs, so listener callbacks see isChecking() as false.
		checking = false;
		if (listener == null) {
			return;
		}
		switch (result) {
		case RESULT_SUCCESS:
			listener.onCheckSuccess(bean);
			break;
		case RESULT_TIMEOUT:
			listener.onCheckTimeout();
			break;
		case RESULT_XML_ERROR:
			listener.onCheckXmlError(url);
			break;
		default:
			listener.onCheckUrlError(url);
			break;
		}
	}

	@Override
	protected void onCancelled() {
		// A cancelled task stops reporting checking and calls no listener method.
		checking = false;
		super.onCancelled();
	}

	private String read(String path) throws IOException {
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			if (path.startsWith("file://")) {
				is = new FileInputStream(path.substring("file://".length()));
			} else {
				conn = (HttpURLConnection) new URL(path).openConnection();
				// 15 s each for connecting and for every read.
				conn.setConnectTimeout(TIMEOUT_MS);
				conn.setReadTimeout(TIMEOUT_MS);
				conn.setUseCaches(false);
				conn.connect();
				int code = conn.getResponseCode();
				Log.i(TAG, "responseCode = " + code);
				if (code != HttpURLConnection.HTTP_OK) {
					return null;
				}
				is = conn.getInputStream();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The body is always decoded as UTF-8.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private Map<String, String> parse(String content) {
		// Drops a leading byte-order mark so the '<' test and the first ini key come out right.
		if (content.startsWith("\uFEFF")) {
			content = content.substring(1);
		}
		// Any content starting with '<' is parsed as XML; everything else is parsed as ini.
		if (content.startsWith("<")) {
			return parseXml(content);
		}
		return parseIni(content);
	}

	private Map<String, String> parseXml(String content) {
		Map<String, String> values = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			int depth = 0;
			String name = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					depth++;
					name = parser.getName();
				} else if (event == XmlPullParser.TEXT) {
					// depth >= 2 skips text directly under the root. For
					// <upgrade><url>x</url></upgrade> this yields url=x. A repeated name keeps its
					// last value.
					if (depth >= 2 && name != null) {
						values.put(name, parser.getText().trim());
					}
				} else if (event == XmlPullParser.END_TAG) {
					depth--;
					// Cleared so whitespace after a closing tag isn't stored as that element's
					// value.
					name = null;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			Log.i(TAG, "parse xml error, " + e.toString());
			// Any parse error gives null, which doInBackground reports as an XML error.
			return null;
		}
		return values;
	}

	private Map<String, String> parseIni(String content) {
		Map<String, String> values = new HashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new StringReader(content));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Blank lines, '#' and ';' comments and [section] headers are skipped. Sections
				// don't namespace keys.
				if (line.length() == 0 || line.startsWith("#") || line.startsWith(";") || line.startsWith("[")) {
					continue;
				}
				int idx = line.indexOf('=');
				// A line with no '=', or one starting with '=', rejects the whole file.
				if (idx <= 0) {
					return null;
				}
				// Splits at the first '=', so "url=a?b=c" gives key url and value "a?b=c".
				values.put(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
			}
		} catch (IOException e) {
			return null;
		}
		return values;
	}

	private UpgradeBean toBean(Map<String, String> v) {
		UpgradeBean b = new UpgradeBean();
		// Missing boolean keys keep the UpgradeBean defaults. Missing string keys become "".
		b.isApp = bool(v.get("isApp"), b.isApp);
		b.url = str(v.get("url"));
		b.md5 = str(v.get("md5"));
		b.isupgrade = bool(v.get("isupgrade"), b.isupgrade);
		b.interactive = bool(v.get("interactive"), b.interactive);
		b.msg = str(v.get("msg"));
		b.msg_zh = str(v.get("msg_zh"));
		b.msg_zhhk = str(v.get("msg_zhhk"));
		b.msg_en = str(v.get("msg_en"));
		b.msg_fil = str(v.get("msg_fil"));
		b.msg_ko = str(v.get("msg_ko"));
		b.msg_th = str(v.get("msg_th"));
		b.msg_vie = str(v.get("msg_vie"));
		b.msg_ind = str(v.get("msg_ind"));
		b.appPackageName = str(v.get("appPackageName"));
		b.appVersionName = str(v.get("appVersionName"));
		try {
			// A missing or non-numeric version code becomes 0.
			b.appVersionCode = Integer.parseInt(str(v.get("appVersionCode")));
		} catch (NumberFormatException e) {
			b.appVersionCode = 0;
		}
		b.systemHardware = str(v.get("systemHardware"));
		b.systemProject = str(v.get("systemProject"));
		b.systemSerialStart = str(v.get("systemSerialStart"));
		b.systemSerialEnd = str(v.get("systemSerialEnd"));
		b.systemMacStart = str(v.get("systemMacStart"));
		b.systemMacEnd = str(v.get("systemMacEnd"));
		b.systemVersion = str(v.get("systemVersion"));
		b.systemChipType = str(v.get("systemChipType"));
		b.systemBackup = bool(v.get("systemBackup"), b.systemBackup);
		return b;
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static boolean bool(String s, boolean def) {
		if (TextUtils.isEmpty(s)) {
			return def;
		}
		// Only "true", "yes" (any case) or "1" count as true. Any other non-empty value is false,
		// not the default.
		return "true".equalsIgnoreCase(s) || "1".equals(s) || "yes".equalsIgnoreCase(s);
	}
}
