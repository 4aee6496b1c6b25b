/*
 * Holds one EPG search result: a title, channel id, image URL, description, type, a list of EPG
 * URLs and two epoch-style Long values. It only stores and returns the values its setters receive,
 * and it is Serializable so whole objects can be passed or saved as a unit.
 */
package com.jalnotor.sdk.media;

import com.jalnotor.sdk.epg.EPGUrlBean;

import java.io.Serializable;
import java.util.ArrayList;

public class EPGSearchBean implements Serializable {

	private String title;

	private String channelId;

	private String imageUrl;

	private String description;

	/**
	 * utc and endUtc are boxed Longs, so they can be null when a result lacks them; callers must
	 * check before unboxing.
	 */
	private Long utc;

	private String type;
	
	private ArrayList<EPGUrlBean> urls;
	
	private Long endUtc;

	/**
	 * The list is stored by reference, so later changes to the caller's list show through getUrls.
	 */
	public void setUrls(ArrayList<EPGUrlBean> urls) {
		this.urls = urls;
	}

	public ArrayList<EPGUrlBean> getUrls() {
		return urls;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setUtc(Long utc) {
		this.utc = utc;
	}

	public Long getUtc() {
		return utc;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setEndUtc(Long endUtc) {
		this.endUtc = endUtc;
	}

	public Long getEndUtc() {
		return endUtc;
	}

	@Override
	public String toString() {
		// Returns every field for logging; urls is printed with the list's own toString.
		return "EPGSearchBean [urls=" + urls + ", title=" + title
				+ ", channelId=" + channelId + ", imageUrl=" + imageUrl
				+ ", description=" + description + ", utc=" + utc + ", type="
				+ type + ", endUtc=" + endUtc + "]";
	}

	
	
}
