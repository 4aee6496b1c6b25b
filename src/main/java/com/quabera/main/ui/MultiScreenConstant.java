/*
 * Holds two process-wide static flags for multi-screen state.
 */
package com.quabera.main.ui;

public class MultiScreenConstant {

	public static boolean IsMulting = false;
	public static boolean InMutiMode = false; // 是否处于多屏放映
}
