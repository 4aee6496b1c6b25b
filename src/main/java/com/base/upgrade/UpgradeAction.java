/*
 * A serializable command for an upgrade operation. It carries one of the ACTION_* codes plus an
 * optional package URL, prompt and recycle flags, and an interval in seconds.
 */
package com.base.upgrade;

import java.io.Serializable;

public class UpgradeAction implements Serializable {
	
	private static final long serialVersionUID = -2436922141872409463L;
	public static final String UPGRADE_ACTION = "UpgradeAction";
	public static final String ACTION_RECEIVER = "com.huaxia.news.action.UPGRADE";
	
	public static final int ACTION_CHECK = 1000;
	public static final int ACTION_START = 1001;
	public static final int ACTION_PAUSE = 1002;
	public static final int ACTION_RESUME = 1003;
	public static final int ACTION_CANCEL = 1004;
	
	public int action = ACTION_START;
	public String url = null;
	public boolean prompt = false;
	public boolean recycle = false;
	public int intervalSecond = 0;
	
	/**
	 * Leaves url null, both flags false and intervalSecond 0.
	 */
	public UpgradeAction(int action) {
		this.action = action;
	}
	
	public UpgradeAction(int action, String url, boolean prompt, boolean recycle, int intervalSecond) {
		this.action = action;
		this.url = url;
		this.prompt = prompt;
		this.recycle = recycle;
		this.intervalSecond = intervalSecond;
	}
	
	@Override
	public String toString() {
		return("action: " + action + "url: " + url 
				+ ", prompt: " + prompt + ", recycle: " + recycle + ", intervalSecond: " + intervalSecond
				+ ", url: " + url);
	}
}
