/*
 * Keeps the app's configuration as a process-wide key/value store: an in-memory Properties object
 * seeded with DefaultParam values and overlaid with config.txt from the directory given to init,
 * written back to disk only when save runs. Login-related keys (user, password, user_input,
 * password_input, is_local) are also mirrored into the USER_INFO SharedPreferences, and get
 * prefers that copy when it is non-empty; password values pass through CryptoUtil so both stores
 * hold their encrypted text. All state is static, and init should run first so a config path
 * exists; until then load keeps defaults only and save writes nothing. The typed getters and
 * setters wrap get and set, and most setters write the file only when their boolean flag is true.
 */
package com.jalnotor.sdk.param;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.base.application.MyApplication;
import com.base.crypto.CryptoUtil;
import com.base.util.TelephoneUtils;
import com.base.util.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * 
 * API层获取参数,通过init进行初始化
 * 参数值：如果读取不到，通过DefaultParam方法取默认值
 * 参数值get/set正常状态不需要保存文件，需调save保存
 */
public class Parameter {

    private static final String TAG = "Parameter";
    private static final String KEY_NAME = "USER_INFO";
    /**
     * Preference flag marking that the one-time migration of the plain password into encrypted
     * entries has run; it is also the suffix for the encrypted password keys, so password is
     * stored encrypted under passwordAES_KEY.
     */
    private static final String KEY_AES = "AES_KEY";
    /**
     * Preference flag for the one-time encryption of user_password taken from the config file.
     */
    private static final String KEY_AES_SAVE = "AES_KEY_SAVE";
    /**
     * Holds the live parameter values; each load replaces it wholesale, so any value set but not
     * yet saved is lost on reload.
     */
    private static Properties mProperty = null;
    /**
     * Directory with doubled slashes collapsed; load only checks it for null.
     */
    private static String mConfigDir = null;
    /**
     * Built from the raw directory argument, before the slash cleanup; null until init, and while
     * null save does nothing and load gives defaults only.
     */
    private static String mConfigPath = null;
    /**
     * Obtained lazily, from MyApplication in init or from ToastUtils' context in get, set and the
     * login helpers; holds the plain login mirrors and the encrypted password copies.
     */
    private static SharedPreferences sp;//存储登录信息，用户名、密码等。


    /**
     * Sets up the paths, loads the file, then runs two one-time migrations guarded by preference
     * flags, and finally round-trips the login values so both stores agree. A null directory skips
     * everything except the closing log; a null application context returns right after loading,
     * before the migrations and the log.
     */
    public static void init(String aConfigDir) {
        if (aConfigDir != null) {
            mConfigDir = aConfigDir;
            // Collapses doubled slashes, e.g. a//b becomes a/b; mConfigPath below still uses the
            // unmodified argument.
            mConfigDir = mConfigDir.replaceAll("//", "/");
            mConfigPath = aConfigDir + "/config.txt";
            File lfile = new File(mConfigDir);
            if (!lfile.exists()) {
                lfile.mkdirs();
            }
            // Loads before any preference work so the get calls below see file values layered over
            // the defaults.
            load();
            if (sp == null){
                if(MyApplication.getmContext()!=null){
                    sp = MyApplication.getmContext().getSharedPreferences(KEY_NAME, 0);
                }else{
                    return;
                }
            }
            if (sp == null) return;
            // First migration: encrypts the plain password preference, or the default password
            // when that is empty, and writes the same ciphertext to both encrypted password keys,
            // so password_input starts equal to password. The flag is set only when encryption
            // yields text, so a failure is retried on the next init.
            if (!sp.getBoolean(KEY_AES, false)) {
                String pwd = sp.getString("password", "");
                if (TextUtils.isEmpty(pwd)) {
                    pwd = DefaultParam.password;
                }
                Log.i(TAG,"pwd ");
                byte[] bytes = CryptoUtil.encrypt(pwd, "YOUR_AES_KEY");
                if (bytes != null) {
                    String pwd1 = CryptoUtil.bytesToString(bytes);
                    if (!TextUtils.isEmpty(pwd1)) {
                        Log.i(TAG,"pwd1 ");
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean(KEY_AES, true);
                        editor.putString("password"+KEY_AES, pwd1);
                        editor.putString("password_input"+KEY_AES, pwd1);
                        editor.commit();

                    }
                }
            }
            // Second migration: user_password comes from the config file through get, because get
            // consults preferences only for the five login keys. The flag is set even when there
            // is no password or encryption fails, so this block runs once either way.
            boolean isAESSave =  sp.getBoolean(KEY_AES_SAVE, false);
            Log.i(TAG,"isAESSave "+isAESSave);
            if(!isAESSave) {
                String user_password = get("user_password");
                Log.i(TAG,"isAESSave pwd ");
                SharedPreferences.Editor editor = sp.edit();
                if(!TextUtils.isEmpty(user_password)){
                    Log.i(TAG,"isAESSave pwd save ");
                    byte[] bytes = CryptoUtil.encrypt(user_password, "YOUR_AES_KEY");
                    if (bytes != null) {
                        String pwd1 = CryptoUtil.bytesToString(bytes);
                        if (!TextUtils.isEmpty(pwd1)) {
                            Log.i(TAG,"isAESSave pwd1 ");
                            editor.putString("user_password", pwd1);
                            set("user_password", pwd1);

                        }
                    }
                }
                editor.putBoolean(KEY_AES_SAVE, true);
                editor.commit();
            }
            // Each pair rereads a login value and writes it back; these setters ignore their flag
            // and always save, so this pushes the values into preferences and config.txt, with
            // passwords decrypted by get and re-encrypted by set.
            setUser(false, getUser());
            setPassword(false, getPassword());
            setPasswordInput(false, getPasswordInput());
            setUserInput(false, getUserInput());
        }

        Log.i(TAG, "Parameter mConfigDir=" + mConfigDir + " mConfigPath=" + mConfigPath);
    }

    public static void reload() {
        load();
    };

    /**
     * Resolves a key in two tiers: for the login keys a non-empty preference value wins, otherwise
     * the Properties value, seeded from defaults, is used. Never returns null; a missing key gives
     * an empty string.
     */
    public static String get(String aKey) {
        if (mProperty == null) {
            load();
        }
        String lValue = "";
        try {
            // Falls back to ToastUtils' context when init never obtained preferences; an exception
            // here or below is logged and the lookup continues with the Properties tier.
            if (sp == null){
                sp = ToastUtils.getInstance().getContext().getSharedPreferences(KEY_NAME, 0);
            }
            if("user".equals(aKey) || "password".equals(aKey)
                    || "user_input".equals(aKey) || "password_input".equals(aKey)|| "is_local".equals(aKey) ){//如果用户名密码是用AES存储，需添加处理
                // Passwords are read from the encrypted key; if decryption returns empty, the
                // stored ciphertext itself is returned rather than nothing.
                if("password".equals(aKey) || "password_input".equals(aKey)){
                    lValue = sp.getString(aKey+KEY_AES, "");
                    if(!TextUtils.isEmpty(lValue)){
                        byte[] bytes = CryptoUtil.stringToBytes(lValue);
                        lValue = CryptoUtil.decrypt(bytes, "YOUR_AES_KEY");
                        if(!TextUtils.isEmpty(lValue)) {
                            Log.i(TAG, "get user info3 ");
                        }else{
                            lValue =sp.getString(aKey+KEY_AES, "");
                        }
                    }


                }else{
                    // user, user_input and is_local are kept in plain text under their own names.
                    lValue =sp.getString(aKey, "");
                }

                if(!TextUtils.isEmpty(lValue)){
                    return lValue;
                }
            }
        } catch (Exception e) {
            Log.i(TAG,"get e :"+e.toString());
        }

        lValue = mProperty.getProperty(aKey);
        // terminal_id gets an underscore and the value of TelephoneUtils.getImsi appended when the
        // current user equals the default user, e.g. a stored T1 becomes T1_ followed by that
        // value; getUser here re-enters get for the user key.
        if("terminal_id".equals(aKey)) {
            if (lValue == null) {
                lValue = "";
            }
            if(DefaultParam.user.equals(getUser())){
                lValue+="_";
                lValue+=TelephoneUtils.getImsi(ToastUtils.getInstance().getContext());
            }
            Log.i(TAG, "get terminal_id : "+lValue);
        }else if (lValue == null){
            lValue = "";
        }
        return lValue;
    }
    /**
     * Changes memory, plus preferences for the login keys; config.txt changes only when save runs.
     * A null value is stored as an empty string.
     */
    public static void set(String aKey, String aValue) {
        if(aValue==null)aValue="";

        if (mProperty == null) {
            load();
        }
        //password、password_input加密存储
        if("password".equals(aKey) || "password_input".equals(aKey)){
            // On successful encryption the ciphertext goes under the encrypted key and also
            // replaces aValue, so Properties and the plain preference key hold ciphertext too; if
            // encryption yields nothing, the plain value is stored instead.
            byte[] bytes = CryptoUtil.encrypt(aValue, "YOUR_AES_KEY");
            if (bytes != null) {
                String  pwd = CryptoUtil.bytesToString(bytes);
                if(!TextUtils.isEmpty(pwd)){
                    if (sp == null){
                        sp = ToastUtils.getInstance().getContext().getSharedPreferences(KEY_NAME, 0);
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(aKey+KEY_AES, pwd);
                    editor.commit();
                    aValue = pwd;
                    Log.i(TAG,"set pwd");
                }
            }
        }

        // Always written, so get's Properties tier has the value even for the login keys.
        mProperty.setProperty(aKey, aValue);
        try {
            if (sp == null)
                sp = ToastUtils.getInstance().getContext().getSharedPreferences(KEY_NAME, 0);

            if("user".equals(aKey) || "password".equals(aKey) || "user_input".equals(aKey) || "password_input".equals(aKey) || "is_local".equals(aKey)) {//如果用户名密码是用AES存储，需添加处理
                SharedPreferences.Editor editor = sp.edit();

                // Mirrors the login key under its own name; for passwords this is the ciphertext
                // from above.
                editor.putString(aKey, aValue);
                editor.commit();
                Log.i(TAG,"set user info");
            }
        } catch (Exception e) {
            Log.i(TAG,"set e : "+e.toString());
        }
    }
    /**
     * Dumps every property as key=value lines in the Hashtable order of Properties, which is
     * unspecified; values are returned as stored, so passwords show ciphertext after a set.
     * Entries kept only in preferences are not included.
     */
    public static String getAll(){
        if (mProperty == null) {
            load();
        }
        String aAllvalue = "";
        Set<String> lSet = (Set<String>) (Set) mProperty.keySet();
        Iterator<String> it = lSet.iterator();
        while(it.hasNext()){
            String lKey = it.next();
            String lValue = (String) mProperty.get(lKey);
            aAllvalue += lKey+"="+lValue+"\n";
        }

        return aAllvalue;
    }
    /**
     * Only persists the current values; nothing in memory is discarded.
     */
    public static void clearCache(){
        save();
    }
    /**
     * Overwrites config.txt with the whole in-memory set, defaults included; Properties.store also
     * writes a timestamp comment line. Errors are printed and otherwise ignored.
     */
    public static synchronized void save(){
        if (mConfigPath != null) {
            try {
                FileOutputStream lStream = new FileOutputStream(mConfigPath);
                mProperty.store(lStream, null);
                lStream.close();
            } catch (FileNotFoundException lEx) {
                lEx.printStackTrace();
            } catch (IOException lEx) {
                lEx.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds from scratch: defaults first, then file entries override them, so a key absent from
     * the file keeps its default. Returns true only when the file was read.
     */
    private static synchronized boolean load(){
        boolean isOpenSuccess = false;
        mProperty = new Properties();
        default_param();

        // Before init there is no path, so callers get defaults only.
        if (mConfigPath == null || mConfigDir == null) {
            return isOpenSuccess;
        }

        try {
            File lFile = new File(mConfigPath);
            // Creates an empty file on first run so the read below succeeds with an empty overlay.
            if (lFile == null || !lFile.exists()) {
                File lfile = new File(mConfigDir);
                if(!lfile.exists()){
                    lfile.mkdirs();
                }
                lFile.createNewFile();//上面已经判断过文件存在，该方法不会覆盖原文件
            } 
            FileInputStream lStream = new FileInputStream(mConfigPath);
            mProperty.load(lStream);
            lStream.close();
            isOpenSuccess = true;
        } catch (FileNotFoundException lEx) {
            lEx.printStackTrace();
        } catch (IOException lEx) {
            lEx.printStackTrace();
        }
        return isOpenSuccess;
    }

    /**
     * Writes one default per known key; keys absent here, such as mutistbid, logs or
     * default_quality, read as an empty string until set. quality defaults to 3 and trs to a fixed
     * host:port.
     */
    public static void default_param(){
        mProperty.setProperty("language", DefaultParam.language);
        mProperty.setProperty("terminal_id", DefaultParam.terminal_id);
        mProperty.setProperty("terminal_type", DefaultParam.terminal_type);
        mProperty.setProperty("project_id", DefaultParam.project_id);
        mProperty.setProperty("user", DefaultParam.user);
        mProperty.setProperty("password", DefaultParam.password);
        mProperty.setProperty("soft_ver", DefaultParam.soft_ver);
        mProperty.setProperty("hard_ver", DefaultParam.hard_ver);
        mProperty.setProperty("netmode", DefaultParam.netmode);
        mProperty.setProperty("mac", DefaultParam.mac);
        mProperty.setProperty("is_login", DefaultParam.is_login);
        mProperty.setProperty("auto_login", DefaultParam.auto_login);
        mProperty.setProperty("remember_password", DefaultParam.remember_password);
        mProperty.setProperty("authen_enable", DefaultParam.authen_enable);
        mProperty.setProperty("ad_enable", DefaultParam.ad_enable);
        mProperty.setProperty("ois", DefaultParam.ois);
        mProperty.setProperty("epgs", DefaultParam.epgs);
        mProperty.setProperty("rms", DefaultParam.rms);
        mProperty.setProperty("epg", DefaultParam.epg);
        mProperty.setProperty("upgrade_url", DefaultParam.upgrade_url);
        mProperty.setProperty("protocol", DefaultParam.protocol);
        mProperty.setProperty("user_input", DefaultParam.user_input);
        mProperty.setProperty("password_input", DefaultParam.password_input);
        mProperty.setProperty("channel",DefaultParam.channel);
        mProperty.setProperty("apk_versioncode",DefaultParam.apk_versioncode);
        mProperty.setProperty("decode",DefaultParam.decode);
        mProperty.setProperty("quality",String.valueOf(3));
        mProperty.setProperty("wlbitratemode",DefaultParam.wlbitratemode);
        mProperty.setProperty("trs","trs-server.example:9999");
        mProperty.setProperty("smpl",DefaultParam.smplAdress);
        mProperty.setProperty("userinfo", DefaultParam.user_info);
        mProperty.setProperty("is_local", DefaultParam.is_local);
        mProperty.setProperty("function_guide", DefaultParam.function_guide);
    }

	/**
	 * Returns the DefaultParam constant directly, not the value setApkVersionCode writes into the
	 * store.
	 */
	public static String getApkVersionCode(){
		return DefaultParam.apk_versioncode;
	}

	public static void setApkVersionCode(boolean aIsSave, int aVersionCode){
		set("apk_versioncode", String.valueOf(aVersionCode));
		if(aIsSave) {
			save();
		}
	}

    /**
     * Returns 0 when the stored text is not an integer, e.g. an empty string.
     */
    public static int getQuality(){
        int lQuality = 0;
        try {
            lQuality = Integer.valueOf(get("quality"));
        } catch (Exception lEx) {
            lEx.printStackTrace();
        }
        return lQuality;
    }

    public static void setQuality(boolean aIsSave, int aQuality){
        set("quality", String.valueOf(aQuality));
        if(aIsSave) {
            save();
        }
    }

    public static String getLanguage(){
        return get("language");
    }

    public static void setLanguage(boolean aIsSave, String aLanguage){
        set("language", aLanguage);
        if(aIsSave) {
            save();
        }
    }

    public static String getProjectId(){
        return get("project_id");
    }

    public static void setProjectId(boolean aIsSave, String aProjectId){
        set("project_id", aProjectId);
        if(aIsSave) {
            save();
        }
    }

    public static String getMultiStbId()
    {
        return get("mutistbid");
    }

    /**
     * Clearing the id, with null or empty, also clears multistbuserid and saves at once, whatever
     * isave says.
     */
    public static void setMutiStbId(boolean isave, String stbId)
    {
        set("mutistbid", stbId);
        if (TextUtils.isEmpty(stbId))
            setMultiStbUserId(true, "");
        if (isave)
            save();
    }

    public static String getMultiStbUserId()
    {
        return get("multistbuserid");
    }
    public static void setMultiStbUserId(boolean isave, String userId)
    {
        set("multistbuserid", userId);
        if (isave)
            save();
    }

    public static String getTerminalId(){
        return get("terminal_id");
    }

    public static void setTerminalId(boolean aIsSave, String aTerminalId){
        set("terminal_id", aTerminalId);
        if(aIsSave) {
            save();
        }
    }

    public static String getTerminalType(){
        return get("terminal_type");
    }

    public static void setTerminalType(boolean aIsSave, String aTerminalType){
        set("terminal_type", aTerminalType);
        if(aIsSave) {
            save();
        }
    }

    public static String getRms(){
        return get("rms");
    }

    public static void setRms(boolean aIsSave, String aRmsUrl){
        set("rms", aRmsUrl);
        if(aIsSave) {
            save();
        }
    }

    public static String getLogs(){
        return get("logs");
    }

    public static void setLogs(boolean aIsSave, String aLogsUrl){
        set("logs", aLogsUrl);
        if(aIsSave) {
            save();
        }
    }

    public static String getIsLocal(){
        return get("is_local");
    }

    public static void setIsLocal(boolean aIsSave, String aIsLocal){
        set("is_local", aIsLocal);
        if(aIsSave) {
            save();
        }
    }


    public static String getUser(){
        return get("user");
    }

    /**
     * aIsSave is ignored; config.txt is always written.
     */
    public static void setUser(boolean aIsSave, String aUser){
        set("user", aUser);
        save();
    }
    /**
     * A null number is ignored entirely, leaving the previous value and skipping any save.
     */
    public static void setMobilePhone(boolean aIsSave, String aMobilePhone){
        if(aMobilePhone!=null) {
            set("mobile_phone", aMobilePhone);
            if (aIsSave) {
                save();
            }
        }
    }

    public static String getMobilePhone(){
        // Falls back to the login user when no mobile number is stored.
        return TextUtils.isEmpty(get("mobile_phone"))?getUser():get("mobile_phone");
    }
    /**
     * user_success - 本地用户登录成功后保存的用户名
     */
    public static String getUserSuccess(){
        return get("user_success");
    }

    /**
     * 获取登录成功后的密码
     */
    public static String getPasswordSuccess(){
        String pwd = "";
        if (sp == null){
            sp = ToastUtils.getInstance().getContext().getSharedPreferences(KEY_NAME, 0);
        }
        // user_password lives only in preferences, written by setSuccessLoginInfo or the init
        // migration; if decryption yields nothing, the stored text is returned as is.
        pwd = sp.getString("user_password", "");
        if(!TextUtils.isEmpty(pwd)){
            String tmp = CryptoUtil.decrypt(CryptoUtil.stringToBytes(pwd), "YOUR_AES_KEY");
            if(!TextUtils.isEmpty(tmp)) {
                Log.i(TAG, "getPasswordSuccess ");
                pwd = tmp;
            }
        }
        return pwd;

    }

    /**
     * The user goes into the parameter store while the password is encrypted into preferences
     * only; an empty password leaves any previously stored one untouched. The file is always
     * saved.
     */
    public static void setSuccessLoginInfo(String aUser, String aPassword){
        set("user_success", aUser);
        if(!TextUtils.isEmpty(aPassword)){
            Log.i(TAG,"setSuccessLoginInfo pwd 1 ");
            byte[] bytes = CryptoUtil.encrypt(aPassword, "YOUR_AES_KEY");
            if (bytes != null) {
                String  pwd = CryptoUtil.bytesToString(bytes);
                if(!TextUtils.isEmpty(pwd)){
                    if (sp == null){
                        sp = ToastUtils.getInstance().getContext().getSharedPreferences(KEY_NAME, 0);
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("user_password", pwd);
                    editor.commit();
                    Log.i(TAG,"setSuccessLoginInfo pwd 2 ");
                }
            }

        }

        save();
    }
    /**
     * Only updates memory; a later save persists it.
     */
    public static void setSave(boolean IsSave){
        set("saved", IsSave?"true":"false");
    }

    public static String getPassword(){
        return get("password");
    }

    /**
     * aIsSave is ignored; the file is always written after the password is encrypted by set.
     */
    public static void setPassword(boolean aIsSave, String aPassword){
        set("password", aPassword);
        save();
    }

    public static boolean getAuthenEnable(){
        // parseBoolean yields true only for a case-insensitive true, so an empty or missing value
        // reads as false.
        return Boolean.parseBoolean(get("authen_enable"));
    }

    public static void setAuthenEnable(boolean aIsSave, boolean aEnable){
        if(aEnable) {
            set("authen_enable", "true");
        } else {
            set("authen_enable", "false");
        }

        if(aIsSave) {
            save();
        }
    }

    public static String getMac(){
        return get("mac");
    }

    public static void setMac(boolean aIsSave, String aMac){
        set("mac", aMac);
        if(aIsSave) {
            save();
        }
    }

    public static int getNetMode(){
        // Falls back to 4 when the stored value is not an integer.
        int lNetMode = 4;
        try {
            lNetMode = Integer.valueOf(get("netmode"));
        } catch (Exception lEx) {
            lEx.printStackTrace();
        }
        return lNetMode;
    }

    public static void setNetMode(boolean aIsSave, int aMode){
        set("netmode", String.valueOf(aMode));
        if(aIsSave) {
            save();
        }
    }

    public static String getSoftVer(){
        return get("soft_ver");
    }

    public static void setSoftVer(boolean aIsSave, String aSoftVer){
        set("soft_ver", aSoftVer);
        if(aIsSave) {
            save();
        }
    }

    public static String getHardVer(){
        return get("hard_ver");
    }

    public static void setHardVer(boolean aIsSave, String aHardVer){
        set("hard_ver", aHardVer);
        if(aIsSave) {
            save();
        }
    }

    public static boolean getIsLogin(){
        return Boolean.valueOf(get("is_login"));
    }

    /**
     * aIsSave is ignored; the file is always written.
     */
    public static void setIsLogin(boolean aIsSave, boolean aIsLogin){
        if(aIsLogin) {
            set("is_login", "true");
        } else {
            set("is_login", "false");
        }
        save();
    }

    public static boolean getAutoLogin(){
        return Boolean.valueOf(get("auto_login"));
    }

    /**
     * aIsSave is ignored; the file is always written.
     */
    public static void setAutoLogin(boolean aIsSave, boolean aAutoLogin){
        if(aAutoLogin) {
            set("auto_login", "true");
        } else {
            set("auto_login", "false");
        }
        save();
    }

    public static boolean getRememberPassword(){
        return Boolean.valueOf(get("remember_password"));
    }

    public static void setRememberPassword(boolean aIsSave, boolean aRemember){
        if(aRemember) {
            set("remember_password", "true");
        } else {
            set("remember_password", "false");
        }

        if(aIsSave) {
            save();
        }
    }

    public static String getUpgradeUrl(){
        return get("upgrade_url");
    }

    public static void setUpgradeUrl(boolean aIsSave, String aUpgradeUrl){
        set("upgrade_url", aUpgradeUrl);
        if(aIsSave) {
            save();
        }
    }

    public static String getOis(){
        return get("ois");
    }

    public static void setOis(boolean aIsSave, String aOis){
        set("ois", aOis);
        if(aIsSave) {
            save();
        }
    }

    public static String getThirdPartyId(){
        return get("thirdPartyId");
    }

    public static void setThirdPartyId(boolean isSave, String partyId)
    {
        set("thirdPartyId", partyId);
        if (isSave)
            save();
    }

    public static String getThirdChannelId(){
        return get("thirdChannelId");
    }

    public static void setThirdChannelId(boolean isSave, String channelId)
    {
        set("thirdChannelId", channelId);
        if (isSave)
            save();
    }

    public static String getSmpl() {
        return get("smpl");
    }

    public static void setSmpl(boolean isSave, String smplAddr){
        set("smpl", smplAddr);
        if (isSave)
            save();
    }

    public static String getUserInfo() {
        return get("userinfo");
    }

    public static void setUserInfo(boolean isSave, String userInfo){
        set("userinfo", userInfo);
        if (isSave)
            save();
    }

    public static String getEpgs(){
        return get("epgs");
    }

    public static void setEpgs(boolean aIsSave, String aEpgs){
        set("epgs", aEpgs);
        if(aIsSave) {
            save();
        }
    }

    public static String getEpg(){
        return get("epg");
    }

    public static void setEpg(boolean aIsSave, String aEpg){
        set("epg", aEpg);
        if(aIsSave) {
            save();
        }
    }

    public static String getProtocol(){
        return get("protocol");
    }

    public static void setProtocol(boolean aIsSave, String aProtocol){
        set("protocol", aProtocol);
        if(aIsSave) {
            save();
        }
    }

    public static String getUserInput(){
        return get("user_input");
    }

    /**
     * aIsSave is ignored; the file is always written.
     */
    public static void setUserInput(boolean aIsSave, String aUserInput){
        set("user_input", aUserInput);
        save();
    }

    public static String getPasswordInput(){
        return get("password_input");
    }

    /**
     * aIsSave is ignored; the file is always written after set encrypts the value.
     */
    public static void setPasswordInput(boolean aIsSave, String aPasswordInput){
        set("password_input", aPasswordInput);
        save();
    }

    public static String getChannel(){
        return get("channel");
    }

    public static void setChannel(boolean aIsSave, String aChannel){
        set("channel", aChannel);
        if(aIsSave){
            save();
        }
    }

    /**
     * auto-play is not seeded by default_param, so getAutoPlay returns an empty string until this
     * runs.
     */
    public static void setAutoPlay(Boolean aIsSave, boolean isAutoPlay){
        set("auto-play",isAutoPlay?"true":"false");
        if(aIsSave){
            save();
        }
    }

    public static String getAutoPlay(){
        return get("auto-play");
    }

    public static String getDecode(){
        return get("decode");
    }

    /**
     * Distinct from quality; this key has no default and reads as an empty string until set.
     */
    public static String getDefaultQuality() {
        return get("default_quality");
    }

    public static void setDefaultQuality(Boolean aIsSave, String aQuality){
        set("default_quality", aQuality);
        if(aIsSave){
            save();
        }
    }

    public static void setDecode(boolean aIsSave, String aDecode){
        set("decode", aDecode);
        if(aIsSave) {
            save();
        }
    }

    /**
     * Falls back to the parsed DefaultParam value when the stored one is not an integer; if that
     * default is not numeric either, the exception propagates to the caller.
     */
    public static int getWlBitrateMode(){
        int lBitrateMode = 0;
        try {
            lBitrateMode = Integer.valueOf(get("wlbitratemode"));
        } catch (Exception lEx) {
            lEx.printStackTrace();
            lBitrateMode = Integer.valueOf(DefaultParam.wlbitratemode);
        }
        return lBitrateMode;
    }

    public static void setWlBitrateMode(boolean aIsSave, int aBitrateMode){
        set("wlbitratemode", String.valueOf(aBitrateMode));
        if(aIsSave){
            save();
        }
    }

    public static String getFunctionGuideURL(){
        return get("function_guide");
    }

    public static void setFunctionGuideURL(boolean aIsSave, String aFunctionGuideURL){
        set("function_guide", aFunctionGuideURL);
        if(aIsSave) {
            save();
        }
    }

    public static String getEventUtc(){
        // Returns the text 0 when nothing is stored.
        return TextUtils.isEmpty(get("event_utc"))?"0":get("event_utc");
    }
    /**
     * Memory only; persisted by a later save.
     */
    public static void setEventUtc(String aEventUtc){
        set("event_utc",aEventUtc);
    }
}
