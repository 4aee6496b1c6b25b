/*
 * Hands out one lazily created Retrofit proxy per service, each built by HttpClientManager on the
 * base URL read from ConfigStore. Retrofit rejects a null base URL or one whose path does not end
 * in "/", so each config key must hold such a URL before its getter is first called.
 */
package com.zalritix.videoplus.client.jxsdk.api;

import com.zalritix.videoplus.client.jxsdk.HttpClientManager;
import com.zalritix.videoplus.client.jxsdk.util.ConfigStore;

/**
 * 用于提供公共的ApiService，单例模式，防止UserApi或BimsApi被多次创建
 *
 */
public class ApiServiceProvider {
    private static ApiServiceProvider instance;

    public static ApiServiceProvider getInstance() {
        if (null == instance) {
            instance = new ApiServiceProvider();
        }
        return instance;
    }

    private UserApi bssUserApi;
    private BimsApi bimsApi;
    private SearchApi searchApi;
    private MultiScreenApi multiScreenApi;
    private UserApi seenApi;

    public SearchApi getSearchApi() {
        // The URL is read on every call but used only when the proxy is first built, so later
        // config changes do not reach an existing proxy.
        String url = ConfigStore.getInstance().get("BIMS_SEARCH");
        if (null == searchApi) {
            searchApi = HttpClientManager.getInstance().createService(url, SearchApi.class);
        }
        return searchApi;
    }

    public BimsApi getBimsApi() {
        // Unlike the other getters, this one falls back to a built-in default URL when the key is
        // not configured.
        String url = ConfigStore.getInstance().getUrl("BIMS_BOOT_URL", "http://bims.operator.example:8084/");
        if (null == bimsApi) {
            bimsApi = HttpClientManager.getInstance().createService(url, BimsApi.class);
        }
        return bimsApi;
    }

    public MultiScreenApi getMultiScreenApi() {
        String url = ConfigStore.getInstance().get("BIMS_MULTISCREEN");
        if (null == multiScreenApi) {
            multiScreenApi = HttpClientManager.getInstance().createService(url, MultiScreenApi.class);
        }
        return multiScreenApi;
    }

    public UserApi getSeenApi() {
        String url = ConfigStore.getInstance().get("BIMS_SEEN");
        if (null == seenApi) {
            seenApi = HttpClientManager.getInstance().createService(url, UserApi.class);
        }
        return seenApi;
    }

    public UserApi getBssUserApi() {
        String url = ConfigStore.getInstance().get("BIMS_BSS_USER_URL");
        if (null == bssUserApi) {
            bssUserApi = HttpClientManager.getInstance().createService(url, UserApi.class);
        }
        return bssUserApi;
    }
}
