/*
 * Persists message state in SharedPreferences. The "msg_info_list" file holds the last event UTC,
 * a new-message flag, a group id, per-user last create and group UTC values, and per-user message
 * lists. A separate file keeps a per-user counter that numbers local messages. Lists are stored as
 * Base64 text of a Java-serialized List, keyed by Parameter.getUser() followed by "msg" or
 * "media". saveMSGPush wraps a push bean: it reads the list, assigns the counter as idx, bumps the
 * counter, prepends the message and writes the list back. Methods that take their Context from
 * ToastUtils mostly return defaults or skip the write when none is available.
 */
package com.quabera.msg;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.base.util.ToastUtils;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.jxysj.bean.PushMsgBean;
import com.privenor.jxysj.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息数据保存与获取工具类
 *
 */
public class MsgUtil {

	private static final String TAG = "MsgUtil";
	/**
	 * Name of the preferences file used for every key here except the message counter.
	 */
	private static final String MSG_LIST = "msg_info_list";
	private static final String KEY_MEDIA = "media";
	/**
	 * Used as a suffix after the user id for the list key, and as a prefix before the user id for
	 * the counter key in the separate counter file.
	 */
	private static final String KEY_MSG = "msg";
	/**
	 * Despite the name, this key stores the new-message flag read by isNewMsg and written by
	 * setIsNewMsg.
	 */
	private static final String KEY_READ = "read";
	private static final String KEY_EVENT_UTC = "event_utc";
	private static final String KEY_GROUP_ID = "group_id";
	/**
	 * Model selectors for getUtc and saveUtc. Any other value reads 0 and writes nothing.
	 */
	public static final int MODEL_LAST_CREATE_UTC = 2;
	public static final int MODEL_LAST_GROUP_UTC = 3;
	private static final String KEY_LAST_CREATE_UTC = "last_create_utc";
	private static final String KEY_LAST_GROUP_UTC = "last_group_utc";
	/**
	 * Used as a preferences file name, not as a key.
	 */
	private static final String KEY_MSG_NUMBER = "msg_number";//信息编号
	
	/**
	 * 判断参数EventUTC是否与缓存中的一致
	 * @param Event_utc
	 * @return
	 */
	public static boolean isNewEvent(String Event_utc){
		Context mContext = ToastUtils.getInstance().getContext();
		SharedPreferences prefs = mContext.getSharedPreferences(MSG_LIST,
				Context.MODE_PRIVATE);
		// The default "0" means that before any save, every value except "0" counts as new. A null
		// argument also counts as new, because "0".equals(null) is false.
		String eventUtc = prefs.getString(KEY_EVENT_UTC, "0");
		return !eventUtc.equals(Event_utc);
		
	}
	/**
	 * 保存EventUTc
	 * @param Event_utc
	 */
	public static void saveEventUtc(String Event_utc){
		Context mContext = ToastUtils.getInstance().getContext();
		SharedPreferences prefs = mContext.getSharedPreferences(MSG_LIST,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_EVENT_UTC, Event_utc);
		// commit writes synchronously and reports success, but the result is not used here.
		editor.commit();
	}
	
	/**
	 * 从缓存中获取是否有新消息的标志
	 */
	public static boolean isNewMsg(){
		// Null-safe lookup of the Context; the method answers false when none is available.
		Context mContext = ToastUtils.getInstance() != null && ToastUtils.getInstance().getContext() != null ? ToastUtils.getInstance().getContext() : null;
		boolean flag = false;
		if(mContext != null){
			SharedPreferences prefs = mContext.getSharedPreferences(MSG_LIST,
					Context.MODE_PRIVATE);
		    flag = prefs.getBoolean(KEY_READ, false);
		}

		return flag;
    }
	
	/**
	 * 设置是否有新消息的标志
	 * 
	 * @param isNewMsg
	 */
	public static void setIsNewMsg(boolean isNewMsg) {
		Context mContext = ToastUtils.getInstance() != null && ToastUtils.getInstance().getContext() != null ? ToastUtils.getInstance().getContext() : null;
		if(mContext != null){
			SharedPreferences prefs = mContext.getSharedPreferences(MSG_LIST,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(KEY_READ, isNewMsg);
			editor.commit();
		}
		
	}
	
	/**
	 * 保存groupId
	 * 
	 * @param groupId
	 */
	public static void saveGroupID(String groupId) {
		Context mContext = ToastUtils.getInstance() != null && ToastUtils.getInstance().getContext() != null ? ToastUtils.getInstance().getContext() : null;
		if(mContext != null){
			SharedPreferences prefs = mContext.getSharedPreferences(MSG_LIST,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(KEY_GROUP_ID, groupId);
			editor.commit();
		}
		
	}	
	/**
	 * 获取GroupID
	 * @return
	 */
	public static String getGroupID(){
		Context mContext = ToastUtils.getInstance() != null && ToastUtils.getInstance().getContext() != null ? ToastUtils.getInstance().getContext() : null;
		if(mContext == null){
			return null;
		}
		SharedPreferences prefs = mContext.getSharedPreferences(MSG_LIST,
				Context.MODE_PRIVATE);
		// Gives "" when no group id has been saved, and null only when no Context is available.
		String groupId = prefs.getString(KEY_GROUP_ID, "");
		return groupId;
	}
	/**
	 * 保存信息的编号
	 */
	public static void increaseMsgNumber(){
		Context mContext = ToastUtils.getInstance() != null && ToastUtils.getInstance().getContext() != null ? ToastUtils.getInstance().getContext() : null;
		if(mContext != null){
			SharedPreferences prefs = mContext.getSharedPreferences(KEY_MSG_NUMBER,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			// The counter starts at 0 per user, so a user's first message gets idx "0" and the
			// stored count then becomes 1.
			int num = prefs.getInt(KEY_MSG + Parameter.getUser(), 0);
			editor.putInt(KEY_MSG + Parameter.getUser(), num + 1);
			editor.commit();
		}
	}
	/**
	 * 获取当前的信息编号
	 * @return
	 */
	
	public static int getMsgNumber(){
		Context mContext = ToastUtils.getInstance() != null && ToastUtils.getInstance().getContext() != null ? ToastUtils.getInstance().getContext() : null;
		int msgNumber = 0;
		if(null != mContext){
			SharedPreferences prefs = mContext.getSharedPreferences(KEY_MSG_NUMBER,
					Context.MODE_PRIVATE);
			msgNumber = prefs.getInt(KEY_MSG + Parameter.getUser(), 0);
		}
		
		return msgNumber;
	}
	
	/**
	 * 获取最新信息时间
	 * @return
	 */
	public static int getUtc(int model){
		// Returns 0 when there is no Context, when nothing has been saved, or when the model is
		// unknown.
		Context mContext = ToastUtils.getInstance() != null && ToastUtils.getInstance().getContext() != null ? ToastUtils.getInstance().getContext() : null;
		if(mContext == null){
			return 0;
		}		
		SharedPreferences prefs = mContext.getSharedPreferences(MSG_LIST,
				Context.MODE_PRIVATE);
		int value = 0;
		switch (model) {
		case MODEL_LAST_CREATE_UTC:
			// The key includes the user, so each account keeps its own timestamps.
			value = prefs.getInt(KEY_LAST_CREATE_UTC + Parameter.getUser(), 0);
			break;
		case MODEL_LAST_GROUP_UTC:
			value = prefs.getInt(KEY_LAST_GROUP_UTC + Parameter.getUser(), 0);
			break;

		default:
			break;
		}
		Log.i(TAG, "getUtc model :" + model + " and value :" + value);
		return value;
	}
	/**
	 * 保存信息UTC
	 * @param newTime
	 */
	public static void saveUtc(int newTime,int model){
		Context mContext = ToastUtils.getInstance() != null && ToastUtils.getInstance().getContext() != null ? ToastUtils.getInstance().getContext() : null;
		if(mContext != null){
			SharedPreferences prefs = mContext.getSharedPreferences(MSG_LIST,
					Context.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = prefs.edit();
			switch (model) {
			case MODEL_LAST_CREATE_UTC:
				editor.putInt(KEY_LAST_CREATE_UTC + Parameter.getUser(), newTime);
				break;
			case MODEL_LAST_GROUP_UTC:
				editor.putInt(KEY_LAST_GROUP_UTC + Parameter.getUser(), newTime);
				break;

			default:
				break;
			}
			
			// With an unknown model the editor is empty, so this commit changes nothing.
			editor.commit();
		}
		
		
	}
	/**
	 * 将推送的数据封装成本地消息并保存
	 * @param mContext
	 * @param pushMsgBean
	 * @return
	 */
	public static boolean saveMSGPush(Context mContext,PushMsgBean pushMsgBean){
	    if(pushMsgBean != null){
	    	// getMSGList gives null when nothing is stored or decoding fails, and a fresh list is
	    	// started in that case.
	    	List<MsgInfo> list = getMSGList(mContext,false);
	    	if(list == null){
	    		list = new ArrayList<MsgInfo>();
	    	}
	    	LogUtil.log(LogUtil.LEVEL.INFO, TAG, "[msg list count] before insert is : \n" + list.size(), true);
	    	MsgInfo msgInfo = new MsgInfo(pushMsgBean);
	    	// The idx is read before the increment: with a stored count of 5 the message gets "5"
	    	// and the count becomes 6, so ids grow per user. MsgAdapter's selection matches on
	    	// these ids.
	    	msgInfo.setIdx("" + MsgUtil.getMsgNumber());
	    	MsgUtil.increaseMsgNumber();
	    	// Inserting at index 0 keeps the stored list newest first.
	    	list.add(0, msgInfo);
	    	LogUtil.log(LogUtil.LEVEL.INFO, TAG, "[msg list count] after insert is : \n" + list.size(), true);
	    	return saveMSGList(mContext,list,false);
	    }
	    return false;
	}
	
	
	/**
	 * 将信息保存到本地
	 * @param mContext
	 * @param list
	 * @param isMedia
	 * @return
	 */
	public static boolean saveMSGList(Context mContext,List<MsgInfo> list,boolean isMedia){
		boolean flag = false;
		if (mContext != null) {
            SharedPreferences prefs = mContext.getSharedPreferences(MSG_LIST,
            		Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            try {
            	if(isMedia){
            		editor.putString(Parameter.getUser() + KEY_MEDIA,
    						SceneList2String(list));
            	}else{
            		editor.putString(Parameter.getUser() + KEY_MSG,
    						SceneList2String(list));
            	}
			} catch (IOException e) {
				e.printStackTrace();
				// On a serialization failure the editor is never committed, so the previously
				// stored list stays as it was.
				return flag;
			}
			flag = editor.commit();
			LogUtil.log(LogUtil.LEVEL.INFO, TAG, "result is :" + flag, true);
		}
		return flag;
	}
	/**
	 * 获取信息
	 * @param mContext
	 * @param isMedia
	 * @return
	 */
	public static List<MsgInfo> getMSGList(Context mContext,boolean isMedia) {
		
		// Unlike the ToastUtils-based methods, this one uses the Context argument directly, so the
		// caller must supply a non-null one.
		SharedPreferences prefs = mContext.getSharedPreferences(MSG_LIST,
				Context.MODE_PRIVATE);
		String str_list;
		if(isMedia){
			str_list = prefs.getString(Parameter.getUser() + KEY_MEDIA, "");
		}else{
			str_list = prefs.getString(Parameter.getUser() + KEY_MSG, "");
		}
		// An empty or missing entry yields null rather than an empty list, so callers must check
		// for null.
		if (!TextUtils.isEmpty(str_list)) {
			return String2SceneList(str_list);
		} else
			return null;
	}
	
	
	
	/**
	 * The whole list goes through Java serialization, so writeObject throws if a MsgInfo or any
	 * object it holds is not Serializable.
	 */
	private static String SceneList2String(List<MsgInfo> sceneList)
			throws IOException {
		// 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节。
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// 然后将得到的字符数据装载到ObjectOutputStream
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(
				byteArrayOutputStream);
		// writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
		objectOutputStream.writeObject(sceneList);
		// 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
		String listString = new String(Base64.encode(
				byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
		// 关闭objectOutputStream
		objectOutputStream.close();
		// Base64.DEFAULT inserts line breaks into the text, and decoding with the same flag
		// accepts them.
		return listString;
	}
	
	// 读取SceneList
	@SuppressWarnings("unchecked")
	private static List<MsgInfo> String2SceneList(String listString) {
		// 对Base64格式的字符串进行解码
		byte[] buffer = Base64.decode(listString.getBytes(), Base64.DEFAULT);
		// 一样，使用ByteArrayInputStream实例化一个字节数组输入流，用来读取解码后的字节。
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				buffer);
		List<MsgInfo> sceneList = null;
		ObjectInputStream objectInputStream;
		// Any failure while opening the stream or reading the object is logged, and null is
		// returned.
		try {
			objectInputStream = new ObjectInputStream(byteArrayInputStream);

			// The cast is unchecked, so the element types are not verified until callers use the
			// items.
			sceneList = (List<MsgInfo>) objectInputStream.readObject();
			objectInputStream.close();
		} catch (Exception e) {
			LogUtil.log(LogUtil.LEVEL.ERROR, TAG, e.toString(), true);
			e.printStackTrace();
		}
		return sceneList;
	}
}
