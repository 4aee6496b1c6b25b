/*
 * Defines the column names of an upload record table on top of the _ID and _COUNT names inherited
 * from BaseColumns, and gathers the nine custom names into one array.
 */
package com.base.upload.db;

import android.provider.BaseColumns;

public class UploadColumns implements BaseColumns {

	public static final String COLUMN_ID_MD5 = "mediaIdMd5";
	public static final String COLUMN_MEDIA_ID = "mediaId";
	public static final String COLUMN_UPLOAD_BYTES = "upload_bytes";
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
	public static final String COLUMN_THUMBNAIL_PATH = "thumbnail_path";
	public static final String COLUMN_MEDIA_PATH = "media_path";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_UPLOAD_STATE = "upload_state";
	public static final String COLUMN_SAVE_TIME = "save_time";

	
	/**
	 * Lists the nine names above in declaration order; _ID is not in it, so a projection built
	 * from this array omits the row id.
	 */
	public static final String[] ALL_COLUMNS = { COLUMN_ID_MD5,
			COLUMN_MEDIA_ID, COLUMN_UPLOAD_BYTES, COLUMN_TOTAL_BYTES,
			COLUMN_THUMBNAIL_PATH, COLUMN_MEDIA_PATH, COLUMN_TITLE,
			COLUMN_UPLOAD_STATE, COLUMN_SAVE_TIME };

}
