/*
 * Uploads a file as a multipart/form-data POST over HTTPS with an ACCESS_TOKEN header, sending a
 * userId text part and a file part named uploadfile. It writes the text headers and the userId
 * part first. It then streams the file in 8 KB chunks, pausing after each one, and writes the
 * closing boundary. Only the first line of the response is parsed as JSON, and the result is true
 * only when its code is 100. Exceptions are logged and give false; the finally block closes the
 * streams.
 */
package com.jalnotor.sdk.userinfo;

import android.util.Log;

import com.base.application.MyApplication;
import com.jalnotor.sdk.param.Parameter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class EditUserInfoManagerDetail {
	public static final String TAG = "UserInfoManagerDetail";
    /**
     * 头像修改
     * @param newUrl
     * @param uploadFile
     * @param token
     * @return
     */
	public static boolean changeUserPhoto(String newUrl, String uploadFile,
			String token) {
		InputStream iputStrean = null;
		DataOutputStream dataOutputStream = null;

		Log.i(TAG, "uploadUrl " + newUrl);
		Log.i(TAG, " upLoad Image to server file path is: " + uploadFile);

		String MULTIPART_FORM_DATA = "multipart/form-data";
		// A fresh random boundary for each upload makes it unlikely to occur inside the file
		// bytes.
		String boundary = UUID.randomUUID().toString(); // 本次上传的分隔符
		try {
			URL url = new URL(newUrl);
			HttpsURLConnection conn = (HttpsURLConnection) url
					.openConnection();

			// Chunked streaming in 128 KB chunks sends the body without buffering it all or
			// knowing a Content-Length.
			conn.setChunkedStreamingMode(128 * 1024);

			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Connection", "Keep-Alive"); // 维持长连接
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("ACCESS_TOKEN", token);
			conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
					+ ";boundary=" + boundary);

			// 上传参数 post类型参数
			dataOutputStream = new DataOutputStream(
					conn.getOutputStream());

			StringBuffer strBuf = new StringBuffer();
			Map<String, String> inputParams = new HashMap<String, String>();
			inputParams.put("userId", Parameter.getUser());

			// The map is built just above, so this test always passes.
			if (inputParams != null) {
				Iterator<Entry<String, String>> iter = inputParams
						.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					String value = entry.getValue();
					// Each text part is a delimiter line, headers, a blank line, the value and a
					// CRLF.
					strBuf.append("--").append(boundary).append("\r\n");
					strBuf.append("Content-Disposition: form-data; name=\""
							+ key + "\"" + "\r\n");
					strBuf.append("Content-Type: text/plain; charset=utf-8"
							+ "\r\n");
					strBuf.append("Content-Transfer-Encoding: 8bit"
							+ "\r\n");
					strBuf.append("\r\n");
					strBuf.append(value);
					strBuf.append("\r\n");
				}
			}
			strBuf.append("--").append(boundary).append("\r\n");
			// The sent filename is the text after the last "/", e.g. ".../user/photo/photo1.jpg"
			// gives "photo1.jpg".
			strBuf.append("Content-Disposition: form-data; name=uploadfile; filename=\""
					+ uploadFile
							.substring(uploadFile.lastIndexOf("/") + 1)
					+ "\"" + "\r\n");
			strBuf.append("Content-Type: application/octet-stream; charset=utf-8"
					+ "\r\n");
			strBuf.append("\r\n");

			// getBytes() uses the platform default charset for these headers.
			dataOutputStream.write(strBuf.toString().getBytes());

			// 读入文件
			FileInputStream fis = new FileInputStream(uploadFile);
			byte[] buffer = new byte[128 * 64];
			int count = 0;
			long totalLength = 0;
			long startTime = System.currentTimeMillis();
			while ((count = fis.read(buffer)) != -1) {
				dataOutputStream.write(buffer, 0, count);
				totalLength = totalLength + count;
				// Throttles the upload; a 1 MB file is 128 chunks, so at least 1.92 s of sleeping
				// at 15 ms each.
				if(MyApplication.isPlaying&&!MyApplication.isDownLoad){
				
					Thread.sleep(15);	
				
				}else{
					Thread.sleep(1);	
				}
			}
			Log.i(TAG, "upload file read finish ");

			fis.close();

			Log.i(TAG, "start upload file to write start ");
			// The CRLF ends the file part; the delimiter with a trailing "--" closes the multipart
			// body.
			dataOutputStream.write("\r\n".getBytes());
			dataOutputStream.write(("--" + boundary
					+ "--\r\n").getBytes());
			// --------end------ //
			dataOutputStream.flush(); // 内容写完，刷新缓存
			// getInputStream completes the request and waits for the response; HttpURLConnection
			// throws here for error statuses, which ends in false.
			iputStrean = conn.getInputStream();

			// ---------- 服务器响应数据读取 ------//
			InputStreamReader streamReader = new InputStreamReader(
					iputStrean, "utf-8");
			BufferedReader bufferedReader = new BufferedReader(streamReader);
			// A JSON reply spread over several lines fails to parse and ends in false.
			String line = bufferedReader.readLine();
			Log.i(TAG, "write finish upload finish " + line);
			if (line != null) {
				JSONObject json = new JSONObject(line);
				int status = json.optInt("code");
				String msg = json.optString("message");
				Log.i(TAG, " msg :" + msg);

				Log.i(TAG, " code :" + status);

				if (status == 100) {
					if (dataOutputStream != null)
						try {
							dataOutputStream.close();
						} catch (IOException e) {
							Log.i(TAG, "dataOutputStream close exception: "
									+ e.toString());
						}
					if (iputStrean != null)
						try {
							iputStrean.close();
						} catch (IOException e) {
							Log.i(TAG, "iputStrean close exception: "
									+ e.toString());
						}
					return true;
				}

			}

		} catch (Exception e) {
			Log.i(TAG, "upload file IoException: " + e.toString());

		} finally {
			if (dataOutputStream != null)
				try {
					dataOutputStream.close();
				} catch (IOException e) {
					Log.i(TAG, "dataOutputStream close exception: "
							+ e.toString());
				}
			if (iputStrean != null)
				try {
					iputStrean.close();
				} catch (IOException e) {
					Log.i(TAG, "iputStrean close exception: "
							+ e.toString());
				}
		}
		// Reached for an empty response, a code other than 100, or any exception.
		return false;
	}
}
