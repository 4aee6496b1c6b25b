/*
 * Callbacks for LiveDataManager's sync progress, posted in this order: columns, each column's
 * media, all media, each media's EPG list, then EPG completion.
 */
package com.base.player.live;

import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;

import java.util.List;

public interface LiveDataListener {
    void columnDone(List<ColumnBean> columns);

    void columnMediaDone(int columnId, List<MediaBean> medias);

    void allMediaDone(List<MediaBean> medias);

    void mediaEpgDone(String mediaId, List<EPGBean> epgs);

    void allEpgDone();
}
