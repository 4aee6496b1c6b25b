/*
 * Turns home page JSON into model lists. getReal posts to a URL built from Parameter.getEpgs()
 * through NetUtil.post2 and hands the returned array to parseHome, while get reads a bundled asset
 * and feeds it to parseHome2 instead. parseHome builds one HomeItem1 per top-level object, using
 * parseModuleBean for its header, and for slide or block sections one HomeItem2 per element of its
 * "list", pairing a header from "type" with a MediaBean from "data". Media parsing runs through
 * parseJsonToDetailMediaBean, which fills its URL and ad lists from the two list parsers at the
 * end of the class.
 */
package com.quabera.data.home;

import android.text.TextUtils;
import android.util.Log;

import com.jalnotor.sdk.ad.AdBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.UrlBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.rcmb.RcmbBean;
import com.jalnotor.sdk.rcmb.RcmbItemBean;
import com.quabera.data.net.AssetsUtil;
import com.quabera.data.net.NetUtil;
import com.quabera.data.net.ResBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeUtil {
	private static final String TAG = "HomeUtil";

	private static boolean TEST = true;
	private static final int HOME = 20001;

	/**
	 * Returns the asset text, or null when AssetsUtil fails to read it.
	 */
	private static String getTestData(String path) {
		String result = AssetsUtil.getString(path);
		return result;
	}

	/**
	 * Parses the asset text as an array of recommendation columns and returns null when no array
	 * was assigned to resultArray.
	 */
	public static List<RcmbBean> get(){
		ResBean netBean = new ResBean();
		netBean.success = true;
		String result = getTestData("a.json");
		try {
			netBean.resultArray = new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(netBean.resultArray != null){
			return parseHome2(netBean.resultArray);
		}
		return null;
	}

	/**
	 * Returns null when the post gives no ResBean or no result array, and otherwise the sections
	 * parsed from that array.
	 */
	public static List<HomeItem1> getReal(int type) {
		String url = "http://" + Parameter.getEpgs() +  "/public/homepage/json/home_home.json";

		ResBean netBean = NetUtil.post2(url);

		if(netBean == null || netBean.resultArray == null) {
			return null;
		}
		return parseHome(netBean.resultArray);
	}

	public static List<HomeItem1> getHomeHome() {
		return getReal(HOME);
	}

	/**
	 * Returns null for a null object or for one that has neither "module" nor "uitype", so callers
	 * can tell a header from a missing one. Absent keys fall back to the opt defaults (0 for ints,
	 * "" for strings), so an object with only "module" gets uitype 0 rather than the field default
	 * of -1.
	 */
	private static ModuleBean parseModuleBean(JSONObject json){
		ModuleBean v = null;
		if(json != null) {
			if(json.has("module") || json.has("uitype")) {
				v = new ModuleBean();
				v.uitype = json.optInt("uitype");
				v.image = json.optString("image");
				v.title = json.optString("title");
				v.weburl = json.optString("weburl");
				v.packageName = json.optString("pkgname");
				v.homeId = json.optString("homeid");
				v.module = json.optInt("module");
				v.columnid = json.optInt("columnid");
				v.extra = json.optString("extra");
			}
		}
		return v;
	}

	/**
	 * 解析推荐栏目列表数据
	 */
	public static List<RcmbBean> parseHome2(JSONArray jsonArray) {
		// Returns null for null input, otherwise one RcmbBean per array element, each carrying the
		// RcmbItemBean list built from that element's "rcmbItems" array.
		List<RcmbBean> result = null;
		if(jsonArray != null) {
			result = new ArrayList<RcmbBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				RcmbBean rcmbBean = new RcmbBean();
				rcmbBean.setId(jsonObject.optInt("id"));
				rcmbBean.setName(jsonObject.optString("name"));
				rcmbBean.setStyle(jsonObject.optInt("style"));
				JSONArray rcmbItems = jsonObject.optJSONArray("rcmbItems");
				List<RcmbItemBean> rcmbItemBeans = new ArrayList<RcmbItemBean>();
				for(int j = 0; j < rcmbItems.length(); j++){
					JSONObject item = rcmbItems.optJSONObject(j);
					RcmbItemBean itemBean = new RcmbItemBean();
					itemBean.setImage1(item.optString("image1"));
					itemBean.setRemark(item.optString("remark"));
					itemBean.setTitle(item.optString("title"));
					itemBean.setType(item.optInt("type"));
					itemBean.setValue(item.optString("value"));
					rcmbItemBeans.add(itemBean);
				}
				rcmbBean.setRcmbItems(rcmbItemBeans);
				result.add(rcmbBean);
			}
		}
		return result;
	}

	/**
	 * Returns null for null input and an empty list, with a log line, for an empty array.
	 */
	public static List<HomeItem1> parseHome(JSONArray jsonarray) {
		List<HomeItem1> result = null;
		if (jsonarray != null) {
			result = new ArrayList<HomeItem1>();
			// The single try around the loop means any exception ends parsing, and the caller gets
			// the sections added before it, since result is already assigned.
			try{
				if(jsonarray.length() > 0){
					JSONObject json;
					for (int i = 0; i < jsonarray.length(); i++) {
						json = jsonarray.optJSONObject(i);
						if(json != null) {
							HomeItem1 ambean = new HomeItem1();
							// The header's uitype picks the branch below; a top-level object with
							// neither module nor uitype yields a null header, so the switch throws
							// and the catch ends the loop.
							ambean.moduleBean = parseModuleBean(json);
							// For example, uitype 1 takes the slide branch, 3 takes the block
							// branch, and any other value such as 0 or 2 is logged and skipped.
							switch (ambean.moduleBean.uitype) {
								case ModuleBean.UITYPE_SLIDE: {
									JSONArray jsonarray2 = json.optJSONArray("list");
									if (jsonarray2 != null && jsonarray2.length() >= 1) {
										for (int j = 0; j < jsonarray2.length(); j++) {
											JSONObject obj = jsonarray2.optJSONObject(j);
											if (obj != null) {
												// A slide entry keeps the header from its "type"
												// object exactly as parsed, which is null when that
												// object is absent or has neither key.
												ModuleBean module = parseModuleBean(obj.optJSONObject("type"));
												HomeItem2 bean = new HomeItem2();
												bean.moduleBean = module;
												bean.mediaBean = parseByModule(obj.optJSONObject("data"));
												ambean.list.add(bean);
											}
										}
									} else {
										Log.e(TAG, "jsonarray.length = 0");
										// Inside the switch, continue moves on to the next
										// top-level object, so a section whose "list" is missing
										// or empty is never added.
										continue;
									}
									break;
								}

								case ModuleBean.UITYPE_BLOCK: {
									JSONArray jsonarray2 = json.optJSONArray("list");
									if (jsonarray2 != null && jsonarray2.length() >= 1) {
										for (int j = 0; j < jsonarray2.length(); j++) {
											JSONObject obj = jsonarray2.optJSONObject(j);
											if (obj != null) {
												ModuleBean module = parseModuleBean(obj.optJSONObject("type"));
												// A block entry without its own header gets a fresh
												// ModuleBean that only inherits the section's module
												// code; its uitype and columnid stay -1 and its
												// strings stay null.
												if (module == null) {
													module = new ModuleBean();
													module.module = ambean.moduleBean.module;
												}
												HomeItem2 bean = new HomeItem2();
												bean.moduleBean = module;
												bean.mediaBean = parseByModule(obj.optJSONObject("data"));
												ambean.list.add(bean);
											}
										}
									} else {
										Log.e(TAG, "jsonarray.length = 0");
										continue;
									}
									break;
								}

								default:
									Log.e(TAG, "unsupport uitype = " + ambean.moduleBean.uitype
											+ ", title = " + ambean.moduleBean.title);
									continue;
							}
							// Reached only after a break, so only slide or block sections with a
							// non-empty "list" array are kept, even when none of that array's
							// elements were objects.
							result.add(ambean);
						}
					}
				}else{
					Log.e(TAG, "jsonarray.length = 0");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns null for a missing "data" object; otherwise the object is turned back into text and
	 * parsed again by parseJsonToDetailMediaBean.
	 */
	private static MediaBean parseByModule(JSONObject json) {
		if(json == null) {
			return null;
		}
		return parseJsonToDetailMediaBean(json.toString());
	}

	/**
	 * Returns null for null or empty text, and also when any exception is thrown while filling the
	 * bean, so a caller gets either a complete MediaBean or none.
	 */
	private static MediaBean parseJsonToDetailMediaBean(String json) {
		MediaBean media = null;
		ArrayList<UrlBean> urls = null;
		ArrayList<AdBean> ads = null;
		int[] qualitys = null;

		try {
			if (json != null && !json.isEmpty()) {
				JSONObject obj = new JSONObject(json);
				media = new MediaBean();
				media.setId(obj.optString("id"));
				media.setMeta(obj.optInt("meta"));
				media.setTitle(obj.optString("title"));
				media.setImage(obj.optString("image"));
				media.setThumbnail(obj.optString("thumbnail"));
				media.setPoster(obj.optString("poster"));
				media.setCategory(obj.optString("category"));
				media.setArea(obj.optString("area"));
				media.setProvider(obj.optString("provider"));
				media.setTag(obj.optString("tag"));
				media.setScore(obj.optInt("score"));
				media.setPlayCount(obj.optInt("playCount"));
				media.setActor(obj.optString("actor"));
				media.setDirector(obj.optString("director"));
				media.setScreenwriter(obj.optString("screenwriter"));
				media.setReleasetimeUtcMs(obj.optLong("releasetime"));
				media.setYear(obj.optInt("year"));
				media.setDescription(obj.optString("description"));
				media.setDialogue(obj.optString("dialogue"));
				media.setTotalSerial(obj.optInt("totalSerial"));
				media.setCurSerial(obj.optInt("curSerial"));
				media.setByteLen(obj.optLong("byteLen"));
				media.setTimeLen(obj.optInt("timeLen"));
				media.setBitrate(obj.optInt("bitrate"));
				media.setRecommendLevel(obj.optInt("recommendLevel"));
				media.setLimitLevel(obj.optInt("limitLevel"));
				media.setChannelNumber(obj.optInt("channelNumber"));
				media.setSupportPlayback(obj.optInt("supportPlayback"));
				media.setVersionName(obj.optString("versionName"));
				media.setVersionCode(obj.optString("versionCode"));
				media.setPackageName(obj.optString("packageName"));
				media.setPrice(obj.optInt("price"));
				media.setDuration(obj.optInt("duration"));
				media.setColumnId(obj.optInt("columnId"));
				// Quality is a slash-separated list of ints, so "1/2/4" becomes {1, 2, 4}. A piece
				// that does not parse, as in "1/x", leaves 0 at its index because of the inner
				// catch. A text of just "/" splits to no pieces, so no quality array is set.
				String qualitStr = obj.optString("quality");
				if(!TextUtils.isEmpty(qualitStr)){
					String[] qualityStrs = qualitStr.split("/");
					if(qualityStrs != null && qualityStrs.length > 0){
						qualitys = new int[qualityStrs.length];
						for(int i = 0; i < qualityStrs.length; i++){
							String str = qualityStrs[i];
							try{
								int l = Integer.valueOf(str);
								qualitys[i] = l;
							} catch(Exception e){
								e.printStackTrace();
							}
						}
						media.setQuality(qualitys);
					}
				}
				media.setPagecount(obj.optInt("pagecount"));
				media.setTotalcount(obj.optInt("totalcount"));

				// The "urls" and "ads" values are read as strings, so an array value arrives as
				// its JSON text for the list parsers to parse again, and an absent key gives ""
				// and thus an empty list.
				urls = parseJsonToUrlList(obj.optString("urls"));
				media.setUrls(urls);
				ads = parseJsonToAdList(obj.optString("ads"));
				media.setAds(ads);
			}
		} catch (Exception e) {
			e.printStackTrace();
			media = null;
		}
		return media;
	}

	/**
	 * Never returns null: empty or unparsable text gives an empty list, and array elements that
	 * are not objects are skipped.
	 */
	private static ArrayList<UrlBean> parseJsonToUrlList(String json) {
		ArrayList<UrlBean> urls = new ArrayList<UrlBean>();
		if (json != null && !json.isEmpty()) {
			try {
				JSONArray array = new JSONArray(json);
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = array.optJSONObject(i);
					if (obj != null) {
						UrlBean url = new UrlBean();
						url.setUrl(obj.optString("url"));
						url.setTitle(obj.optString("title"));
						url.setDescription(obj.optString("description"));
						url.setSerial(obj.optInt("serial"));
						url.setQuality(obj.optInt("quality"));
						url.setProvider(obj.optString("provider"));
						url.setIsfinal(obj.optBoolean("isfinal"));
						url.setImage(obj.optString("image"));
						url.setThumbnail(obj.optString("thumbnail"));
						urls.add(url);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return urls;
	}

	/**
	 * Works like the URL list parser: the result is never null, elements that are not objects are
	 * skipped, and bad text gives an empty list.
	 */
	private static ArrayList<AdBean> parseJsonToAdList(String json) {
		ArrayList<AdBean> ads = new ArrayList<AdBean>();
		if (json != null && !json.isEmpty()) {
			try {
				JSONArray array = new JSONArray(json);
				JSONObject obj;
				for (int i = 0; i < array.length(); i++) {
					obj = array.optJSONObject(i);
					if (obj != null) {
						AdBean ad = new AdBean();
						ad.setId(obj.optInt("id"));
						ad.setMeta(obj.optInt("meta"));
						ad.setType(obj.optInt("type"));
						ad.setTitle(obj.optString("title"));
						ad.setContent(obj.optString("content"));
						ad.setDuration(obj.optInt("duration"));
						ad.setExtend(obj.optString("extend"));
						ads.add(ad);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ads;
	}
}
