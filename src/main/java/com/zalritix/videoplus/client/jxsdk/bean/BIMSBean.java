package com.zalritix.videoplus.client.jxsdk.bean;

import java.util.List;

/**
 * BIMS启动返回：配置项列表
 */
public class BIMSBean {
    private String resultcode;
    private String screenId;
    private String zalritixId;
    private List<SysconfigBean> sysconfig;

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public String getZalritixId() {
        return zalritixId;
    }

    public void setZalritixId(String zalritixId) {
        this.zalritixId = zalritixId;
    }

    public List<SysconfigBean> getSysconfig() {
        return sysconfig;
    }

    public void setSysconfig(List<SysconfigBean> sysconfig) {
        this.sysconfig = sysconfig;
    }

    public static class SysconfigBean {
        private String key;
        private String text;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
