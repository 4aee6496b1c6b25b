/*
 * Wraps an inflated top-bar view: the constructor looks up its child views by id and gives five
 * clickable ones the same click listener, so the caller tells them apart by view id.
 */
package com.quabera.main.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privenor.niceplay.jxysj.R;

public class UpLine 
{
	public View mVRoot = null;

	public ImageView mImgVLeft = null;
	public ImageView mImgQr = null;
	public ImageView mImgSearch = null;
	public TextView mTxtVText = null;
	public TextView  mEditView = null;
	public ImageView phoneCallView = null;
	public RelativeLayout parentLayut = null;
	
	public UpLine(View root, View.OnClickListener clickListener)
	{
		mVRoot = root;
		
		mImgVLeft = (ImageView)root.findViewById(R.id.left);
		mImgQr = (ImageView)root.findViewById(R.id.qr);
		mImgSearch = (ImageView)root.findViewById(R.id.search);
		mTxtVText = (TextView)root.findViewById(R.id.text);
		mEditView	= (TextView) root.findViewById(R.id.edit_btn);
		phoneCallView = (ImageView) root.findViewById(R.id.phone_call);
		parentLayut = (RelativeLayout) root.findViewById(R.id.up_line);
		// A null listener leaves every child without a click handler; the title text and parent
		// layout never get it.
		if (clickListener != null) {
			mImgVLeft.setOnClickListener(clickListener);
			mImgQr.setOnClickListener(clickListener);
			mImgSearch.setOnClickListener(clickListener);
			mEditView.setOnClickListener(clickListener);
			phoneCallView.setOnClickListener(clickListener);
		}
	}
	
	/**
	 * false uses GONE, so the edit button also gives up its layout space.
	 */
	public void setEditTextVisibility(boolean show){
		mEditView.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	public void setEditTextText(String text)
	{
		mEditView.setText(text);
	}
}
