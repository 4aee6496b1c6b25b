package com.base.listener;

/** 登录后 EPG 模板或 EPGS 地址变了，需要重新取数据的页面实现它（在 EpgParamStore 注册）。 */
public interface EpgChangeListener {

    /**
     * Called on the main thread, through EpgParamStore.onEpgChanged.
     */
    void notifyEpgChange(String epg);
}
