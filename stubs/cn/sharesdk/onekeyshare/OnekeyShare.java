/*
 * Stand-in for ShareSDK's OnekeyShare, not the real library: no share panel is shown;
 * show() shares the parameters to the chosen platform through the Platform stand-in,
 * which records them.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;

    public OnekeyShare() {
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        // No platform set: nothing happens; ShareSDK's OnekeyShare shows its panel.
        if (platform != null) {
            ShareSDK.getPlatform(platform).share(params);
        }
    }
}
