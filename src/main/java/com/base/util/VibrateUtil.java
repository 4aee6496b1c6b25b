package com.base.util;

import android.content.Context;
import android.os.Vibrator;

/** 遥控器按键的震动反馈 */
public class VibrateUtil {

    public static void vibrate(Context context, long milliseconds) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices without a vibrator are skipped. The VIBRATE permission is still required.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
