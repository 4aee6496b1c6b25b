package com.zalritix.videoplus.client.jxsdk.bean;

import java.util.List;

/**
 * BIMS启动返回：配置项列表
 */
public class BIMSBean {
    /**
     * Gson fills the fields by JSON name, so renaming a field breaks parsing.
     */
    private String resultcode;
    private String screenId;
    private String zalritixId;
    private List<SysconfigBean> sysconfig;

    public String getResultcode() {
        return resultcode;
    }

    public String getScreenId() {
        return screenId;
    }

    public String getZalritixId() {
        return zalritixId;
    }

    public List<SysconfigBean> getSysconfig() {
        return sysconfig;
    }

    /**
     * One config entry. A value is found by scanning sysconfig for its key.
     */
    public static class SysconfigBean {
        private String key;
        private String text;

        public String getKey() {
            return key;
        }

        public String getText() {
            return text;
        }
    }
}
