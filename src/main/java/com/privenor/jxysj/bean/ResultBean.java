/*
 * Plain, non-Serializable holder of a result: an int code, a message, a success flag and data kept
 * as a String, with toString listing all four.
 */
package com.privenor.jxysj.bean;

/**
 * 结果包装bean
 *
 */
public class ResultBean {

    private int code;
    private String message;
    private boolean success;
    /**
     * Kept as raw text, so a structured payload must be parsed by whoever reads it; null until
     * set.
     */
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResultBean [code=" + code + ", message=" + message
                + ", success=" + success + ", data=" + data + "]";
    }
    
    
}
