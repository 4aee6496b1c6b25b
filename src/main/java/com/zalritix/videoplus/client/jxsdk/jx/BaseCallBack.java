/*
 * Callback base class with empty default methods, so subclasses override only what they need.
 */
package com.zalritix.videoplus.client.jxsdk.jx;

public abstract class BaseCallBack {

    public void onResponse(String response) {

    }

    public void onFailure(String message) {

    }

    public void onDoNext(String subscriber) {

    }
}
