package com.privenor.ugc.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.privenor.children.data.UGCTempUiBean;

/**
 * 活动页"最新/排行"两个页签下方的指示线: 占半屏宽, 随选中页签左右移动, 颜色取模板配置
 */
public class TabLineHelper {

    private final View lineView;
    private final UGCTempUiBean.ActivityBean activityBean;

    public TabLineHelper(View lineView, UGCTempUiBean.ActivityBean activityBean) {
        this.lineView = lineView;
        this.activityBean = activityBean;
    }

    /**
     * @param color 指示线颜色, 为空时用模板的 tab_line_color
     * @param left  true: 第一个页签(最新); false: 第二个页签(排行)
     */
    public void updateLine(String color, boolean left, Activity activity) {
        if (lineView == null || activity == null) {
            return;
        }
        String lineColor = color;
        if (TextUtils.isEmpty(lineColor) && activityBean != null) {
            lineColor = activityBean.getTab_line_color();
        }
        if (!TextUtils.isEmpty(lineColor)) {
            try {
                lineView.setBackgroundColor(Color.parseColor(lineColor.trim()));
            } catch (IllegalArgumentException e) {
                // 配置的颜色无效时保持原色
            }
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int tabWidth = dm.widthPixels / 2;
        ViewGroup.LayoutParams params = lineView.getLayoutParams();
        if (params != null) {
            params.width = tabWidth;
            lineView.setLayoutParams(params);
        }
        lineView.setTranslationX(left ? 0 : tabWidth);
    }
}
