package com.privenor.jxysj.bean;

/**
 * 第三方用户注册（/smpapi/users/v2/ysj/register）的应答：data 为分配给该用户的账号。
 */
public class AutoLoginBean {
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

    /**
     * There are no setters. Fields can only be filled by writing them directly, as a field-name
     * JSON mapper does, so names must match the response keys.
     */
    public static class DataBean {
        private String userId;
        private String password;
        private String thirdpartyId;
        private String mobile;

        public String getUserId() {
            return userId;
        }

        public String getPassword() {
            return password;
        }

        public String getThirdpartyId() {
            return thirdpartyId;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
