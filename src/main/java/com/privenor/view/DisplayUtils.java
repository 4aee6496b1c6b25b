package com.privenor.view;

import com.base.util.DensityUtil;

/**
 * dip/px换算,与com.base.util.DensityUtil是同一套方法
 */
public class DisplayUtils extends DensityUtil {
}
