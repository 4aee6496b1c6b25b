package com.privenor.jxysj.helper;

import java.util.List;

/**
 * 云端观看历史的应答：code 100 成功，data 为各条历史（json 字段名即成员名）。
 */
public class YSTHisMediaBeanList {
    private int code;
    private String message;
    /**
     * Null when the response has no data. Check code and null before iterating.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Getters only. Names with underscores (media_id, column_id) must stay as they are to keep
     * matching the response.
     */
    public static class DataBean {
        private String media_id;
        private int column_id;
        private int meta;
        private String verticalImg;
        private String lastProgramName;
        private String actors;
        /** 看到第几集 */
        private int serial;
        /** 看到的位置（毫秒） */
        private int endWatchTime;
        /**
         * The unit is not stated. Compare it with endWatchTime only after confirming both use the
         * same unit.
         */
        private int totalTime;
        /** 观看时间（毫秒） */
        private long dateline;

        public String getMedia_id() {
            return media_id;
        }

        public int getColumn_id() {
            return column_id;
        }

        public int getMeta() {
            return meta;
        }

        public String getVerticalImg() {
            return verticalImg;
        }

        public String getLastProgramName() {
            return lastProgramName;
        }

        public String getActors() {
            return actors;
        }

        public int getSerial() {
            return serial;
        }

        public int getEndWatchTime() {
            return endWatchTime;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public long getDateline() {
            return dateline;
        }
    }
}
