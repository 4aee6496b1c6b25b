package com.privenor.jxysj.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.uplog.UplogManager;
import com.base.util.HttpUtils;
import com.base.util.JsonUtils;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.userinfo.EditUserInfoManager;
import com.privenor.jxysj.bean.LoginSuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录相关：宿主应用传入的第三方用户登录、短信验证码登录、注销和登录失效的处理。
 */
public class LoginUtil {
    private static final String TAG = "LoginUtil";

    /** 访问 SMPAPI 用的令牌 */
    public static String getAccessToken() {
        return EditUserInfoManager.getToken();
    }

    /**
     * 用注册得到的账号登录 OIS（后台线程），成功后保存账号并通知各页面。
     */
    public static void login(final Context context, final String userId, final String password,
                             final String mobile, final String channel, final String thirdPartId,
                             final boolean autoLogin) {
        // An empty userId returns at once. No thread is started and the caller gets no signal.
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        // The SOAP login runs on its own thread. Failure has no callback, and success is announced
        // only by LoginSuccessEvent.
        new Thread() {
            @Override
            public void run() {
                Log.i(TAG, "login " + userId + " channel " + channel + " thirdPartId " + thirdPartId);
                SoapClient.SoapResponse response = SoapClientJustLogin.login(userId, password,
                        Parameter.getTerminalId(), Parameter.getTerminalType(), Parameter.getMac(),
                        "" + Parameter.getNetMode(), Parameter.getSoftVer(), Parameter.getHardVer(),
                        Parameter.getEpg());
                // With no response or a non-200 status nothing is saved, and the previous account
                // stays in effect.
                if (response == null || response.statusCode != 200) {
                    Log.i(TAG, "login fail " + (response == null ? "no response" : "" + response.statusCode));
                    return;
                }
                if (response.body != null && !response.body.isEmpty()) {
                    // This runs before setUser below, so Parameter.get("user") still holds the
                    // previous account here.
                    SoapClientJustLogin.parseNmpCommand(response.body, Parameter.get("terminal_id"), Parameter.get("user"));
                }
                if (response.isLocal != null && !"".equals(response.isLocal)) {
                    Parameter.setIsLocal(true, response.isLocal);
                }
                Parameter.setSuccessLoginInfo(userId, password);
                Parameter.setUser(false, userId);
                // An empty mobile keeps whatever mobile was stored before.
                if (!TextUtils.isEmpty(mobile)) {
                    Parameter.setMobilePhone(false, mobile);
                }
                Parameter.setPassword(false, password);
                Parameter.setUserInput(false, userId);
                Parameter.setPasswordInput(false, password);
                Parameter.setAutoLogin(false, autoLogin);
                Parameter.setRememberPassword(false, true);
                // Account fields are written before the login flag and UserChange, so code
                // reacting to the change sees the new user.
                Parameter.setIsLogin(true, true);
                MyApplication.isReLogined = true;
                MyApplication.UserChange(context);
                UplogManager.sendLogin(userId, mobile);
                // Posted from this background thread. EventBus subscribers in the default thread
                // mode receive it there, not on the main thread.
                EventBus.getDefault().post(new LoginSuccessEvent());
            }
        }.start();
    }

    /**
     * 短信验证码登录：以手机号和验证码换取账号，失败返回 null。
     */
    public static LoginBeanSMS login(String mobile, String verifyCode) {
        try {
            Map<String, String> head = new HashMap<String, String>();
            head.put("Content-type", "application/json");
            head.put("ACCESS_TOKEN", getAccessToken());
            JSONObject json = new JSONObject();
            json.put("mobile", mobile);
            json.put("verifyCode", verifyCode);
            // Any failure, including network or JSON errors, is logged and ends in null.
            String url = "https://" + SoapClient.getSMPAPIHttps() + "/smpapi/users/v2/smsLogin";
            String result = HttpUtils.post(url, json.toString(), head);
            return JsonUtils.fromJson(result, LoginBeanSMS.class);
        } catch (Exception e) {
            Log.e(TAG, "sms login " + e.toString());
        }
        return null;
    }

    /** 获取短信验证码，200 为成功；成功时记下时间，供冷却计算 */
    public static int getVerifyCode(String mobile) {
        int code = SoapClient.getPhoneCode(mobile);
        // Only a successful request records the time. A failed one starts no cooldown.
        if (code == 200) {
            Context context = MyApplication.getmContext();
            // Without an application context the code is still returned, but no time is saved.
            if (context != null) {
                // The "pre_time"/"key_time" names must match wherever the cooldown is read.
                // commit() writes synchronously on the calling thread.
                context.getSharedPreferences("pre_time", Context.MODE_PRIVATE).edit()
                        .putLong("key_time", System.currentTimeMillis()).commit();
            }
        }
        return code;
    }

    /** 清除登录信息，回到默认账号 */
    public static void clearLoginInfo(Context context) {
        // Resets to the DefaultParam account. familyBeens and isTvConnect are cleared only by
        // logout.
        Parameter.setUser(true, DefaultParam.user);
        Parameter.setPassword(true, DefaultParam.password);
        Parameter.setUserInput(true, "");
        Parameter.setPasswordInput(true, "");
        Parameter.setMobilePhone(true, "");
        Parameter.setAutoLogin(true, false);
        Parameter.setIsLogin(true, false);
        // Runs last so it sees the reset values.
        MyApplication.UserChange(context);
    }

    /** 注销 */
    public static void logout(Context context) {
        Log.i(TAG, "logout " + Parameter.getUser());
        clearLoginInfo(context);
        MyApplication.familyBeens = null;
        MyApplication.isTvConnect = false;
    }

    /** 已登录账号被 OIS 拒绝（密码改了或被禁用）：回到默认账号 */
    public static void handleLoginFailure(Context context) {
        // Already on the default account: nothing to clear, and UserChange is not triggered again.
        if (!DefaultParam.user.equals(Parameter.getUser())) {
            Log.i(TAG, "login rejected, back to default user");
            clearLoginInfo(context);
        }
    }
}
