package com.jalnotor.sdk.media;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分页的媒资列表
 */
public class MediaListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values are copied from the response as they are; missing counters are 0.
     */
    private int pageindex;
    private int pagecount;
    private int totalcount;
    /**
     * Null until setList is called. parseJsonToMediaList always sets a list, which is empty when
     * the response has none.
     */
    private ArrayList<MediaBean> list;

    public int getPageindex() {
        return pageindex;
    }

    public void setPageindex(int pageindex) {
        this.pageindex = pageindex;
    }

    public int getPagecount() {
        return pagecount;
    }

    public void setPagecount(int pagecount) {
        this.pagecount = pagecount;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }

    public ArrayList<MediaBean> getList() {
        return list;
    }

    public void setList(ArrayList<MediaBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "MediaListBean [" + "pageindex=" + pageindex + ", " + "pagecount=" + pagecount + ", " + "totalcount=" + totalcount + ", " + "list=" + list + "]";
    }
}
