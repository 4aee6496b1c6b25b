/*
 * Reads an asset as UTF-8 through the context held by ToastUtils and returns its whole text, or
 * null if reading fails.
 */
package com.quabera.data.net;

import com.base.util.ToastUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetsUtil {
	public static String getString(String path) {
		String result = null;
		try {
			InputStream is = ToastUtils.getInstance().getContext().getAssets().open(path);
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			StringBuffer sb = new StringBuffer();
			String str = "";
			// readLine strips line endings and lines are appended with no separator, so text over
			// several lines comes back joined into one line.
			while (true) {
				str = br.readLine();
				if (str == null) {
					break;
				} else {
					sb.append(str);
				}
			}
			result = sb.toString();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}
}
