/*
 * Serializable push message: a title, body text, a content type held as a String, and a nested
 * PushExtraBean, each with a plain getter and setter.
 */
package com.privenor.jxysj.bean;

import java.io.Serializable;

/**
 * 推送消息bean
 *
 */
public class PushMsgBean implements Serializable{
	
	/**
	 * Integer content codes; content_type is a String whose default "9" matches TYPE_TEXT, so
	 * comparing it with these codes needs a conversion.
	 */
	public static final int TYPE_COLUMN = 1;
	public static final int TYPE_PRO = 2;
	public static final int TYPE_MEDIA = 3;
	public static final int TYPE_LINK = 4;
	public static final int TYPE_IMG  = 5;
	public static final int TYPE_TEXT = 9;
	
	private String title = "";
	private String msg_content = "";
	private String content_type = "9";
	/**
	 * Created up front so getExtraBean returns an object until setExtraBean replaces it.
	 */
	private PushExtraBean extraBean = new PushExtraBean();
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMsg_content() {
		return msg_content;
	}
	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}
	public String getContent_type() {
		return content_type;
	}
	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}
	public PushExtraBean getExtraBean() {
		return extraBean;
	}
	public void setExtraBean(PushExtraBean extraBean) {
		this.extraBean = extraBean;
	}
	@Override
	public String toString() {
		return "PushMsgBean [title=" + title + ", msg_content=" + msg_content
				+ ", content_type=" + content_type + ", extraBean="
				+ extraBean + "]";
	}
	
	
	
}
