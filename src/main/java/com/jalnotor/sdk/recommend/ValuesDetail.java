/*
 * Serializable bean for one recommendation slot, with plain getters and setters and a toString
 * that lists every field. Strings start as "", meta as 1, isNew as false and the other ints as 0,
 * so values never set are not null unless a setter passes null.
 */
package com.jalnotor.sdk.recommend;

import java.io.Serializable;

/**
 * 推荐item单个推荐位实体
 */
public class ValuesDetail implements Serializable {
	/**
	 * Fixed at 1, so stored copies still load after fields are added; fields absent from the
	 * stream then get Java defaults such as null and 0, not the initializers here, because
	 * deserialization does not run them.
	 */
	private static final long serialVersionUID = 1L;
	private int columnId;// 栏目id
	private String categoryId = "";
	private String mediaId = "";
	/**
	 * Starts at 1, unlike the other int fields, which start at 0.
	 */
	private int meta = 1;
	private String url = "";
	private String pixel = "";
	private String score = "";
	private String serial = "";
	private String columnType = "";
	/**
	 * Exposed as isNew and setNew, the boolean bean naming form.
	 */
	private boolean isNew = false;
	private String copyright = "";
	private String zjcode = "";
	private String dataType = "";
	/**
	 * Held as a plain int; this class applies no unit or scaling.
	 */
	private int price;// 价格
	private int cornerType;

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getZjcode() {
		return zjcode;
	}

	public void setZjcode(String zjcode) {
		this.zjcode = zjcode;
	}

	public int getColumnId() {
		return this.columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public String getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getMediaId() {
		return this.mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public int getMeta() {
		return this.meta;
	}

	public void setMeta(int meta) {
		this.meta = meta;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPixel() {
		return this.pixel;
	}

	public void setPixel(String pixel) {
		this.pixel = pixel;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCornerType() {
		return cornerType;
	}

	public void setCornerType(int cornerType) {
		this.cornerType = cornerType;
	}

	/**
	 * Field order here differs from declaration order: price comes before zjcode, and dataType is
	 * last.
	 */
	@Override
	public String toString() {
		return "ValuesDetail [columnId=" + columnId + ", categoryId=" + categoryId + ", mediaId=" + mediaId + ", meta="
				+ meta + ", url=" + url + ", pixel=" + pixel + ", score=" + score + ", serial=" + serial
				+ ", columnType=" + columnType + ", isNew=" + isNew + ", copyright=" + copyright + ", price=" + price
				+ ", zjcode=" + zjcode + ", cornerType=" + cornerType + ", dataType=" + dataType + "]";
	}

}
