package com.zalritix.videoplus.client.jxsdk.api;

/**
 * 接口编码的接口类
 */
public interface ApiCode {
}
