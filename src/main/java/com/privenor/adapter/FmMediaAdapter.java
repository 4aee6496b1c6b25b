package com.privenor.adapter;

import android.content.Context;

import com.jalnotor.sdk.media.MediaBean;
import com.privenor.fram.VodFragment2.FmItemListener;

import java.util.ArrayList;

/**
 * fm分类媒资列表适配器（CategoryDetailsFragment 用），与 FmCategoryAdapter 相同
 */
public class FmMediaAdapter extends FmCategoryAdapter {

	public FmMediaAdapter(Context context, ArrayList<MediaBean> mediaList, FmItemListener listener) {
		super(context, mediaList, listener);
	}

	/**
	 * Alias of getMediaBean. Range handling is whatever the base class does.
	 */
	public MediaBean getMediaAt(int position) {
		return getMediaBean(position);
	}
}
