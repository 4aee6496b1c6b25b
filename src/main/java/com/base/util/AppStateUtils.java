/*
 * Static Android helpers: a check for whether this app's process runs at foreground importance, a
 * null-argument guard that throws, and an element-by-element list comparison that first checks
 * sizes and the first elements' classes.
 */
package com.base.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppStateUtils {

	/**
	 * Finds the running process whose name equals the package name and returns true only if it
	 * reports IMPORTANCE_FOREGROUND; a null context or a null process list gives false.
	 */
	public static boolean isAppForeground(Context context) {
		if (context == null) {
			return false;
		} else {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
			if (pids != null) {
				for (ActivityManager.RunningAppProcessInfo info : pids) {
					if (info.processName.equals(context.getPackageName())) {
						if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 对于需要检测或者判空处理的参数
	 * @param obj
	 */
	public static void requireNonNull(Object obj) {     
	    if(obj==null)     
	        throw new RuntimeException("object is null");   
	}
	
	/**
	 * 比较两个链表，判断数据类型与内容是否相等。比较元素类型时，以第一个元素的类型为准。
	 * @param list1
	 * @param list2
	 * @return
	 */
	public static boolean listsEqual(List<?> list1, List<?> list2,
			Class<?> clazz1) {
		// Empty lists are rejected before get(0) runs, so empty inputs always return false; only
		// the first elements' classes are compared with clazz1.
		if (list1 == null || list2 == null || list1.size() != list2.size()
				|| list1.size() <= 0 || list2.size() <= 0
				|| !list1.get(0).getClass().equals(clazz1)
				|| !list2.get(0).getClass().equals(list1.get(0).getClass())) {
			return false;
		}
		Object obj1, obj2;
		for (int i = 0; i < list1.size(); i++) {
			obj1 = list1.get(i);
			obj2 = list2.get(i);
			if (!obj1.equals(obj2)) {
				return false;
			}
		}
		return true;
	}

}
