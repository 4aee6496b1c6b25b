package com.jalnotor.sdk.column;

import java.io.Serializable;

/**
 * 栏目信息
 */
public class ColumnBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized columns readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int pid;
    private String title;
    private String type;
    /**
     * Its accessors are named gettType and settType.
     */
    private int tType;
    private String reMark;
    private String categoryId;
    private String icon;
    /**
     * leaf has a setter but no getter in this class.
     */
    private boolean leaf;
    /** 栏目模板 id，由 remark 中的 mouldid 解析（ColumnJumpUtil） */
    public int mouldId;

    public ColumnBean() {
    }

    /**
     * Leaves tType, reMark, categoryId and mouldId at their defaults.
     */
    public ColumnBean(int id, int pid, String title, String type, boolean leaf, String icon) {
        this.id = id;
        this.pid = pid;
        this.title = title;
        this.type = type;
        this.leaf = leaf;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int gettType() {
        return tType;
    }

    public void settType(int tType) {
        this.tType = tType;
    }

    public String getReMark() {
        return reMark;
    }

    public void setReMark(String reMark) {
        this.reMark = reMark;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    @Override
    public String toString() {
        // categoryId, icon, leaf and mouldId are not shown here.
        return "ColumnBean [" + "id=" + id + ", " + "pid=" + pid + ", " + "title=" + title + ", " + "type=" + type + ", " + "tType=" + tType + ", " + "reMark=" + reMark + "]";
    }
}
