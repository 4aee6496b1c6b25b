package com.privenor.ugc.utils.mulselectpic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 多选图片的共享状态: 本次在选图页勾选的图片, 以及之前已经加入的图片
 */
public class Bimp {
    /** 本次勾选的图片路径 */
    public static HashMap<String, Boolean> selectedImages = new HashMap<String, Boolean>();
    /** 已加入(上传列表中)的图片路径, 占用可选张数 */
    public static List<String> addedImages = new ArrayList<String>();
}
