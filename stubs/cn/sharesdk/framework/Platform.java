/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform), not the real library.
 * share() sends nothing: it records the parameters in ShareSDK and reports completion to the
 * listener on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is sent: onComplete is always posted, with an empty map, and onError or onCancel
     * never come, unlike ShareSDK, where the platform reports the outcome.
     */
    public void share(ShareParams params) {
        if (params == null) {
            params = new ShareParams();
        }
        params.platform = name;
        ShareSDK.record(params);
        final PlatformActionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                }
            });
        }
    }

    /** The share parameters; the setters are the ones the app calls, get() reads them back. */
    public static class ShareParams {
        private final Map<String, Object> values = new HashMap<String, Object>();
        String platform;

        public ShareParams() {
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        /** The platform name it was shared to. */
        public String getPlatform() {
            return platform;
        }

        public Object get(String key) {
            return values.get(key);
        }

        @Override
        public String toString() {
            return "ShareParams{platform=" + platform + ", " + values + "}";
        }
    }
}
