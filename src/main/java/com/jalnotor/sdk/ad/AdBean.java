package com.jalnotor.sdk.ad;

import java.io.Serializable;

/**
 * 广告：type 为位置（0 开机，1 片头，4 暂停），meta 为素材类型（1 视频，2 图片），
 * content 为素材地址，duration 为时长（秒）
 */
public class AdBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized ads readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int meta;
    private int type;
    /**
     * Strings start empty rather than null for beans never filled by setters.
     */
    private String title = "";
    private String content = "";
    private int duration;
    private String extend = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMeta() {
        return meta;
    }

    public void setMeta(int meta) {
        this.meta = meta;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * extend has no getter here. toString also leaves out title, duration and extend.
     */
    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        return "AdBean [id=" + id + ", meta=" + meta + ", type=" + type + ", content=" + content + "]";
    }
}
