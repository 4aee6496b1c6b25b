/*
 * Serializable holder for settings that ConfigManager.parseConfigAh reads from config_me.xml; each
 * recognised element maps onto one setter. A field keeps its initializer when its element is
 * absent or cannot be parsed, and setters store values exactly as given.
 */
package com.base.config;

import java.io.Serializable;

public class ConfigDataAh implements Serializable {
	
	/**
	 * Declared explicitly so the serialization identifier stays fixed instead of being computed
	 * from the class structure.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * parseConfigAh never sets this field, liveDes or isFree, so after parsing they stay false,
	 * empty and false.
	 */
	private boolean isNeedShowEpgTitle;
	private String liveDes = "";
	
	private boolean isFree = false;
	private String eventUrl = "";
	/**
	 * Filled from hk_days_num; 5 remains when the element is missing or its text is not an
	 * integer.
	 */
	private int hkCount = 5;
	/**
	 * Filled from zj_days_num, with the same fallback to 5.
	 */
	private int zjCount = 5;
	
	/**
	 * Filled from isFreeNew through Boolean.parseBoolean, so any text other than true (in any
	 * case) gives false.
	 */
	private boolean isFreeNew = false;
	
	/**
	 * Filled from share_url; it stays null when the element is absent, unlike eventUrl, which
	 * starts as an empty string.
	 */
	private String share_url;
	
	//订购平台
	private boolean showOrder;
	/**
	 * Filled from vip_order; it is null when absent.
	 */
	private String vipOrder;
	
	//订购记录
	private boolean showOrderRecord;
	/**
	 * Filled from vip_order_record; it is null when absent.
	 */
	private String vipOrderRecord;
	
	//ugc分享地址
	private String ugcShareUrl;
	
	//ugc上传协议
	private String ugcVodAgreementUrl;
	
	//tv指南
	private String tvGuideUrl  = null;
	
	public String getTvGuideUrl() {
		return tvGuideUrl;
	}
	public void setTvGuideUrl(String tvGuideUrl) {
		this.tvGuideUrl = tvGuideUrl;
	}
	public String getUgcVodAgreementUrl() {
		return ugcVodAgreementUrl;
	}
	public void setUgcVodAgreementUrl(String ugcVodAgreementUrl) {
		this.ugcVodAgreementUrl = ugcVodAgreementUrl;
	}
	public boolean isFreeNew() {
		return isFreeNew;
	}
	public void setFreeNew(boolean isFreeNew) {
		this.isFreeNew = isFreeNew;
	}
	public String getUgcShareUrl() {
		return ugcShareUrl;
	}
	public void setUgcShareUrl(String ugcShareUrl) {
		this.ugcShareUrl = ugcShareUrl;
	}
	public boolean isShowOrder() {
		return showOrder;
	}
	public void setShowOrder(boolean showOrder) {
		this.showOrder = showOrder;
	}
	public String getVipOrder() {
		return vipOrder;
	}
	public void setVipOrder(String vipOrder) {
		this.vipOrder = vipOrder;
	}
	public boolean isShowOrderRecord() {
		return showOrderRecord;
	}
	public void setShowOrderRecord(boolean showOrderRecord) {
		this.showOrderRecord = showOrderRecord;
	}
	public String getVipOrderRecord() {
		return vipOrderRecord;
	}
	public void setVipOrderRecord(String vipOrderRecord) {
		this.vipOrderRecord = vipOrderRecord;
	}
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public int getHkCount() {
		return hkCount;
	}
	public void setHkCount(int hkCount) {
		this.hkCount = hkCount;
	}
	public int getZjCount() {
		return zjCount;
	}
	public void setZjCount(int zjCount) {
		this.zjCount = zjCount;
	}
	public String getEventUrl() {
		return eventUrl;
	}
	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}
	public boolean isNeedShowEpgTitle() {
		return isNeedShowEpgTitle;
	}
	public void setNeedShowEpgTitle(boolean isNeedShowEpgTitle) {
		this.isNeedShowEpgTitle = isNeedShowEpgTitle;
	}
	public String getLiveDes() {
		return liveDes;
	}
	public void setLiveDes(String liveDes) {
		this.liveDes = liveDes;
	}
	
	public boolean isFree() {
		return isFree;
	}
	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}
	@Override
	public String toString() {
		// Prints only three fields; URLs, counts and order flags do not appear.
		return "ConfigDataAh [isNeedShowEpgTitle=" + isNeedShowEpgTitle + ", liveDes=" + liveDes + ", isFree=" + isFree + "]";
	}
}
