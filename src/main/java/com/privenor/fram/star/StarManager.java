package com.privenor.fram.star;

import android.util.Log;

import com.base.util.HashUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Caches stars fetched by StarDataUtil in memory, keyed by a hash of the names and the type.
 */
public class StarManager {
	private static HashMap<String, ArrayList<StarBean>> memoryCache = new HashMap<String, ArrayList<StarBean>>();
	private static final String LOG_TAG = "StarManager";
	
	/**
	 * return null if name is null or no stars are found;
	 */
	public static ArrayList<StarBean> getStars(String name, int type){
		ArrayList<StarBean> result = null;
		if(name == null){
			return null;
		}
		// The type is part of the key, so the same names under another type are fetched and cached
		// separately.
		String hashName = HashUtil.hash(name) + "_" + type;
		ArrayList<StarBean> starList = memoryCache.get(hashName);

		// Empty or failed lookups are not cached, so they reach the server again on every call.
		if (starList != null && starList.size() > 0) {
			Log.i(LOG_TAG, "get star, hit on memory cache!");
			// Shallow copy: callers may change the list without touching the cache, but the
			// StarBean objects are shared.
			result = (ArrayList<StarBean>) starList.clone();
		} else {
			starList = StarDataUtil.getStars(name, type);
			if (starList != null && starList.size() > 0) {
				Log.i(LOG_TAG, "get star from server success!");
				memoryCache.put(hashName, starList);
				result = (ArrayList<StarBean>) starList.clone();
			}
		}
		return result;
	}
}
