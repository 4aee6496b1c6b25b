/*
 * Base activity that drops saved fragment state before creation and can paint a shared top
 * drawable onto a chosen view.
 */
package com.base.application;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.base.util.BarUtils;

public class ActivityBaseTheme extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            // Clearing the support-library fragments key before super.onCreate stops recreated
            // activities from restoring old fragments.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
    }


    public void setTopOnlineBG(int resId) {
        try {
            // With no shared drawable set, the status bar and view stay untouched; a missing view
            // id throws, which the catch below only logs.
            if (MyApplication.topDrawable != null) {
                BarUtils.setStatusBar(this);
                View big = findViewById(resId);
                Drawable drawable = MyApplication.topDrawable;
                big.setBackground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
