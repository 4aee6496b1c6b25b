package com.base.upload.media.model;

import java.util.List;

/**
 * 删除云空间图片/视频的请求参数 (以 json 提交)
 */
public class UploadDelParams {
    private String userId;
    /**
     * Ids of the cloud pictures and videos to delete. A list that is never set stays null.
     */
    private List<Integer> pics;
    private List<Integer> videos;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPics(List<Integer> pics) {
        this.pics = pics;
    }

    public void setVideos(List<Integer> videos) {
        this.videos = videos;
    }
}
