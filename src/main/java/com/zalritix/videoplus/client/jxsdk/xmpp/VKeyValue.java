/*
 * String constants naming remote-control keys, placed in the xmpp package for use as key values.
 * Each constant is a plain identifier, not a key code.
 */
package com.zalritix.videoplus.client.jxsdk.xmpp;

public class VKeyValue {
	public static final String UP="up";
	public static final String DOWN="down";
	public static final String LEFT="left";
	public static final String RIGHT="right";
	/**
	 * ENTER maps to the value "center", not "enter".
	 */
	public static final String ENTER="center";
	
	public static final String TURNLEFT="turnleft";
	public static final String TURNRIGHT="turnright";
	
	public static final String BACK="back";
	public static final String MENU="menu";
	public static final String HOME="home";
	
	public static final String SETTING="setteing";
	/**
	 * Two separate mute pairs exist: "muteon"/"muteoff" here and "mute"/"unMute" below, with
	 * distinct values.
	 */
	public static final String MUTEON="muteon";
	public static final String MUTEOFF="muteoff";
	
	public static final String VOLUME_UP = "volAdd";
	public static final String VOLUME_DOWN = "volDel";
	public static final String VOLUME_MUTE = "mute";
	public static final String VOLUME_UNMUTE = "unMute";
	
	/**
	 * Digit keys follow the pattern "key_" plus the digit, for example NUM_7 is "key_7".
	 */
	public static final String NUM_0 = "key_0";
	public static final String NUM_1 = "key_1";
	public static final String NUM_2 = "key_2";
	public static final String NUM_3 = "key_3";
	public static final String NUM_4 = "key_4";
	public static final String NUM_5 = "key_5";
	public static final String NUM_6 = "key_6";
	public static final String NUM_7 = "key_7";
	public static final String NUM_8 = "key_8";
	public static final String NUM_9 = "key_9";
	public static final String CLEAR = "clear";
	
	public static final String POWER = "power";
}
