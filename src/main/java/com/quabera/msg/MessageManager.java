/*
 * Fetches new push messages from a server derived from the ocs address, merges them into the two
 * locally stored message lists and announces them. getMsg stores the caller's context, UTC values
 * and address in the singleton's fields, then starts MsgTask, which on a background thread goes
 * through getMsgFromOCS, parseToMsgStatus and parseToMsgList. Media-type items get a MediaBean
 * looked up and go to the media list, and all other types go to the personal list. After saving
 * both lists, the task stores the new UTCs, raises the new-message flag, sends a change broadcast
 * and posts one notification per message.
 */
package com.quabera.msg;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.base.util.HttpUtils;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaDataUtil;
import com.jalnotor.sdk.param.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageManager
{
    /**
     * Created lazily by getInstance. The single instance keeps the most recent getMsg arguments,
     * and MsgTask reads them when it runs.
     */
    private static MessageManager instance;
    private Context context;
    /**
     * True while MsgTask is doing its background work, and getMsg will not start a second task
     * while it is set.
     */
    private boolean isLoad = false;
    private int createUTC;
    private int groupUTC;
    private String ocs;

    /**
     * Static, so it is kept across callers. The constructor creates it when ToastUtils already has
     * a context, and MsgTask creates it otherwise.
     */
    private static MsgNotification msgNotification;
    
    private static final String TAG = "MessageManager";
    
    //消息类型：1：文字，2：微页面，3：视频，5：专栏，6：专题
    public static final String TYPE_TXT = "1";
    public static final String TYPE_WEB = "2";
    public static final String TYPE_MEDIA = "3";
    public static final String TYPE_COLUMN = "5";
    public static final String TYPE_ZHUANTI = "6";

    private MessageManager()
    {
        if (msgNotification == null && ToastUtils.getInstance().getContext() != null)
        {
            msgNotification = new MsgNotification(ToastUtils.getInstance()
                    .getContext());
        }
    }

    public static MessageManager getInstance()
    {
        if (instance == null)
        {
            instance = new MessageManager();
        }
        return instance;
    }
    
    public void exitNotify()
    {
        if (msgNotification != null)
        {
            msgNotification.exit();
        }
    }

    /**
     * The fields are overwritten before the checks below, so even a skipped call replaces the
     * values a later task reads. The UTC arguments are what gets saved after a successful fetch,
     * while the request sends the previously saved values.
     */
    public void getMsg(Context context, int createUTC, int groupUTC,
            String ocs)
    {
        this.context = context;
        this.createUTC = createUTC;
        this.groupUTC = groupUTC;
        this.ocs = ocs;

        // When both UTCs are zero, no request is made.
        if (createUTC == 0 && groupUTC == 0)
        {
            Log.i(TAG, "the utc is 0");
        }
        else
        {
            if (isLoad)
            {
                Log.i(TAG, "is loading");
            }
            else
            {
                new MsgTask().execute();
            }
        }
    }

    /**
     * All of the work happens in doInBackground, and there is no onPostExecute, so the broadcast
     * and the notifications are issued from the worker thread.
     */
    private class MsgTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... arg0)
        {
            isLoad = true;
            Log.i(TAG, "MsgTask doInBackground start");
            // Null means no request could be made or the server did not reply with code 200, and
            // an empty list means no new messages. In either case the stored lists and UTCs stay
            // unchanged.
            ArrayList<MsgInfo> list = getMsgFromOCS();
            if (list != null && list.size() > 0)
            {
                Log.i(TAG, "list is not null ");
                ArrayList<MsgInfo> listMe = (ArrayList<MsgInfo>) MsgUtil
                        .getMSGList(context, false);
                ArrayList<MsgInfo> media = (ArrayList<MsgInfo>) MsgUtil
                        .getMSGList(context, true);
                if (listMe == null)
                {
                    listMe = new ArrayList<MsgInfo>();
                }
                if (media == null)
                {
                    media = new ArrayList<MsgInfo>();
                }
                MediaBean bean = null;
                // Walking backwards while inserting at index 0 keeps the server's order at the
                // head of each stored list, so server order [A, B, C] becomes [A, B, C, older...].
                for (int i = list.size() - 1; i >= 0; i--)
                {
                    if (list.get(i).getTypes().equals(MessageManager.TYPE_MEDIA))
                    {
                        // One detail lookup runs per media message on this thread. If it returns
                        // null, the message is still stored, just without a bean to play.
                        bean = MediaDataUtil.detail(list.get(i).getColumnid(), list.get(i).getmId(), 0, 0, null, Parameter.getLanguage());
                        if (bean != null)
                        {
                            Log.i(TAG, "set bean");
                            list.get(i).setMediaBean(bean);
                        }
                        media.add(0, list.get(i));
                    }else{
                        listMe.add(0, list.get(i));
                    }
                }
                MsgUtil.saveMSGList(context, listMe, false);
                MsgUtil.saveMSGList(context, media, true);

                MsgUtil.saveUtc(createUTC, MsgUtil.MODEL_LAST_CREATE_UTC);
                MsgUtil.saveUtc(groupUTC, MsgUtil.MODEL_LAST_GROUP_UTC);

                MsgUtil.setIsNewMsg(true);
                Intent intent = new Intent("com.privenor.message.change");
                context.sendBroadcast(intent);

                if (msgNotification == null)
                {
                    msgNotification = new MsgNotification(ToastUtils
                            .getInstance().getContext());
                }
                // The loop index is passed as the second argument, so each message in this batch
                // gets its own value.
                for (int i = 0; i < list.size(); i++)
                {
                    msgNotification.setUpNotification(list.get(i), i);
                }
            }
            isLoad = false;
            return null;
        }

    }

    private ArrayList<MsgInfo> getMsgFromOCS()
    {
        Log.i(TAG, "ocs : " + ocs);
        if (TextUtils.isEmpty(ocs) || !ocs.contains(":"))
        {
            return null;
        }
        ArrayList<MsgInfo> list = null;
        String ip = ocs.substring(0, ocs.lastIndexOf(":"));
        final int port = 7000;
        String requestUrl = "http://" + ip + ":" + port
                + "/smpapi/message/queryMessage";

        Log.i(TAG, "requestUrl : " + requestUrl);

        try
        {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-type", "application/json");

            JSONObject object = new JSONObject();
            object.put("userId", Parameter.getUser());
            object.put("groupid", MsgUtil.getGroupID());
            // These are the UTC values saved after the last fetch that returned messages, read
            // back through MsgUtil.
            object.put("create_utc", MsgUtil.getUtc(MsgUtil.MODEL_LAST_CREATE_UTC));
            object.put("group_utc", MsgUtil.getUtc(MsgUtil.MODEL_LAST_GROUP_UTC));

            String result = HttpUtils.post(requestUrl,
                    object.toString(), headers);
            Log.i(TAG, "result : " + result);

            if (!TextUtils.isEmpty(result))
            {
                MsgStatus ms = parseToMsgStatus(result);
                if (ms != null && ms.getCode() == 200)
                {
                    list = ms.getList();
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "e2 : " + e.toString());
        }
        return list;
    }

    /**
     * A missing code parses as 0, which the 200 check in getMsgFromOCS then rejects. listData is
     * read as a string and parsed a second time by parseToMsgList. Returns null for empty input or
     * malformed JSON.
     */
    private MsgStatus parseToMsgStatus(String src)
    {
        try
        {
            if (src != null && !src.isEmpty())
            {
                JSONObject object = new JSONObject(src);
                MsgStatus ms = new MsgStatus();
                ms.setCode(object.optInt("code"));
                ms.setList(parseToMsgList(object.optString("listData")));
                return ms;
            }
        }
        catch (Exception e)
        {
            Log.i(TAG, "e1 :" + e.toString());
        }
        return null;
    }

    /**
     * Never returns null, and an unparsable array gives an empty list. Array entries that are not
     * JSON objects are skipped, and missing fields become empty strings or 0.
     */
    private ArrayList<MsgInfo> parseToMsgList(String src)
    {
        ArrayList<MsgInfo> list = new ArrayList<MsgInfo>();
        if (src == null || src.isEmpty())
        {
            return list;
        }

        try
        {
            JSONArray array = new JSONArray(src);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject object = array.optJSONObject(i);
                if (object == null)
                {
                    continue;
                }
                MsgInfo info = new MsgInfo();
                info.setIdx(object.optString("idx"));
                info.setTitle(object.optString("title"));
                info.setTypes(object.optString("types"));
                info.setContent(object.optString("content"));
                info.setUrl(object.optString("url"));
                info.setmId(object.optString("mId"));
                info.setUtc(object.optLong("create_utc"));
                info.setColumnid(object.optInt("columnid"));
                list.add(info);
            }
        }
        catch (Exception e)
        {
            Log.i(TAG, "e :" + e.toString());
        }

        return list;
    }
  
}
