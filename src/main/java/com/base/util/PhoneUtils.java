package com.base.util;

/** 登录页的手机号校验，与 InputCheck 同一规则 */
public class PhoneUtils {

    public static boolean isMobile(String mobile) {
        // Delegates so that login and registration accept exactly the same numbers.
        return InputCheck.isPhoneNumber(mobile);
    }
}
