package com.quabera.ui.util;

/**
 * Passed to ImageViewPager.setIndicatorType to choose which parts of the indicator row are shown.
 */
public enum IndicatorType {
    text, // 只有文字标题
    graph, // 只有导航点
    both, // 有导航点和标题
    nothing  //无导航点，无标题
}
