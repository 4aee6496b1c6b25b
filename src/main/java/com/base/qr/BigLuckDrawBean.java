package com.base.qr;

/**
 * 大转盘抽奖机会查询的返回：code 为 "0" 表示获得抽奖机会
 */
public class BigLuckDrawBean {
    /**
     * A string, not a number; compare it with "0".
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
