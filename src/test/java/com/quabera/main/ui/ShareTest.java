package com.quabera.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.base.application.MyApplication;
import com.jalnotor.sdk.column.ColumnBean;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.jxysj.R;
import com.quabera.me.ui.JavaScriptInterface;
import com.quabera.me.ui.WebViewActivity;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandIns;

/** A web page's share call opens the share dialog; WeChat there hands the title and URL to ShareSDK. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareDialogHandsTitleAndUrlToShareSdk() throws Exception {
        StandIns.pointApp(RuntimeEnvironment.getApplication());
        // The cache path is a static field, set here because nothing else in this test sets it.
        MyApplication.CACHE_DIR_FULL = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ColumnBean web = new ColumnBean();
        web.setId(50);
        // Type 5 with the page address in reMark makes jumpToColumn start WebViewActivity. That
        // started intent is read next.
        web.settType(5);
        web.setTitle("活动");
        web.setReMark("http://" + StandIns.start().httpHost() + "/public/pages/share.html");
        ColumnJumpUtil.jumpToColumn(home, web, null);
        // Read from the application's shadow, where the jump's started activity is recorded.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // what the page's script calls: Android.share(json)
        WebView webView = (WebView) page.findViewById(R.id.webView);
        // "Android" is the name the page's script calls the bridge by.
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(webView).getJavascriptInterface("Android");
        String url = "http://" + StandIns.start().httpHost() + "/public/pages/share.html?id=m2001";
        // The image URL is empty; only the title and URL are checked on the shared record.
        bridge.share("{\"title\":\"长城守卫\",\"content\":\"边关守将的故事\",\"url\":\"" + url + "\",\"imageurl\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The share call must have shown a DialogShare, not just any dialog.
        assertTrue(dialog instanceof DialogShare && dialog.isShowing());
        dialog.findViewById(R.id.wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Platform.ShareParams> shared = ShareSDK.getSharedRecords();
        // One click gives exactly one recorded share, sent to WeChat.
        assertEquals(1, shared.size());
        assertEquals(Wechat.NAME, shared.get(0).getPlatform());
        assertEquals("长城守卫", shared.get(0).get("title"));
        assertEquals(url, shared.get(0).get("url"));
    }
}
