package com.jalnotor.sdk.userinfo;

import java.io.Serializable;

/** 用户资料（/smpapi/users/listUser 返回的 data.user） */
public class EditUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields start as empty strings, so a missing nickname or photo reads as "" rather than null.
	 */
	private String userId = "";
	private String nickName = "";
	private String photo = "";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
