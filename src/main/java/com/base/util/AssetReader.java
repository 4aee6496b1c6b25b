/*
 * Reads a named asset through the context held by the ToastUtils singleton, decodes it as UTF-8
 * and joins its lines with no line breaks; on any exception it prints the trace and returns null.
 */
package com.base.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取asset文件
 * 
 */
public class AssetReader {

	/**
	 * 读取asset文件内容
	 * @param fileName asset文件名
	 * @return 文件内容字符串，当读取失败时返回null
	 */
	public static String readAsset(final String fileName) {
		try {
			InputStream is = ToastUtils.getInstance().getContext().getAssets().open(fileName);
			BufferedReader bis = new BufferedReader(new InputStreamReader(is, "utf-8"));
			StringBuffer sb = new StringBuffer();
			String inline = null;
			while ((inline = bis.readLine()) != null) {
				sb.append(inline);
			}

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
