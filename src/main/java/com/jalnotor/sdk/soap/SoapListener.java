package com.jalnotor.sdk.soap;

/**
 * 登录/心跳结果和 OIS 下发的 NMP 命令的回调（SoapClientJustLogin 调用）
 */
public interface SoapListener {
    void onLoginSuccess();

    /** statusCode: 400 非法请求, 402 用户不存在, 403 用户未启用, 404 用户名或密码错误, 405 非法终端, 410 OIS 过载 ... */
    void onLoginFailed(int errorCode);

    /**
     * Carries no argument. Read the current address with SoapClient.getEpgs(), which
     * HttpHelper.getEpgs uses for every EPGS request.
     */
    void onEpgsChange();

    void onGetParam(String name);

    void onGetAllParam();

    void onSetParam(String key, String value);

    void onSaveParam();

    void onDelParam(String key);

    void onOpenUrl(String url);

    void onMarquee(String title, String content, int fontSize, String fontColor, int speed, int loop, int duration);

    void onAlertmsg(String title, String content);

    void onMessage(String title, String content);

    void onAssignUser(String user, String password);

    void onMediaPlay(String url);

    void onMediaStop();

    void onUpgrade(String url);

    void onRestart();

    void onStandby();

    void onWakeup();

    void onShutDown();
}
