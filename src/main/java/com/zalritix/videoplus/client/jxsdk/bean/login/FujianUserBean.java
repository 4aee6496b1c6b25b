package com.zalritix.videoplus.client.jxsdk.bean.login;

/**
 * 用户登录（doLogin）返回
 */
public class FujianUserBean {
    private String resultCode;
    private String resultMessage;
    /**
     * The user fields are nested under data, which stays null when the response has none. Check it
     * before calling getData().getUid().
     */
    private DataBean data;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private long uid;
        private String phoneNo;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }
    }
}
