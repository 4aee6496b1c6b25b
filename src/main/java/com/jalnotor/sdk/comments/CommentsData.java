package com.jalnotor.sdk.comments;

import java.io.Serializable;

/**
 * 一条评论
 */
public class CommentsData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These fields are filled by Gson by name as elements of CommentsBase.commentList, so names
     * must match the JSON keys.
     */
    private String id;
    private String mediaId;
    private String user;
    private String nickname;
    private String photo;
    private String content;
    private int level;
    /**
     * Missing numeric keys stay 0.
     */
    private long createUtc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getCreateUtc() {
        return createUtc;
    }

    public void setCreateUtc(long createUtc) {
        this.createUtc = createUtc;
    }

    @Override
    public String toString() {
        // level and createUtc are left out of toString.
        return "CommentsData [" + "id=" + id + ", " + "mediaId=" + mediaId + ", " + "user=" + user + ", " + "nickname=" + nickname + ", " + "photo=" + photo + ", " + "content=" + content + "]";
    }
}
