package com.zalritix.videoplus.client.jxsdk.bean;

import java.util.List;

/**
 * 关联设备列表：按主人分组的电视
 */
public class Devices {
    /**
     * Gson leaves a field null when it is missing from the JSON. Check ownerList, and each tvList,
     * for null before looping.
     */
    private String code;
    private String message;
    private List<OwnerListBean> ownerList;

    public String getCode() {
        return code;
    }

    public List<OwnerListBean> getOwnerList() {
        return ownerList;
    }

    public static class OwnerListBean {
        private String ownerUid;
        private String ownerNickName;
        private String relationType;
        private List<TvListBean> tvList;

        public String getOwnerUid() {
            return ownerUid;
        }

        public String getOwnerNickName() {
            return ownerNickName;
        }

        public String getRelationType() {
            return relationType;
        }

        public List<TvListBean> getTvList() {
            return tvList;
        }

        /**
         * One TV of an owner. state is kept as the raw string from the server.
         */
        public static class TvListBean {
            private String tvUid;
            private String tvJid;
            private String state;

            public String getTvUid() {
                return tvUid;
            }

            public String getTvJid() {
                return tvJid;
            }

            public String getState() {
                return state;
            }
        }
    }
}
