/*
 * Describes one video (path, thumbnail, title, duration, MIME type, album, size and selection
 * flag) and can be passed through Android Parcels. writeToParcel and the Parcel constructor must
 * write and read the same fields in the same order, and CREATOR lets the framework rebuild single
 * instances and arrays from a Parcel.
 */
package com.base.upload.media.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfoModel implements Parcelable {

    private String thumbPath;
    private String path;
    private String title;
    private long duration;
    private String mimeType;
    private String albumName;
    private long size;
    private boolean selected;

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is path, title, duration, mimeType, albumName, size, selected as one byte (1 or
        // 0), then thumbPath last although it is declared first; the Parcel constructor must
        // mirror this exact order or fields shift into the wrong members.
        dest.writeString(this.path);
        dest.writeString(this.title);
        dest.writeLong(this.duration);
        dest.writeString(this.mimeType);
        dest.writeString(this.albumName);
        dest.writeLong(this.size);
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeString(this.thumbPath);
    }

    /**
     * No-arg constructor for building an instance with setters; every field stays null, zero or
     * false until set.
     */
    public VideoInfoModel(){

    }

    public VideoInfoModel(Parcel in) {
        this.path = in.readString();
        this.title = in.readString();
        this.duration = in.readLong();
        this.mimeType = in.readString();
        this.albumName = in.readString();
        this.size = in.readLong();
        // Any non-zero byte reads as selected, matching the 1 or 0 written by writeToParcel.
        this.selected = in.readByte() != 0;
        this.thumbPath = in.readString();
    }

    /**
     * The framework looks up this static field by the name CREATOR; createFromParcel delegates to
     * the Parcel constructor and newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<VideoInfoModel> CREATOR = new Parcelable.Creator<VideoInfoModel>() {
        @Override
        public VideoInfoModel createFromParcel(Parcel source) {
            return new VideoInfoModel(source);
        }

        @Override
        public VideoInfoModel[] newArray(int size) {
            return new VideoInfoModel[size];
        }
    };
}
