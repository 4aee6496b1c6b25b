/*
 * Fetches people records from the EPGS server with a blocking HTTP GET and parses the JSON reply
 * into StarBean objects. getStars builds the request from the SoapClient address and token plus a
 * pipe-separated name list. When the status is 200 it reads the whole body and passes it to
 * parseStars. It returns null when the address or token is missing, the status is not 200, the
 * body is empty or starts with "invalid", or an IOException occurs.
 */
package com.privenor.fram.star;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarDataUtil {
    private static final String LOG_TAG = "StarDataUtil";

    /**
     * 
     * @param names：eg. “黄渤|闫妮”
     * @param type:  sent to the server as the type parameter
     * @return the parsed stars, or null on failure
     */
	public static ArrayList<StarBean> getStars(String names, int type) {
		ArrayList<StarBean> result = null;

		// get stars list from server.
		/* eg: http://<epgs>/epgs/media/people/list?
		 * 
		 * lang=zh-CN&token=<token>&type=1
		 * &names=["黄渤"]
		 * 
		 */
		if (!TextUtils.isEmpty(SoapClient.getEpgs()) && !TextUtils.isEmpty(SoapClient.getEpgsToken())) {
			// Splits on a literal pipe, so "A|B" gives the parts A and B, and a string with no
			// pipe yields one part.
			String[] namesParts = names.split("\\|");
			String uri = "http://" + SoapClient.getEpgs() + "/epgs/media/people/list";
			String url = uri + "?lang=" + Parameter.getLanguage() + "&token="
					+ SoapClient.getEpgsToken() + "&type=" + type + "&names=[";
			// 组织实体的name，多个name按照，分割，而且每个name必须加上“双引号”，不然解析json错误！
			String namesItem = "";
			for (int i = 0; i < namesParts.length; i++) {
				// For example, the parts A and B produce namesItem "A","B", with a comma after
				// every name. Only this piece is URL-encoded; the brackets around it are appended
				// as they are.
				namesItem = namesItem + "\"" + namesParts[i] + "\",";
			}
			url = url + Uri.encode(namesItem) + "]";

			// the token is left out of the log
			Log.i(LOG_TAG, "get() url=" + uri + ", type=" + type + ", names=[" + namesItem + "]");
			HttpURLConnection conn = null;
			try {
				URL newUrl = new URL(url);
				conn = (HttpURLConnection) newUrl.openConnection();
				// Connecting and reading each wait at most ten seconds. A timeout surfaces as an
				// IOException and reaches the catch below, which leaves the result null.
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.connect();

				int code = conn.getResponseCode();
				Log.i(LOG_TAG, "get() responseCode=" + code);
				if (code == 200) {
					// 接收回馈回来的东西
					InputStream is = conn.getInputStream();

					// 读取
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is, "utf-8"));
					StringBuffer sf = new StringBuffer();
					String readLine = null;
					// readLine drops line breaks, so a multi-line body is joined into a single
					// line before parsing.
					while ((readLine = br.readLine()) != null) {
						sf.append(readLine);
					}
					is.close();

					String jsonResult = sf.toString();
					Log.i(LOG_TAG, "get() jsonResult=" + jsonResult);
					if (jsonResult != null
							&& !TextUtils.isEmpty(jsonResult)
							&& !jsonResult.startsWith("invalid")) {
						result = parseStars(jsonResult);
					}

				}
			} catch (IOException e) {
				// Any IOException, including a malformed URL or a timeout, leaves result null.
				e.printStackTrace();
				// record epgs error
				SoapClient.addEpgsError();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else {
			Log.e(LOG_TAG, "get(), epgs=" + SoapClient.getEpgs() + ",eggsToken empty=" + TextUtils.isEmpty(SoapClient.getEpgsToken()));
		}

		return result;
	}

    /**
     * Turns a JSON array of objects into StarBeans in array order. Missing keys become empty
     * strings or 0 through optString and optInt. If the text is not a JSON array, the
     * JSONException is caught and an empty list comes back, not null. Callers therefore see an
     * empty list for bad JSON and null for transport failures.
     */
    private static ArrayList<StarBean> parseStars(String jsonResult) {
		ArrayList<StarBean> list = new ArrayList<StarBean>();
		if (jsonResult != null && !TextUtils.isEmpty(jsonResult)) {
			try {
				JSONArray jsonArray = new JSONArray(jsonResult);
				JSONObject object = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					StarBean starBean = new StarBean();
					object = jsonArray.optJSONObject(i);
					starBean.setImageUrl(object.optString("imageUrl"));
					starBean.setDescription(object.optString("description"));
					starBean.setName(object.optString("name"));
					starBean.setId(object.optInt("id"));
					starBean.setType(object.optString("type"));

					list.add(starBean);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(LOG_TAG, "get() parse json error!");
			}
		}
		return list;
	}
}
