/*
 * Serializable holder for one recommendation slot, with its id, name, display style and list of
 * items, plus constants used to match slot ids and styles.
 */
package com.jalnotor.sdk.rcmb;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐位Bean类，包含一组推荐（轮播填充数据）
 *
 */
public class RcmbBean implements Serializable {
    private static final long serialVersionUID = 11111L;


    /**
     * RcmbManager.getHomeColumnList picks the slot whose id equals this value and whose style is
     * RCMB_STYLE_FLAT.
     */
    public static final int RCMB_ID_COLUMN = 100;

    /**
     * RcmbManager.getRcmbItemBeanList scans slots of this style for items whose remark carries a
     * matching columnid.
     */
    public static final int RCMB_STYLE_COLUMN = 4;

    public static final int RCMB_STYLE_FLAT = 1;
    public static final int RCMB_STYLE_PPT = 2;
    public static final int RCMB_STYLE_UGC = 3;

    public static final int RCMB_ID_NAVIGATION_START = 90;
    public static final int RCMB_ID_NAVIGATION_STOP = 99;

    private int id;
    private String name;
    private int style;
    private List<RcmbItemBean> rcmbItems;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public List<RcmbItemBean> getRcmbItems() {
        return rcmbItems;
    }

    public void setRcmbItems(List<RcmbItemBean> rcmbItems) {
        this.rcmbItems = rcmbItems;
    }

    @Override
    public String toString() {
        // The items list is left out of this text, so logging a bean shows only id, name and
        // style.
        String ret = "[RcmbBean=" + super.toString();
        ret += "\n\tid="
                + id;
        ret += "\n\tname="
                + name;
        ret += "\n\tstyle="
                + style;
        ret += "]";
        return ret;
    }
}
