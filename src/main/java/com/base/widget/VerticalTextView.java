/*
 * Draws one string along a vertical line. It reads top to bottom by default, or bottom to top when
 * the direction attribute is non-zero. onMeasure measures the text and stores its bounds for
 * onDraw to reuse. It then swaps the axes, so the text's height sets the view's width and the
 * text's width sets its height. Size, color and text come from XML attributes or from the setters.
 */
package com.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.privenor.niceplay.jxysj.R;

/**
 * 竖版文本视图
 */
public class VerticalTextView extends View {

	/**
	 * The paint uses this value in pixels, and it is also the fallback for the size attribute.
	 */
	static final int DEFAULT_TEXT_SIZE = 15;
	static final int DEFAULT_TEXT_COLOR = 0xff000000;
	
	private TextPaint paint = new TextPaint();
	private String text = "";
	
	/**
	 * Filled in onMeasure and read in onDraw, so drawing uses the bounds from the most recent
	 * measure.
	 */
	Rect textBounds = new Rect();
	
	private int direction = 0;
	
	public VerticalTextView(Context context) {
		super(context);
		this.initPaint();
	}
	
	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.verticaltextview); 
			
		final CharSequence s = a.getString(R.styleable.verticaltextview_vttxtv_text); 
		if (s != null) {
			this.text = s.toString();
		}
		
		final int textSize = a.getDimensionPixelOffset(R.styleable.verticaltextview_vttxtv_textSize, DEFAULT_TEXT_SIZE);
		// A size of zero or less keeps the default set by initPaint.
		if (textSize > 0) {
			this.paint.setTextSize(textSize);
		}
		
		final int textColor = a.getColor(R.styleable.verticaltextview_vttxtv_textColor, DEFAULT_TEXT_COLOR);
		this.paint.setColor(textColor);
		
		this.direction = a.getInt(R.styleable.verticaltextview_vttxtv_direction, 0);
		
		a.recycle();
		
		this.requestLayout();
		this.invalidate();
	}
	
	private final void initPaint() {
		// Replaces the paint from the field initializer. Centered alignment places the text midway
		// along the path.
		this.paint = new TextPaint();
		this.paint.setAntiAlias(true);
		this.paint.setTextSize((DEFAULT_TEXT_SIZE));
		this.paint.setColor(DEFAULT_TEXT_COLOR);
		this.paint.setTextAlign(Paint.Align.CENTER);
	}
	
	public void setText(String text) {
		this.text = text;
		
		this.requestLayout();
		this.invalidate();
	}
	
	public void setTextSize(int textSizeSp) {
		// The value goes straight to the paint, which treats it as pixels. Layout is requested
		// because the text bounds change.
		this.paint.setTextSize(textSizeSp);
		
		this.requestLayout();
		this.invalidate();
	}
	
	public void setTextColor(int color) {
		this.paint.setColor(color);
		
		// A color change does not change the size, so only a redraw is needed.
		this.invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.getTextBounds(this.text, 0, this.text.length(), textBounds);
		
		// Measures with the roles swapped: the width spec is checked against the text's height,
		// and the height spec against the text's width.
		this.setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
	}
	
	private int measureHeight(int measureSpec) {  
        int mode = MeasureSpec.getMode(measureSpec);  
        int size = MeasureSpec.getSize(measureSpec);  
        int result = size;  
          
        // EXACTLY takes the given size. AT_MOST caps the text size at the given size. UNSPECIFIED
        // uses the text size alone.
        if (mode != MeasureSpec.EXACTLY) {  
            result =  textBounds.height();  
            if (mode == MeasureSpec.AT_MOST) {  
                result = Math.min(result, size);  
            }  
        }  
        return result;  
    }  
    
    private int measureWidth(int measureSpec) {  
        int mode = MeasureSpec.getMode(measureSpec);  
        int size = MeasureSpec.getSize(measureSpec);  
        int result = size;  
          
        if (mode != MeasureSpec.EXACTLY) {  
            result = textBounds.width();  
            if (mode == MeasureSpec.AT_MOST) {  
                result = Math.min(result, size);  
            }  
        }  
        
        return result;  
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		final int viewHeight = getHeight();
		Path path = new Path();
		
		if (this.direction == 0) {
			// The line sits a quarter of the spare width in from one side. A width of 40 and a
			// text height of 20 give frontH 5, so x is 15 for direction 0 and 25 otherwise.
			int frontH = (getWidth() - textBounds.height()) / 4;
			path.moveTo(getWidth() - (textBounds.height() + frontH), 0);
			path.lineTo(getWidth() - (textBounds.height() + frontH), viewHeight);
		} else {
			int frontH = (getWidth() - textBounds.height()) / 4;
			// The path runs from bottom to top, so the text reads upward.
			path.moveTo(textBounds.height() + frontH, viewHeight);
			path.lineTo(textBounds.height() + frontH, 0);
		}
		
		canvas.drawTextOnPath(this.text, path, 0, 0, paint);
	}
}
