package com.privenor.jxysj.bean;

import java.util.List;

/**
 * 线上主题（/epgs/&lt;epg&gt;/skin/manger/get 返回的数组的一项）：themeId 1 为首页主题，
 * backColor 为选中色，imageBeanList 为各位置的图片（type 6 顶部背景，8-11 底栏图标）。
 */
public class ThemeOnlineBean {
    private int themeId;
    private String backColor;
    /**
     * Entries are identified by type, not position. The list may be null or lack a given type, so
     * look up by type and handle a miss.
     */
    private List<ImageBeanListBean> imageBeanList;

    public int getThemeId() {
        return themeId;
    }

    public String getBackColor() {
        return backColor;
    }

    public List<ImageBeanListBean> getImageBeanList() {
        return imageBeanList;
    }

    /**
     * Getters only. Values come from the response by field name.
     */
    public static class ImageBeanListBean {
        private int type;
        private String imageUrl;

        public int getType() {
            return type;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
