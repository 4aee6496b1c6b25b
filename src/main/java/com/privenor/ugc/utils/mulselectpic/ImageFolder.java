package com.privenor.ugc.utils.mulselectpic;

/**
 * 图片文件夹: 名称、图片数与首张图片(作为图标)
 */
public class ImageFolder {
    private String firstImagePath;
    private String name;
    private int count;

    public ImageFolder() {
    }

    public ImageFolder(String firstImagePath, String name, int count) {
        this.firstImagePath = firstImagePath;
        this.name = name;
        this.count = count;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
