package com.base.http;

import com.privenor.niceplay.jxysj.R;

/**
 * 登录接口 (ois /user/login) 返回的 http 状态码对应的提示文字
 */
public class HttpStatusMessages {

    public static int getMessageRes(int statusCode) {
        switch (statusCode) {
        case 400:
            return R.string.login_400;
        case 401:
            return R.string.login_401;
        case 402:
            return R.string.login_402;
        case 403:
            return R.string.login_403;
        case 404:
            return R.string.login_404;
        case 405:
            return R.string.login_405;
        case 406:
            return R.string.login_406;
        case 407:
            return R.string.login_407;
        case 408:
            return R.string.login_408;
        case 409:
            return R.string.login_409;
        case 410:
            return R.string.login_410;
        // Only 400 to 410 have their own text. Every other code, 5xx included, falls back to
        // login_fail.
        default:
            return R.string.login_fail;
        }
    }
}
