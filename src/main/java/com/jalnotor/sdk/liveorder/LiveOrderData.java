/*
 * Serializable record of one reserved live programme: id, column, meta, channel name, programme
 * title, start time and poster URL. LiveOrderUtil saves lists of these with Java serialization,
 * and LiveOrderNotification reads one to build its text and player intent. Equality and hashing
 * use every field except imageUrl.
 */
package com.jalnotor.sdk.liveorder;

import java.io.Serializable;

public class LiveOrderData implements Serializable {
	/**
	 * Fixed value, so lists saved earlier can still be deserialized after compatible changes to
	 * this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The string fields start as "", but the setters accept null, and hashCode and equals handle
	 * null.
	 */
	private String id = "";
	private String mediaName = "";
	private String epgBeanTitle = "";
	private long epgBeanStartUtc;
	private int meta;
	private int columnId;
	private String imageUrl = "";// 节目海报

	public String getMediaName() {
		return mediaName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setMediaName(String mediaName) {
		this.mediaName = mediaName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getMeta() {
		return meta;
	}

	public void setMeta(int meta) {
		this.meta = meta;
	}

	public int getColumnId() {
		return columnId;
	}

	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}

	public String getEpgBeanTitle() {
		return epgBeanTitle;
	}

	public void setEpgBeanTitle(String epgBeanTitle) {
		this.epgBeanTitle = epgBeanTitle;
	}

	public long getEpgBeanStartUtc() {
		return epgBeanStartUtc;
	}

	public void setEpgBeanStartUtc(long epgBeanStartUtc) {
		this.epgBeanStartUtc = epgBeanStartUtc;
	}

	/**
	 * Uses the same six fields as equals, so equal orders hash the same. Two orders that differ
	 * only in poster URL are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + columnId;
		// Folds the 64-bit start time into 32 bits by XOR of its high and low halves.
		result = prime * result + (int) (epgBeanStartUtc ^ (epgBeanStartUtc >>> 32));
		result = prime * result + ((epgBeanTitle == null) ? 0 : epgBeanTitle.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((mediaName == null) ? 0 : mediaName.hashCode());
		result = prime * result + meta;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact classes, so an instance of a subclass never equals a LiveOrderData.
		if (getClass() != obj.getClass())
			return false;
		LiveOrderData other = (LiveOrderData) obj;
		if (columnId != other.columnId)
			return false;
		if (epgBeanStartUtc != other.epgBeanStartUtc)
			return false;
		if (epgBeanTitle == null) {
			if (other.epgBeanTitle != null)
				return false;
		} else if (!epgBeanTitle.equals(other.epgBeanTitle))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (mediaName == null) {
			if (other.mediaName != null)
				return false;
		} else if (!mediaName.equals(other.mediaName))
			return false;
		if (meta != other.meta)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "LiveOrderData [id=" + id + ", meta=" + meta + ", columnId="
				+ columnId + ", mediaName=" + mediaName + ", epgBeanTitle="
				+ epgBeanTitle + ", epgBeanStartUtc=" + epgBeanStartUtc
				+ ", imageUrl=" + imageUrl + "]";
	}

}
