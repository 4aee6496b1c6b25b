package com.jalnotor.sdk.quality;

import java.io.Serializable;

/** 清晰度（/epgs/quality/get 返回数组的一项） */
public class QualityBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Starts as an empty string, so getTitle is non-null unless setTitle(null) is called.
     */
    private String title = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
