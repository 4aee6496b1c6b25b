/*
 * Holds a content id and its playback progress as a percentage.
 */
package com.quabera.base.multiscreen;

public class ProgressBean {

	public String contentid;
	public int percent; // 百分比

}
