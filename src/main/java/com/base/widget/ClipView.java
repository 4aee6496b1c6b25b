/*
 * Shows a crop frame: everything outside a clip rectangle is darkened by a translucent mask, and
 * the rectangle gets a black stroke under a thin white border. The edges are set in view pixels
 * through setClipEdges or setClipRect and read back with getClipRect. The setters only store the
 * edges, so the new frame appears on the next redraw.
 */
package com.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 截图View 类
 */

public class ClipView extends View{

    private Paint maskPaint;
    private Paint borderPaint;
    private Paint shadowPaint;
    private int clipLeft,clipRight,clipTop,clipBottom;

    public ClipView(Context context) {
        super(context);
        initPaints();
    }

    public ClipView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaints();
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        maskPaint = new Paint();
        // Black with alpha 0xAA, so the content underneath stays partly visible.
        maskPaint.setColor(0xAA000000);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        // No stroke width is set, so the border is drawn as a hairline.
        borderPaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.BLACK);//0xFF000000
        shadowPaint.setStrokeWidth(3);
        shadowPaint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The four mask rectangles cover the top band, the left and right strips between clipTop
        // and clipBottom, and the bottom band, leaving the clip rectangle uncovered.
        canvas.drawRect(0,0, width, clipTop, maskPaint);

        canvas.drawRect(0,clipTop, clipLeft, clipBottom, maskPaint);

        canvas.drawRect(clipRight,clipTop, width, clipBottom, maskPaint);

        canvas.drawRect(0,clipBottom, width, height, maskPaint);
        // The 3px black stroke goes first so the white border is drawn on top of it.
        canvas.drawRect(clipLeft,clipTop,clipRight, clipBottom, shadowPaint);
        canvas.drawRect(clipLeft,clipTop, clipRight, clipBottom, borderPaint);
    }

    /**
     * 获得Rect
     * @return 矩形
     */
    public Rect getClipRect(){
        // Builds a new Rect on each call, so changing the result does not move the frame.
        return new Rect(clipLeft, clipTop, clipRight, clipBottom);
    }

    /**
     * 设置截取矩形
     * @param clipLeft 左边
     * @param clipTop 顶部
     * @param clipRight 右边
     * @param clipBottom 底部
     */
    public void setClipEdges(int clipLeft, int clipTop, int clipRight, int clipBottom) {
        this.clipLeft = clipLeft;
        this.clipTop = clipTop;
        this.clipRight = clipRight;
        this.clipBottom = clipBottom;
    }

    /**
     * 根据Rect设置
     * @param rect Rect
     */
    public void setClipRect(Rect rect){
        // Copies the four values, so later changes to rect do not affect this view.
        this.clipLeft = rect.left;
        this.clipTop = rect.top;
        this.clipRight = rect.right;
        this.clipBottom = rect.bottom;
    }
}
