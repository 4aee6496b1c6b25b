package com.quabera.autoregister;

/**
 * 自动注册 (users/register) 返回的 data：注册得到的账号和密码
 */
public class UserInfoBean {

	/**
	 * Both fields stay null when data lacks them.
	 */
	private String userId;
	private String password;

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}
}
