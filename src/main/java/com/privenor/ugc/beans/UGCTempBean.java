package com.privenor.ugc.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动模板 (/epgx/activity/mould/get)
 */
public class UGCTempBean implements Serializable {

    private int id;
    private int type;               // 1: 视频作品, 其它: 图片作品
    private int columnID;
    private String columnType;
    private String name;
    private String signupUrl;
    private String signupImage;
    private String signupDesc;
    private String keys;            // 热门搜索词, 逗号分隔
    private int imageCount;         // 可上传图片张数
    private int votedsState;        // 0: 投票, 1: 点赞, 其它: 不投票
    private String uiConfig;        // 界面配置(json), 解析为 UGCTempUiBean
    private List<BannerListBean> bannerList;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getColumnID() {
        return columnID;
    }

    public String getColumnType() {
        return columnType;
    }

    public String getName() {
        return name;
    }

    public String getSignupUrl() {
        return signupUrl;
    }

    public String getSignupImage() {
        return signupImage;
    }

    public String getSignupDesc() {
        return signupDesc;
    }

    public String getKeys() {
        return keys;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getVotedsState() {
        return votedsState;
    }

    public String getUiConfig() {
        return uiConfig;
    }

    /** 顶部轮播图, 未配置时为空列表 */
    public List<BannerListBean> getBannerList() {
        // The list is created lazily, so callers never get null. Additions go into the list kept
        // on this object.
        if (bannerList == null) {
            bannerList = new ArrayList<BannerListBean>();
        }
        return bannerList;
    }

    public static class BannerListBean implements Serializable {
        private int type;           // 2: 点播, 3: 网页
        private String value;
        private String imageUrl;

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
