package com.quabera.msg;

import com.jalnotor.sdk.media.MediaBean;
import com.privenor.jxysj.bean.PushMsgBean;

import java.io.Serializable;

/**
 * 本地存储的信息
 *
 */
public class MsgInfo implements Serializable {
	
	/**
	 * MsgUtil stores lists of these with Java serialization. Changing this value or the fields can
	 * make saved lists unreadable, and they then load as null.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Set from MsgUtil's per-user counter as a decimal string, for example "5". The adapter
	 * matches selection against it.
	 */
	private String idx;// 本地消息id（递增）
	private int columnid;//栏目ID 
	private String title;
	private String types;
	private String content;
	private String url;
	private String mId;
		
	private boolean isRead;
	private long utc; 
	/**
	 * Both beans start non-null, so getters return null only after an explicit null is set or
	 * passed in.
	 */
	private MediaBean mediaBean = new MediaBean();
	private PushMsgBean pushMsgBean = new PushMsgBean();
	
	public MsgInfo(){
		
	}
	 
	 
	/**
	 * mediaBean keeps its default instance here.
	 */
	public MsgInfo(PushMsgBean pushMsgBean) {
		this.pushMsgBean = pushMsgBean;
	}
	/**
	 * 是否已读
	 * @return
	 */
	public boolean isRead() {
		return isRead;
	}
	/**
	 * 设置 已读 或 未读
	 * @param isRead
	 */
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}	
	/**
	 * 本地消息Id（递增）
	 * @return
	 */
	public String getIdx() {
		return idx;
	}
	/**
	 * 设置本地消息id
	 * @param idx
	 */
	public void setIdx(String idx) {
		this.idx = idx;
	}
	/**
	 * 标题
	 * @return
	 */

	public String getTitle() {
		return title;
	}
	/**
	 * 设置消息标题
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 消息类型 1：文字 2：网页 3：媒体 5：栏目 6：专题
	 * @return
	 */
	public String getTypes() {
		return types;
	}
	/**
	 * 设置消息类型
	 * @param types
	 */
	public void setTypes(String types) {
		this.types = types;
	}
	/**
	 * 消息内容
	 * @return
	 */
	public String getContent() {
		return content;
	}
	/**
	 * 消息内容设置
	 * @param content
	 */
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Url地址
	 * @return
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * 设置Url地址
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	public String getmId() {
		return mId;
	}
	public void setmId(String mId) {
		this.mId = mId;
	}
	/**
	 * 栏目id
	 * @return
	 */
	public int getColumnid() {
		return columnid;
	}
	/**
	 * 设置栏目id
	 * @param columnid
	 */
	public void setColumnid(int columnid) {
		this.columnid = columnid;
	}
	
	/**
	 * UTC时间
	 * @return
	 */
	public long getUtc() {
		return utc;
	}
	/**
	 * 设置UTC
	 * @param utc
	 */
	public void setUtc(long utc) {
		this.utc = utc;
	}
	/**
	 * 获取媒体信息
	 * @return
	 */
	public MediaBean getMediaBean() {
		return mediaBean;
	}
	/**
	 * 设置媒体信息
	 * @param mediaBean
	 */
	public void setMediaBean(MediaBean mediaBean) {
		this.mediaBean = mediaBean;
	}
	/**
	 * @return the pushMsgBean
	 */
	public PushMsgBean getPushMsgBean() {
		return pushMsgBean;
	}


	/**
	 * @param pushMsgBean the pushMsgBean to set
	 */
	public void setPushMsgBean(PushMsgBean pushMsgBean) {
		this.pushMsgBean = pushMsgBean;
	}


	@Override
	public String toString() {
		return "MsgInfo [idx=" + idx + ", columnid=" + columnid + ", title="
				+ title + ", types=" + types + ", content=" + content
				+ ", url=" + url + ", mId=" + mId + ", isRead=" + isRead
				+ ", utc=" + utc + ", mediaBean=" + mediaBean
				+ ", pushMsgBean=" + pushMsgBean + "]";
	}

	
	
}
