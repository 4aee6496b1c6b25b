/*
 * Stand-in for ShareSDK's WechatClientNotExistException, not the real library.
 */
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {

    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
