/*
 * Holds a content ID, a time value and its media bean.
 */
package com.quabera.base.multiscreen;

import com.jalnotor.sdk.media.MediaBean;

public class BookmarkBean {

	public String contendId;
	public int time;
	public MediaBean mediaBean;
}
