/*
 * Titled group of UploadMediaBean records, with a count field starting at zero.
 */
package com.base.upload.media.model;

import com.base.upload.db.UploadMediaBean;

import java.util.List;

public class UploadMediaGroup {
    public String title;
    public int count = 0;
    public List<UploadMediaBean> items;
}
