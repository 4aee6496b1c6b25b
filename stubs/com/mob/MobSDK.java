/*
 * Stand-in for MobSDK (com.mob.MobSDK), not the real library: it only remembers the
 * application context; nothing is registered with or sent to Mob's servers.
 */
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }
}
