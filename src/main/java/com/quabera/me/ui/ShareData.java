package com.quabera.me.ui;

/**
 * 网页通过 JavaScriptInterface.share 传来的分享内容
 * json: {"title":"", "content":"", "url":"", "imageurl":""}
 */
public class ShareData {

    private String title;
    private String content;
    private String url;
    /**
     * Lowercase imageurl matches the json key.
     */
    private String imageurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    @Override
    public String toString() {
        // Prints every field as is, with null shown as null.
        return "ShareData{title='" + title + "', content='" + content + "', url='" + url
                + "', imageurl='" + imageurl + "'}";
    }
}
