/*
 * Declares the multi-screen endpoints as Retrofit methods returning Observables. Parameters travel
 * in the query string via @QueryMap, so the URL seen by the cache interceptor already contains
 * them.
 */
package com.zalritix.videoplus.client.jxsdk.api;

import com.zalritix.videoplus.client.jxsdk.bean.BaseBean;
import com.zalritix.videoplus.client.jxsdk.bean.Devices;
import com.zalritix.videoplus.client.jxsdk.bean.JidBean;

import java.util.Map;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface MultiScreenApi {
    /**
     * Cache-Time 0 means a stored result counts as fresh only while its age, in whole seconds, is
     * 0; one second later it is reloaded.
     */
    @POST("getJid")
    @Headers({"Content-Type: application/json",
            "Local-Cache:true",
            "Cache-Time:0"})
    public Observable<JidBean> getJid(@QueryMap Map<String, String> options);

    @POST("ms_is_together")
    public Observable<BaseBean> checkTogether(@QueryMap Map<String, String> options);

    @POST("ms_get_tvList")
    public Observable<Devices> getTvList(@QueryMap Map<String, String> options);

    public static enum MultiScreenCode implements ApiCode {
        getJid("MC-001", "获取jid"),
        reportDeviceInfo("MC-002", "上报在一起信息"),
        getTvList("MC-003", "获取关联设备列表");

        private String code;
        private String description;

        private MultiScreenCode(String code, String description) {
            this.code = code;
            this.description = description;
        }
    }
}
