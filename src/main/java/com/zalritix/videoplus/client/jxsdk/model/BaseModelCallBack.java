/*
 * Generic form of the callback base, with empty defaults for a typed result.
 */
package com.zalritix.videoplus.client.jxsdk.model;

public abstract class BaseModelCallBack<T> {

    public void onResponse(T response) {

    }

    public void onFailure(String message) {

    }

    public void onDoNext(T subscriber) {

    }
}
