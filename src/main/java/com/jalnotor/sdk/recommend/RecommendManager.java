/*
 * Serves a column's RecommendBase from the network, an in-memory map, or preferences storage.
 * Every successful network fetch is written to both the map and RecommendSharePerfer, so later
 * local reads find it. Local reads check the map first and copy a stored hit into it.
 */
package com.jalnotor.sdk.recommend;

import android.util.Log;

import java.util.HashMap;

/**
 * RecommendManager
 *
 */
public class RecommendManager {
	
	private static final String TAG = "RecommendManager";
	
	/**
	 * mode type
	 */
	public static final int MODE_PPT = 1;
	public static final int MODE_SCROLL = 2;
	public static final int MODE_TILE = 3;
	
	/**
	 * item type
	 */
	public static final int TYPE_COLUMN = 1;
	public static final int TYPE_SPECIAL = 2;
	public static final int TYPE_MEDIA = 3;
	public static final int TYPE_WEB = 4;
	public static final int TYPE_IMAGE = 5;
	public static final int TYPE_BUTTON = 6;
	public static final int TYPE_CATEGORY = 11;
	
	/**
	 * type url
	 */
	public static final String URL_EXTEND = "extend";
	public static final String URL_APP = "app";
	public static final String URL_APP_LOGIN = "appLogin";

	/**
	 * Keyed by column id and shared by both overloads for the life of the process; entries are
	 * replaced on each successful fetch and never removed.
	 */
	private static HashMap<Integer, RecommendBase> map = new HashMap<Integer, RecommendBase>();
	
	/**
	 * get RecommendBase from network or local
	 * @param id column id
	 * @param isNet from network or local
	 * @return
	 */
	public static RecommendBase getRecommendBase(int id, boolean isNet) {
		RecommendBase mBase = null;
		
		// The network path uses the session token and returns null on failure, without falling
		// back to the map or storage.
		if (isNet) {
			Log.i(TAG, "getRecommendBase 1");
			
			RecommendBase mb = RecommendManagerDataUtil.getRec(id, false, 0);
			if (mb != null) {
				mBase = mb;

				map.put(id, mb);
				RecommendSharePerfer.saveRecommendBase(mb, id);

				Log.i(TAG, "getRecommendBase 2");
			}
		} else {
			RecommendBase mb = map.get(id);
			Log.i(TAG, "getRecommendBase 3");

			if (mb == null) {
				mb = RecommendSharePerfer.getRecommendBase(id);
				Log.i(TAG, "getRecommendBase 4");

				if (mb != null) {
					mBase = mb;

					map.put(id, mb);
					Log.i(TAG, "getRecommendBase 5");
				}
			} else {
				mBase = mb;
			}
		}

		return mBase;
	}

	/**
	 * get RecommendBase from network
	 * @param id column id
	 * @return
	 */
	public static RecommendBase getRecommendBase(int id) {
		RecommendBase mBase = null;
		
		// Works like the network path above but requests with the default token.
		RecommendBase mb = RecommendManagerDataUtil.getRec(id, true, 0);
		if (mb != null) {
			mBase = mb;

			map.put(id, mb);
			RecommendSharePerfer.saveRecommendBase(mb, id);
		}

		return mBase;
	}
	
}
