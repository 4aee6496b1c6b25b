/*
 * Text view that always reports itself as focused, so a marquee set on it keeps scrolling without
 * real focus.
 */
package com.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * <pre>
 * 一直执行跑马灯效果
 * <pre>
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true whatever the real focus state is; the marquee check reads this value.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
