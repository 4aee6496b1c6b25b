package com.jalnotor.sdk.realurl;

import java.io.Serializable;

/** 媒资某一集的真实播放地址 */
public class RealUrlBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields start as an empty string and zero, so a bean that is never filled reads as having no
	 * address.
	 */
	private String mediaId = "";
	private int serial;
	private String url = "";

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
