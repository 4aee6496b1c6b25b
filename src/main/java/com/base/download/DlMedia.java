/*
 * Serializable value for one queued media, filled from a MediaBean when a download is added or
 * from stored columns when read back; its idMd5 also names the media's url table.
 */
package com.base.download;

import com.base.util.IdHasher;
import com.jalnotor.sdk.media.MediaBean;

import java.io.Serializable;

public class DlMedia implements Serializable {
	private static final long serialVersionUID = 4015825521488352004L;
	/** 每一媒体的id */
	public String id = null;
	/** id的MD5 */
	public String idMd5 = null;
	/** 图片*/
	public String image = null;
	/** 标题 */
	public String title = null;
	/** 栏目 */
	public int columnId = 0;
	public int meta = 0;
	/** 存储时间 */
	public long utcmsSavetime = 0;

	public DlMedia(MediaBean media) {
		// A null MediaBean leaves every field at its default.
		if (media != null) {
			id = media.getId();
			// Prefixed with m, so the value used as a table name starts with a letter.
			idMd5 = "m" + IdHasher.hash(id);
			meta = media.getMeta();
			image = media.getImage();
			title = media.getTitle();
			columnId = media.getColumnId();
			// Later sorts the media list newest first.
			utcmsSavetime = System.currentTimeMillis();
		}
	}
	
	public DlMedia(String id,String idMd5,String title,String image,int columnId,int meta,long utc) {
		this.id = id;
		this.idMd5 = idMd5;
		this.title = title;
		this.image = image;
		this.columnId = columnId;
		this.meta = meta;
		this.utcmsSavetime = utc;
	}
}
