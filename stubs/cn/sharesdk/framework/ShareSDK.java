/*
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), not the real library. Nothing is sent
 * anywhere: each share is recorded in memory so a test can read what the app shared.
 */
package cn.sharesdk.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final List<Platform.ShareParams> shared =
            Collections.synchronizedList(new ArrayList<Platform.ShareParams>());

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            p = new Platform(name);
            platforms.put(name, p);
        }
        return p;
    }

    /** What was shared so far, oldest first (for tests). */
    public static List<Platform.ShareParams> getSharedRecords() {
        synchronized (shared) {
            return new ArrayList<Platform.ShareParams>(shared);
        }
    }

    public static void clearSharedRecords() {
        shared.clear();
    }

    static void record(Platform.ShareParams params) {
        shared.add(params);
    }
}
