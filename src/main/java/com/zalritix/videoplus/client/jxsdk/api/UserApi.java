/*
 * Declares user-service endpoints as Retrofit POST methods whose parameters go in the query string
 * via @QueryMap. Only anonymousLogin carries Local-Cache and Cache-Time headers, so it alone
 * passes through the cache interceptor, with a freshness limit of 1800 seconds.
 */
package com.zalritix.videoplus.client.jxsdk.api;

import com.zalritix.videoplus.client.jxsdk.bean.login.AnonyUserBean;
import com.zalritix.videoplus.client.jxsdk.bean.login.FujianUserBean;

import java.util.Map;

import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 用户相关API，包括登录、收藏、观看记录等接口
 *
 */
public interface UserApi {
    /**
     * These calls carry no caching headers, so each one always reaches the network.
     */
    @POST("integration/2.0/deleteCollection")
    public Observable<String> deleteCollection(@QueryMap Map<String, String> userParam);

    @POST("integration/2.0/addHistory")
    public Observable<String> addHistory(@QueryMap Map<String, String> userParam);

    @POST("integration/2.0/deleteHistory")
    public Observable<String> deleteHistory(@QueryMap Map<String, String> userParam);

    @POST("integration/2.0/addCollection")
    public Observable<String> addCollection(@QueryMap Map<String, String> clientInfoBean);

    /**
     * 匿名用户登录
     *
     * @param params 请求参数
     * @return 用戶bean
     */
    @POST("userservice/anonymous/login")
    @Headers({"Local-Cache:true", "Cache-Time:1800"})
    public Observable<AnonyUserBean> anonymousLogin(@QueryMap Map<String, String> params);

    @POST("mobile/doLogin")
    public Observable<FujianUserBean> doLogin(@QueryMap Map<String, String> params);

    /**
     * 接口前缀编码：UC
     */
    enum UserCode implements ApiCode {
        /**
         * Constants are listed out of code order; each pairs a UC code string with a short label.
         */
        userSuperLogin("UC-002", "超级登录"),

        batchUserDeleteCollection("UC-006", "删除用户收藏"),
        addHistroy("UC-013", "观看记录"),
        batchUserDeleteHistory("UC-008", "删除用户足迹"),
        getAddCollection("UC-017", "收藏"),
        userAnonyLogin("UC-004", "匿名用户登录");

        private String code;
        private String description;

        private UserCode(String code, String description) {
            this.code = code;
            this.description = description;
        }
    }
}
