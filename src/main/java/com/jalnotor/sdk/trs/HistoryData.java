/*
 * Serializable record of one media entry's metadata and playback position. Strings start empty and
 * meta, metatype and serial start at -1 until a setter changes them. HistoryEpgManager reads id,
 * screencode, addtime, playsecond, totaltime and serial to build its request body. It fills every
 * field except metatype from the server's reply.
 */
package com.jalnotor.sdk.trs;

import java.io.Serializable;

public class HistoryData implements Serializable{
	/**
	 * Java serialization compares this value when reading an object back, so changing it makes
	 * earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int columnId; 
	/**
	 * Strings default to "" rather than null, but the setters accept null and store it as given.
	 */
	private String id = "";
	private String imageUrl = ""; 
	private String copyright = ""; 
	private long endUtc; 
	private String title = ""; 
	private long utc; 
	/**
	 * The -1 default survives only on instances that were never parsed, because parseToHistoryData
	 * sets meta with optInt, which gives 0 when the key is missing.
	 */
	private int meta = -1; 	
	private String screencode ="";
	private int metatype = -1;
	private long addtime;
	private int playsecond;
	private int totaltime;
	/**
	 * Like meta, serial falls to 0 rather than -1 when a parsed reply has no "serial" key.
	 */
	private int serial = -1;
	private String actor = "";
	private String category = "";
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getColumnId() {
		return columnId;
	}
	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getCopyright() {
		return copyright;
	}
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}
	public long getEndUtc() {
		return endUtc;
	}
	public void setEndUtc(long endUtc) {
		this.endUtc = endUtc;
	}
	public long getUtc() {
		return utc;
	}
	public void setUtc(long utc) {
		this.utc = utc;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getMeta() {
		return meta;
	}
	public void setMeta(int meta) {
		this.meta = meta;
	}
	
	public String getScreencode() {
		return screencode;
	}
	public void setScreencode(String screencode) {
		this.screencode = screencode;
	}
	public int getMetatype() {
		return metatype;
	}
	public void setMetatype(int metatype) {
		this.metatype = metatype;
	}
	
	public long getAddtime() {
		return addtime;
	}
	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
	public int getPlaysecond() {
		return playsecond;
	}
	public void setPlaysecond(int playsecond) {
		this.playsecond = playsecond;
	}
	public int getTotaltime() {
		return totaltime;
	}
	public void setTotaltime(int totaltime) {
		this.totaltime = totaltime;
	}
	public int getSerial() {
		return serial;
	}
	public void setSerial(int serial) {
		this.serial = serial;
	}
	public String getActor() {
		return actor;
	}
	public void setActor(String actor) {
		this.actor = actor;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	/**
	 * The text leaves out actor and category, so two entries that differ only in those fields
	 * print the same.
	 */
	@Override
	public String toString() {
		return "HistoryData [screencode=" + screencode + ", metatype="
				+ metatype + ", addtime=" + addtime + ", playsecond="
				+ playsecond + ", totaltime=" + totaltime + ", serial="
				+ serial + ", id=" + id + ", columnId=" + columnId
				+ ", imageUrl=" + imageUrl + ", copyright=" + copyright
				+ ", endUtc=" + endUtc + ", utc=" + utc + ", title=" + title
				+ ", meta=" + meta + "]";
	}
	
	
}
