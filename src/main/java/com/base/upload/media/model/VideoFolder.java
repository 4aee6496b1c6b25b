/*
 * Groups VideoInfoModel entries with a count that is stored separately, not computed from the
 * list, so callers must keep the two in step.
 */
package com.base.upload.media.model;

import java.util.List;

public class VideoFolder {
    private int count;

    private List<VideoInfoModel> videos;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public List<VideoInfoModel> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoInfoModel> videos) {
        this.videos = videos;
    }
}
