/*
 * Runs the SDK login chain and reports its outcome through an InitCallBack whose first argument is
 * true on failure and false on success. login checks the app id, sets up the network receiver and
 * session cache, registers the device when no device id is stored, then hands off to
 * checkBimsAndLogin, which waits for the BIMS request unless a BIMS_SEEN value is already stored.
 * handleAnonyLogin either reuses the cached session for the same phone number or fetches an
 * anonymous uid, and superLogin exchanges that uid for a logged-in user and a JID. Each step
 * starts the next from its asynchronous callback.
 */
package com.zalritix.videoplus.client.jxsdk;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.zalritix.videoplus.client.jxsdk.api.UserApi;
import com.zalritix.videoplus.client.jxsdk.api.ApiServiceProvider;
import com.zalritix.videoplus.client.jxsdk.bean.BIMSBean;
import com.zalritix.videoplus.client.jxsdk.bean.UserInfoBean;
import com.zalritix.videoplus.client.jxsdk.bean.login.AnonyUserBean;
import com.zalritix.videoplus.client.jxsdk.bean.login.FujianUserBean;
import com.zalritix.videoplus.client.jxsdk.jx.BaseCallBack;
import com.zalritix.videoplus.client.jxsdk.jx.YstApiUtils;
import com.zalritix.videoplus.client.jxsdk.model.BaseModelCallBack;
import com.zalritix.videoplus.client.jxsdk.model.CollectionHistoryModel;
import com.zalritix.videoplus.client.jxsdk.model.impl.DeviceConfigModel;
import com.zalritix.videoplus.client.jxsdk.util.ConfigStore;
import com.zalritix.videoplus.client.jxsdk.util.PreferenceStore;
import com.zalritix.videoplus.client.jxsdk.xmpp.NetworkReceiver;
import com.zalritix.videoplus.client.jxsdk.xmpp.XmppConnection;
import com.zalritix.videoplus.client.jxsdk.xmpp.XmppManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JxLoginHelper {

    /**
     * With BIMS_SEEN already stored, login proceeds at once and BIMS is refreshed with no
     * callback, so its result is not observed here; otherwise login waits for the BIMS response
     * and stops on its failure.
     */
    private void checkBimsAndLogin(final int type, final String phoneNo, final String userName,
            final String userPwd, final String nickName, final String headPic,
            DeviceConfigModel deviceModel, Activity activity, final YstApiUtils.InitCallBack callBack,
            final String appVersion) {
        if (!TextUtils.isEmpty(ConfigStore.getInstance().get("BIMS_SEEN"))) {
            handleAnonyLogin(type, phoneNo, userName, userPwd, appVersion, nickName, headPic,
                    callBack);
            deviceModel.requestBims(activity, null, appVersion, "JXTPU001");
        } else {
            BaseModelCallBack cb = new BaseModelCallBack() {
                public void handleBims(BIMSBean bims) {
                    super.onResponse(bims);
                    handleAnonyLogin(type, phoneNo, userName, userPwd, appVersion, nickName,
                            headPic, callBack);
                }

                @Override
                public void onFailure(String error) {
                    super.onFailure(error);
                    callBack.callBack(true, error);
                }

                @Override
                public void onResponse(Object t) {
                    handleBims((BIMSBean) t);
                }
            };
            deviceModel.requestBims(activity, cb, appVersion, "JXTPU001");
        }
    }

    private void handleAnonyLogin(final int type, final String phoneNo, final String userName,
            final String userPwd, final String appVersion, final String nickName, final String headPic,
            final YstApiUtils.InitCallBack callBack) {
        UserInfoBean userInfo = JxSessionCache.getUserInfo();
        // TextUtils.equals treats two nulls as equal, and getUserInfo never returns null, so a
        // cached user with the same phone number and a JID reuses the session: the XMPP connect
        // starts asynchronously and success is reported without waiting for it.
        if (TextUtils.equals(
                phoneNo, userInfo.getPhoneNo())&& !TextUtils.isEmpty(userInfo.getJid())) {
            XmppConnection.getInstance().connectAsync(false, false);
            callBack.callBack(false, "");
        } else {
            CollectionHistoryModel chModel = new CollectionHistoryModel();
            BaseModelCallBack cb = new BaseModelCallBack() {
                @Override
                public void onFailure(String error) {
                    super.onFailure(error);
                    callBack.callBack(true, error);
                }

                public void handleAnonyUser(AnonyUserBean anony) {

                    // A missing response or a uid of 0 counts as no uid obtained.
                    if (anony == null || anony.getUid() == 0) {
                        callBack.callBack(true, "uid获取失败");
                    } else {

                        // login always passes type 2, so from there this branch reaches
                        // superLogin; other types store an anonymous user and report success.
                        if (type == 2) {
                            superLogin(phoneNo, userName, userPwd, anony.getUid() + "", appVersion,
                                    nickName, headPic, callBack);
                        } else {
                            UserInfoBean userInfo = new UserInfoBean();
                            userInfo.setUid(anony.getUid());
                            userInfo.setIsAnony(true);
                            userInfo.setPhoneNo(phoneNo);
                            userInfo.setNickName(nickName);
                            userInfo.setFaceImg(headPic);
                            JxSessionCache.setUserInfo(userInfo);
                            callBack.callBack(false, "");
                        }
                    }
                }

                @Override
                public void onResponse(Object t) {
                    handleAnonyUser((AnonyUserBean) t);

                }
            };
            // The version comes from JxSessionCache rather than the appVersion parameter; from
            // login both read the same field.
            chModel.getAnonyUser(cb, JxSessionCache.getAppVersion());
        }

    }

    /**
     * Returns the MD5 of text's bytes in the platform default charset as 32 lowercase hex digits,
     * or an empty string if MD5 is unavailable.
     */
    public static String md5(String text) {
        MessageDigest msgDigest = null;
        try {
            msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.update(text.getBytes());
            StringBuffer hexString = new StringBuffer();
            byte[] digest = msgDigest.digest();
            for (int i = 0; i < digest.length; i++) {
                // Bytes are signed, so values -128..-1 are shifted into 128..255; byte -16 becomes
                // 240 and prints as f0.
                int b = digest[i];
                if (b < 0) {
                    b += 256;
                }

                // Values below 16 get a leading zero so every byte takes two digits: 10 prints as
                // 0a.
                if (b < 16)
                    hexString.append("0");
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Encodes value as UTF-8 form data, so 'a b' gives 'a+b'; any exception yields an empty
     * string.
     */
    public String urlEncode(String value) {
        String desString = "";
        try {
            desString = URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
        }
        return desString;
    }

    public void login(Activity act, Map<String, String> record, final YstApiUtils.InitCallBack callBack) {
        final String phoneNo = record.get("phoneNo");
        String appId = record.get("appId");
        final String userName = record.get("userName");
        final String userPassWord = record.get("userPassWord");
        final String userNickName = record.get("userNickName");
        final String userHeadImg = record.get("userHeadImg");
        final Activity activity = act;
        // An appId other than the accepted value ends the call with a failure before any setup
        // runs.
        if (!appId.equals("HW1001")) {
            callBack.callBack(true, "未授权");
            return;
        }
        NetworkReceiver.getInstance().register(activity);

        // init must come before the later steps because it sets the context that every
        // JxSessionCache read and write passes to PreferenceStore, and replaces appVersion with
        // the installed version name.
        JxSessionCache.init(activity);

        final DeviceConfigModel deviceModel = new DeviceConfigModel();
        // Without a stored device id the device is registered first and login continues only from
        // its success; a registration failure is reported and ends the chain.
        if (TextUtils.isEmpty(PreferenceStore.getInstance().getString(activity, "zalritixId", ""))) {
            deviceModel.registerDevice(activity, new BaseModelCallBack() {
                @Override
                public void onResponse(Object t) {
                    super.onResponse(t);
                    // appVersion is read when the response arrives, after init has replaced it.
                    checkBimsAndLogin(2, phoneNo, userName, userPassWord, userNickName, userHeadImg,
                            deviceModel, activity, callBack, JxSessionCache.appVersion);
                }

                @Override
                public void onFailure(String error) {
                    super.onFailure(error);
                    callBack.callBack(true, error);
                }
            }, JxSessionCache.getAppVersion());

        } else {
            checkBimsAndLogin(2, phoneNo, userName, userPassWord, userNickName, userHeadImg,
                    deviceModel, activity, callBack, JxSessionCache.appVersion);
        }

    }

    /**
     * Posts the login form for the given uid and, when the result code is 000, stores the user as
     * non-anonymous and fetches a JID; success is reported only after the JID arrives.
     */
    public void superLogin(final String phoneNo, String userName, String userPwd, String uid,
            String appVersion, final String nickName, final String headPic,
            final YstApiUtils.InitCallBack callBack) {

        final Map<String, String> map = new HashMap<String, String>();
        map.put("phoneOS", "Android");
        map.put("phoneType", Build.BRAND);
        map.put("uid", uid);
        map.put("validateCode", "3690");
        map.put("userSource", "5");
        map.put("version", appVersion);
        map.put("domain", ConfigStore.getInstance().get("BIMS_DOMAIN"));
        map.put("phoneNo", phoneNo);
        map.put("deviceType", "MOBILE");
        String screenId = ConfigStore.getInstance().get("STBext");
        map.put("screenId", screenId);
        // The token is the MD5 of phoneNo followed by the URL-encoded screenId; phone 123 with
        // screenId 'a b' hashes '123a+b'.
        map.put("token", md5(phoneNo + urlEncode(screenId)));
        map.put("userName", userName);
        map.put("userPwd", userPwd);
        map.put("nickName", nickName);
        map.put("headPic", headPic);
        // The request runs on the io scheduler and its callbacks on the main thread, where the
        // ResultSubscriber toasts are shown.
        ApiServiceProvider.getInstance().getBssUserApi().doLogin(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscriber(UserApi.UserCode.userSuperLogin) {
                    
                    @Override
                    public void onError(Throwable e) {
                        // super.onError shows the network toast before the failure is reported
                        // with the exception text.
                        super.onError(e);
                        callBack.callBack(true,e.toString());
                    }

                    public void handleFujianUser(FujianUserBean fUser) {
                        // super.onNext shows the server message when the result is a
                        // JsonBaseResult whose code lacks 000.
                        super.onNext(fUser);
                        if ("000".equals(fUser.getResultCode())) {
                            UserInfoBean userInfo = new UserInfoBean();
                            userInfo.setUid(fUser.getData().getUid());
                            userInfo.setIsAnony(false);
                            userInfo.setPhoneNo(phoneNo);
                            userInfo.setNickName(nickName);
                            userInfo.setFaceImg(headPic);
                            JxSessionCache.setUserInfo(userInfo);
                            XmppManager xmppManager = new XmppManager();
                            xmppManager.fetchJid(new BaseCallBack() {
                                @Override
                                public void onResponse(String result) {
                                    callBack.callBack(false, "");
                                }

                                @Override
                                public void onFailure(String error) {
                                    // A JID failure is reported with a prefix naming that step,
                                    // while the user info stays stored.
                                    callBack.callBack(true, "获取jid:"+error);
                                }
                            });
                            
                        } else {
                            // Any other result code fails with the server's message and stores
                            // nothing.
                            callBack.callBack(true, fUser.getResultMessage());
                        }
                    }

                    @Override
                    public void onNext(Object t) {
                        handleFujianUser((FujianUserBean) t);
                    }
                });
    }

}
