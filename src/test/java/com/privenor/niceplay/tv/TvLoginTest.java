package com.privenor.niceplay.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.base.application.MyApplication;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.SplashActivity;
import com.privenor.niceplay.jxysj.R;
import com.zalritix.videoplus.client.jxsdk.JxSessionCache;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyBean;
import com.zalritix.videoplus.client.jxsdk.jx.YstApiUtils;
import com.zalritix.videoplus.client.jxsdk.model.BaseModelCallBack;
import com.zalritix.videoplus.client.jxsdk.util.ConfigStore;
import com.zalritix.videoplus.client.jxsdk.xmpp.XmppConnection;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;
import standin.server.StandIns;

/** The app logs in to BIMS and XMPP and lists the user's boxes, the last one selected. */
@RunWith(RobolectricTestRunner.class)
public class TvLoginTest {

    @Test
    public void mainActivityIsRefusedItsAppIdThenTheLoginListsTheBoxesLastSelected() throws Exception {
        // signIn already asserts both init outcomes. This test checks what the login left behind.
        signIn("13800000001");
        assertTrue(ShadowLog.getLogsForTag("MainActivity").toString().contains("未授权"));
        assertEquals(2, MyApplication.familyBeens.size());
        // Index 0 keeps its id. The last entry is the one signIn marked "select", and setTvSelect
        // made tv9002 the session's device.
        assertEquals("tv9001", MyApplication.familyBeens.get(0).getId());
        assertEquals("select", MyApplication.familyBeens.get(1).getRawNickName());
        assertEquals("tv9002", JxSessionCache.getFamilyDevice().getTvUid());
        assertEquals("u10001@xmpp.standin", JxSessionCache.getUserInfo().getJid());
    }

    static StandInServer server;

    /**
     * Starts MainActivity, whose initTvScreen is refused (its app id is not the one JxLoginHelper
     * accepts), then runs the same login behind that check with the id JxLoginHelper accepts and the
     * rest of initTvScreen's success branch, until XMPP is connected.
     */
    static MainActivity signIn(String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Kept static so TvBindTest and TvCastTest read this server's host and store.
        server = StandIns.pointApp(app);
        Parameter.set("uplog", server.httpHost()); // the app's usage reports go to loopback too
        Parameter.save();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // Points the SDK's BIMS requests at the server before any login happens.
        ConfigStore.getInstance().put("BIMS_BOOT_URL", "http://" + server.httpHost() + "/bims/");
        // the app starts as a host app starts it (as StartTest does): splash, skip, MainActivity
        Intent host = new Intent(app, SplashActivity.class).putExtra("mobile", user).putExtra("location", "standin-host");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, host).setup().get();
        // Advances 1.5 s of looper time so the splash's delayed start-up tasks run before the
        // skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        splash.findViewById(R.id.version_text_top).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Set before MainActivity is built, so init reads this user through Parameter.getUser.
        Parameter.setUser(true, user); // logged in as a user the stand-ins hold
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity's own init was refused, so tvInited must still be false here.
        assertFalse(MyApplication.tvInited);
        // The first id must be refused with the refusal text. The second must succeed with empty
        // info.
        assertEquals("true:未授权", init(main, "YOUR_APP_ID"));
        assertEquals("false:", init(main, "HW1001"));
        // Set by hand because initTvScreen's success branch is replayed here, not run by
        // MainActivity.
        MyApplication.tvInited = true;
        // A one-element array lets the anonymous callback hand back its result.
        final Object[] list = new Object[1];
        MyApplication.apiUtils.getTvList(new BaseModelCallBack<List<FamilyBean>>() {
            @Override
            public void onResponse(List<FamilyBean> familyBeens) {
                list[0] = familyBeens;
            }
        });
        // Waits for both the list and the XMPP connection, because the list can arrive first.
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list[0] != null && XmppConnection.getInstance().isConnected();
            }
        }));
        @SuppressWarnings("unchecked")
        List<FamilyBean> familyBeens = (List<FamilyBean>) list[0];
        // With an empty list nothing is selected, and familyBeens and isTvConnect keep their old
        // values.
        if (familyBeens.size() > 0) {
            FamilyBean bean = familyBeens.get(familyBeens.size() - 1);
            bean.setRawNickName("select");
            MyApplication.apiUtils.setTvSelect(bean.getId());
            MyApplication.familyBeens = familyBeens;
            MyApplication.isTvConnect = true;
        }
        return main;
    }

    /** YstApiUtils.init with the parameters initTvScreen passes; returns "failed:info". */
    static String init(Activity activity, String appId) throws Exception {
        // If the callback never comes, result stays null, and init returns null after 20 s because
        // idleUntil's answer is not checked.
        final String[] result = new String[1];
        HashMap<String, String> initParams = new HashMap<>();
        initParams.put("appId", appId);
        // initTvScreen passes the user as phone, name, password and nickname alike.
        initParams.put("phoneNo", Parameter.getUser());
        initParams.put("userName", Parameter.getUser());
        initParams.put("userPassWord", Parameter.getUser());
        initParams.put("userNickName", Parameter.getUser());
        initParams.put("userHeadImg", "");
        MyApplication.apiUtils = YstApiUtils.init(activity, initParams, new YstApiUtils.InitCallBack() {
            @Override
            public void callBack(boolean failed, String info) {
                result[0] = failed + ":" + info;
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    /** Runs the main looper until the condition holds, at most 20 s. */
    static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // The limit is 20 s of wall time, not looper time. Each round runs the due main-thread
        // tasks, then sleeps 50 ms so background threads progress. A timeout returns false instead
        // of throwing, so callers assert the result.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
