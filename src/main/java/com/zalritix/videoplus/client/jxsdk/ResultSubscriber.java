/*
 * Base Rx subscriber for API calls that turns common failures into short toasts: unreachable hosts
 * and refused connections show a no-network message, HTTP errors a network-error message, and
 * other errors only a stack trace. Subclasses override onNext and onError and call super to keep
 * this behavior.
 */
package com.zalritix.videoplus.client.jxsdk;

import android.widget.Toast;

import com.zalritix.videoplus.client.jxsdk.api.ApiCode;
import com.zalritix.videoplus.client.jxsdk.bean.JsonBaseResult;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

public class ResultSubscriber<T> extends Subscriber<T> {
    ApiCode callback = null;
    public ResultSubscriber(ApiCode callback) {
        this.callback = callback;
    }
    public void showToast(String content) {
        Toast.makeText(JxSessionCache.appContext, content, Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onCompleted() {
        
    }
    
    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof UnknownHostException || e instanceof ConnectException) {
            showToast("没有可用网络");
        } else if (e instanceof HttpException) {
            showToast("网络异常");
        } else if (e instanceof EOFException) {
        } else if (e instanceof IOException) {
        } 
    }

    @Override
    public void onNext(T t) {
        if (t instanceof JsonBaseResult) {
            JsonBaseResult r = (JsonBaseResult) t;
            // Success is a code containing 000, so both 000 and 1000 show no toast.
            if (!r.getCode().contains("000")) {
                showToast((r.getMessage()+"("+r.getCode()+")"));
            }
        }
    }
}
