package com.quabera.autoregister;

import com.google.gson.JsonElement;

/**
 * smpl/smpapi 接口的统一返回：{"code":100,"message":"...","data":{...}}
 * data 保留为 json，由调用者再按需要的类型解析
 */
public class SmplResultObject {

	/**
	 * 0 when the response has no code.
	 */
	private int code;
	/**
	 * Kept as raw json so each caller parses it into its own type. Null when absent.
	 */
	private JsonElement data;

	public int getCode() {
		return code;
	}

	public JsonElement getData() {
		return data;
	}
}
