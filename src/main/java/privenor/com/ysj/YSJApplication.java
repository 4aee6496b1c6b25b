/*
 * Application entry point that initialises the Mob SDK and the upload manager, enables multidex,
 * and registers itself on the default EventBus. Through the bus it handles app-wide share and
 * message-click events. Share events are routed by their type to ShareUtilCustom, and message
 * clicks open MsgActivity in a new task.
 */
package privenor.com.ysj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.base.sharesdk.ShareEventContent;
import com.base.upload.media.config.UploadVideoManager;
import com.mob.MobSDK;
import com.privenor.jxysj.bean.MessageClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.quabera.msg.MsgActivity;
import privenor.com.ysj.sharesdk.ShareUtilCustom;

public class YSJApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        MobSDK.init(this);
        // Once registered, the @Subscribe handlers below receive events posted on the default bus
        // by any component; by EventBus default they run on the posting thread.
        EventBus.getDefault().register(this);
        UploadVideoManager.getInstance().init(this, 1, false, false, "ysj");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, which comes before onCreate, so the
        // secondary dex files are available before any class in them is loaded.
        MultiDex.install(this);
    }

    @Subscribe
    public void onShareEvent(ShareEventContent shareEventContent) {
        Platform plat = null;
        // Type 0 shares directly to Wechat friends, 1 to WechatMoments, and 2 to QQ through the
        // one-key share UI; any other type does nothing.
        switch (shareEventContent.getType()) {
        case 0:
            plat = ShareSDK.getPlatform(Wechat.NAME); /// 微信好友
            // With a null listener no share callbacks come back here, but ShareUtilCustom still
            // shows its own failure toasts.
            ShareUtilCustom.ShowShare(this,
                    shareEventContent.getDesc(),
                    shareEventContent.getUrl(),
                    shareEventContent.getImgUrl(),
                    shareEventContent.getTitle(),
                    plat, null);
            break;
        case 1:
            plat = ShareSDK.getPlatform(WechatMoments.NAME);//微信朋友圈
            ShareUtilCustom.ShowShare(this,
                    shareEventContent.getDesc(),
                    shareEventContent.getUrl(),
                    shareEventContent.getImgUrl(),
                    shareEventContent.getTitle(),
                    plat, null);
            break;
        case 2:
            plat = ShareSDK.getPlatform(QQ.NAME);
            // QQ goes through showShare, which takes a platform name and opens the OnekeyShare
            // flow instead of sharing through a Platform object.
            ShareUtilCustom.showShare(this,
                    shareEventContent.getDesc(),
                    shareEventContent.getUrl(),
                    shareEventContent.getImgUrl(),
                    shareEventContent.getTitle(), QQ.NAME);
            break;
        default:
            break;
        }
    }

    @Subscribe
    public void onMessageClickEvent(MessageClickEvent messageClickEvent) {
        Intent intent = new Intent(this, MsgActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
        // context rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
