package com.privenor.ugc.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 全部活动列表 (/epgx/activity/list)
 */
public class AllEventBean implements Serializable {

    private int totalPageCount;
    private int totalRecord;
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One activity entry. It is passed whole as a Bundle extra, so every field must stay
     * Serializable.
     */
    public static class ListBean implements Serializable {
        private int id;             // 活动(模板)id, 即 mouldId
        private int columnID;
        private String columnType;
        private String categoryId;
        private String name;
        private String description;
        private String imageUrl;
        /**
         * Start and end are UTC milliseconds. The list shows them as GMT dates.
         */
        private long startUtc;
        private long endUtc;
        private int type;           // 3: H5报名活动
        private String signupUrl;
        private int signupSupport;  // 1: 用系统浏览器打开

        public int getId() {
            return id;
        }

        public int getColumnID() {
            return columnID;
        }

        public String getColumnType() {
            return columnType;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public long getStartUtc() {
            return startUtc;
        }

        public long getEndUtc() {
            return endUtc;
        }

        public int getType() {
            return type;
        }

        public String getSignupUrl() {
            return signupUrl;
        }

        public int getSignupSupport() {
            return signupSupport;
        }
    }
}
