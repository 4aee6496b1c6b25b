/*
 * Applies trimmed color strings parsed by Color.parseColor to text, plain backgrounds and
 * GradientDrawable backgrounds. Exceptions from bad colors or wrong background types are caught;
 * only setBackgroundColor logs them.
 */
package com.privenor.ugc;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

public class ColorUtils {  
	
    private static final String TAG = "ColorUtils";
	
    public void setTextColor(TextView textView , String color){
    	try {
    		textView.setTextColor(Color.parseColor(color.trim()));
		} catch (Exception e) {
			
		}
    }
    
    public void setBackgroundColor(View textView , String color){
    	try {
    		textView.setBackgroundColor(Color.parseColor(color.trim()));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
    }
    
    /**
     * Installs the shape drawable first so the cast succeeds; if parsing then fails, the view
     * keeps the untinted shape.
     */
    public void setShapeBackgroundColor(View textView , String color){
    	try {
        	textView.setBackgroundResource(R.drawable.ysj_shape_temp_ugc);
        	GradientDrawable ysj_drawable = (GradientDrawable) textView.getBackground();
        	ysj_drawable.setColor(Color.parseColor(color.trim()));
		} catch (Exception e) {
			
		}
    	
    }
    
    /**
     * Tints the existing background; a non-gradient background throws ClassCastException, which is
     * dropped silently.
     */
    public void setGradientColor(View textView , String color){
    	try {
    		GradientDrawable ysj_drawable = (GradientDrawable) textView.getBackground();
    		ysj_drawable.setColor(Color.parseColor(color.trim()));
		} catch (Exception e) {

		}
    	
    }
    
}
