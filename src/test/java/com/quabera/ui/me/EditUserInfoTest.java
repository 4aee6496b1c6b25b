package com.quabera.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.upload.image.SelectImageHome;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.soap.SoapListener;
import com.jalnotor.sdk.userinfo.EditUserInfo;
import com.jalnotor.sdk.userinfo.EditUserInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privenor.jxysj.util.LoginUtil;
import com.privenor.niceplay.jxysj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.StandIns;

/** A new nickname and a new photo are stored on SMPAPI and show on the Me page after a restart. */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoTest {

    @Test
    public void newNickNameAndPhotoShowOnTheMePageAfterARestart() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final StandInServer server = StandIns.pointApp(RuntimeEnvironment.getApplication());
        startApp();
        // as SplashActivity sets them up
        com.base.application.MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(app));
        // The wait only ends once Parameter reports alice as the logged-in user.
        LoginUtil.login(app, "alice", "alice-pw-1", "13800000001", "ysj", "", true);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "alice".equals(Parameter.getUser()) && Parameter.getIsLogin();
            }
        }));

        // The nickname change is confirmed by the "修改成功" toast.
        ChangeNickNameActivity nick = Robolectric.buildActivity(ChangeNickNameActivity.class).setup().get();
        ((EditText) nick.findViewById(R.id.nick_name)).setText("爱丽丝");
        nick.findViewById(R.id.change_nick_name).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "修改成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));

        // A small 8x8 JPEG in the cache dir stands as the picked photo.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(picked);
        bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        ArrayList<String> files = new ArrayList<String>();
        files.add(picked.getAbsolutePath());
        // Permissions are granted before the tap, so the tap is expected to start the image picker
        // for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        edit.findViewById(R.id.image).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(SelectImageHome.class.getName(), pick.getComponent().getClassName());
        // Returns the picker's result as SelectImageHome would, with the paths under the "files"
        // extra.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("files", files));
        final String photoUrl = "https://" + server.httpsHost() + "/smpapi/users/photo/alice";
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return photoUrl.equals(EditUserInfoManager.info.getPhoto());
            }
        }));

        // restart: nothing kept in memory or in the local cache; the Me page reads the user back from SMPAPI
        EditUserInfoManager.info = new EditUserInfo();
        // Clears the "userinfo" preferences so nothing cached locally can fill the page.
        app.getSharedPreferences("userinfo", 0).edit().clear().commit();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's views findable right after this line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMe()).commitNow();
        final TextView name = (TextView) host.findViewById(R.id.login_info);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "爱丽丝".equals(name.getText().toString());
            }
        }));
        // UIL keys what an image view loads as "<uri>_<width>x<height>"
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) host.findViewById(R.id.image));
        // The message shows the actual loading key if the check fails.
        assertTrue(loading, loading.startsWith(photoUrl + "_"));
    }

    /** The app's start: the default account logs in to OIS, which hands out the other servers' addresses. */
    private static void startApp() throws Exception {
        // The proxy answers every SoapListener call with null, so every listener method must
        // return void or an object type. A primitive return type would make the proxy throw.
        final boolean[] ok = {false};
        SoapListener listener = (SoapListener) Proxy.newProxyInstance(SoapListener.class.getClassLoader(),
                new Class[]{SoapListener.class}, new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object p, java.lang.reflect.Method m, Object[] args) {
                        // With |= the flag stays true once onLoginSuccess arrives; later callbacks
                        // cannot reset it.
                        ok[0] |= m.getName().equals("onLoginSuccess");
                        return null;
                    }
                });
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true, listener);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ok[0];
            }
        }));
    }

    /** Runs the main looper while waiting for the app's threads, at most 20 s. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms and idles the main looper so posted callbacks run. It returns false
        // after 20 s, and an exception from the condition escapes.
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
