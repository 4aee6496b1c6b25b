/*
 * Inflates the line layout once and hands the same view out through getView; a null Context falls
 * back to the application context in MyApplication.mContext.
 */
package com.privenor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.base.application.MyApplication;
import com.privenor.niceplay.jxysj.R;

/**
 *
 *线控件
 */
public class RecommendLineView {
    private static final String TAG = "RecommendLineView";
    private  View view = null;

    public RecommendLineView(Context context){
        if(context == null){
            context = MyApplication.mContext;
        }
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        view = mLayoutInflater.inflate(R.layout.ysj_recommend_line, null);
    }

    public View getView(){
        return view;
    }
}
