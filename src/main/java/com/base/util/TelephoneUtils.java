/*
 * Returns the SIM subscriber ID if READ_PHONE_STATE is granted, and "" otherwise; a null or empty
 * ID also becomes "".
 */
package com.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class TelephoneUtils {

    public static String getImsi(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String tmpImsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        // Logs only whether the ID is present, never the value itself.
        Log.i("TelephoneUtils", "imsi " + (TextUtils.isEmpty(tmpImsi) ? "empty" : "present"));
        if(!TextUtils.isEmpty(tmpImsi)){
            return tmpImsi;
        }
        return "";
    }
}
