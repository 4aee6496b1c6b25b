/*
 * Fetches navigation data from an address built from the EPG host parameter and turns the returned
 * JSON array into NaviBean objects, one per array element, with each entry's nested columns parsed
 * by the SDK column utility.
 */
package com.quabera.navigation.data;

import com.jalnotor.sdk.column.ColumnDataUtil;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.data.net.NetUtil;
import com.quabera.data.net.ResBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NaviUtil {
	static boolean TEST = true;

	public static List<NaviBean> parseNaviListBean(JSONArray json_array) {
		List<NaviBean> mCategoryBeanList = null;
		if (json_array != null) {
			mCategoryBeanList = new ArrayList<NaviBean>();
			NaviBean mNaviBean = null;
			for (int i = 0, n = json_array.length(); i < n; i++) {
				// A non-object element yields a null entry, so the list may hold nulls but keeps
				// the array's length and order.
				mNaviBean = parseBaviBean(json_array.optJSONObject(i));
				mCategoryBeanList.add(mNaviBean);
			}
		}
		return mCategoryBeanList;
	}

	public static NaviBean parseBaviBean(JSONObject json_object) {
		NaviBean mNaviBean = null;
		if (json_object != null) {
			mNaviBean = new NaviBean();
			// Missing keys fall back to org.json defaults: an id of 0 and an empty title.
			mNaviBean.id = json_object.optInt("pid");
			mNaviBean.title = json_object.optString("title");
			JSONArray columns = json_object.optJSONArray("columns");
			if (columns != null) {
				mNaviBean.columnList = ColumnDataUtil.parseJsonToList(columns.toString());
			}
		}
		return mNaviBean;
	}

	public static List<NaviBean> getNaviList() {
		String url = "http://"+Parameter.getEpgs()+"/public/homepage/json/navi.json";
		ResBean mResBean = NetUtil.post2(url);
		// Returns null rather than an empty list when no response or result array comes back.
		if(null != mResBean&&null!=mResBean.resultArray ){
			return parseNaviListBean(mResBean.resultArray);
		}
		return null;
	}
}
