/*
 * Holds the state of one media upload (ids, file and thumbnail paths, byte counts, percent
 * progress, speed, an int state code and error text) and moves it between Android components as a
 * Parcelable. Many accessor names share one field: setFilePath, setPath, setLocalPath and
 * setMediaPath all write mediaPath, and getTitle, getName and getMediaTitle all read mediaTitle.
 * Upload state lives in uploadState, which holds one of the STATE_ constants, plus a separate
 * deleted flag; getState folds both into a second numbering. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package com.base.upload.db;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadMediaBean implements Parcelable {

	// 上传状态：未知,等待，上传, 暂停，上传错误， 完成。
	public static final int STATE_NONE = 0;
	/**
	 * Codes stored in uploadState; setUploadState accepts any int, and getState maps codes outside
	 * these to 0.
	 */
	public static final int STATE_WAITING = 1;
	public static final int STATE_UPLOADING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_ERROR = 4;
	public static final int STATE_DONE = 5;

	public static final String EMPTY_STRING = "";

	private String idMd5; // ID的MD5编码
	private String mediaId; // MEDIA原始ID
	private String thumbnailPath; // 缩略图保存路径
	private String mediaPath; // 媒体全路径
	private String mediaTitle;
	private long totalSize; // MEDIA总大小
	private long uploadSize; // 已上传大小
	private long mediaTime;
	private String mediaType;
	/**
	 * Whole percent, 0 to 100 for normal counts. Only setUploadedSize recomputes it; setUploadSize
	 * and setUploadBytes change uploadSize and leave this value as it was.
	 */
	private int uploadProgress; // 上传百分比
	private long uploadSpeed; // 上传速度
	private int uploadState = STATE_NONE; // 上传状态 0.空闲 1:等待上传 2:正在上传
											// 3:上传暂停 4:上传错误 5:上传完成

	public int sourceType = 1;

	private long saveTime; // 创建时间
	
	private String errorInfo;

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}
	
	
	public String getIdMd5() {
		return idMd5;
	}
	
	public long getMediaTime() {
		return mediaTime;
	}

	public void setMediaTime(long mediaTime) {
		this.mediaTime = mediaTime;
	}

	public void setIdMd5(String idMd5) {
		this.idMd5 = idMd5;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	public String getMediaTitle() {
		return mediaTitle;
	}

	public void setMediaTitle(String mediaTitle) {
		this.mediaTitle = mediaTitle;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public long getUploadSize() {
		return uploadSize;
	}

	public void setUploadSize(long uploadSize) {
		this.uploadSize = uploadSize;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}
	
	public int getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(int uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public long getUploadSpeed() {
		return uploadSpeed;
	}

	public void setUploadSpeed(long uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}

	public int getUploadState() {
		return uploadState;
	}

	/**
	 * No range check; a value outside the STATE_ constants makes every isX test below false.
	 */
	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public long getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

	public boolean isStateNone() {
		if (uploadState == STATE_NONE)
			return true;
		return false;
	}

	public boolean isUploading() {
		if (uploadState == STATE_UPLOADING)
			return true;
		return false;
	}

	public boolean isWaiting() {
		if (uploadState == STATE_WAITING)
			return true;
		return false;
	}

	public boolean isError() {
		if (uploadState == STATE_ERROR)
			return true;
		return false;
	}

	public boolean isDone() {
		if (uploadState == STATE_DONE)
			return true;
		return false;
	}

	public boolean isPaused() {
		if (uploadState == STATE_PAUSED)
			return true;
		return false;
	}

	public void setStateNone() {
		uploadState = STATE_NONE;
	}

	public void setStateUploading() {
		uploadState = STATE_UPLOADING;
	}

	public void setStatePaused() {
		uploadState = STATE_PAUSED;
	}

	public void setStateWaiting() {
		uploadState = STATE_WAITING;
	}

	public void setStateError() {
		uploadState = STATE_ERROR;
	}

	public void setStateDone() {
		uploadState = STATE_DONE;
	}

	/* ---- 上传流程中使用的字段与访问方法 (上传库、上传任务与界面按这些名字读写同一组字段) ---- */

	public int mainImg = 0; // 作品主图标记, 随报名图片上传
	public int status = 0;
	/**
	 * Set only by markDeleted and restored from a Parcel; nothing here clears it, and once set it
	 * overrides uploadState in getState.
	 */
	private boolean deleted = false;

	public String getMediaIdMd5() {
		return idMd5;
	}

	public void setMediaIdMd5(String idMd5) {
		this.idMd5 = idMd5;
	}

	public String getTitle() {
		return mediaTitle;
	}

	public void setTitle(String title) {
		this.mediaTitle = title;
	}

	public String getName() {
		return mediaTitle;
	}

	public String getFilePath() {
		return mediaPath;
	}

	public void setFilePath(String path) {
		this.mediaPath = path;
	}

	public String getPath() {
		return mediaPath;
	}

	public void setPath(String path) {
		this.mediaPath = path;
	}

	public String getLocalPath() {
		return mediaPath;
	}

	public void setLocalPath(String path) {
		this.mediaPath = path;
	}

	public long getTotalBytes() {
		return totalSize;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalSize = totalBytes;
	}

	public long getFileSize() {
		return totalSize;
	}

	public void setFileSize(long fileSize) {
		this.totalSize = fileSize;
	}

	public long getSize() {
		return totalSize;
	}

	public void setSize(long size) {
		this.totalSize = size;
	}

	public long getUploadBytes() {
		return uploadSize;
	}

	public void setUploadBytes(long uploadBytes) {
		this.uploadSize = uploadBytes;
	}

	public long getUploadedSize() {
		return uploadSize;
	}

	/**
	 * Multiplies before dividing so integer division keeps the percentage: 300 of 1200 bytes gives
	 * 30000 / 1200 = 25, whereas 300 / 1200 alone would already be 0. With totalSize zero or
	 * negative the division is skipped and the old progress stays.
	 */
	public void setUploadedSize(long uploadedSize) {
		this.uploadSize = uploadedSize;
		if (totalSize > 0) {
			uploadProgress = (int) (uploadedSize * 100 / totalSize);
		}
	}

	public long getSpeed() {
		return uploadSpeed;
	}

	public void setSpeed(long speed) {
		this.uploadSpeed = speed;
	}

	public long getDuration() {
		return mediaTime;
	}

	public void setErrorMessage(String message) {
		this.errorInfo = message;
	}

	public void setMessage(String message) {
		this.errorInfo = message;
	}

	/**
	 * 界面使用的状态: 0 等待, 1 上传中, 2 暂停, 3 已删除, 4 失败, 5 完成
	 */
	public int getState() {
		// Checked before the switch, so a deleted upload reports 3 whatever its uploadState.
		if (deleted) {
			return 3;
		}
		switch (uploadState) {
		case STATE_UPLOADING:
			return 1;
		case STATE_PAUSED:
			return 2;
		case STATE_ERROR:
			return 4;
		case STATE_DONE:
			return 5;
		// STATE_NONE, STATE_WAITING and any unknown code all become 0.
		default:
			return 0;
		}
	}

	/**
	 * From here the setters are aliases of the setState methods above; markCompleted, markUploaded
	 * and markFinished, for instance, all store STATE_DONE.
	 */
	public void setWaiting() {
		uploadState = STATE_WAITING;
	}

	public void setUploading() {
		uploadState = STATE_UPLOADING;
	}

	public void setPaused() {
		uploadState = STATE_PAUSED;
	}

	public void markUploading() {
		uploadState = STATE_UPLOADING;
	}

	public void markStarted() {
		uploadState = STATE_UPLOADING;
	}

	public void markPaused() {
		uploadState = STATE_PAUSED;
	}

	public void markFailed() {
		uploadState = STATE_ERROR;
	}

	public void markCompleted() {
		uploadState = STATE_DONE;
	}

	public void markUploaded() {
		uploadState = STATE_DONE;
	}

	public void markFinished() {
		uploadState = STATE_DONE;
	}

	public void markDeleted() {
		deleted = true;
	}

	public boolean isDeleted() {
		// Unlike getState, this is true for a finished upload even when markDeleted was never
		// called, so isDeleted() and getState() == 3 can differ for the same object.
		return deleted || uploadState == STATE_DONE; // 上传完成的也离开上传列表
	}

	public boolean isFinished() {
		return uploadState == STATE_DONE;
	}

	public boolean isFailed() {
		return uploadState == STATE_ERROR;
	}

	public boolean isCompletedOrFailed() {
		return uploadState == STATE_DONE || uploadState == STATE_ERROR;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go out in a fixed sequence that the Parcel constructor reads back one for one.
		// The three longs go totalSize, mediaTime, uploadSize, which is not declaration order, and
		// any field added here must be added at the same point there.
		dest.writeString(idMd5);
		dest.writeString(mediaId);
		dest.writeString(thumbnailPath);
		dest.writeString(mediaPath);
		dest.writeString(mediaTitle);

		dest.writeLong(totalSize);
		dest.writeLong(mediaTime);
		dest.writeLong(uploadSize);

		dest.writeString(mediaType);
		dest.writeInt(uploadProgress);

		dest.writeLong(uploadSpeed);
		dest.writeInt(uploadState);

		dest.writeLong(saveTime);

		dest.writeString(errorInfo);
		dest.writeInt(sourceType);
		dest.writeInt(mainImg);
		dest.writeInt(status);
		// The boolean is sent as 1 or 0; the reader treats any non-zero int as true.
		dest.writeInt(deleted ? 1 : 0);

	}

	/**
	 * Rebuilds beans through the Parcel constructor; the Android framework looks up this static
	 * field by name when unparceling.
	 */
	public static final Parcelable.Creator<UploadMediaBean> CREATOR = new Parcelable.Creator<UploadMediaBean>() {

		@Override
		public UploadMediaBean createFromParcel(Parcel source) {
			return new UploadMediaBean(source);
		}

		@Override
		public UploadMediaBean[] newArray(int size) {
			return new UploadMediaBean[size];
		}
	};

	public UploadMediaBean() {
	}

	/**
	 * Must read exactly the sequence writeToParcel writes; a mismatch shifts every later field
	 * onto the wrong value.
	 */
	public UploadMediaBean(Parcel source) {

		idMd5 = source.readString();
		mediaId = source.readString();
		thumbnailPath = source.readString();
		mediaPath = source.readString();
		mediaTitle = source.readString();

		totalSize = source.readLong();
		mediaTime = source.readLong();
		uploadSize = source.readLong();

		mediaType = source.readString();
		uploadProgress = source.readInt();

		uploadSpeed = source.readLong();
		uploadState = source.readInt();

		saveTime = source.readLong();

		errorInfo = source.readString();
		sourceType = source.readInt();
		mainImg = source.readInt();
		status = source.readInt();
		deleted = source.readInt() != 0;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Leaves out sourceType, mainImg, status and the deleted flag.
		return "UploadMediaBean [idMd5=" + idMd5 + ", mediaId=" + mediaId
				+ ", thumbnailPath=" + thumbnailPath + ", mediaPath="
				+ mediaPath + ", meidaTitle=" + mediaTitle + ", totalSize="
				+ totalSize + ", mediaTime=" + mediaTime + ", uploadSize=" + uploadSize
				+ ", mediaType=" + mediaType + ", uploadProgress="
				+ uploadProgress + ", uploadSpeed=" + uploadSpeed
				+ ", uploadState=" + uploadState + ", saveTime=" + saveTime
				+ ", errorInfo=" + errorInfo + "]";
	}

}
