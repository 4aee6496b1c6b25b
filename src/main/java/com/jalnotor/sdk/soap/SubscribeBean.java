package com.jalnotor.sdk.soap;

import java.io.Serializable;

/** 一条订购记录：产品（service_id）、价格（分）、起止时间 */
public class SubscribeBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String service_id = "";
    private int price;
    private long start_utcSecond;
    private long end_utcSecond;

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setStart_utcSecond(long start_utcSecond) {
        this.start_utcSecond = start_utcSecond;
    }

    public void setEnd_utcSecond(long end_utcSecond) {
        this.end_utcSecond = end_utcSecond;
    }

    /**
     * Stored as seconds and returned as milliseconds: 1700000000 becomes 1700000000000. A time
     * that failed to parse stays 0.
     */
    public long getStart_utcMs() {
        return start_utcSecond * 1000;
    }

    public long getEnd_utcMs() {
        return end_utcSecond * 1000;
    }
}
