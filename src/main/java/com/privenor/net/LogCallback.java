/*
 * Retrofit callback base whose default handlers log failures at error level and responses at info
 * level through LogUtil; failures get only this logging unless a subclass overrides onFailure.
 */
package com.privenor.net;

import com.privenor.jxysj.util.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 打印log日志的callback
 * 需要callback者只需要继承该类，并实现onResponse(Call<T> call, Response<T> response)方法即可
 */
public abstract class LogCallback<T> implements Callback<T> {
    private static final String TAG = "CallBackWithLog";

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        LogUtil.log(LogUtil.LEVEL.ERROR, TAG, t.toString(), true);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        LogUtil.log(LogUtil.LEVEL.INFO, TAG, response.toString(), true);
    }
}
