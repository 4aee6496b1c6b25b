package com.privenor.ugc.beans;

import java.io.Serializable;

/**
 * 作品图片 (/epgx/activity/entered/imagelist), summary 为图片地址
 */
public class RangeBean implements Serializable {
    private int id;
    /**
     * Filled only by deserialization; there are no setters.
     */
    private String summary;

    public int getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }
}
