/*
 * Groups MediaItem entries with a count that is stored separately, not computed from the list, so
 * callers must keep the two in step.
 */
package com.base.upload.media.model;

import java.util.List;

public class MediaFolder {
    private int count;

    private List<MediaItem> items;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public List<MediaItem> getItems() {
        return items;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }
}
