/*
 * Pairs a path string with a list of strings and makes the pair Parcelable, writing the path and
 * then the list so the creator can read them back in that order.
 */
package com.base.upload.image;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 便利每个文件夹，将该下面的图片拿到有序的集合中
 *
 */
@SuppressLint("ParcelCreator")
public class FileTraversal implements Parcelable {
    public String filePath;
    public List<String> fileList = new ArrayList<String>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeList(fileList);
    }

    public static final Creator<FileTraversal> CREATOR = new Creator<FileTraversal>() {

        @Override
        public FileTraversal createFromParcel(Parcel source) {
            FileTraversal filetraversal = new FileTraversal();
            filetraversal.filePath = source.readString();
            // readArrayList returns a fresh ArrayList of the values writeList wrote, replacing the
            // empty list set by the field initializer.
            filetraversal.fileList = source.readArrayList(FileTraversal.class.getClassLoader());
            return filetraversal;
        }

        @Override
        public FileTraversal[] newArray(int size) {
            return null;
        }
    };
}
