/*
 * Serializable holder of push extras: seven String fields that start as empty strings instead of
 * null, and two int fields, meta and bingeWatch, that start at zero. Each field has a plain getter
 * and setter that store and return the value without checks, so a setter can still put null into a
 * String field.
 */
package com.privenor.jxysj.bean;

import java.io.Serializable;

public class PushExtraBean implements Serializable{

	private String imageUrl = "";
	private String url = "";
	private int meta;
	private String zjCode = "";
	private String columnId = "";
	private String mediaId = "";
	private int bingeWatch;
	private String categoryId = "";
	private String columnTitle = "";
	
	public String getColumnTitle() {
		return columnTitle;
	}
	public void setColumnTitle(String columnTitle) {
		this.columnTitle = columnTitle;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getMeta() {
		return meta;
	}
	public void setMeta(int meta) {
		this.meta = meta;
	}
	public String getZjCode() {
		return zjCode;
	}
	public void setZjCode(String zjCode) {
		this.zjCode = zjCode;
	}
	public String getColumnId() {
		return columnId;
	}
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}
	public String getMediaId() {
		return mediaId;
	}
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}
	public int getBingeWatch() {
		return bingeWatch;
	}
	public void setBingeWatch(int bingeWatch) {
		this.bingeWatch = bingeWatch;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	/**
	 * Lists all nine fields as name=value pairs inside brackets; PushMsgBean.toString nests this
	 * output, and a null String field prints as the text null.
	 */
	@Override
	public String toString() {
		return "PushExtraBean [imageUrl=" + imageUrl + ", url=" + url
				+ ", meta=" + meta + ", zjCode=" + zjCode + ", columnId="
				+ columnId + ", mediaId=" + mediaId + ", bingeWatch="
				+ bingeWatch + ", categoryId=" + categoryId + ", columnTitle="
				+ columnTitle + "]";
	}
	
	
	
}
