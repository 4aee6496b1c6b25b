/*
 * Holds one display item as a mutable, serializable set of fields: texts, image addresses,
 * margins, flags and numeric ids. Each field is read and written through its own plain getter and
 * setter, with no checks. Unset ints stay 0 and unset strings stay null. The item links to a
 * ValueBean through getValue and setValue. Because both classes implement Serializable, an
 * ItemBean and its ValueBean can be serialized together. toString renders part of the fields for
 * logging.
 */
package com.privenor.fram.star;

import java.io.Serializable;

public class ItemBean implements Serializable{

    /**
     * This flag is an int rather than a boolean, and it reads 0 until setIsFull runs.
     */
    private int isFull;

    private String description;
    /**
     * Both margins are stored exactly as given, with no unit conversion or range check, and both
     * default to 0.
     */
    private int topMargin;
    private int bottomMargin;

    private String cateId;

    //展示的背景图
    private String mBackImgUrl;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getmBackImgUrl() {
        return mBackImgUrl;
    }

    public void setmBackImgUrl(String mBackImgUrl) {
        this.mBackImgUrl = mBackImgUrl;
    }

    public int getfFlag() {
        return fFlag;
    }

    public void setfFlag(int fFlag) {
        this.fFlag = fFlag;
    }

    /**
     * This field is reached only through getfFlag and setfFlag, and it does not appear in toString
     * output.
     */
    private int fFlag;

    public String getCateId() {
        return cateId;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public int getIsShare() {
        return isShare;
    }

    public void setIsShare(int isShare) {
        this.isShare = isShare;
    }

    private int isShare;

    public int getmColumnId() {
        return mColumnId;
    }

    public void setmColumnId(int mColumnId) {
        this.mColumnId = mColumnId;
    }

    /**
     * This is separate from the column id inside ValueBean, so setting one does not change the
     * other.
     */
    private int mColumnId;

    /**
     * This is an int here, while ValueBean keeps its own rcmbId as a String, so the two are not
     * interchangeable without conversion.
     */
    private int rcmbId;

    public int getRcmbId() {
        return rcmbId;
    }

    public void setRcmbId(int rcmbId) {
        this.rcmbId = rcmbId;
    }

    public String getmPosterUrl() {
        return mPosterUrl;
    }

    public void setmPosterUrl(String mPosterUrl) {
        this.mPosterUrl = mPosterUrl;
    }

    public String getmThumbNailUrl() {
        return mThumbNailUrl;
    }

    public void setmThumbNailUrl(String mThumbNailUrl) {
        this.mThumbNailUrl = mThumbNailUrl;
    }

    private String mPosterUrl;
    /**
     * 缩略图
     */
    private String mThumbNailUrl;

    public int getIsFull() {
        return isFull;
    }

    public int getTopMargin() {
        return topMargin;
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public void setIsFull(int isFull) {
        this.isFull = isFull;
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public String getmTVTitle() {
        return mTVTitle;
    }

    public void setmTVTitle(String mTVTitle) {
        this.mTVTitle = mTVTitle;
    }

    private String mTVTitle;

    /**
     * 大类型
     */
    private int mType;

    private String mIcon;

    private String mImageUrl;

    private String mImageType;

    private String mTitle;

    private String mSubTitle;

    private String mLayout;

    private int mCode;

    /**
     * getValue returns this same reference, so changes made through it show up in this item. It is
     * null until setValue is called.
     */
    private ValueBean mValue;

    /**
     * The accessors in this group drop the m prefix, so mType is read by getType. Others, such as
     * getmColumnId and getmTVTitle, keep the prefix, so go by the method name rather than the
     * field name.
     */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public String getImageType() {
        return mImageType;
    }

    public void setImageType(String imageType) {
        this.mImageType = imageType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
    }

    public String getLayout() {
        return mLayout;
    }

    public void setLayout(String layout) {
        this.mLayout = layout;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public ValueBean getValue() {
        return mValue;
    }

    public void setValue(ValueBean value) {
        this.mValue = value;
    }

    /**
     * This leaves out description, cateId, mBackImgUrl, fFlag, isShare, rcmbId, mPosterUrl and
     * mThumbNailUrl, so they never show in log output. mValue is rendered through
     * ValueBean.toString, or as null.
     */
    @Override
    public String toString() {
        return "ItemBean{" +
                "mType=" + mType +
                "mColumnId:"+mColumnId+
                ", mIcon='" + mIcon + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mImageType='" + mImageType + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mSubTitle='" + mSubTitle + '\'' +
                ", mLayout='" + mLayout + '\'' +
                ", mCode=" + mCode +
                ", mValue=" + mValue +
                ", mTVTitle='" + mTVTitle + '\'' +
                ", isFull=" + isFull +
                ", topMargin=" + topMargin +
                ", bottomMargin=" + bottomMargin +
                '}';
    }
}
