/*
 * Mutable holder that groups a column with its media list and an integer type that starts at 3.
 */
package com.privenor.niceplay;

import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;

import java.util.List;

public class ColumnMediaList {

	public ColumnBean column = null;
	public int type = 3;
	public List<MediaBean> medias = null;
}
