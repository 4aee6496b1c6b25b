/*
 * Declares the BIMS endpoints as Retrofit methods returning RxJava Observables. boot carries
 * Local-Cache and Cache-Time headers, so HttpClientManager's cache interceptor handles it and
 * treats a stored result as fresh for 1800 seconds (30 minutes).
 */
package com.zalritix.videoplus.client.jxsdk.api;

import com.zalritix.videoplus.client.jxsdk.bean.BIMSBean;
import com.zalritix.videoplus.client.jxsdk.bean.RequestBIMS;
import com.zalritix.videoplus.client.jxsdk.bean.RequestMobile;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * BIMS相关API
 *
 */
public interface BimsApi {
    /**
     * 终端启动，获取BIMS配置信息
     *
     * @param clientInfoBean 终端信息
     * @return BIMS配置
     */
    @POST("yst-bims-mobile-api/mobile/boot.json")
    @Headers({"Content-Type: application/json",
            "Local-Cache:true",
            "Cache-Time:1800"})
    public Observable<BIMSBean> boot(@Body RequestBIMS clientInfoBean);

    /**
     * No Local-Cache header, so the cache interceptor passes this call straight to the network.
     */
    @POST("yst-bims-mobile-api/mobile/register.json")
    @Headers({"Content-Type: application/json"})
    public Observable<Map<String, String>> register(@Body RequestMobile clientInfoBean);

    /**
     * 接口前缀编码：BIMS
     */
    public static enum BimsCode implements ApiCode {
        /**
         * Each constant pairs a code string with a short label.
         */
        register("BIMS-001", "手机注册"),
        getBims("BIMS-002", "BIMS-boot");
        private String code;
        private String description;

        private BimsCode(String code, String description) {
            this.code = code;
            this.description = description;
        }
    }

}
