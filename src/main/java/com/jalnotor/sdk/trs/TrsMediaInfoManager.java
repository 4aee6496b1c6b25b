/*
 * Pulls bookmark and play-history records for a set-top box from the multiscreen server over plain
 * HTTP GET, parses the JSON replies into HistoryData objects, and merges play history into the
 * local play-record database. Each request method first resolves the server address lazily: when
 * the shared static MultiscreenUtil.ip is empty it calls GetServer, then builds a URL only if an
 * address is now known. The history path runs getPalyHistoryList, then HistoryEpgManager to fill
 * in media details, then a per-item newer-than-local check before savePlayProgress.
 * syncDBHistoryYstTv applies the same check to pushed YST data.
 */
package com.jalnotor.sdk.trs;

import android.text.TextUtils;
import android.util.Log;

import com.base.localdb.PlayRecord;
import com.base.localdb.DBManager;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.privenor.jxysj.helper.YSTHisMediaBeanList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrsMediaInfoManager {
	
	private static final String TAG = "TrsMediaInfoManager";

	/**
	 * Returns null when no server address can be found or the request throws. Otherwise it returns
	 * a bean whose list is never null and whose page index echoes page_idx, even when the reply
	 * was empty or could not be parsed. The request uses a 3000 ms connect and read timeout.
	 */
	public static HistoryDataListBean getMarksList(String stb_id,int page_idx) {
		HistoryDataListBean bean = null;
		
		if(TextUtils.isEmpty(MultiscreenUtil.ip)){
			MultiscreenUtil.GetServer(Parameter.getUser(),Parameter.getMultiStbId());//获取服务器Address
		}
		Log.i(TAG, "MultiscreenUtil.ip "+ MultiscreenUtil.ip);
		if(!TextUtils.isEmpty(MultiscreenUtil.ip)){ //有效地址
			String serviceURL = "http://" + MultiscreenUtil.ip + ":" + MultiscreenUtil.port;
			serviceURL += "/stb/marks/get";
			serviceURL += "?stbid="+stb_id;
			serviceURL += "&phoneid="+Parameter.getUser();
			serviceURL += "&pageidx="+page_idx;
			Log.i(TAG, "getMarksList reqUri "+ serviceURL);
			try {
				String info = httpGet(serviceURL,3000);
				
				bean = paretoListBean(info);
				if(bean == null){
					bean = new HistoryDataListBean();
				}
				if(bean.getList() == null){
					bean.setList(new ArrayList<HistoryData>());
				}
				bean.setPageindex(page_idx);
			} catch (Exception e) {
				Log.e(TAG, "getMarksList e"+ e.toString());
			}
		}
		return bean;
	} 
	
	/**
	 * Returns null for a null or empty reply or for JSON that fails to parse, and missing
	 * pagecount or totalcount fields read as 0. The same raw string is parsed a second time to
	 * pull out the marks array.
	 */
	private static HistoryDataListBean paretoListBean(String result){
		HistoryDataListBean data = null;
		try{
			if (result != null && !result.isEmpty()) {
				JSONObject resquest_json = new JSONObject(result);
				data = new HistoryDataListBean();
				data.setPagecount(resquest_json.optInt("pagecount"));
				data.setTotalcount(resquest_json.optInt("totalcount"));
				data.setList(parseToHistoryDataList(result,"marks"));
			}
		} catch (Exception e) {
			Log.e(TAG, "paretoListBean e "+ e.toString());
		}
		return data;
	}
	
	
	/**
	 * Runs on the calling thread and does both network and database work; syncHistory is the
	 * wrapper that moves it onto a background thread.
	 */
	public static void syncDBHistory(String stb_id) {
		//从局域网获取播放记录
		ArrayList<HistoryData> listTrs = getPalyHistoryList(stb_id);
		Log.i(TAG, " 1 listTrs:" + listTrs.toString());
		// The list returned by HistoryEpgManager.getMediaListById replaces the raw one, so the
		// loop below sees only what that call returns.
		if (listTrs != null && listTrs.size() > 0) {
			//从内容模型获取播放记录的数据
			listTrs = HistoryEpgManager.getMediaListById(listTrs);
		}
		
		Log.i(TAG, " 2 listTrs:" + listTrs.toString());
		
		// 将局域网数据插入本地数据库
		if (listTrs != null && listTrs.size() > 0) {
			// The MediaBean built for each entry is what isInPlay, getPlayRecord and
			// savePlayProgress all receive for that item, so only the fields copied here reach the
			// database.
			for(int i = 0 ; i < listTrs.size(); i++){
				boolean isSave = false;
				HistoryData data = listTrs.get(i);
				MediaBean bean = new MediaBean();
				bean.setId(data.getId());
				bean.setImage(data.getImageUrl());
				bean.setMeta(data.getMeta());
				bean.setCopyright(data.getCopyright());
				bean.setColumnId(data.getColumnId());
				bean.setTitle(data.getTitle());
				bean.setActor(data.getActor());
				bean.setCategory(data.getCategory());
				Log.i(TAG, "data "+ data);
				
				if(DBManager.getInstance(ToastUtils.getInstance().getContext()).isInPlay(bean, null)){
					//如果有历史纪录比较时间
					PlayRecord dbbean = DBManager.getInstance(ToastUtils.getInstance().getContext()).getPlayRecord(bean, null);
					Log.i(TAG, " dbbean "+ dbbean.toString());
					Log.i(TAG, " dbbean pos "+ dbbean.lastPos);
					Log.i(TAG, " bean.getMeta() "+ bean.getMeta() );
					// For meta 2 a remote record wins when its serial is higher and nonzero, or
					// when the serial matches and its position is further along. For example, with
					// local serial 3 at position 600, remote serial 3 at 900 is saved but remote
					// serial 2 at 1200 is not. For any other meta, only a further position wins.
					if(bean.getMeta() == 2){ //判断是否是电视剧
						if((data.getSerial() > dbbean.serial) && data.getSerial()!=0 ){
							//集数大
							isSave = true;
							Log.i(TAG, " save 1 ");
							
						}else if((data.getSerial() == dbbean.serial) && data.getPlaysecond()>dbbean.lastPos){
							//集数相同且时间不同
							isSave = true;
							Log.i(TAG, " save 2 ");
						}
					}else if(data.getPlaysecond()>dbbean.lastPos){
						//时间不同
						isSave = true;
						Log.i(TAG, " save 3 ");
					}
					
				}else{
					//如果没有历史纪录
					isSave = true;
					Log.i(TAG, " save 4 ");
				}
				if(isSave){
					Log.i(TAG, " save 5 ");
					DBManager.getInstance(ToastUtils.getInstance().getContext()).savePlayProgress(
							bean,
							data.getSerial(),
							data.getPlaysecond(),
							data.getTotaltime(),
							data.getAddtime());
				}
			}
		}
	}
	/**
	 * 将推送过来的数据插入本地播放历史
	 * @param result
	 */
	public static void syncDBHistoryYstTv(YSTHisMediaBeanList result) {
		try {
			List<YSTHisMediaBeanList.DataBean> listTrs = null;

			// Only a reply with code 100 is used; any other code or a null result leaves the list
			// null, and nothing is written.
			if (result != null && result.getCode() == 100) {
				listTrs = result.getData();
			}
			// 将局域网数据插入本地数据库
			if (listTrs != null && listTrs.size() > 0) {
				for(int i = 0 ; i < listTrs.size(); i++){
					boolean isSave = false;
					YSTHisMediaBeanList.DataBean dataBean = listTrs.get(i);

					// Entries with no media id, or with a column id of 0 or less, are skipped
					// without logging.
					if(dataBean != null && !TextUtils.isEmpty(dataBean.getMedia_id()) && dataBean.getColumn_id() > 0 ){
						MediaBean bean = new MediaBean();
						bean.setId(dataBean.getMedia_id());
						bean.setImage(dataBean.getVerticalImg());
						bean.setMeta(dataBean.getMeta());
						Log.i(TAG, "dataBean.getColumnId()"+dataBean.getColumn_id());
						bean.setColumnId(dataBean.getColumn_id());
						bean.setTitle(dataBean.getLastProgramName());
						bean.setActor(dataBean.getActors());

						if(DBManager.getInstance(ToastUtils.getInstance().getContext()).isInPlay(bean, null)){
							//如果有历史纪录比较时间
							PlayRecord dbbean = DBManager.getInstance(ToastUtils.getInstance().getContext()).getPlayRecord(bean, null);
							Log.i(TAG, " dbbean "+ dbbean.toString());
							Log.i(TAG, " dbbean pos "+ dbbean.lastPos);
							Log.i(TAG, " bean.getMeta() "+ bean.getMeta() );
							// Applies the same serial and position rule as syncDBHistory, with
							// EndWatchTime standing in for the play position.
							if(bean.getMeta() == 2){ //判断是否是电视剧
								if((dataBean.getSerial() > dbbean.serial) && dataBean.getSerial()!=0 ){
									//集数大
									isSave = true;
									Log.i(TAG, " save 1 ");

								}else if((dataBean.getSerial() == dbbean.serial) && dataBean.getEndWatchTime()>dbbean.lastPos){
									//集数相同且时间不同
									isSave = true;
									Log.i(TAG, " save 2 ");
								}
							}else if(dataBean.getEndWatchTime()>dbbean.lastPos){
								//时间不同
								isSave = true;
								Log.i(TAG, " save 3 ");
							}

						}else{
							//如果没有历史纪录
							isSave = true;
							Log.i(TAG, " save 4 ");
						}
						if(isSave){
							Log.i(TAG, " save 5 ");

							// Serial, EndWatchTime, TotalTime and Dateline are passed exactly as
							// received.
							DBManager.getInstance(ToastUtils.getInstance().getContext()).savePlayProgress(
									bean,
									dataBean.getSerial(),
									dataBean.getEndWatchTime(),
									dataBean.getTotalTime(),
									dataBean.getDateline());

						}
					}
				}
			}
		}catch (Exception e){
			// Any exception thrown inside the loop stops processing of the remaining entries and
			// is only printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * 从局域网获取播放记录放到本地数据库
	 * @param stb_id
	 */
	public static void syncHistory(final String stb_id){
		// Each call starts a new thread and returns at once with no callback, so repeated calls
		// can run syncs side by side.
		new Thread(){
			public void run() {
				syncDBHistory(stb_id);
			};
		}.start() ;
	}
	
	/**
	 * Never returns null: an empty list means there was no server address, the request failed, or
	 * the reply had no plays array. Only page 0 is requested, with a 10000 ms timeout.
	 */
	public static ArrayList<HistoryData> getPalyHistoryList(String stb_id){
		ArrayList<HistoryData> listTrs = new ArrayList<HistoryData>();
		if(TextUtils.isEmpty(MultiscreenUtil.ip)){
			MultiscreenUtil.GetServer(Parameter.getUser(),Parameter.getMultiStbId());//获取服务器Address
		}
		if(!TextUtils.isEmpty(MultiscreenUtil.ip)){ //有效地址
			String serviceURL = "http://" + MultiscreenUtil.ip + ":" + MultiscreenUtil.port;
			serviceURL += "/stb/playhistory/get";
			serviceURL += "?stbid="+stb_id;
			serviceURL += "&phoneid="+Parameter.getUser();
			serviceURL += "&pageidx=0";
			
			Log.i(TAG, "getPalyHistoryList reqUri "+ serviceURL);
			try {
				String info = httpGet(serviceURL,10000);
				listTrs = parseToHistoryDataList(info,"plays");
			} catch (Exception e) {
				Log.e(TAG, "getPalyHistoryList e"+ e.toString());
			}
		}
		return listTrs;
	}
	/**
	 * 获取某一个屏幕的播放记录 
	 * @param stb_id
	 * @param screenCode
	 * @param timeout
	 * @return
	 */
	public static HistoryData getPalyHistoryByScreencode(String stb_id,String screenCode,int timeout){
		// Returns an empty HistoryData rather than null when nothing is found, so callers must
		// check its fields. Only the first entry of the plays array is used.
		HistoryData data = new HistoryData();
		if(TextUtils.isEmpty(MultiscreenUtil.ip)){
			MultiscreenUtil.GetServer(Parameter.getUser(),Parameter.getMultiStbId());//获取服务器Address
		}
		if(!TextUtils.isEmpty(MultiscreenUtil.ip)){ //有效地址
			String serviceURL = "http://" + MultiscreenUtil.ip + ":" + MultiscreenUtil.port;
			serviceURL += "/stb/playhistory/get";
			serviceURL += "?stbid="+stb_id;
			serviceURL += "&phoneid="+Parameter.getUser();
			serviceURL += "&screencode="+screenCode;
			serviceURL += "&pageidx=0";
			
			Log.i(TAG, "getPalyHistoryList reqUri "+ serviceURL);
			try {
				String info = httpGet(serviceURL,timeout);
				if(!TextUtils.isEmpty(info)){
					ArrayList<HistoryData> listTrs = parseToHistoryDataList(info,"plays");
					if(listTrs != null && listTrs.size()>0){
						data = listTrs.get(0);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "getPalyHistoryList e"+ e.toString());
			}
		}
		return data;
	}
	
	/**
	 * str names the array field to read, either plays or marks. A parse failure partway through
	 * keeps the entries already added, so the list can be partial.
	 */
	private static ArrayList<HistoryData> parseToHistoryDataList(final String result,String str ){
		ArrayList<HistoryData> list = new ArrayList<HistoryData>();
		try {
			if(!TextUtils.isEmpty(result)){
				JSONObject resquest_json = new JSONObject(result);
				JSONArray jsonArray = resquest_json.optJSONArray(str);
				if(jsonArray != null){
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						list.add(parseToHistoryData(jsonArray.getJSONObject(i)));
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "parseToHistoryDataList e"+ e.toString());
		}
		return list;
	}
	
	/**
	 * Fields missing from the JSON fall back to the opt defaults of an empty string or 0. For
	 * example, addtime 1500 is stored as 1500000.
	 */
	private static HistoryData parseToHistoryData(JSONObject object){
		HistoryData data = new HistoryData();
		if(object != null){
			try {
				data.setScreencode(object.optString("screencode"));
				data.setAddtime(object.optLong("addtime")*1000); //秒转毫秒
				data.setMetatype(object.optInt("metatype"));
				data.setPlaysecond(object.optInt("playsecond"));
				data.setTotaltime(object.optInt("totaltime"));
				data.setSerial(object.optInt("serial"));
				data.setId(object.optString("id"));
			} catch (Exception e) {
				Log.e(TAG, "parseToHistoryData e"+ e.toString());
			}
		}
		return data;
	}
	
	/**
	 * Returns an empty string for any non-200 status, an empty body, or a body starting with
	 * invalid. Network errors and timeouts propagate as exceptions. time_out, in milliseconds,
	 * sets both the connect and the socket timeout. Line breaks in the body are dropped when the
	 * lines are joined.
	 */
	private static String httpGet(String uri,int time_out)throws Exception{
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,time_out);
		HttpConnectionParams.setSoTimeout(httpParams, time_out);
		HttpClient httpClient = new DefaultHttpClient(httpParams);

		HttpGet httppost = new HttpGet(uri);
		HttpResponse response = httpClient.execute(httppost);
		// 取得HTTP response的状态
		String jsonResult = "";
		Log.i(TAG, "httpGet() StatusCode = " + response.getStatusLine().getStatusCode());
		if (response.getStatusLine().getStatusCode() == 200) {
			// 取出应答字符串
			InputStream is = response.getEntity().getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"utf-8"));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}
			is.close();
			jsonResult = buffer.toString();
			Log.i(TAG, "httpGet() jsonResult :" + jsonResult);
			if (jsonResult == null || jsonResult.equals("")
					|| jsonResult.startsWith("invalid")) {
				jsonResult = "";
			}
		}
		// Each call creates its own client, so this shutdown releases only that call's
		// connections.
		httpClient.getConnectionManager().shutdown();
		return jsonResult;
	}
}
