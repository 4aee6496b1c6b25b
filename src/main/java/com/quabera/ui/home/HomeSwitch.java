package com.quabera.ui.home;

/**
 * Implemented by whatever owns the home tabs, so other screens can switch tabs.
 */
public interface HomeSwitch {
	/**
	 * 跳转到首页指定Tab
	 * @param tabPosition: Tab标号
	 */
	void switchTo(int tabPosition);
}
