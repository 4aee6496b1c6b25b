package com.quabera.autoregister;

/**
 * 自动注册 (users/register) 的请求参数，以 json 提交
 */
public class RegisterParams {

	/**
	 * If serialized by field name, these names are the json keys sent.
	 */
	private String imsi;
	private String terminalId;

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}
}
