package com.base.upgrade;

import android.text.TextUtils;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 校验下载的升级包的 md5
 */
public class FileVerifier {
	private static final String TAG = "FileVerifier";

	/**
	 * Returns false for an empty path or md5. It also returns false when the file can't be read,
	 * because md5Of then returns null and equalsIgnoreCase(null) is false.
	 */
	public static boolean verify(String filePath, String md5) {
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(md5)) {
			Log.i(TAG, "verify, empty path or md5");
			return false;
		}
		String fileMd5 = md5Of(filePath);
		Log.i(TAG, "verify, expected = " + md5 + ", file = " + fileMd5);
		// Only the expected value is trimmed. Case is ignored because the computed hash is
		// lowercase hex.
		return md5.trim().equalsIgnoreCase(fileMd5);
	}

	private static String md5Of(String filePath) {
		InputStream is = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			is = new FileInputStream(filePath);
			byte[] buf = new byte[8192];
			int n;
			while ((n = is.read(buf)) > 0) {
				digest.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Each digest byte becomes two lowercase hex digits, for example 0x0a becomes
				// "0a", so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.i(TAG, "md5 error, " + e.toString());
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
