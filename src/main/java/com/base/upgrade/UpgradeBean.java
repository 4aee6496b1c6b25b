/*
 * A serializable record of one upgrade entry. It holds the package URL and MD5, whether an upgrade
 * applies, per-language prompt texts, the target app identity, and system fields for hardware,
 * project, serial and MAC start/end values. Every string field starts empty rather than null.
 * getMessageByLanguage picks the text for the language code from Parameter and falls back to the
 * generic msg.
 */
package com.base.upgrade;

import android.text.TextUtils;

import com.jalnotor.sdk.param.Parameter;

import java.io.Serializable;

public class UpgradeBean implements Serializable {

	private static final long serialVersionUID = 2179560047608991043L;

	public boolean isApp = true;
	public String url = "";
	public String md5 = "";
	
	public boolean isupgrade = false;
	public boolean interactive = true;
	
	public String msg = "";
	public String msg_zh = "";
	public String msg_zhhk = "";
	public String msg_en = "";
	public String msg_fil = "";
	public String msg_ko = "";
	public String msg_th = "";
	public String msg_vie = "";
	public String msg_ind = "";

	public String appPackageName = "";
	public String appVersionName = "";
	public int appVersionCode = 0;

	public String systemHardware = "";
	public String systemProject = "";
	public String systemSerialStart = "";
	public String systemSerialEnd = "";
	public String systemMacStart = "";
	public String systemMacEnd = "";
	public String systemVersion = "";
	public String systemChipType = "";
	public boolean systemBackup = false;
	
	@Override
	public String toString() {
		// interactive is printed under the label "mode".
		return("isApp: " + isApp + ", url: " + url
				+ ", md5: " + md5 + ", isupgrade: " + isupgrade + ", mode: " + interactive
				+ ", msg: " + msg 
				+ ", msg_zh: " + msg_zh + ", msg_zhhk: " + msg_zhhk
				+ ", msg_en: " + msg_en + ", msg_ko: " + msg_ko 
				+ ", msg_vie: " + msg_vie + ", msg_th: " + msg_th 
				+ ", msg_ind: " + msg_ind + ", msg_fil: " + msg_fil
				+ ", packageName: " + appPackageName
				+ ", versionCode: " + appVersionCode + ", versionName: " + appVersionName
				+ ", systemVersion: " + systemVersion + ", systemChipType: " + systemChipType
				+ ", systemBackup: " + systemBackup 
				+ ", hardware: " + systemHardware + ", project: " + systemProject 
				+ ", serialStart: " + systemSerialStart + ", serialEnd: " + systemSerialEnd 
				+ ", macStart: " + systemMacStart + ", macEnd: " + systemMacEnd);
	}
	
	public String getMessageByLanguage() {
		// Codes are matched exactly and case-sensitively: "zh_hk" picks msg_zhhk, while "ZH", "fr"
		// or a null language fall through to msg.
		String language = Parameter.get("language");
		String message = null;

		if (language != null) {
			if (language.equals("zh")) {
				message = msg_zh;
				
			} else if (language.equals("zh_hk")) {
				message = msg_zhhk;
				
			} else if (language.equals("en")) {
				message = msg_en;
				
			} else if (language.equals("ind")) {
				message = msg_ind;
				
			} else if (language.equals("ko")) {
				message = msg_ko;
				
			} else if (language.equals("fil")) {
				message = msg_fil;
				
			} else if (language.equals("th")) {
				message = msg_th;
				
			} else if (language.equals("vie")) {
				message = msg_vie;
			}
		}
		
		// A matched but empty localized text also falls back; language "ko" with msg_ko "" returns
		// msg.
		if (TextUtils.isEmpty(message)) {
			message = msg;
		}
		
		return message;
	}
	
}
