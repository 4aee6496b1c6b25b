/*
 * Fetches a column's recommendation data over HTTP and turns the JSON reply into a RecommendBase.
 * getRec builds the request, reads the body and hands it to parseToBase. That method walks the
 * rcmb array and, by section mode, calls parseToRecommendList or parseToRowsList, which in turn
 * uses parseToRecommendList for each row. Every method catches and logs its own exceptions, so
 * callers get null or a partly filled result rather than an exception.
 */
package com.jalnotor.sdk.recommend;

import android.util.Log;

import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendManagerDataUtil {
	
	private static final String TAG = "RecommendManagerDataUtil";
	private static final String EPGS = "203.0.113.11:8080";

	/**
	 * @param id column id
	 * @return RecommendBase
	 */
	public static RecommendBase getRec(int id, boolean isDefaultToken, int code) {
		RecommendBase mb = null;

		try {
			// SoapClient.getEpgs() supplies host and port. With id 7 and code 0 the query reads
			// ?columnid=7&code=0&lang=zh before the token is added.
			String url = "http://" + SoapClient.getEpgs() + "/epgs/" + Parameter.get("epg") + "/rcmb/v2/get" // URL
					+ "?columnid=" + id
					+ "&code=" + code 
					+ "&lang=zh";

			// isDefaultToken picks the fixed token constant; otherwise the session token from
			// SoapClient is used.
			if (isDefaultToken) {
				url += ("&token=" + "YOUR_DEFAULT_TOKEN");
			} else {
				url += ("&token=" + SoapClient.getEpgsToken());
			}

			// the token is masked in the log
			Log.i(TAG, "get() url = " + url.replaceAll("token=[^&]*", "token=***"));
			HttpParams httpParameters = new BasicHttpParams();
			// Both connect and read time out after 10000 ms, so a stalled server ends in the catch
			// with a null result.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(url);
	        HttpResponse response = httpclient.execute(httpget);
	        
	        Log.i(TAG, "get() " + "StatusCode = " + response.getStatusLine().getStatusCode());
	        // Any status other than 200 leaves mb null, and the body is then not read.
	        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        	HttpEntity httpEntity = response.getEntity();
	        	
	    		InputStream mInputStream = httpEntity.getContent();
	    		BufferedReader bf = new BufferedReader(new InputStreamReader(mInputStream, "utf-8"));
	    		StringBuffer buf = new StringBuffer();
	    		String line = null;
	    		// readLine drops line breaks, so a multi-line body is joined into one line, which
	    		// JSON parses the same way.
	    		while ((line = bf.readLine()) != null) {
	    			buf.append(line);
	    		}
	    		mInputStream.close();

	    		String jsonResult = buf.toString();
	    		Log.i(TAG, "get() jsonResult = " + jsonResult);
	    		
	    		// An empty body, one starting with "invalid", or an empty array "[]" counts as no
	    		// data, and null is returned.
	    		if (jsonResult == null 
						|| jsonResult.equals("")
						|| jsonResult.startsWith("invalid")
						|| jsonResult.equals("[]")
						) {
				} else {
					mb = parseToBase(jsonResult);
				}
	        }
		} catch (Exception e) {
			Log.e(TAG,"e " + e.toString());
		}
		
		return mb;
	}
	
	/********************************json*********************************************************************/
	/**
	 * parseToBase
	 * @param result json
	 * @return RecommendBase
	 */
	public static RecommendBase parseToBase(String result) {
		RecommendBase mBase = null;
		
		try {
			if (result != null && !result.isEmpty()) {
				JSONArray jsonArray = new JSONArray(result);
				JSONObject obj = null;
				if (jsonArray != null && jsonArray.length() > 0) {
					// Only the first element of the reply array is used; any further elements are
					// ignored.
					obj = jsonArray.getJSONObject(0);
				}
				mBase = new RecommendBase();
				
				mBase.setColumnId(obj.optInt("columnId"));
				mBase.setColumnName(obj.optString("columnName"));
				
				// optJSONArray returns null for a missing rcmb key, so length() throws; the catch
				// then returns mBase with column id and name set but without setRcmbList being
				// called.
				JSONArray rcmbArray = obj.optJSONArray("rcmb");
				ArrayList<RcmBase> mRcmbList = new ArrayList<RcmBase>();
				for (int i = 0; i < rcmbArray.length(); i++) {
					JSONObject singleJo = rcmbArray.optJSONObject(i);

					if (singleJo != null) {
						RcmBase mRcmBase = new RcmBase();
						
						// optInt gives 0 for a missing mode, which falls to the default case.
						int mode = singleJo.optInt("mode");
						mRcmBase.setMode(mode);
						mRcmBase.setTitle(singleJo.optString("title"));
						Log.i(TAG, "mode " + mode);
						
						ArrayList<RecommendItem> pptItemsList = new ArrayList<RecommendItem>();//mode 1
						ArrayList<RowsData> rowsList = new ArrayList<RowsData>();//mode 3
						
						// Modes 1 and 2 share the item parsing, and mode 3 reads the tile fields
						// and rows. Any other mode keeps only mode and title but is still added to
						// the list.
						switch (mode) {
						case RecommendManager.MODE_PPT:
						case RecommendManager.MODE_SCROLL:
							ArrayList<RecommendItem> mPptItemsList = parseToRecommendList(singleJo.optJSONArray("items"));
							if (mPptItemsList != null && mPptItemsList.size() >0) {
								Log.i(TAG, "pptItemsList add");
								mRcmBase.setItemsList(mPptItemsList);
							}
							break;
						case RecommendManager.MODE_TILE:
							mRcmBase.setIcon(singleJo.optString("icon"));
							mRcmBase.setHasMore(singleJo.optBoolean("hasMore"));
							mRcmBase.setColumnId(singleJo.optInt("columnId"));
							mRcmBase.setShowTitle(singleJo.optInt("showTitle"));
							ArrayList<RowsData> mRowsList = parseToRowsList(singleJo.optJSONArray("rows"));
							if (mRowsList != null && mRowsList.size() > 0) {
								mRcmBase.setRowsList(mRowsList);
							}
							break;
						default:
							break;
						}
						
						mRcmbList.add(mRcmBase);
					}
				}
				
				mBase.setRcmbList(mRcmbList);
			}
		} catch (Exception e) {
			Log.e(TAG,"e " + e.toString());
		}
		
		return mBase;
	}

	/**
	 * @param array
	 * @return rcmd list
	 */
	public static ArrayList<RowsData> parseToRowsList(JSONArray array) {
		ArrayList<RowsData> recommendList = new ArrayList<RowsData>();
		
		try {
			// A null array throws at length(), and the catch returns the rows collected so far,
			// which here is none.
			for (int i = 0; i < array.length(); i++) {
				JSONObject singleJo = array.optJSONObject(i);
				
				if (singleJo != null) {
					RowsData mrd = new RowsData();
					
					mrd.setLine(singleJo.optInt("line"));
					// Row items go through parseToRecommendList, so a row with no items gets an
					// empty list, not null.
					mrd.setItems(parseToRecommendList(singleJo.optJSONArray("items")));
					
					recommendList.add(mrd);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "parseToRowsList e " + e.toString());
		}
		
		return recommendList;
	}

	/**
	 * @param array
	 * @return rcmd list
	 */
	public static ArrayList<RecommendItem> parseToRecommendList(JSONArray array) {
		ArrayList<RecommendItem> recommendList = new ArrayList<RecommendItem>();
		
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject singleJo = array.optJSONObject(i);
				
				if (singleJo != null) {
					RecommendItem mRcmd = new RecommendItem();
					
					// optInt and optString give 0 and "" for missing keys, which replace the field
					// defaults: an item without imageType gets "" rather than "thumbnail", and one
					// without type gets 0 rather than -1.
					mRcmd.setType(singleJo.optInt("type"));
					mRcmd.setImageUrl(singleJo.optString("imageUrl"));
					mRcmd.setTitle(singleJo.optString("title"));
					mRcmd.setImageType(singleJo.optString("imageType"));
					mRcmd.setLayout(singleJo.optString("layout"));
					mRcmd.setIcon(singleJo.optString("icon"));
					mRcmd.setSubtitle(singleJo.optString("subtitle"));
					mRcmd.setCode(singleJo.optInt("code"));
					
					// A missing values object makes valuesJo null, and the next call throws; the
					// catch returns only the items before it, dropping that item and all after it.
					JSONObject valuesJo = singleJo.optJSONObject("values");
					ValuesDetail mValuesDetail = new ValuesDetail();
					mValuesDetail.setColumnId(valuesJo.optInt("columnId"));
					mValuesDetail.setCategoryId(valuesJo.optString("categoryId"));
					mValuesDetail.setMeta(valuesJo.optInt("meta"));
					mValuesDetail.setMediaId(valuesJo.optString("mediaId"));
					mValuesDetail.setNew(valuesJo.optBoolean("isNew"));
					mValuesDetail.setPixel(valuesJo.optString("pixel"));
					mValuesDetail.setScore(valuesJo.optString("score"));
					mValuesDetail.setSerial(valuesJo.optString("serial"));
					mValuesDetail.setUrl(valuesJo.optString("url"));
					mValuesDetail.setColumnType(valuesJo.optString("columnType"));
					mValuesDetail.setCopyright(valuesJo.optString("copyright"));
					mValuesDetail.setPrice(valuesJo.optInt("price"));
					mValuesDetail.setZjcode(valuesJo.optString("zjCode"));
					mValuesDetail.setDataType(valuesJo.optString("dataType"));
					mValuesDetail.setCornerType(valuesJo.optInt("cornerType"));
					
					mRcmd.setValues(mValuesDetail);
					
					recommendList.add(mRcmd);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "parseToRecommendList e " + e.toString());
		}
		
		return recommendList;
	}

}
