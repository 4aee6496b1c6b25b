/*
 * Stand-in for ShareSDK's WeChat Moments platform name, not the real library.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
