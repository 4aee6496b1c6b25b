package com.quabera.autoregister;

/**
 * smpl token 接口返回的 data
 */
public class TokenBean {

	/**
	 * The underscore name matches the json key access_token.
	 */
	private String access_token;

	public String getAccess_token() {
		return access_token;
	}
}
