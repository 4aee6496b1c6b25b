/*
 * Base activity for screens built on the support FragmentActivity. It drops saved fragment state
 * on creation, skips instance-state restoration and swallows exceptions thrown during touch
 * dispatch. mRunning turns false once finish or onDestroy runs. setTopOnlineBG paints one view
 * with the drawable shared through MyApplication.
 */
package com.base.application;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.base.player.control.LiveCutManager;
import com.base.util.AppStateUtils;
import com.base.util.BarUtils;

public class ActivityBase extends FragmentActivity {

    private static final String TAG = "ActivityBase";

    private boolean mRecyled = false;

    private int mDefaulutRenderColor = 0xffdd0000;
    protected boolean mRunning = true;

    /**
     * Calls FragmentActivity.onCreate directly, so this overload does not clear the saved fragment
     * state the way onCreate(Bundle) does.
     */
    protected void onCreate(Bundle savedInstanceState, boolean usingTitle, boolean showStatusBar){
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            // Nulling the support library's saved-fragments entry before super.onCreate keeps
            // FragmentActivity from recreating fragments from the restored bundle.
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(outState == null){
            outState = new Bundle();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when AppStateUtils reports the app is out of the foreground are LiveCutManager's
        // refresh and cut turned back on.
        if(!AppStateUtils.isAppForeground(this)){
            LiveCutManager.enableRefresh();
            LiveCutManager.enableCut();
        }
    }


    public boolean isRecycled(){
        return mRecyled;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected  void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mRunning = false;
        super.onDestroy();
    }

    @Override
    public void finish() {
        mRunning = false;
        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;

        try {
            // Any exception here is dropped and the event is reported as not consumed, because
            // flag stays false.
            flag = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // exceptions during touch dispatch are ignored
        }
        return flag;
    }


    public void setTopOnlineBG(int resId) {
        try {
            // Nothing happens until MyApplication.topDrawable has been set. If resId matches no
            // view, the resulting exception is caught and printed.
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
