/*
 * Receives the outcome of an async HTTP call: the response body or the exception.
 */
package com.zalritix.auth;

public interface HttpCallback {

	public abstract void onError(Exception exception);

	public abstract void onSuccess(String body);

}
