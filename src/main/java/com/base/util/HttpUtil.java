package com.base.util;

/** 活动评论接口（ugc ActivityUtil）用的 HTTP 工具，即 HttpUtils。 */
public class HttpUtil extends HttpUtils {
}
