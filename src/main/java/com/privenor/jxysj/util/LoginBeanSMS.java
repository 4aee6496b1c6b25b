package com.privenor.jxysj.util;

/**
 * 短信验证码登录的应答：code 100 成功，-1012 验证码不正确；data 为该手机号对应的账号。
 */
public class LoginBeanSMS {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints only userId from data. password and mobile are left out.
        return "LoginBeanSMS{code=" + code + ", message=" + message
                + ", userId=" + (data == null ? null : data.getUserId()) + "}";
    }

    public static class DataBean {
        private String userId;
        private String password;
        private String mobile;

        public String getUserId() {
            return userId;
        }

        public String getPassword() {
            return password;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
