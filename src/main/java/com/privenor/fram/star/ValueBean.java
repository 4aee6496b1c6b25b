/*
 * Carries the target data of one display item: column, category and media ids, a link, a time
 * range, a price, codes and several flags. Almost every member is a plain getter and setter that
 * stores the value as given. getScore is the only accessor that transforms its field, turning a
 * stored integer score into a one-decimal string. Unset numbers read 0, flags read false and
 * strings read null. It implements Serializable so it can be serialized along with the ItemBean
 * that holds it.
 */
package com.privenor.fram.star;

import android.text.TextUtils;

import java.io.Serializable;

public class ValueBean implements Serializable{

    private int mColumnId;
    private int mColumnType;
    private int mCategoryId;
    private int mMeta;
    private String mUrl;
    private String mMediaId;
    private String mPixel;
    /**
     * This keeps the raw text passed to setScore, and getScore reads it as tenths.
     */
    private String mScore;
    private String mSerial;
    private boolean isNew;
    private String mDataType;

    /**
     * The mode and the key are stored independently, so setting one neither clears nor checks the
     * other.
     */
    private int mSearchMode;
    private String mKeyValue;

    /**
     * Both times are stored as given, and neither setter compares them with the other.
     */
    private long startUtc;
    private long endUtc;

    private int categoryLine;
    private boolean all;

    private int mPrice;
    private String mCode;

    /**
     * This is a String here, unlike the int rcmbId in ItemBean.
     */
    private String rcmbId ;

    public String getHfCode() {
        return hfCode;
    }

    public void setHfCode(String hfCode) {
        this.hfCode = hfCode;
    }

    private String hfCode;

    public int getIs1080p() {
        return is1080p;
    }

    public void setIs1080p(int is1080p) {
        this.is1080p = is1080p;
    }

    /**
     * This flag is an int rather than a boolean, and it reads 0 until set.
     */
    private int is1080p;



    public String getmCode() {
        return mCode;
    }

    public int getmPrice() {
        return mPrice;
    }

    public String getRcmbId() {
        return rcmbId;
    }

    public void setRcmbId(String rcmbId) {
        this.rcmbId = rcmbId;
    }

    public void setmCode(String mCode) {
        this.mCode = mCode;
    }

    public void setmPrice(int mPrice) {
        this.mPrice = mPrice;
    }

    private int ztcode;

    private int mediaLine;

    private String mediaLayout;

    public int getZtcode() {
        return ztcode;
    }

    public void setZtcode(int ztcode) {
        this.ztcode = ztcode;
    }

    public long getStartUtc() {
        return startUtc;
    }

    public long getEndUtc() {
        return endUtc;
    }

    public void setStartUtc(long startUtc) {
        this.startUtc = startUtc;
    }

    public void setEndUtc(long endUtc) {
        this.endUtc = endUtc;
    }

    public int getColumnId() {
        return mColumnId;
    }

    public void setColumnId(int columnId) {
        this.mColumnId = columnId;
    }

    public int getColumnType() {
        return mColumnType;
    }

    public void setColumnType(int columnType) {
        this.mColumnType = columnType;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(int categoryId) {
        this.mCategoryId = categoryId;
    }

    public int getMeta() {
        return mMeta;
    }

    public void setMeta(int meta) {
        this.mMeta = meta;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public void setMediaId(String mediaId) {
        this.mMediaId = mediaId;
    }

    public String getPixel() {
        return mPixel;
    }

    public void setPixel(String pixel) {
        this.mPixel = pixel;
    }

    public String getScore() {
        // A null or empty score is returned as stored: null gives null and "" gives "".
        String temp = null;
        if(!TextUtils.isEmpty(mScore)){
            // Integer.valueOf must parse the whole text, so a value such as "8.5" or "abc" throws
            // NumberFormatException out of this getter.
            int t = Integer.valueOf(mScore);
            // The number is read as tenths. For example, "85" gives 85/10=8 and 85%10=5, so the
            // result is "8.5"; "7" gives "0.7"; "100" gives "10.0".
            temp = t/10+"."+t%10;
        }else{
            temp = mScore;
        }
        return temp;
    }

    public void setScore(String score) {
        this.mScore = score;
    }

    public String getSerial() {
        return mSerial;
    }

    public void setSerial(String serial) {
        this.mSerial = serial;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getDataType() {
        return mDataType;
    }

    public void setDataType(String dataType) {
        this.mDataType = dataType;
    }

    public int getSearchMode() {
        return mSearchMode;
    }

    public void setSearchMode(int mode) {
        this.mSearchMode = mode;
    }

    public String getKeyValue() {
        return mKeyValue;
    }

    public void setKeyValue(String keyValue) {
        this.mKeyValue = keyValue;
    }

    public int getCategoryLine() {
        return categoryLine;
    }

    public boolean isAll() {
        return all;
    }

    public int getMediaLine() {
        return mediaLine;
    }

    public String getMediaLayout() {
        return mediaLayout;
    }

    public void setCategoryLine(int categoryLine) {
        this.categoryLine = categoryLine;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public void setMediaLine(int mediaLine) {
        this.mediaLine = mediaLine;
    }

    public void setMediaLayout(String mediaLayout) {
        this.mediaLayout = mediaLayout;
    }

    /**
     * This prints mScore as stored, not the tenths form that getScore returns, and it leaves out
     * rcmbId and hfCode.
     */
    @Override
    public String toString() {
        return "ValueBean{" +
                "mColumnId=" + mColumnId +
                ", mColumnType=" + mColumnType +
                ", mCategoryId=" + mCategoryId +
                ", mMeta=" + mMeta +
                ", mUrl='" + mUrl + '\'' +
                ", mMediaId='" + mMediaId + '\'' +
                ", mPixel='" + mPixel + '\'' +
                ", mScore='" + mScore + '\'' +
                ", mSerial='" + mSerial + '\'' +
                ", isNew=" + isNew +
                ", mDataType='" + mDataType + '\'' +
                ", mSearchMode=" + mSearchMode +
                ", mKeyValue='" + mKeyValue + '\'' +
                ", startUtc=" + startUtc +
                ", endUtc=" + endUtc +
                ", categoryLine=" + categoryLine +
                ", all=" + all +
                ", mediaLine=" + mediaLine +
                ", mediaLayout='" + mediaLayout + '\'' +
                ", ztcode=" + ztcode +
                ", mCode='" + mCode + '\'' +
                ", mPrice=" + mPrice +
                ", is1080p=" + is1080p +
                '}';
    }
}
