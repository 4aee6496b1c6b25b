/*
 * Holds client settings as plain properties: upload limits for images and videos, retry settings,
 * a debug flag, an image URL, and many text and URL strings. Numeric and boolean fields start from
 * their field defaults. Every string without an initializer stays null until its setter runs.
 * Setters store values unchanged, with no range or null checks. ConfigManager.parseConfigData
 * creates one instance per parsed file and sets only the image URL and the two retry values, while
 * ConfigManager's download task reads the upload limits, cartUrl, androidVersion and functionUrl.
 * toString prints most fields under snake_case labels.
 */
package com.base.config;

/**
 * 配置信息
 */
public class ConfigData {

    //图片最大大小
    private int imageSize = 10;
    //视频最大大小
    private int videoSize = 100;
    //图片最大数量
    private int imageNum = 15;
    //视频最大数量
    private int videoNum = 5;

    /**
     * The string fields from here through openMenberContent have no initializer, so each reads as
     * null until set, and toString prints the word null for it.
     */
    private String loginRemindDxAuto;
    private String loginRemindDxGet;
    private String loginRemindNoDx;
    private String notifyNoWifi;
    private String loginRemindNoRegisTitle;
    private String loginRemindDxAutoTitle;
    private String loginRemindNoDxTitle;
    private String notifyNoWifiTitle;
    /**
     * Kept as text; nothing in this class parses it into a number, so callers must convert it
     * themselves and handle null.
     */
    private String notifyDelayTime;
    private String membership;
    private String flow;
    private String cart;
    private String subscrib;
    private String feedback;
    private String function;
    private String functionUrl;

    private String check;
    private String multiscreen;
    private String remote;
    private String uploadmedia;
    private String share;
    private String advise;
    private String about;
    private String referrer;
    private String qualityAutoVod;
    private String qualityAutoLive;
    private String flowUrl;
    private String cartUrl;
    /**
     * Must be non-empty, together with cartUrl, before ConfigManager's download task applies any
     * upload limit or guide URL.
     */
    private String androidVersion;
    /**
     * Not included in toString output.
     */
    private String userInfo;
    private String shareContent;
    private String openMenberContent;
    
    /**
     * Starts true, so a fresh instance reports the switch as enabled; it is left out of toString.
     */
    private boolean switchEnabled = true;
    private String messageCenter;
    
    /**
     * Starts false and is left out of toString.
     */
    private boolean debugMode = false;
    /**
     * parseConfigData replaces this default with the text of an event_url element; when the file
     * has no such element, the built-in value remains.
     */
    private String lookForwardImageUrl = "https://203.0.113.43:28443/mps/public/images/look-forward.jpg";
    
    /**
     * parseConfigData fills this from an hk_days_num element; text that Integer.parseInt rejects
     * leaves 5 in place.
     */
    private int retryCount = 5;
	/**
	 * parseConfigData fills this from a zj_days_num element; a missing or non-numeric element
	 * leaves 5.
	 */
	private int retryInterval = 5;

    public int getRetryCount() {
		return retryCount;
	}
	/**
	 * Accepts any int, including zero or negative values; no bounds are enforced here or in
	 * parseConfigData.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
	public int getRetryInterval() {
		return retryInterval;
	}
	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}
    
	public String getLookForwardImageUrl() {
		return lookForwardImageUrl;
	}
	public void setLookForwardImageUrl(String lookForwardImageUrl) {
		this.lookForwardImageUrl = lookForwardImageUrl;
	}
    public boolean isDebugMode() {
		return debugMode;
	}
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
	public String getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
    public boolean isSwitchEnabled() {
		return switchEnabled;
	}
	public void setSwitchEnabled(boolean switchEnabled) {
		this.switchEnabled = switchEnabled;
	}
	public String getShareContent() {
		return shareContent;
	}
	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
	public String getOpenMenberContent() {
		return openMenberContent;
	}
	public void setOpenMenberContent(String openMenberContent) {
		this.openMenberContent = openMenberContent;
	}
	public String getFunction() {
		return function;
	}
	public void setFunction(String function) {
		this.function = function;
	}
	/**
	 * ConfigManager's task hands this to Parameter.setFunctionGuideURL only when it is non-empty,
	 * so a null or empty value results in no call.
	 */
	public String getFunctionUrl() {
		return functionUrl;
	}
	public void setFunctionUrl(String functionUrl) {
		this.functionUrl = functionUrl;
	}
	/**
	 * Treated as megabytes: ConfigManager's task multiplies it by 1024*1024, so the default 10
	 * becomes 10485760 bytes in UploadManager.MAX_PIC_SIZE.
	 */
	public int getImageSize() {
		return imageSize;
	}
	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}
	/**
	 * Also megabytes: the default 100 becomes 104857600 bytes in UploadManager.MAX_VIDEO_SIZE. The
	 * product is computed as an int, so it exceeds Integer.MAX_VALUE once this reaches 2048.
	 */
	public int getVideoSize() {
		return videoSize;
	}
	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}
	/**
	 * Copied unchanged into UploadManager.MAX_PIC_NUM by ConfigManager's task; the default is 15.
	 */
	public int getImageNum() {
		return imageNum;
	}
	public void setImageNum(int imageNum) {
		this.imageNum = imageNum;
	}
	/**
	 * Copied unchanged into UploadManager.MAX_VIDEO_NUM; the default is 5.
	 */
	public int getVideoNum() {
		return videoNum;
	}
	public void setVideoNum(int videoNum) {
		this.videoNum = videoNum;
	}
	public String getLoginRemindDxAuto() {
		return loginRemindDxAuto;
	}
	public void setLoginRemindDxAuto(String loginRemindDxAuto) {
		this.loginRemindDxAuto = loginRemindDxAuto;
	}
	public String getLoginRemindDxGet() {
		return loginRemindDxGet;
	}
	public void setLoginRemindDxGet(String loginRemindDxGet) {
		this.loginRemindDxGet = loginRemindDxGet;
	}
	public String getLoginRemindNoDx() {
		return loginRemindNoDx;
	}
	public void setLoginRemindNoDx(String loginRemindNoDx) {
		this.loginRemindNoDx = loginRemindNoDx;
	}
	public String getLoginRemindNoRegisTitle() {
		return loginRemindNoRegisTitle;
	}
	public void setLoginRemindNoRegisTitle(String loginRemindNoRegisTitle) {
		this.loginRemindNoRegisTitle = loginRemindNoRegisTitle;
	}
	public String getLoginRemindDxAutoTitle() {
		return loginRemindDxAutoTitle;
	}
	public void setLoginRemindDxAutoTitle(String loginRemindDxAutoTitle) {
		this.loginRemindDxAutoTitle = loginRemindDxAutoTitle;
	}
	public String getLoginRemindNoDxTitle() {
		return loginRemindNoDxTitle;
	}
	public void setLoginRemindNoDxTitle(String loginRemindNoDxTitle) {
		this.loginRemindNoDxTitle = loginRemindNoDxTitle;
	}
	public String getNotifyNoWifiTitle() {
		return notifyNoWifiTitle;
	}
	public void setNotifyNoWifiTitle(String notifyNoWifiTitle) {
		this.notifyNoWifiTitle = notifyNoWifiTitle;
	}
	public String getMembership() {
		return membership;
	}
	public void setMembership(String membership) {
		this.membership = membership;
	}
	public String getFlow() {
		return flow;
	}
	public void setFlow(String flow) {
		this.flow = flow;
	}
	public String getCart() {
		return cart;
	}
	public void setCart(String cart) {
		this.cart = cart;
	}
	public String getSubscrib() {
		return subscrib;
	}
	public void setSubscrib(String subscrib) {
		this.subscrib = subscrib;
	}
	public String getFeedback() {
		return feedback;
	}
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
	public String getCheck() {
		return check;
	}
	public void setCheck(String check) {
		this.check = check;
	}
	public String getMultiscreen() {
		return multiscreen;
	}
	public void setMultiscreen(String multiscreen) {
		this.multiscreen = multiscreen;
	}
	public String getRemote() {
		return remote;
	}
	public void setRemote(String remote) {
		this.remote = remote;
	}
	public String getUploadmedia() {
		return uploadmedia;
	}
	public void setUploadmedia(String uploadmedia) {
		this.uploadmedia = uploadmedia;
	}
	public String getShare() {
		return share;
	}
	public void setShare(String share) {
		this.share = share;
	}
	public String getAdvise() {
		return advise;
	}
	public void setAdvise(String advise) {
		this.advise = advise;
	}
	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	public String getReferrer() {
		return referrer;
	}
	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}
	public String getQualityAutoVod() {
		return qualityAutoVod;
	}
	public void setQualityAutoVod(String qualityAutoVod) {
		this.qualityAutoVod = qualityAutoVod;
	}
	public String getQualityAutoLive() {
		return qualityAutoLive;
	}
	public void setQualityAutoLive(String qualityAutoLive) {
		this.qualityAutoLive = qualityAutoLive;
	}
	public String getFlowUrl() {
		return flowUrl;
	}
	public void setFlowUrl(String flowUrl) {
		this.flowUrl = flowUrl;
	}
	/**
	 * ConfigManager's task requires this to be non-empty before applying anything, and it passes
	 * this value to Parameter.setUserInfo.
	 */
	public String getCartUrl() {
		return cartUrl;
	}
	public void setCartUrl(String cartUrl) {
		this.cartUrl = cartUrl;
	}
	public String getAndroidVersion() {
		return androidVersion;
	}
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}
	public String getNotifyNoWifi() {
		return notifyNoWifi;
	}
	public void setNotifyNoWifi(String notifyNoWifi) {
		this.notifyNoWifi = notifyNoWifi;
	}
	public String getNotifyDelayTime() {
		return notifyDelayTime;
	}
	public void setNotifyDelayTime(String notifyDelayTime) {
		this.notifyDelayTime = notifyDelayTime;
	}
	public String getMessageCenter() {
		return messageCenter;
	}
	public void setMessageCenter(String messageCenter) {
		this.messageCenter = messageCenter;
	}
	
	/**
	 * Six fields are left out: userInfo, switchEnabled, debugMode, lookForwardImageUrl, retryCount
	 * and retryInterval. Labels use snake_case, so cartUrl prints as cart_url.
	 */
	@Override
	public String toString() {
		return "ConfigData [loginremind_dx_auto=" + loginRemindDxAuto + 
				", loginremind_dx_get=" + loginRemindDxGet
				+ ", loginremind_no_dx=" + loginRemindNoDx + 
				", notify_no_wifi=" + notifyNoWifi
				+ ", loginremind_no_regis_title=" + loginRemindNoRegisTitle
				+ ", loginremind_dx_auto_title=" + loginRemindDxAutoTitle
				+ ", loginremind_no_dx_title=" + loginRemindNoDxTitle
				+ ", notify_no_wifi_title=" + notifyNoWifiTitle
				+ ", notify_delay_time=" + notifyDelayTime 
				+ ", membership=" + membership
				+ ", flow=" + flow
				+ ", cart=" + cart
				+ ", subscrib=" + subscrib
				+ ", feedback=" + feedback
				+ ", check=" + check
				+ ", multiscreen=" + multiscreen
				+ ", remote=" + remote 
				+ ", uploadmedia=" + uploadmedia
				+ ", share=" + share
				+ ", advise=" + advise
				+ ", about=" + about
				+ ", referrer=" + referrer
				+ ", quality_auto_vod=" + qualityAutoVod
				+ ", quality_auto_live=" + qualityAutoLive
				+ ", flow_url=" + flowUrl
				+ ", cart_url=" + cartUrl
				+ ", android_version=" + androidVersion 
				+ ", imageSize=" + imageSize
				+ ", videoSize=" + videoSize
				+ ", imageNum=" + imageNum
				+ ", videoNum=" + videoNum
				+ ", function=" + function
				+ ", function_url=" + functionUrl
				+ ", open_menber_content=" + openMenberContent
				+ ", share_content=" + shareContent
				+ ", message_center=" + messageCenter  + "]";
	}
}
