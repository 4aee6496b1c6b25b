package com.privenor.children.data;

import java.io.Serializable;

/**
 * 活动评论
 */
public class Comment implements Serializable {
	/**
	 * Fixed UID. Java serialization matches fields by name, so renaming one breaks existing
	 * copies.
	 */
	private static final long serialVersionUID = 1L;

	private String user;
	private String content;
	/**
	 * Spelled creatUtc, unlike createUtc in UserBean. Renaming changes the serialized form.
	 */
	private long creatUtc;
	private String nickName;

	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getCreatUtc() {
		return creatUtc;
	}
	public void setCreatUtc(long creatUtc) {
		this.creatUtc = creatUtc;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
