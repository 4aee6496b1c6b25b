/*
 * Draws a horizontal row of page dots with one highlighted dot on top, which can sit partway
 * between two dots. Each inactive dot is a filled inner disc plus a ring whose stroke width is the
 * outer radius minus the inner radius. Radii and spacing start in dp and become pixels in
 * initialize. Every setter updates its field and matching Paint, then redraws. Only setCount
 * requests a new layout, because the wrap width depends on the count. onMeasure and onDraw both
 * use the larger outer diameter plus space as the distance between dot centres.
 */
package com.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indicator that displays the number and position of pages by
 * drawing circles in a row.
 */
public class CircleIndicator extends View {
    /**
     * Values in dp until initialize multiplies them by the screen density; outer minus inner gives
     * each ring's thickness.
     */
    private float radiusInActive = 4f;//no selected 
    private float radiusInActiveInner = 3f;//no selected  
    private float radiusActive = 4f;//selected
    private float radiusActiveInner = 3f;//selected  

    private float space = 3f;//dp
    private final Paint inActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯
    private final Paint inActiveInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯
    private final Paint activeInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯
    private int count = 0;
    private int currentIndex = 0;//当前点的位置
    /**
     * Fraction of one dot step that the active dot has moved past currentIndex; 0 places it
     * exactly on that dot.
     */
    private float percent = 0;
    private int colorInActive = Color.WHITE;
    private int colorInActiveInner = Color.TRANSPARENT;
    private int colorActive = Color.WHITE;
    private int colorActiveInner =  Color.WHITE;

    public CircleIndicator(Context context) {
        super(context);
        initialize(context);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        // Converts dp to px and adds 0.5f, keeping the result as a float; at density 2, 4dp
        // becomes 8.5px and 3dp becomes 6.5px.
        radiusInActive   = radiusInActive*context.getResources().getDisplayMetrics().density +0.5f;
        radiusInActiveInner   = radiusInActiveInner*context.getResources().getDisplayMetrics().density +0.5f;
        radiusActive  = radiusActive*context.getResources().getDisplayMetrics().density +0.5f;
        radiusActiveInner  = radiusActiveInner*context.getResources().getDisplayMetrics().density +0.5f;
        space = space*context.getResources().getDisplayMetrics().density +0.5f;
        inActivePaint.setStyle(Paint.Style.STROKE);
        // The ring thickness is outer minus inner radius, so at density 2 it is 8.5 - 6.5 = 2px.
        inActivePaint.setStrokeWidth(radiusInActive - radiusInActiveInner);
        inActiveInnerPaint.setStyle(Paint.Style.FILL);
        activePaint.setStyle(Paint.Style.FILL);
        activeInnerPaint.setStyle(Paint.Style.STROKE);
        activePaint.setStrokeWidth(radiusActive - radiusActiveInner);
        inActivePaint.setColor(colorInActive);
        inActiveInnerPaint.setColor(colorInActiveInner);
        activePaint.setColor(colorActive);
        activeInnerPaint.setColor(colorActiveInner);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Wrap width is one step per dot plus one extra space; at density 2 with three dots, 3
            // * (17 + 6.5) + 6.5 = 77px.
            measuredWidth = (int) (count * (Math.max(radiusActive, radiusInActive) * 2 + space) + space);
        }
        // Height asks for the larger outer diameter and lets resolveSize apply the parent's limit.
        setMeasuredDimension(measuredWidth, resolveSize((int) (Math.max(radiusActive, radiusInActive) * 2), heightMeasureSpec));
    }

    /**
     * 设置大小/dp
     **/
    public void setRadiiDp(float radiusActive,float radiusActiveInner,float radiusInActive,float radiusInActiveInner){
        float density = getResources().getDisplayMetrics().density;
        // Uses the same dp-to-px rounding as initialize; the argument order is active, active
        // inner, inactive, inactive inner.
        setRadii(radiusActive*density+0.5f,radiusActiveInner*density+0.5f, radiusInActive*density+0.5f, radiusInActiveInner*density+0.5f);
    }

    /**
     * 设置大小/px
     **/
    public void setRadii(float radiusActive,float radiusActiveInner ,float radiusInActive,float radiusInActiveInner) {
        this.radiusActive = radiusActive;
        this.radiusActiveInner = radiusActiveInner;
        this.radiusInActive = radiusInActive;
        this.radiusInActiveInner = radiusInActiveInner;
        // Recomputes both ring thicknesses from the new radii; invalidate only redraws and does
        // not run onMeasure again.
        inActivePaint.setStrokeWidth(this.radiusInActive - this.radiusInActiveInner);
        activePaint.setStrokeWidth(this.radiusActive - this.radiusActiveInner);
        invalidate();
    }

    public void setRadiusActive(float radiusActive){
        this.radiusActive = radiusActive;
        // Keeps the current inner radius, so the ring thickness follows the new outer radius.
        activePaint.setStrokeWidth(this.radiusActive - radiusActiveInner);
        invalidate();
    }

    public void setRadiusActiveInner(float radiusActiveInner){
        this.radiusActiveInner = radiusActiveInner;
        activePaint.setStrokeWidth(radiusActive - this.radiusActiveInner);
        invalidate();
    }

    public void setRadiusInActive(float radiusInActive){
        this.radiusInActive = radiusInActive;
        inActivePaint.setStrokeWidth(this.radiusInActive - radiusInActiveInner);
        invalidate();
    }

    public void setRadiusInActiveInner(float radiusInActiveInner){
        this.radiusInActiveInner = radiusInActiveInner;
        inActivePaint.setStrokeWidth(radiusInActive - this.radiusInActiveInner);
        invalidate();
    }

 

    /**
     * 设置颜色
     **/
    public void setColors(int colorActive,int colorActiveInner, int colorInActive,int colorInActiveInner) {
        this.colorActive = colorActive;
        activePaint.setColor(this.colorActive);
        this.colorActiveInner = colorActiveInner;
        activeInnerPaint.setColor(this.colorActiveInner);
        this.colorInActive = colorInActive;
        inActivePaint.setColor(this.colorInActive);
        this.colorInActiveInner = colorInActiveInner;
        inActiveInnerPaint.setColor(this.colorInActiveInner);
        invalidate();
    }

    public void setColorActive(int colorActive) {
        this.colorActive = colorActive;
        activePaint.setColor(this.colorActive);
        invalidate();
    }

    public void setColorActiveInner(int colorActiveInner) {
        this.colorActiveInner = colorActiveInner;
        activeInnerPaint.setColor(this.colorActiveInner);
        invalidate();
    }

    public void setColorInActive( int colorInActive) {
        this.colorInActive = colorInActive;
        inActivePaint.setColor(this.colorInActive);
        invalidate();
    }

    public void setColorInActiveInner(int colorInActiveInner) {
        this.colorInActiveInner = colorInActiveInner;
        inActiveInnerPaint.setColor(this.colorInActiveInner);
        invalidate();
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }

    public void setCurIndex(int currentIndex) {
        // Jumping to an index clears any partial slide, so the active dot lands exactly on that
        // dot.
        this.percent = 0;
        this.currentIndex = currentIndex;

        invalidate();
    }

    /**
     * 设置总数/个
     **/
    public void setCount(int count) {
        this.count = count;
        // requestLayout is needed here because the wrap width from onMeasure grows with count.
        requestLayout();
    }

    /**
     * Moves the active dot smoothly; index 1 with percent 0.5 draws it halfway between dots 1 and
     * 2.
     */
    public void setProgress( float percent, int currentIndex) {
        this.percent = percent;
        this.currentIndex = currentIndex;
        invalidate();
    }

    public void setSpace(float space) {
        this.space = space;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when count is zero or negative.
        if (count < 1) return ;
        if(getWidth() <=0){
            // Before layout the width is still 0, so drawing is retried every 100ms until the view
            // has a size.
            postInvalidateDelayed(100);
            return;
        }
        // Left edge that centres the row; with width 100, radius 8.5, space 6.5 and three dots,
        // (100 - (51 + 13)) / 2 = 18.
        float left = ( getWidth() -((radiusInActive*2)*count+(count-1)*space))/2;
        float top =(float) (getHeight()/2);
        RectF oval = new RectF();

        for (int i = 0; i < count; i++) {
            // Dot centres use the same step as onMeasure; with the numbers above they fall at
            // 26.5, 50 and 73.5.
            float dx = left + radiusInActive + i * (space +  Math.max(radiusInActive, radiusActive)*2);
            // The inner disc is drawn first, then the ring is stroked along the inner radius, so
            // half of the stroke lies outside the disc.
            canvas.drawCircle(dx, top, radiusInActiveInner, inActiveInnerPaint);
            oval.set(dx- radiusInActiveInner, top- radiusInActiveInner,dx +radiusInActiveInner , top+radiusInActiveInner);
            canvas.drawArc(oval, 0, 360, false, inActivePaint);
        }

        // The active dot is drawn after the loop so it covers the inactive dot beneath it; its
        // centre is the currentIndex step plus percent of one more step.
        float dx = left+ radiusInActive +
                (currentIndex) * (space + Math.max(radiusInActive, radiusActive)*2) +
                percent * (  space + Math.max(radiusInActive, radiusActive)*2);
        canvas.drawCircle(dx, top, radiusActiveInner, activeInnerPaint);
        oval.set(dx- radiusActiveInner, top- radiusActiveInner,dx +radiusActiveInner , top+radiusActiveInner);
        // A 360-degree sweep without the centre draws the whole circle with activePaint, on top of
        // the inner circle.
        canvas.drawArc(oval, 0, 360, false, activePaint );

    }

}
