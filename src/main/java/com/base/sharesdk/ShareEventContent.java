package com.base.sharesdk;

/**
 * 分享事件：DialogShare 通过 EventBus 发出，YSJApplication 收到后交给 ShareSDK。
 * type: 0 微信好友, 1 微信朋友圈, 2 QQ
 */
public class ShareEventContent {

    private int type;
    private String desc;
    private String url;
    private String imgUrl;
    private String title;

    /**
     * Fields are assigned only here and there are no setters, so an event can't change after it is
     * posted.
     */
    public ShareEventContent(int type, String desc, String url, String imgUrl, String title) {
        this.type = type;
        this.desc = desc;
        this.url = url;
        this.imgUrl = imgUrl;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "ShareEventContent{type=" + type + ", desc='" + desc + "', url='" + url
                + "', imgUrl='" + imgUrl + "', title='" + title + "'}";
    }
}
