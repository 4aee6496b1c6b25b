package com.base.tags;

import com.privenor.niceplay.jxysj.R;

import java.util.HashMap;

/**
 * Keys must match the tag name exactly, e.g. "FULL_HD". An unknown tag yields null from get.
 */
public class MediaTagIcons {
	// Maps a media tag name to the drawable shown for it
	public static HashMap<String, Integer> tagIcons = new HashMap<String, Integer>();
	static {
		tagIcons.put("VIP", R.drawable.ysj_mediatags_vip);
		tagIcons.put("NEW", R.drawable.ysj_mediatags_new);
		tagIcons.put("FULL_HD", R.drawable.ysj_mediatags_hd);
		tagIcons.put("2K", R.drawable.ysj_mediatags_2k);
	}

}
