package com.quabera.ui.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.base.util.ToastUtils;
import com.base.util.TelephoneUtils;
import com.base.util.HttpUtils;
import com.quabera.autoregister.AutoRegisterManager;
import com.quabera.autoregister.TokenBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SMSUtil {

    private static final int SUCCES = 100;
    private static final String TAG = "SMSUtil";
    public static final String REGIS_FAIL = "com.privenor.sms.regis.fail";

    // 判断是否可以发短信
    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean result = true;
        switch (simState) {
        case TelephonyManager.SIM_STATE_ABSENT:
            result = false; // 没有SIM卡
            break;
        case TelephonyManager.SIM_STATE_UNKNOWN:
            result = false;
            break;
        }
        Log.i(TAG, "has : " + result);
        Log.i(TAG, "state : " + simState);
        return result;
    }

    public static void sendMessage(String number, String content) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(number, null, content, null, null); // 发送短信
        } catch (Exception e) {
            Log.i(TAG, "sendMessage e :" + e);
        }
    }

    public static String getSMSSerialNumber() {
        SharedPreferences sp = ToastUtils.getInstance().getContext().getSharedPreferences("sms_serial", Context.MODE_PRIVATE);
        return sp.getString("SMSSerialNumber", "");
    }

    public static void saveSMSSerialNumber(String serialNumber) {
        SharedPreferences sp = ToastUtils.getInstance().getContext().getSharedPreferences("sms_serial", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("SMSSerialNumber", serialNumber);
        edit.commit();
    }

    private static boolean isGetLogin = false;

    // 获取序列号 存为永久
    public static void getSMSContentToken() {
        if (isGetLogin) {
            Log.i(TAG, " isGetLogin getSMSContentToken ");
            return;
        }
        new Thread() {
            public void run() {
                try {
                    isGetLogin = true;
                    TokenBean mToken = AutoRegisterManager.getSMPLToken();
                    if (mToken != null && mToken.getAccess_token() != null) {
                        String url = com.jalnotor.sdk.param.Parameter.getSmpl() + "users/getSMSContentToken";
                        Map<String, String> httpHeader = new HashMap<String, String>();
                        httpHeader.put("Content-type", "application/json");
                        httpHeader.put("ACCESS_TOKEN", mToken.getAccess_token());
                        JSONObject json = new JSONObject();
                        json.put("serialNumber", getSMSSerialNumber());
                        String imsi = TelephoneUtils.getImsi(ToastUtils.getInstance().getContext());
                        if (TextUtils.isEmpty(imsi)) {
                            imsi = "";
                        }

                        json.put("imsi", imsi);
                        Log.i(TAG, "serialNumber : " + getSMSSerialNumber());
                        String result = HttpUtils.post(url, json.toString(), httpHeader);
                        Log.i(TAG, "getSMSContentToken result length : " + (result == null ? 0 : result.length()));
                        if (!TextUtils.isEmpty(result)) {
                            SMSContent content = parseToSmsContent(result);
                            if (content != null && content.getCode() == SUCCES) {
                                saveSMSSerialNumber(content.getSerialNumber());
                                if (!TextUtils.isEmpty(content.getUserId()) && !TextUtils.isEmpty(content.getPassword())) {
                                    Log.i(TAG, "getSMSContentToken has user and pwd");
                                    isGetLogin = false;
                                    new AutoRegisterManager().loginDeal(content.getUserId(), content.getPassword());
                                    return;
                                } else {
                                    Log.i(TAG, "getSMSContentToken send msg : ");
                                    sendMessage(content.getSendNumber(), content.getSendContent());
                                    getRegisterLoginInfo(mToken.getAccess_token());
                                    isGetLogin = false;
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "getSMSContentToken e :" + e.toString());
                }
                isGetLogin = false;
                sendFailBroadcast();
                Log.i(TAG, "getSMSContentToken fail");
            }
        }.start();

    }

    /** getRegisterLoginInfo次数 */
    private static int times = 0;

    private static void getRegisterLoginInfo(String token) {
        Log.i(TAG, "getRegisterLoginInfo times : " + times);
        if (times < 3) {
            try {
                times++;
                Thread.sleep(5000); // 等短信送达、服务器处理后再查询
                String url = com.jalnotor.sdk.param.Parameter.getSmpl() + "users/getRegisterLoginInfo";
                Map<String, String> httpHeader = new HashMap<String, String>();
                httpHeader.put("Content-type", "application/json");
                httpHeader.put("ACCESS_TOKEN", token);
                JSONObject json = new JSONObject();
                json.put("serialNumber", getSMSSerialNumber());
                Log.i(TAG, "serialNumber : " + getSMSSerialNumber());
                String result = HttpUtils.post(url, json.toString(), httpHeader);
                Log.i(TAG, "getRegisterLoginInfo result length : " + (result == null ? 0 : result.length()));
                Log.i(TAG, "result received : " + !TextUtils.isEmpty(result));
                if (!TextUtils.isEmpty(result)) {
                    SMSContent content = parseToSmsContent(result);
                    if (content != null && content.getCode() == SUCCES) {
                        if (!TextUtils.isEmpty(content.getUserId()) && !TextUtils.isEmpty(content.getPassword())) {
                            Log.i(TAG, "getRegisterLoginInfohas user and pwd");
                            new AutoRegisterManager().loginDeal(content.getUserId(), content.getPassword());
                            times = 0;
                            return;
                        } else {
                            Log.i(TAG, "getRegisterLoginInfohas pwd or user is not");
                        }
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, "getRegisterLoginInfo e " + e.toString());
            }
            getRegisterLoginInfo(token);
        } else {
            times = 0;
            sendFailBroadcast();
            Log.i(TAG, "getRegisterLoginInfo fail");
        }

    }

    private static void sendFailBroadcast() {
        ToastUtils.getInstance().getContext().sendBroadcast(new Intent(REGIS_FAIL));
    }

    private static SMSContent parseToSmsContent(String result) {
        try {
            if (result == null || result.isEmpty()) {
                return null;
            }

            JSONObject root = new JSONObject(result);
            SMSContent mContent = new SMSContent();
            mContent.setCode(root.optInt("code"));
            mContent.setMessage(root.optString("message"));
            mContent.setSuccess(root.optString("success"));
            JSONObject data = root.optJSONObject("data");
            mContent.setSendNumber(data.optString("sendNumber"));
            mContent.setSerialNumber(data.optString("serialNumber"));
            mContent.setSendContent(data.optString("sendContent"));
            mContent.setUserId(data.optString("userId"));
            mContent.setPassword(data.optString("password"));
            return mContent;
        } catch (Exception e) {
            Log.i(TAG, "parseToSmsContent e1 :" + e.toString());
        }
        return null;
    }

}
