/*
 * Callback for a column or a media item chosen in a list.
 */
package com.privenor.niceplay;

import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;

public interface MediaSelectListener {
	void onColumnSelected(ColumnBean column);
	void onMediaSelected(MediaBean media);
}
