package com.zalritix.videoplus.client.jxsdk.util;

/**
 * 接口参数工具
 */
public class ApiParams {

    public static boolean isEmpty(String value) {
        // Whitespace-only counts as empty too. For example, isEmpty("  ") is true.
        return value == null || value.trim().length() == 0;
    }
}
