package com.quabera.ui.me;

/**
 * 短信注册登录接口（getSMSContentToken / getRegisterLoginInfo）的返回内容
 */
public class SMSContent {

    /**
     * Status fields and the data fields sit on one level in this class.
     */
    private int code;
    private String message;
    /**
     * success is a string, not a boolean.
     */
    private String success;
    // data
    private String sendNumber;
    private String serialNumber;
    private String sendContent;
    private String userId;
    private String password;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getSendNumber() {
        return sendNumber;
    }

    public void setSendNumber(String sendNumber) {
        this.sendNumber = sendNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSendContent() {
        return sendContent;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Also leaves out serialNumber and sendContent.
     */
    @Override
    public String toString() {
        // 不输出密码
        return "SMSContent{code=" + code + ", message='" + message + "', success='" + success
                + "', sendNumber='" + sendNumber + "', userId='" + userId + "'}";
    }
}
