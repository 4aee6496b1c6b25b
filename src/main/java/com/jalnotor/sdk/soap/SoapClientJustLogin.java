/*
 * Keeps one process-wide login session against a rotating list of OIS servers and republishes what
 * each login returns. init stores the server lists, opens the shared HttpHelper and starts the
 * monitor thread, which starts a LoginRunnable that logs in again on a timer while autoProcess is
 * on. Each login posts to the current OIS host through doPost, which holds mSyncObj for the whole
 * request and copies response headers into a SoapResponse. login then stores tokens, server time,
 * new OIS/EPGS lists and endpoint hosts, and parseNmpCommand hands each command in a login body to
 * the SoapListener. Several static methods use mInstance without a null check, so init must run
 * first.
 */
package com.jalnotor.sdk.soap;

import android.text.TextUtils;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.config.ConfigManager;
import com.base.manager.EpgParamStore;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.ad.AdManager;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient.SoapResponse;
import com.jalnotor.sdk.util.HttpHelper;
import com.jalnotor.sdk.util.StringUtil;
import com.quabera.msg.MsgUtil;
import com.privenor.jxysj.util.LoginUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * All state sits in the single mInstance; the static methods are the only entry points, and the
 * two inner runnables read and write the same fields.
 */
public class SoapClientJustLogin {
    private static final String TAG = "SoapClientJustLogin";

    /**
     * Wait after a successful login that carried no handled command: 60 * 1000 = 60000 ms.
     */
    private static final long SLEEP_LOGIN_SUCCESS = 60*1000;
    /**
     * Wait after a failed login attempt: 3 * 1000 = 3000 ms.
     */
    private static final long SLEEP_LOGIN_FAIL = 3*1000;

    /**
     * Created lazily by the first init call; no method in this class sets it back to null.
     */
    private static SoapClientJustLogin mInstance = null;
    /**
     * Shared by every request; doPost and the monitor's reconnect both touch it only while holding
     * mSyncObj.
     */
    private HttpHelper mHelper;

    /**
     * Sent with each login request; getOcsToken falls back to a placeholder while this is empty.
     */
    private String oisToken;
    private String epgsToken;
    /**
     * Server time from the last login's UTC header, converted from seconds to milliseconds.
     */
    private long oisUtc;
    /**
     * Local wall-clock time of the last successful login; the worker measures its wait from this
     * value.
     */
    private long mLoginSuccesTimeUtcMs;

    /**
     * Pipe-separated OIS host list, kept in step with oisList, which holds the split entries.
     */
    private String oisStr;
    private String[] oisList;
    /**
     * Index into oisList of the host used for the next request; advanced by switchOCS.
     */
    private int curOisIdx = 0;
    private String epgsStr;
    private String[] epgsList;
    private String epgTemplateStr;
    /**
     * Index into epgsList; getEpgs applies it modulo the list length.
     */
    private int curEpgsIdx = 0;
    /**
     * EPGS errors since the last EPGS switch; addEpgsError switches on the fourth.
     */
    private int mEpgsErrorCount = 0;

    /**
     * Set once init has started the threads; both thread loops run while it stays true.
     */
    private boolean runFlag = false;

    /**
     * Start time of the login in progress, or 0 when none; the monitor treats a value older than
     * 30 s as a hung login.
     */
    private long mLoginTime;
    /**
     * Null responses since the last OIS switch; a successful login does not reset it.
     */
    private int loginFailedCount = 0;

    /**
     * When false the worker stays idle and the monitor's watchdog is off.
     */
    private boolean autoProcess = false;
    private SoapListener listener = null;
    /**
     * Default endpoint addresses, each replaced when a successful login returns the matching
     * header.
     */
    private String EPGX="203.0.113.10:28080";
    private String FILES = "203.0.113.20:8083";
    public String EPGX_HTTPS="203.0.113.10:28443";
    public String SMPAPI_HTTPS="203.0.113.11:28443";
    public String MPS_HTTPS ="203.0.113.30:28443";

    /**
     * Lock held by doPost for the whole request and by the monitor while it replaces mHelper.
     */
    private Object mSyncObj = new Object();
    /**
     * Delay in ms measured from mLoginSuccesTimeUtcMs; the worker logs in once more time than this
     * has passed since the last success.
     */
    private long mSleepTime = SLEEP_LOGIN_FAIL;

    /**
     * Returns true at once if the threads already run. Returns false if the helper cannot connect
     * or ois is empty. autoProcess and listener are assigned before those checks, so they change
     * even when init fails.
     */
    public static boolean init(String ois, String epgs, String epgsTemplate, boolean auto, SoapListener l) {
        if (mInstance == null) {
            mInstance = new SoapClientJustLogin();
        }

        // A second successful init would start monitorThread again, which Thread forbids; this
        // early return prevents it.
        if (mInstance.runFlag) {
            return true;
        }

        mInstance.autoProcess = auto;
        mInstance.listener = l;

        // The helper is created only when none exists, so a repeated init keeps the existing one.
        if(mInstance.mHelper == null) {
            mInstance.mHelper = new HttpHelper(true);
            if (!mInstance.mHelper.connect()) {
                return false;
            }
        }
        
        mInstance.oisStr = ois;
        mInstance.epgsStr = epgs;
        mInstance.epgTemplateStr = epgsTemplate;
        
        // Returning here leaves runFlag false, so a later init with a non-empty list can still
        // start the threads.
        if (mInstance.oisStr == null || mInstance.oisStr.equals("")) {
            return false;
        }

        // The pipe is escaped because split takes a regex; "a|b" yields ["a", "b"].
        mInstance.oisList = mInstance.oisStr.split("\\|");
        mInstance.curOisIdx = 0;

        // The monitor thread starts the login worker itself, so init starts only this one thread.
        mInstance.monitorThread .start();

        // Set after start, so a concurrent isInit can briefly see false while the threads are
        // already running.
        mInstance.runFlag = true;
        return true;
    }

    /**
     * The catch turns the NullPointerException from an absent mInstance into false.
     */
    public static boolean isInit() {
        try {
            return mInstance.runFlag;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Dereferences mInstance directly, so it must not be called before init.
     */
    public static void setAutoProcess(boolean auto) {
        mInstance.autoProcess = auto;
    }

    /**
     * Posts one login to the current OIS host and applies the reply to shared state. Returns null
     * when not initialised, on transport failure or on status 410; otherwise returns the response,
     * including non-200 ones. inAutoProcess false means a caller-initiated login, which also saves
     * user and password when the OIS list changes.
     */
    private static SoapResponse login(String userId, String password, String terminalId, String terminalType, String terminalMac,
                                      String netmode, String softVer, String hardVer, String epgTemplate, boolean inAutoProcess) {
        SoapResponse res = null;

        if (!SoapClientJustLogin.isInit()) {
            Log.i(TAG,"SoapClient not init, return!");
            return res;
        }

        // Marks the start of this login so the monitor can detect a request that hangs past 30 s.
        mInstance.mLoginTime = System.currentTimeMillis();

        Log.i(TAG,"SoapClient login..."+"ocs: "+getOcs());
        String url = "https://"+SoapClientJustLogin.getOcs() + "/ois/user/login";
        String entity = SoapBase.getLoginEntity(userId, password, terminalId, terminalType, terminalMac,
                netmode, softVer, hardVer, epgTemplate, SoapClientJustLogin.getOcsToken());

        // Null here means the helper returned no response or reading it threw.
        res = SoapClientJustLogin.doPost(url, entity);

        if (res == null) {
            Log.i(TAG,"Soapclient login failed ! connect to OIS failed! mInstance.loginFailedCount = "+mInstance.loginFailedCount);
            mInstance.loginFailedCount++;
            // Only every third null response moves to the next OIS host. With one host, switchOCS
            // changes nothing but the count still restarts.
            if (mInstance.loginFailedCount >= 3) {
                SoapClientJustLogin.switchOCS();
                Log.i(TAG, "start change ocs " + getOcs());
                mInstance.loginFailedCount = 0;
            }
        } else {
            if (res.statusCode != 200) {
                Log.i(TAG,userId + " Soapclient login failed ! statusCode = " + res.statusCode);

                // The listener hears every non-200 status, including 410, before any recovery
                // step.
                if (mInstance.listener != null)
                    mInstance.listener.onLoginFailed(res.statusCode);
                // 410 switches host at once and returns null, so the worker treats it as a failure
                // and retries in about 3 s.
                if (res.statusCode == 410) {
                    SoapClientJustLogin.switchOCS();
                    return null;
                } else {
                    // Any other non-200 status calls the app's failure handler when a context
                    // exists, and the response is still returned.
                    if (MyApplication.getmContext() != null) {
                        LoginUtil.handleLoginFailure(MyApplication.getmContext());
                    }
                }
            } else {
                Log.i(TAG,"Soapclient login success !");

                Log.i(TAG,"mInstance.oisToken received: " + !TextUtils.isEmpty(res.oisToken));
                Log.i(TAG,"mInstance.epgsToken received: " + !TextUtils.isEmpty(res.epgsToken));

                Log.i(TAG,"ois = " + res.ois);
                Log.i(TAG,"epgs = " + res.epgs);
                Log.i(TAG,"logs = " + res.logs);
                Log.i(TAG,"Epgid = " + res.epgId);
                Log.i(TAG,"isLocal = " + res.isLocal);
                // The log destination is stored only when the LOGS header was present.
                if(!TextUtils.isEmpty(res.logs)){
                    Parameter.setLogs(true, res.logs);
                }
                Log.i(TAG,"utc = " + res.utc);

                mInstance.mLoginSuccesTimeUtcMs = System.currentTimeMillis();

                mInstance.oisToken = res.oisToken;
                mInstance.epgsToken = res.epgsToken;
                // UTC arrives in seconds; for example 1000 becomes 1000000 ms.
                mInstance.oisUtc = res.utc*1000;
                boolean isChange = false;

                // An empty or repeated Epg_Id leaves the template alone; only a different value is
                // saved and sets isChange.
                if(res.epgId != null && !"".equals(res.epgId)){
                    if(!res.epgId.equals(mInstance.epgTemplateStr)){
                        Log.i(TAG,"=======================  epg  template change !!! ===================");
                        mInstance.epgTemplateStr = res.epgId;
                        Parameter.setEpg(true, res.epgId);
                        EpgParamStore.getInstance().onEpgChanged(res.epgId);
                        isChange = true;
                    }
                }

                if(res.isLocal != null && !"".equals(res.isLocal)){
                        Parameter.setIsLocal(true, res.isLocal);
                        Log.i(TAG,"save is_local is: "+res.isLocal);
                }

                // An EPGS value of 8 characters or fewer is ignored. A new value is persisted,
                // broadcast, reloads ConfigManager and is passed to the listener.
                if (res.epgs != null && !res.epgs.equals("") && res.epgs.length() > 8) {
                    if (!res.epgs.equals(mInstance.epgsStr)) {
                        Log.i(TAG,"=======================  epgs change !!! ===================");
                        mInstance.epgsStr = res.epgs;
                        Parameter.set("epgs", mInstance.epgsStr);
                        Parameter.save();
                        EpgParamStore.getInstance().onEpgChanged(res.epgs);
                        ConfigManager.getInstance().initialize(ToastUtils.getInstance().getContext());
                        if (mInstance.listener != null) {
                            mInstance.listener.onEpgsChange();
                        }
                        isChange = true;
                    }
                }
                // An OIS value of 5 characters or fewer is ignored. A new list replaces the old
                // one and restarts at index 0.
                if (res.ois != null && !res.ois.equals("") && res.ois.length() > 5) {
                    if (!res.ois.equals(mInstance.oisStr)) {
                        Log.i(TAG, "=======================  ois change !!! ===================" + "res.ois = " + res.ois);
                        String[] ocsList = res.ois.split("\\|");
                        if (ocsList != null && (ocsList.length > 0)) {
                            mInstance.oisStr = res.ois;
                            mInstance.oisList = ocsList;
                            mInstance.curOisIdx = 0;
                            Parameter.set("ois", mInstance.oisStr);
                            Parameter.save();
                            // set user password
                            if (!inAutoProcess) {
                                Parameter.setUser(false, userId);
                                Parameter.setPassword(true, password);
                            }
                            // Sets the delay 100 ms below the time elapsed since this success, so
                            // the worker's next check logs in again against the new list. When
                            // this login came from the worker, the worker overwrites mSleepTime
                            // after login returns.
                            mInstance.mSleepTime = System.currentTimeMillis() - mInstance.mLoginSuccesTimeUtcMs - 100;
                        }
                    }
                }
				// Each endpoint below is overwritten only when its header was non-empty; otherwise
				// the previous or default value stays.
				if(!TextUtils.isEmpty(res.EPGX)) {
                    Log.i(TAG, "res.EPGX : " + res.EPGX);
					mInstance.EPGX = res.EPGX;

				}
				if(!TextUtils.isEmpty(res.FILES)) {
                    Log.i(TAG, "res.FILES : " + res.FILES);
					mInstance.FILES = res.FILES;
				}

				if(!TextUtils.isEmpty(res.EPGX_HTTPS)) {
                    Log.i(TAG, "res.EPGX_HTTPS : " + res.EPGX_HTTPS);
					mInstance.EPGX_HTTPS= res.EPGX_HTTPS;
				}

				if(!TextUtils.isEmpty(res.SMPAPI_HTTPS)) {
					mInstance.SMPAPI_HTTPS = res.SMPAPI_HTTPS;
				}

				// The MPS_HTTP header is stored in the MPS_HTTPS field, which getMPSHttps returns.
				if(!TextUtils.isEmpty(res.MPS_HTTP)) {
                    Log.i(TAG, "res.MPS_HTTP : " + res.MPS_HTTP);
					mInstance.MPS_HTTPS= res.MPS_HTTP;
				}
                if(!TextUtils.isEmpty(res.mobile)) {
                    Log.i(TAG, "res.mobile : " + res.mobile);
                    Parameter.setMobilePhone(true, res.mobile);
                }
                Log.i(TAG, "isChange : " + isChange);
                //EPG有变化,更新广告栏和栏目信息
                if(isChange){
                    AdManager.refrush();
                    ColumnManager.refreshByChangeEPG();
                }
                if(!TextUtils.isEmpty(res.group_Id)){
                    Log.i(TAG, "res.group_Id : " + res.group_Id);
                    MsgUtil.saveGroupID(res.group_Id);
                }
                // Called last, so the listener sees tokens, lists and endpoints already updated.
                if (mInstance.listener != null) {
                    mInstance.listener.onLoginSuccess();
                }
            }
        }
        Log.i(TAG,"Soapclient login end !");
        return res;
    }

    /**
     * Entry point for callers; runs as a caller-initiated login, so a changed OIS list also
     * persists these credentials.
     */
    public static SoapResponse login(String userId, String password, String terminalId, String terminalType, String terminalMac,
                                     String netmode, String softVer, String hardVer, String epgTemplate) {
        return login(userId, password, terminalId, terminalType, terminalMac,
                netmode, softVer, hardVer, epgTemplate, false);
    }

    /**
     * Joins the entries with "|", so ["a", "b"] becomes "a|b". Restarts at index 0 and persists
     * the list. A null or empty array changes nothing; a non-null array before init fails on
     * mInstance.
     */
    public static void setOcsList(String[] ocsList) {
        Log.i(TAG,"setOisList, " + ocsList);
        if (ocsList != null && ocsList.length > 0) {
            mInstance.oisStr = ocsList[0];
            for (int i=1; i<ocsList.length; i++) {
                mInstance.oisStr += "|"+ocsList[i];
            }
            mInstance.oisList = ocsList;
            mInstance.curOisIdx = 0;
            Parameter.set("ois", mInstance.oisStr);
            Parameter.save();
        }
    }
    public static long getLoginSuccessTimeUtcMs() {
        return mInstance.mLoginSuccesTimeUtcMs;
    }
    /**
     * Posts a logout to the current OIS host. Returns the HTTP status, or -1 when not initialised
     * or when no response came back.
     */
    public static int logout(String userId, String terminalId) {
        int statusCode = -1;

        if (!SoapClientJustLogin.isInit()) {
            Log.i(TAG,"SoapClient not init, return!");
        } else {
            String url = "https://" + SoapClientJustLogin.getOcs() + "/ois/user/logout";
            String entity = SoapBase.getLogoutEntity(userId, terminalId);

            SoapResponse res = SoapClientJustLogin.doPost(url, entity);

            // 401, 402 and 403 also count as logged out, presumably meaning the session is already
            // invalid on the server.
            if (res != null && (res.statusCode == 200 || res.statusCode == 401
                    || res.statusCode == 402 || res.statusCode == 403)) {
                Log.i(TAG,userId + "logout success!");
                // Uses the same elapsed-minus-100 trick as login, so the worker logs in again on
                // its next pass if autoProcess is on.
                mInstance.mSleepTime = System.currentTimeMillis() - mInstance.mLoginSuccesTimeUtcMs - 100;
            } else {
                Log.i(TAG,userId + "logout failed!"+" statusCode = "+((res == null) ? "null" : res.statusCode));
            }
            statusCode = ((res == null) ? -1 : res.statusCode);
        }
        return statusCode;
    }

    /**
     * Before init this does nothing, and init later sets its own listener.
     */
    public static void setSoapListener(SoapListener l) {
        if (mInstance != null)
            mInstance.listener = l;
    }
    /**
     * Returns "" with no list. An index past the end falls back to the last entry: with 2 hosts
     * and index 2, entry 1 is returned.
     */
    public static String getOcs() {
        String ocs = "";
        if (mInstance != null && mInstance.oisList != null) {
            if(mInstance.oisList.length > mInstance.curOisIdx) {
                ocs = mInstance.oisList[mInstance.curOisIdx];
            } else if (mInstance.oisList.length > 0) {
                ocs = mInstance.oisList[mInstance.oisList.length-1];
            }
        }
        return ocs;
    }
    /**
     * Each of these endpoint getters returns "" before init, otherwise the default or the value
     * from the last login header.
     */
    public static String getEPX() {
        String epx = "";
        if (mInstance != null && mInstance.EPGX != null) {
            epx = mInstance.EPGX;
        }
        return epx;
    }
    public static String getFILES() {
        String files = "";
        if (mInstance != null && mInstance.FILES != null) {
            files = mInstance.FILES;
        }
        return files;
    }
    public static String getEPXHtpps() {
        String epx = "";
        if (mInstance != null && mInstance.EPGX_HTTPS != null) {
            epx = mInstance.EPGX_HTTPS;
        }
        return epx;
    }
    public static String getSMPAPIHttps() {
        String https = "";
        if (mInstance != null && mInstance.SMPAPI_HTTPS != null) {
            https = mInstance.SMPAPI_HTTPS;
        }
        return https;
    }
    public static String getMPSHttps() {
        String https = "";
        if (mInstance != null && mInstance.MPS_HTTPS != null) {
            https = mInstance.MPS_HTTPS;
        }
        return https;
    }
    /**
     * Source is epgsStr, else the saved "epgs" parameter, else DefaultParam before init. A value
     * longer than 5 characters is split and cached in epgsList, then the entry at curEpgsIdx
     * modulo the length is returned. For "h1|h2" with index 3, 3 % 2 = 1 gives "h2". A short value
     * with no cached list is returned whole.
     */
    public static String getEpgs() {
        String epgs = DefaultParam.epgs;
        if (mInstance != null) {
            if (mInstance.epgsStr == null) {
                epgs = Parameter.get("epgs");
            } else {
                epgs = mInstance.epgsStr;
            }

            if (epgs != null && !TextUtils.isEmpty(epgs) && epgs.length() > 5) {
                String[] epgsList = epgs.split("\\|");
                if (epgsList != null && epgsList.length > 0)
                    mInstance.epgsList = epgsList;
            }
            if (mInstance.epgsList != null && mInstance.epgsList.length > 0) {
                epgs = mInstance.epgsList[mInstance.curEpgsIdx%mInstance.epgsList.length];
            }
        } else {
            Log.w(TAG, "getEpgs use default epgs " + DefaultParam.epgs);
        }
        return epgs;
    }

    /**
     * Returns the literal placeholder until a login has supplied a non-empty token.
     */
    public static String getOcsToken() {
        String token = "DEFAULT_TOKEN";
        if (mInstance != null && !TextUtils.isEmpty(mInstance.oisToken)) {
            token = mInstance.oisToken;
        }
        return token;
    }
    public static void setOcsToken(String ocsToken) {
        if (mInstance != null) {
            mInstance.oisToken = ocsToken;
        }
    }

    public static String getEpgsToken() {
        String token = "DEFAULT_TOKEN";
        if (mInstance != null && !TextUtils.isEmpty(mInstance.epgsToken)) {
            token = mInstance.epgsToken;
        }
        return token;
    }
    /**
     * Returns the server time recorded at the last login, not advanced since. Before init it is
     * the local clock; after init but before any login it is 0.
     */
    public static long getOcsUtcMs() {
        long curUtcMs = System.currentTimeMillis();
        if (mInstance != null) {
            curUtcMs = mInstance.oisUtc;
        }
        return curUtcMs;
    }

    /**
     * Parses a login body and dispatches each command under a Body element to the listener.
     * Returns true if at least one command was dispatched. Returns false with no listener, with
     * empty input or when parsing fails. A null mInstance throws at the first line.
     */
    public static boolean parseNmpCommand(String xmlstr, String terminalId, String userId){
        if (mInstance.listener == null) return false;
        if (xmlstr == null || xmlstr.equals("")) return false;
        StringReader read = null;
        boolean ret = false;
        try {
            read = new StringReader(xmlstr);
            InputSource source = new InputSource(read);

            SAXReader sb = new SAXReader();
            // resolve every external entity to empty content
            sb.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // A DocumentException skips the loop and returns false.
            Document doc = sb.read(source);
            read.close();
            Element root = doc.getRootElement();

            ret = false;
            // Only Body elements directly under the root are read, and every child element of each
            // is one command.
            for (Iterator<?> i = root.elementIterator( "Body" ); i.hasNext(); ) {
                Element element = (Element) i.next();

                for (Iterator<?> j = element.elements().iterator(); j.hasNext();) {
                    Element node = (Element) j.next();

                    String tag = node.getName();
                    // user elements carry no command and are skipped.
                    if(tag.equals("user")){

                    }else {
                        Log.i(TAG,"===========================> receive nmp command: " + tag);
                        // Tags match case-insensitively. Most commands accept only an absent
                        // peer_id, one equal to terminalId, or "*".
                        if(tag.equalsIgnoreCase("getparam")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                String name = node.attributeValue("name");
                                // A getparam without a non-empty name is ignored and does not set
                                // ret.
                                if (name != null && !name.equals("")) {
                                    mInstance.listener.onGetParam(name);
                                    ret = true;
                                }
                            }
                        } else if(tag.equalsIgnoreCase("getallparam")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                mInstance.listener.onGetAllParam();
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("setparam")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                String name = node.attributeValue("name");
                                String value = node.attributeValue("value");
                                // setparam needs both name and value non-empty to be dispatched.
                                if (name != null && !name.isEmpty() && value != null && !value.isEmpty()) {
                                    mInstance.listener.onSetParam(name, value);
                                    ret = true;
                                }
                            }
                        } else if(tag.equalsIgnoreCase("saveparam")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                mInstance.listener.onSaveParam();
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("delparam")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                String name = node.attributeValue("name");
                                String value = node.attributeValue("value");
                                if (name != null && !name.isEmpty() && value != null && !value.isEmpty()) {
                                    mInstance.listener.onDelParam(name);
                                    ret = true;
                                }
                            }
                        } else if(tag.equalsIgnoreCase("openurl")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                String url = node.attributeValue("url");
                                if (url != null && !url.equals("")) {
                                    mInstance.listener.onOpenUrl(url);
                                    ret = true;
                                }
                            }
                        } else if(tag.equalsIgnoreCase("marquee")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                String title = node.attributeValue("title");
                                String content = node.attributeValue("content");
                                // Numeric marquee attributes go through StringUtil.string2int; the
                                // other attributes are passed as read, possibly null.
                                int fontSize = StringUtil.string2int(node.attributeValue("fontSize"));
                                String fontColor = node.attributeValue("fontColor");
                                int speed = StringUtil.string2int(node.attributeValue("speed"));
                                int loop = StringUtil.string2int(node.attributeValue("loop"));
                                int duration = StringUtil.string2int(node.attributeValue("duration"));
                                mInstance.listener.onMarquee(title, content, fontSize, fontColor, speed, loop, duration);
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("alertmsg")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                String title = node.attributeValue("title");
                                String content = node.attributeValue("content");
                                mInstance.listener.onAlertmsg(title, content);
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("message")){
                            // message is addressed by its user attribute against userId instead of
                            // by peer_id.
                            String u = node.attributeValue("user");
                            if(u != null && !u.equals(userId) && !u.equals("*")){
                                Log.i(TAG, "user not match, nmp command unvalid!");
                            } else {
                                String title = node.attributeValue("title");
                                String content = node.attributeValue("content");
                                mInstance.listener.onMessage(title, content);
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("assignuser")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                String user = node.attributeValue("user");
                                String password = node.attributeValue("password");
                                mInstance.listener.onAssignUser(user, password);
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("mediaplay")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                String url = node.attributeValue("url");
                                mInstance.listener.onMediaPlay(url);
                            }
                        } else if(tag.equalsIgnoreCase("mediastop")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                mInstance.listener.onMediaStop();
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("upgrade")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                String url = node.attributeValue("url");
                                mInstance.listener.onUpgrade(url);
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("restart")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                mInstance.listener.onRestart();
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("standby")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                mInstance.listener.onStandby();
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("wakeup")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                mInstance.listener.onWakeup();
                                ret = true;
                            }
                        } else if(tag.equalsIgnoreCase("shutdown")){
                            String peerId = node.attributeValue("peer_id");
                            if(peerId != null && !peerId.equals(terminalId) && !peerId.equals("*")){
                                Log.i(TAG, "peerId not match, nmp command unvalid!");
                            } else {
                                mInstance.listener.onShutDown();
                                ret = true;
                            }
                        }
                    }
                }
            }
        } catch (DocumentException e) {
            Log.i(TAG,"parse param error");
            e.printStackTrace();
        }
        // Reached after a parse error too; closing a StringReader that is already closed has no
        // effect.
        if (read != null)
            read.close();

        return ret;
    }
	
    /**
     * Moves to the next OIS host and wraps: with 3 hosts, index 2 goes to 0. Returns false and
     * keeps the index when the list has one entry. Needs init and a non-null oisList.
     */
    public static boolean switchOCS() {
        boolean ret = true;
        if (mInstance.oisList.length > 1 ) {
            if ((mInstance.curOisIdx + 1) >= mInstance.oisList.length) {
                mInstance.curOisIdx =0;
            } else {
                mInstance.curOisIdx ++;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Wraps the index modulo the list length; with no cached list nothing changes.
     */
    public static void switchEPGS() {
        if (mInstance.epgsList != null && mInstance.epgsList.length > 0) {
            mInstance.curEpgsIdx = (mInstance.curEpgsIdx + 1)%mInstance.epgsList.length;
            Log.w(TAG, "switchEPGS to "+mInstance.epgsList[mInstance.curEpgsIdx]);
        }
    }

    /**
     * Synchronized on the class so concurrent reporters do not lose counts. Errors 1 to 3 only
     * count; the fourth resets the count to 0 and switches.
     */
    synchronized public static void addEpgsError() {
        if (mInstance != null) {
            mInstance.mEpgsErrorCount++;
            Log.i(TAG, "addEpgsError "+mInstance.mEpgsErrorCount);
            if (mInstance.mEpgsErrorCount > 3) {
                mInstance.mEpgsErrorCount = 0;
                switchEPGS();
            }
        }
    }

    /**
     * An interrupt only ends the sleep early; the loops carry on and re-check their flags.
     */
    private static void delay(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the instance and started by init. Starts the first login worker, then each
     * second checks whether a login has run longer than 30 s. If so it replaces the helper and
     * retires the worker for a new one.
     */
    private Thread monitorThread = new Thread(new Runnable(){
        @Override
        public void run() {
            LoginRunnable run = new LoginRunnable();
            new Thread(run).start();
            while (SoapClientJustLogin.mInstance.runFlag) {
                if (mInstance.autoProcess) {
                    if (mInstance.mLoginTime != 0) {
                        if (System.currentTimeMillis() > mInstance.mLoginTime + 30 * 1000) {
                            try {
                                // doPost holds this lock for its whole request, so the helper swap
                                // waits until the stuck post returns or fails.
                                synchronized (mInstance.mSyncObj) {
                                    mInstance.mHelper.disconnect();
                                    mInstance.mHelper = new HttpHelper(true);
                                    mInstance.mHelper.connect();
                                }
                                // Clearing the mark stops the watchdog firing again for the same
                                // login.
                                mInstance.mLoginTime = 0;
                                // The old worker finishes its current pass and exits at its next
                                // loop check, while the new one takes over.
                                run.isExit = true;
                                run = new LoginRunnable();
                                new Thread(run).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The watchdog polls once per second whether or not autoProcess is on.
                delay(1000);
            }
        }
    });

    // 1. 登陆, 2.心跳,3.nmp 
    class LoginRunnable implements Runnable{
    	/**
    	 * Set by the monitor thread to retire this worker.
    	 */
    	boolean isExit;
        @Override
        public void run() {
            // Each pass is one automatic login: the login, a check of the session, and any
            // commands in its body.
            while (SoapClientJustLogin.mInstance.runFlag && !isExit)  {
                // Sleeps in 10 ms steps until autoProcess is on and the wait has passed. At start
                // mLoginSuccesTimeUtcMs is 0, so the elapsed time is the whole clock value and the
                // first login runs at once.
                if (!mInstance.autoProcess || (System.currentTimeMillis() - mLoginSuccesTimeUtcMs) <= mSleepTime) {
                    delay(10);
                    continue;
                }
                SoapResponse res;
				
                // Credentials and terminal details come from the saved parameters; inAutoProcess
                // true keeps login from writing them back.
                res = SoapClientJustLogin.login(Parameter.get("user"), Parameter.get("password"),
                        Parameter.get("terminal_id"), Parameter.get("terminal_type"), Parameter.get("mac"),
                        Parameter.get("netmode"), Parameter.get("soft_ver"), Parameter.get("hard_ver"),
                        Parameter.get("epg"), true);
                // Clears the watchdog mark once the login has returned.
                mInstance.mLoginTime = 0;
                boolean parseXml = false;
                // Only a 200 reply with a non-empty body is parsed for commands.
                if (res != null && 200 == res.statusCode) {
                    if (res.body != null && !res.body.isEmpty()) {
                        parseXml = SoapClientJustLogin.parseNmpCommand(res.body, Parameter.get("terminal_id"), Parameter.get("user"));
                    }
                }
                if (res != null && 200 == res.statusCode) {
                    if (parseXml) {
                        // A handled command makes the next check log in again right away, so
                        // queued commands are fetched without waiting.
                        mSleepTime = System.currentTimeMillis() - mLoginSuccesTimeUtcMs - 100;
                        delay(10);
                    } else {
                        // With success just recorded, elapsed is near 0, so this delay is about
                        // 60000 ms and the next login comes roughly a minute later.
                        mSleepTime = System.currentTimeMillis() - mLoginSuccesTimeUtcMs + SLEEP_LOGIN_SUCCESS;
                        delay(10);
                    }
                } else {
                    // The base is the last success, not now, so the delay is the current elapsed
                    // time plus 3000: the retry comes about 3 s from now.
                    mSleepTime = System.currentTimeMillis() - mLoginSuccesTimeUtcMs + SLEEP_LOGIN_FAIL;
                    delay(10);
                }
            }
        }
    }

    /**
     * Runs one HTTPS POST under mSyncObj and builds a SoapResponse. A null helper response forces
     * a reconnect and returns null, and any exception returns null. On 200 it copies login
     * headers, the body and Location; on 301/302 only Location; other codes carry just the status.
     */
    private static SoapResponse doPost(String url, String entity) {
        synchronized (mInstance.mSyncObj) {
            SoapResponse res = null;
            try {
                HttpResponse res2 = mInstance.mHelper.doPost(url, entity);
                if (res2 == null) {
                    mInstance.mHelper.disconnect();
                    mInstance.mHelper.connect();
                } else {
                    res = new SoapResponse();
                    res.statusCode = res2.getStatusLine().getStatusCode();
                    if (res.statusCode == 200) {
                        // Tests the last five characters case-insensitively, so "/ois/user/login"
                        // copies headers while "/ois/user/logout", ending in "ogout", does not.
                        String subStr = url.substring(url.length() - 5);
                        if (subStr != null && subStr.equalsIgnoreCase("login")) {
                            String oisToken = (res2.getFirstHeader("Token") == null) ? ""
                                    : res2.getFirstHeader("Token").getValue();
                            // Absent or empty headers leave the matching SoapResponse field
                            // untouched.
                            if (oisToken != null && !oisToken.equals("")) {
                                res.oisToken = oisToken;
                            }
                            String epgsToken = (res2.getFirstHeader("EPGS-Token") == null) ? ""
                                    : res2.getFirstHeader("EPGS-Token").getValue();
                            if (epgsToken != null && !epgsToken.equals("")) {
                                res.epgsToken = epgsToken;
                            }
                            String ois = (res2.getFirstHeader("OIS") == null) ? ""
                                    : res2.getFirstHeader("OIS").getValue();
                            if (ois != null && !ois.equals("")) {
                                res.ois = ois;
                            }
                            String epgs = (res2.getFirstHeader("EPGS") == null) ? ""
                                    : res2.getFirstHeader("EPGS").getValue();
                            if (epgs != null && !epgs.equals("")) {
                                res.epgs = epgs;
                            }
                            String logs = (res2.getFirstHeader("LOGS") == null) ? ""
                                    : res2.getFirstHeader("LOGS").getValue();
                            if (logs != null && !logs.equals("")) {
                                res.logs = logs;
                            }
                            String utc = (res2.getFirstHeader("UTC") == null) ? ""
                                    : res2.getFirstHeader("UTC").getValue();
                            if (utc != null && !utc.equals("")) {
                                // A non-numeric UTC value throws NumberFormatException, and the
                                // catch below then turns the whole response into null.
                                res.utc = Long.parseLong(utc);
                            }

                            String epgid = (res2.getFirstHeader("Epg_Id") == null) ? ""
                                    : res2.getFirstHeader("Epg_Id").getValue();
                            if (epgid != null && !epgid.equals("")) {
                                res.epgId = epgid;
                            }
                            String Is_Local = (res2.getFirstHeader("Is_Local") == null) ? ""
                                    : res2.getFirstHeader("Is_Local").getValue();
                            if (Is_Local != null && !Is_Local.equals("")) {
                                res.isLocal = Is_Local;
                            }
                            String create_utc = (res2.getFirstHeader("create_utc") == null) ? ""
                                    : res2.getFirstHeader("create_utc").getValue();
                            if (create_utc != null && !create_utc.equals("")) {
                                // The create_utc and group_utc values go through Integer.parseInt,
                                // so a value beyond int range also throws and makes the response
                                // null.
                                res.create_Utc = Integer.parseInt(create_utc);
                            }
                            String group_utc = (res2.getFirstHeader("group_utc") == null) ? ""
                                    : res2.getFirstHeader("group_utc").getValue();
                            if (group_utc != null && !group_utc.equals("")) {
                                res.group_Utc = Integer.parseInt(group_utc);
                            }
                            String group_id = (res2.getFirstHeader("group_id") == null) ? ""
                                    : res2.getFirstHeader("group_id").getValue();
                            if (group_id != null && !group_id.equals("")) {
                                res.group_Id = group_id;
                            }
                            String Activity_Utc = (res2.getFirstHeader("Activity_Utc") == null) ? ""
                                    : res2.getFirstHeader("Activity_Utc").getValue();
                            if (Activity_Utc != null && !Activity_Utc.equals("")) {
                                res.Activity_Utc = Activity_Utc;
                            }
                            String epgx = (res2.getFirstHeader("EPGX") == null) ? ""
                                    : res2.getFirstHeader("EPGX").getValue();
                            if (epgx != null && !epgx.equals("")) {
                                res.EPGX = epgx;
                            }
                            String files = (res2.getFirstHeader("FILES") == null) ? ""
                                    : res2.getFirstHeader("FILES").getValue();
                            if (files != null && !files.equals("")) {
                                res.FILES = files;
                            }
                            String epgx_https = (res2.getFirstHeader("EPGX_HTTPS") == null) ? ""
                                    : res2.getFirstHeader("EPGX_HTTPS").getValue();
                            if (epgx_https != null && !epgx_https.equals("")) {
                                res.EPGX_HTTPS = epgx_https;
                            }
                            String smpapi_https = (res2.getFirstHeader("SMPAPI_HTTPS") == null) ? ""
                                    : res2.getFirstHeader("SMPAPI_HTTPS").getValue();
                            if (smpapi_https != null && !smpapi_https.equals("")) {
                            res.SMPAPI_HTTPS = smpapi_https; 
                            }
                            String mps_http = (res2.getFirstHeader("MPS_HTTP") == null) ? ""
                                    : res2.getFirstHeader("MPS_HTTP").getValue();
                            if (mps_http != null && !mps_http.equals("")) {
                                res.MPS_HTTP = mps_http;
                            }
                            String mobile = (res2.getFirstHeader("mobile") == null) ? ""
                                    : res2.getFirstHeader("mobile").getValue();
                            if (mobile != null && !mobile.equals("")) {
                                res.mobile = mobile;
                            }
                        }

                        // The body is decoded as UTF-8 whatever charset the response declares.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(res2.getEntity().getContent(), "UTF-8"));
                        // Content-Length sets the buffer size; when it is 0 or unknown (negative)
                        // the body is not read and stays unset.
                        int len = (int) res2.getEntity().getContentLength();
                        if (len > 0) {
                            char[] body = new char[len];
                            int idx;
                            res.body = "";
                            // Each read fills up to len chars, and chunks are appended until read
                            // returns -1. The byte length is at least the UTF-8 char count, so the
                            // buffer is never too small.
                            while ((idx = reader.read(body, 0, len)) >= 0) {
                                if (idx > 0) {
                                    res.body += String.copyValueOf(body, 0, idx);
                                }
                            }
                        }
                 
                        res.location = (res2.getFirstHeader("Location") == null)?"":res2.getFirstHeader("Location").getValue();

                        // Closing the reader closes the entity stream, which is opened only on the
                        // 200 path.
                        reader.close();
                        Log.i(TAG,"httpsPost success ");
                    } else if (res.statusCode == 301 || res.statusCode == 302) {
                        res.location = (res2.getFirstHeader("Location") == null)?"":res2.getFirstHeader("Location").getValue();
                        Log.i(TAG,"httpsPost 30X "+res.location);
                    }
                }
            } catch (Exception e) {
                // a partly read response is not returned
                res = null;
                e.printStackTrace();
            }
            return res;
        }
    }
}
