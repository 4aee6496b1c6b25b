package com.jalnotor.sdk.category;

import java.io.Serializable;

/**
 * 栏目下的分类（筛选项）
 */
public class CategoryBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized categories readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int columnId;
    /**
     * These strings stay null until set. When built by CategoryManager, missing JSON fields arrive
     * as "".
     */
    private String title;
    private String desc;
    private String image;
    private String thumbnail;
    private int total;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        // total is left out of this string.
        return "CategoryBean [" + "id=" + id + ", " + "columnId=" + columnId + ", " + "title=" + title + ", " + "desc=" + desc + ", " + "image=" + image + ", " + "thumbnail=" + thumbnail + "]";
    }
}
