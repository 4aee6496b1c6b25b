/*
 * Reads Android system properties by reflection on android.os.SystemProperties, checks HTTP URLs
 * for size and existence, runs the /system/bin/recovery binary to write, erase or reboot, and
 * copies files. The property getters share two static fields, the loaded class and its
 * one-argument get method. initSystemProperties fills them on any call that finds either field
 * null, so a failed lookup is retried on the next call. When reflection fails, the getters return
 * null. The HTTP helpers build a new DefaultHttpClient per call and turn every exception into a
 * default result of 0 or false.
 */
package com.base.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class SystemParamUtil {
	private static final String TAG = "SystemParamUtil";
	/**
	 * Null until Class.forName succeeds; each getter checks it, together with getMethod, to decide
	 * whether to run initSystemProperties again.
	 */
	private static Class propertiesClass;
	/**
	 * The get overload chosen by getParameterTypesByName; invoked with a key string, it returns
	 * that property's value.
	 */
	private static Method getMethod;
	
	// 通过name取得方法
	public static Class[] getParameterTypesByName(Class c, String name) {
		// Walks the declared methods in array order. The first same-named method with exactly one
		// parameter ends the loop. Otherwise result holds the types of the last same-named method
		// seen, or null if none matched. For example, with get(String,String) listed before
		// get(String), result first becomes {String, String}, then {String}, and the loop breaks.
		Class[] result = null;
		Method[] methodArray;
		methodArray = c.getDeclaredMethods();// 返回这个Class中的所有方法，如果找不到方法，数组的大小为0
		for (int i = 0; i < methodArray.length; i++) {
			if (methodArray[i].getName().equals(name)) {// 获得方法的名字，看和传入的方法的名字是否一致
				result = methodArray[i].getParameterTypes();// 获得方法的参数的类型，返回的是一个class的数组
				if (result != null && result.length == 1)// 验证是不是只有一个参数
				{
					break;
				}
			}
		}
		return result;
	}

	public static void initSystemProperties() {
		try {
			propertiesClass = Class.forName("android.os.SystemProperties");
			// 依次paramt的顺序放到数组里
			Class[] paramt = getParameterTypesByName(propertiesClass, "get");
			// A null paramt is treated as an empty parameter list, so a no-argument get is looked
			// up. If no such method exists, getMethod stays null and the getters return null.
			getMethod = propertiesClass.getMethod("get", paramt);// 获得某个方法
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public static String getChipType() {
		// Initialization repeats whenever either handle is still null, rather than remembering an
		// earlier failure.
		if ((propertiesClass == null) || (getMethod == null)) {
			initSystemProperties();
		}
		if ((propertiesClass != null) && (getMethod != null)) {
			try {
				// SystemProperties.get is static, so invoke ignores the receiver argument;
				// chip.type is the only real argument.
				return (String) getMethod.invoke(propertiesClass, "chip.type");
			} catch (IllegalArgumentException e) {
				// Reflection errors are printed and fall through to the final return, so null
				// means the lookup itself failed.
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Same lazy-init and invoke steps as getChipType; this and the following fixed-key getters
	 * differ only in the property name passed.
	 */
	public static String getBuildId() {
		if ((propertiesClass == null) || (getMethod == null)) {
			initSystemProperties();
		}
		if ((propertiesClass != null) && (getMethod != null)) {
			try {
				return (String) getMethod.invoke(propertiesClass, "ro.build.id");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public static String getSerialNumber() {
		if ((propertiesClass == null) || (getMethod == null)) {
			initSystemProperties();
		}
		if ((propertiesClass != null) && (getMethod != null)) {
			try {
				return (String) getMethod.invoke(propertiesClass, "ro.serialno");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public static String getBootMac() {
		if ((propertiesClass == null) || (getMethod == null)) {
			initSystemProperties();
		}
		if ((propertiesClass != null) && (getMethod != null)) {
			try {
				return (String) getMethod.invoke(propertiesClass, "ro.bootmac");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public static String getBuildIncremental() {
		if ((propertiesClass == null) || (getMethod == null)) {
			initSystemProperties();
		}
		if ((propertiesClass != null) && (getMethod != null)) {
			try {
				return (String) getMethod.invoke(propertiesClass, "ro.build.version.incremental");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * 远程取得文件大小
	 */
	public static long getRemoteFileSize(String surl) {
		Log.i(TAG, "...getRemoteFileSize()..");
		long length = 0;
		try {

			// A full GET is sent, and only the Content-Length of a 200 response is used. The
			// result is 0 on any other status or any exception, and whatever getContentLength
			// reports (-1 when the length is unknown) otherwise.
			final HttpGet httpRequest = new HttpGet(surl);
			HttpClient httpClient = new DefaultHttpClient();
			// Only the connection timeout, 10000 ms, is configured on this client.
			httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				length = httpEntity.getContentLength();
			}

		} catch (Exception e) {
			Log.i(TAG, "&&&&....getRemoteFileSize()..&&&&&&&&&&&&&&=" + e.toString());
		}
		Log.i(TAG, "...getRemoteFileSize() size= " + length);
		return length;
	}

	/**
	 * 设置升级标志位
	 */
	public static void setUpgradeFlag() {
		System.out.println("....setUpgradeFlag...");
		// exec starts the recovery binary with the write argument and returns at once; the method
		// neither waits for the process nor reads its exit status.
		File file = new File("/system/bin/recovery");
		if (!file.exists()) {
			System.out.println("Not found file '" + file.getAbsolutePath() + "'");
		} else {
			String cmd = file.getAbsolutePath() + " write";
			System.out.println("===cmd==" + cmd);
			Runtime runtime = Runtime.getRuntime();
			try {
				Process runsum = runtime.exec(cmd);
				System.out.println("...setUpgradeFlag..cmd=" + cmd + "...runsum=" + runsum);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
	}

	// 清除升级标志位
	public static void eraseFlag() {
		try {
			System.out.println(".....eraseFlag().....");
			// Unlike setUpgradeFlag, the existence check and exec share one try, so any exception
			// from them is printed.
			File file = new File("/system/bin/recovery");
			if (!file.exists()) {
				System.out.println("Not found file '" + file.getAbsolutePath() + "'");
			} else {
				String cmd = file.getAbsolutePath() + " erase";
				System.out.println("...erase..cmd=" + cmd);
				Runtime runtime = Runtime.getRuntime();
				Process runsum = runtime.exec(cmd);

				System.out.println("...erase..cmd=" + cmd + "...runsum=" + runsum);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	
	public static void reboot(Context context, int code) {
		System.out.println("....reboot...");
		// Runs recovery with the reboot argument without waiting; if the binary is absent, only a
		// message is printed.
		File file = new File("/system/bin/recovery");
		if (!file.exists()) {
			System.out.println("Not found file '" + file.getAbsolutePath() + "'");
		} else {
			String cmd = file.getAbsolutePath() + " reboot";
			System.out.println("===cmd==" + cmd);
			Runtime runtime = Runtime.getRuntime();
			try {
				Process runsum = runtime.exec(cmd);
				System.out.println("...setUpgradeFlag..cmd=" + cmd + "...runsum=" + runsum);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
	}

	public static boolean httpFileIsExist(String surl) {
		boolean isOk = false;
		Log.i(TAG, "httpFileIsExist url= " + surl);
		if (surl != null && !surl.equals("")) {
			if (surl.startsWith("http://")) {
				try {
					HttpClient client = new DefaultHttpClient();
					client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
					// A GET is issued, with a 20000 ms connection timeout. Only status 200 counts
					// as existing; any other code, or an exception, leaves isOk false.
					HttpUriRequest head = new HttpGet(surl);
					HttpResponse r;

					r = client.execute(head);
					int code = r.getStatusLine().getStatusCode();
					Log.i(TAG, "&&&&&& response-code=" + code);
					if (code == HttpStatus.SC_OK) {
						isOk = true;
					}

				} catch (Exception e) {
					Log.i(TAG, "httpFileIsExist exception = " + e.toString());
				}
				Log.i(TAG, "httpFileIsExist() return= " + isOk);
			}

		}
		return isOk;
	}
	
	/**
	 * 取得系统参数，传入参数key
	 */
	public static String getSystemProperty(String key) {
		// General form of the fixed-key getters: the caller's key is passed straight to
		// SystemProperties.get(key), which yields an empty string for an unset property. Null only
		// means reflection failed.
		if (propertiesClass == null || getMethod == null) {
			initSystemProperties();
		}

		if (propertiesClass != null && getMethod != null) {
			try {
				return (String) getMethod.invoke(propertiesClass, key);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static boolean copyFile(File file, File file2) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			out = new BufferedOutputStream(new FileOutputStream(file2));

			// Copies in chunks of up to 2048 bytes, writing only the len bytes actually read, so
			// the final partial chunk is written without padding.
			byte[] buf = new byte[2048];

			int len = -1;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs after the true or false result is chosen, closing the input stream and then the
			// output stream; close errors are printed and do not change the returned value.
			try {
				in.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
