package com.zalritix.videoplus.client.jxsdk.bean;

import java.util.List;

/**
 * 关联设备列表：按主人分组的电视
 */
public class Devices {
    private String code;
    private String message;
    private List<OwnerListBean> ownerList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<OwnerListBean> getOwnerList() {
        return ownerList;
    }

    public void setOwnerList(List<OwnerListBean> ownerList) {
        this.ownerList = ownerList;
    }

    public static class OwnerListBean {
        private String ownerUid;
        private String ownerNickName;
        private String relationType;
        private List<TvListBean> tvList;

        public String getOwnerUid() {
            return ownerUid;
        }

        public void setOwnerUid(String ownerUid) {
            this.ownerUid = ownerUid;
        }

        public String getOwnerNickName() {
            return ownerNickName;
        }

        public void setOwnerNickName(String ownerNickName) {
            this.ownerNickName = ownerNickName;
        }

        public String getRelationType() {
            return relationType;
        }

        public void setRelationType(String relationType) {
            this.relationType = relationType;
        }

        public List<TvListBean> getTvList() {
            return tvList;
        }

        public void setTvList(List<TvListBean> tvList) {
            this.tvList = tvList;
        }

        public static class TvListBean {
            private String tvUid;
            private String tvJid;
            private String state;

            public String getTvUid() {
                return tvUid;
            }

            public void setTvUid(String tvUid) {
                this.tvUid = tvUid;
            }

            public String getTvJid() {
                return tvJid;
            }

            public void setTvJid(String tvJid) {
                this.tvJid = tvJid;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }
        }
    }
}
