/*
 * Declares the search endpoint as a GET with its parameters in the query string; it carries no
 * Local-Cache header, so the cache interceptor lets it pass straight through.
 */
package com.zalritix.videoplus.client.jxsdk.api;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 搜索相关API
 *
 */
public interface SearchApi {
    /**
     * 用于搜索
     *
     * @param clientInfoBean 獲取搜索結果請求
     * @return 搜索結果
     */
    @GET("ns.json")
    public Observable<String> search(@QueryMap Map<String, String> clientInfoBean);

    /**
     * 接口类型编码：SEARCH
     */
    public static enum SearchCode implements ApiCode {
        /**
         * Each constant pairs a code string with a short label.
         */
        search("SEARCH-001", "搜索"),
        getFilter("SEARCH-003", "筛选");
        private String code;
        private String description;

        private SearchCode(String code, String description) {
            this.code = code;
            this.description = description;
        }
    }
}
