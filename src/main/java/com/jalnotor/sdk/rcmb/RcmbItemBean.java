/*
 * Serializable entry inside a recommendation slot, holding a type code, title, value, two image
 * strings and a remark string. The remark is read as key=value pairs joined by "&". The integer
 * values of columnid, meta and line are copied into public fields whenever the remark is set
 * through the six-argument constructor or setRemark.
 */
package com.jalnotor.sdk.rcmb;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 推荐内容实体类
 *
 */
public class RcmbItemBean implements Serializable {

    private static final long serialVersionUID = 11111L;
    public static final int RCMBITEM_TYPE_COLUMN = 1;
    public static final int RCMBITEM_TYPE_MEDIA = 2;
    public static final int RCMBITEM_TYPE_IMAGE = 3;

    public static final int RCMBITEM_TYPE_WEB = 4;
    /**
     * The fields start as 0 or "", so a bean made with the no-arg constructor returns no null
     * until a setter assigns one.
     */
    private int type = 0;
    private String title = "";
    private String value = "";
    private String image1 = "";
    private String image2 = "";
    private String remark = "";

    /**
     * These are written only by parseRemark. Each keeps its old value when the remark lacks the
     * key or its value is not an integer, and a new remark that omits a key does not reset it.
     */
    public int columnid=0;
    public int meta=0;
    public int line=0;

    public RcmbItemBean() {

    }

    public RcmbItemBean(int type, String title, String value, String image1, String image2, String remark) {
        this.type = type;
        this.title = title;
        this.value = value;
        this.image1 = image1;
        this.image2 = image2;
        this.remark = remark;
        parseRemark();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() { return image2; }

    public void setImage2(String image2) { this.image2 = image2; }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
        parseRemark();
    }

    /**
     * For example, the remark "columnid=12&meta=3&x=y" sets columnid to 12 and meta to 3, leaves
     * line unchanged and ignores x. A pair such as "a=b=c" or "a=" does not split into exactly two
     * parts and is skipped. A bad number skips only its own pair.
     */
    private void parseRemark(){
        if (!TextUtils.isEmpty(remark)) {
            String[] splits = remark.split("&");
            if (splits != null && splits.length > 0) {
                for (String split : splits) {
                    String[] param = split.split("=");
                    if (param != null && param.length == 2) {
                        try {
                            if ("columnid".equals(param[0])) {
                                columnid = Integer.valueOf(param[1]);
                            }else if ("meta".equals(param[0])) {
                                meta = Integer.valueOf(param[1]);
                            }else if("line".equals(param[0])){
                                line = Integer.valueOf(param[1]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        String ret = "[RcmbItemBean=" + super.toString();
        ret += "\n\ttype="
                + type;
        ret += "\n\ttitle="
                + title;
        ret += "\n\tvalue="
                + value;
        ret += "\n\timage1="
                + image1;
        ret += "\n\timage2="
                + image2;
        ret += "\n\tremark="
                + remark;
        ret += "]";
        return ret;
    }
}
