package com.base.util;

import android.text.TextUtils;

/** 注册、找回密码时的输入校验 */
public class InputCheck {

    /** 大陆手机号：1 开头的 11 位数字 */
    public static boolean isPhoneNumber(String mobile) {
        // Only the trimmed text is matched, and the second digit must be 3 to 9.
        return !TextUtils.isEmpty(mobile) && mobile.trim().matches("^1[3-9]\\d{9}$");
    }

    /** 密码：6 到 16 位字母或数字 */
    public static boolean isValidPassword(String pwd) {
        return !TextUtils.isEmpty(pwd) && pwd.matches("^[A-Za-z0-9]{6,16}$");
    }
}
