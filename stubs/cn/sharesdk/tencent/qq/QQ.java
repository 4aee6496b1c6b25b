/*
 * Stand-in for ShareSDK's QQ platform name, not the real library.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
