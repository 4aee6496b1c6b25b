/*
 * Wraps an inflated header bar. The constructor finds its left image, right image and text, and
 * forwards clicks on either image to one ClickListener as the clicked view's id. A handler tells
 * the two apart by comparing that id against R.id.left and R.id.right_1.
 */
package com.quabera.ui.util;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

public class UpLine2  {

	public  UpLine2 (View v,ClickListener l){
		this.mVRoot = v;
		this.mImgVLeft = (ImageView)v.findViewById(R.id.left);
		this.mImgVRight = (ImageView)v.findViewById(R.id.right_1);
		this.mTxtVText = (TextView)v.findViewById(R.id.text);
		mClickListener = l;
		
		this.mImgVLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener turns clicks into no-ops.
				if(null != mClickListener){
					mClickListener.onClick(v.getId());
				}
			}
		});
		
		this.mImgVRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != mClickListener){
					mClickListener.onClick(v.getId());
				}
			}
		});
	}
	
	/**
	 * Declared after the constructor, but its null initializer runs before the constructor body,
	 * so the assignments made there are kept.
	 */
	public View mVRoot = null;
	
	public  ImageView mImgVLeft = null,mImgVRight = null;
	public  TextView mTxtVText = null;
	
	private ClickListener mClickListener = null;

	/**
	 * Both setters act on the whole root view, not on the individual images.
	 */
	public void setBackgroundColor(int color){
		mVRoot.setBackgroundColor(color);
	}
	
	public void setVisibility(int type){
		mVRoot.setVisibility(type);
	}
}
