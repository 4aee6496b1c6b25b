/*
 * Process-wide static state shared by the app. This is not an Application subclass: it holds the
 * context, feature flags, column and push-message constants, and the currently selected column
 * type. Its SoapListener reacts to the SDK's login results. On the first successful login it logs
 * the user, initializes RcmbManager and starts LiveDataManager syncing. On a failed login it logs
 * the error code, and for two of the codes it asks SoapClient to recover.
 */
package com.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.base.localdb.DBManager;
import com.base.player.live.LiveDataManager;
import com.base.uplog.UplogManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.rcmb.RcmbManager;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapListener;
import com.privenor.jxysj.bean.ThemeOnlineBean;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyBean;
import com.zalritix.videoplus.client.jxsdk.jx.YstApiUtils;

import java.io.Serializable;
import java.util.List;

public class MyApplication implements Serializable {
    public static final String TAG = "MyApplication";

    /**
     * Set once through setApplication. getmContext falls back to mainActivity's application while
     * this is still null.
     */
    public static Context mContext;

    public static String ystToken = "";

    public static final String CASE_A_TYPE = "A";
    public static final String CASE_B_TYPE = "B";
    public static final String CASE_C_TYPE = "C";
    public static final String CASE_D_TYPE = "D";
    public static final String CASE_E_TYPE = "E";
    public static final String CASE_F_TYPE = "F";
    public static final String CASE_G_TYPE = "G";
    public static final String CASE_H_TYPE = "H";
    public static final String CASE_I_TYPE = "I";
    public static final String CASE_J_TYPE = "J";
    public static final String CASE_JA_TYPE = "JA";

    /**
     * Holds ten lettered constants plus Other. None of them corresponds to CASE_JA_TYPE.
     */
    public enum CaseEnum {
        CaseA, CaseB, CaseC, CaseD, CaseE, CaseF, CaseG, CaseH, CaseI,CaseJ,Other
    }

    /**
     * Defaults to the "J" case. The CASE_*_TYPE strings are the values this field is expected to
     * hold.
     */
    public static String columnType=CASE_J_TYPE;

    public static final int RCMB_HOME = 0;

    /**
     * Read by the base activities' setTopOnlineBG, which does nothing while this is null.
     */
    public static Drawable topDrawable;
    public static ThemeOnlineBean themeOnlineBeen;
    // 标识外部是否要隐藏消息功能
    public static Boolean isNeedMessage = false;
    // 标识是否需要TV功能
    public static boolean isNeedTv = true;
    // 标识是否需要分享功能
    public static boolean isNeedShare = false;

    public static int userEnteredId;

    //绑定ID列表
    public static List<FamilyBean> familyBeens;
    public static int mouldId;

    public static YstApiUtils apiUtils;

    /**
     * 消息推送类型
     */
    public static final String PUSHMSG_SENDTYPE = "sendtype";
    public static final int PUSHMSG_TYPE_NONE = 0;
    public static final int PUSHMSG_TYPE_COLUMN = 1;
    public static final int PUSHMSG_TYPE_MALL = 2;
    public static final int PUSHMSG_TYPE_URL = 3;
    public static final int PUSHMSG_TYPE_NEWS = 4;

    public static final int COLUMN_LIVE = 1;
    /**
     * COLUMN_LIVE1 and COLUMN_VOD share the value 2, so a switch over these constants cannot list
     * both as case labels.
     */
    public static final int COLUMN_LIVE1 = 2;
    public static final int COLUMN_VOD = 2;
    public static final int COLUMN_TV = 3;
    public static final int COLUMN_RECOMMEND = 4;
    public static final int COLUMN_SPORT = 5;
    public static final int COLUMN_NEWS = 6;
    public static final int COLUMN_MUSIC = 7;
    public static final int COLUMN_YOUNG = 8;
    public static final int COLUMN_LIFE = 9;
    public static final int COLUMN_MONEY = 10;
    public static final int COLUMN_LEGAL_SYSTEM = 11;
    public static final int COLUMN_DOCUMENTARY = 12;
    public static final int COLUMNID_VR = 13;
    public static final int COLUMNID_VIP = 14;
    public static final int COLUMNID_MESSAGE = 15;
    public static final int COLUMNID_SPECIAL = 16;
    public static final int COLUMNID_EVENT = 77;
    public static final int COLUMNID_SERVICE_BAG = 99;//服务包栏目
    public static final int COLUMNID_WEILIVE = 88;//微直播
    public static final int COLUMNID_MISSHOME = 66;

    public static final int COLUMN_FILM = 101;//电影
    public static final int COLUMN_DRAMA = 102;//电视剧
    public static final int COLUMN_VARIETY = 103;//综艺
    public static final int COLUMN_CORTOON = 104;//动漫
    public static final int COLUMN_MEIJU = 105;//美剧
    public static final int COLUMN_CHILDREN = 107;//少儿频道

    public static final int KANKAN_NEWS_STYLE_ID = 8611;
    public static String CACHE_DIR_FULL = "";

    public static boolean isCanNoWifiPlayer = false;

    public static boolean isTvConnect;

    public static String nickName;
    public static Boolean isForYSJAlone = false;
    public static String pluginTime = "壹视界更新于  2018-0212-10:00";
    public static Activity mainActivity;

    /**
     * Prefers the stored context. Otherwise it returns the application of mainActivity, or null
     * when neither has been set.
     */
    public static Context getmContext() {
        if (null == mContext ){
            if (null == mainActivity)
                return null;
            return mainActivity.getApplication();
        }
        return mContext;
    }

    /**
     * The first application passed in wins, and later calls leave mContext unchanged.
     */
    public static void setApplication(Application application){
        if (null == mContext) {
            mContext = application;
        }
    }

    public static boolean tvInited = false;


    public static boolean isPlaying = false;
    public static boolean isDownLoad = false;
    public static boolean isNeedOrder = false;
    public static boolean isPlayingZJLive = false;

    public static final String ACTION_SHOW_ORDER = "ACTION_SHOW_ORDER";
    public static final String ACTION_SHOW_ORDER_BY_DOWNLOAD = "ACTION_SHOW_ORDER_BY_DOWNLOAD";
    public static String url = "";
    public static boolean isEnterCheckBox = false;
    public static boolean isReLogined = false;
    public static boolean isPlayingUGC = false;

    /**
     * 浙江直播专用
     */
    public static final String ACTION_ZJ_NEXT_PLAY = "com.privenor.zj.next";

    /**
     * Re-runs DBManager.init with the given context and ignores a null context.
     */
    public static void UserChange(Context context){
        if (null != context) {
            DBManager.init(context);
        }
    }

    /**
     * Declared volatile so writes from one thread are seen by readers on other threads without
     * locking.
     */
    public static volatile boolean isStbConnected = false;
    public static String APP_V = "3.0.0H";//版本号
    public static boolean isOnTouchVod = false;

    public static volatile int isStbLinkedToTrs = 0;

    /**
     * Guards onLoginSuccess so its setup runs only for the first success. It is cleared inside
     * that branch before the managers start.
     */
    public static boolean mIsFirstLoginSuccess = true;
    /**
     * Most callbacks are empty. Only onLoginSuccess and onLoginFailed act.
     */
    public static SoapListener mSoapListener = new SoapListener() {

        @Override
        public void onWakeup() {

        }

        @Override
        public void onUpgrade(String version) {

        }

        @Override
        public void onStandby() {

        }

        @Override
        public void onShutDown() {

        }

        @Override
        public void onSetParam(String key, String value) {

        }

        @Override
        public void onSaveParam() {

        }

        @Override
        public void onRestart() {
        }

        @Override
        public void onOpenUrl(String url) {

        }

        @Override
        public void onMessage(String title, String content) {

        }

        @Override
        public void onMediaStop() {

        }

        @Override
        public void onMediaPlay(String url) {

        }

        @Override
        public void onMarquee(String title, String content, int fontSize, String fontColor, int speed, int loop, int duration) {

        }

        @Override
        public void onLoginSuccess() {
            if (mIsFirstLoginSuccess) {//只调用一次
                Log.i(TAG, "Log in Success");
                // The login log is skipped for the guest account. Any other user is reported with
                // the phone number held in Parameter.
                if (!Parameter.getUser().equals("guestuser"))
                    UplogManager.sendLogin(Parameter.getUser(), Parameter.getMobilePhone());

                mIsFirstLoginSuccess = false;

                // Recommendation setup and live-data syncing start only after the first successful
                // login, never earlier.
                RcmbManager.init();

                LiveDataManager.startSync();
            }
        }

        @Override
        public void onLoginFailed(int errorCode) {
            // Every listed code is logged. Codes not listed fall through the switch with no
            // effect.
            switch (errorCode) {
                case 400:
                    Log.i(TAG, "Illegal request!");
                    break;
                case 402:
                    Log.i(TAG, "User not exsist!");
                    break;
                case 403:
                    Log.i(TAG, "User not enabled!");
                    break;
                case 404:
                    Log.i(TAG, "Username or password wrong!");
                    break;
                case 405:
                    Log.i(TAG, "Illegal terminal");
                    String terminalId = Parameter.get("terminal_id");
                    String mac = Parameter.get("mac");
                    String softVer = Parameter.get("soft_ver");
                    String hardVer = Parameter.get("hard_ver");
                    // Re-enables the terminal with the id, MAC and version values read from
                    // Parameter, two empty strings and a fixed vendor string.
                    SoapClient.enable(terminalId, mac, "", "", softVer, hardVer, "huawei");
                    break;
                case 406:
                    Log.i(TAG, "Terminal not enabled!");
                    break;
                case 407:
                    Log.i(TAG, "Out of soft terminal limit!");
                    break;
                case 408:
                    Log.i(TAG, "Terminal out of date!");
                    break;
                case 409:
                    Log.i(TAG, "Invalid epg template!");
                    break;
                case 410:
                    Log.i(TAG, "OIS overload!");
                    // Asks SoapClient to switch to another OCS when the server reports overload.
                    SoapClient.switchOCS();
                    //请求切换OCS.
                    break;
            }
        }


        @Override
        public void onGetParam(String name) {

        }

        @Override
        public void onGetAllParam() {
        }

        @Override
        public void onEpgsChange() {

        }

        @Override
        public void onDelParam(String key) {

        }

        @Override
        public void onAssignUser(String newUser, String newPassword) {

        }

        @Override
        public void onAlertmsg(String title, String content) {

        }
    };
}
