/*
 * Receives a result as a response code and its description.
 */
package com.zalritix.auth;

/**
 * 回调接口
 */
public interface DataCallback {

	public abstract void onResult(String respCode, String respDesc);

}
