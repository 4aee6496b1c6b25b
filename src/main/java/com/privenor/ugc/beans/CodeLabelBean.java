package com.privenor.ugc.beans;

import java.io.Serializable;

/**
 * 服务器返回的 code 与说明
 */
public class CodeLabelBean implements Serializable {
    private int code;
    private String description;

    /**
     * Gson uses this no-argument constructor when one is present.
     */
    public CodeLabelBean() {
    }

    public CodeLabelBean(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
