package com.privenor.ugc.utils.mulselectpic;

import java.util.Comparator;

/**
 * 图片文件与修改时间, 按时间倒序(最新在前)排序
 */
public class FileEntry implements Comparator<FileEntry> {
    public String path;
    public long lastModified;

    @Override
    public int compare(FileEntry lhs, FileEntry rhs) {
        if (lhs.lastModified == rhs.lastModified) {
            return 0;
        }
        return lhs.lastModified > rhs.lastModified ? -1 : 1;
    }
}
