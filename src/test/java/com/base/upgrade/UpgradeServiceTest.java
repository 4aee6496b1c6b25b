package com.base.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.jxysj.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.StandIns;

/** The stand-in's newer version is offered, downloaded, checked and handed to the installer; the same version is not. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest {

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalledTheSameVersionIsNot() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandIns.pointApp(app);
        // The trailing "?" lets the query built below start straight with "id=" and no separator
        // of its own.
        Parameter.setUpgradeUrl(false, "http://" + server.httpHost() + "/public/upgrade/ysj/android-phone/config.ini?");
        // the intent MainActivity.startUpgradeService() binds with (it runs only when MyApplication.isForYSJAlone)
        Intent intent = new Intent(app, UpgradeService.class);
        intent.putExtra("UpgradeAction", new UpgradeAction(1001, Parameter.getUpgradeUrl() + "id=" + Parameter.getTerminalId()
                + "&mac=" + Parameter.getMac() + "&hard_ver=" + Parameter.getHardVer() + "&soft_ver=" + Parameter.getSoftVer(),
                false, false, 0));

        // installed version 2 = the stand-in's version: a check the user asks for says there is nothing new
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The version is set before the service is created, so its first check already compares
        // against 2.
        installed.versionCode = 2;
        UpgradeService service = Robolectric.buildService(UpgradeService.class, intent).create().get();
        // setPackage limits the broadcast to this app, so only its own receivers get the check
        // request.
        Intent check = new Intent("com.huaxia.news.action.UPGRADE").setPackage(app.getPackageName());
        check.putExtra("UpgradeAction", new UpgradeAction(1001, Parameter.getUpgradeUrl(), true, false, 0));
        app.sendBroadcast(check);
        assertTrue(waitFor(toastIs(app.getString(R.string.upgrade_check_no_new_version))));
        // With equal versions no offer screen may start; the toast alone is the answer.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The first service is ended before a second one is built with installed version 1.
        service.onDestroy();

        installed.versionCode = 1;
        // No broadcast this time: building and binding the service alone is expected to lead to
        // the offer.
        Robolectric.buildService(UpgradeService.class, intent).create().bind();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        }));
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityUpgrade.class.getName(), offer.getComponent().getClassName());
        Robolectric.buildActivity(ActivityUpgrade.class, offer).setup();
        // Accepting in the offer dialog starts the download; the next started activity is the
        // installer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        }));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // replaceFirst drops the last path segment, so only authority and folder are compared,
        // e.g. ".../upgrade/a.apk" becomes ".../upgrade/".
        assertEquals("content://privenor.com.ysj.fileprovider/upgrade/", install.getData().toString().replaceFirst("[^/]*$", ""));
        // The URI's file name maps back to the "upgrade" folder of the external cache, where the
        // download was written.
        File apk = new File(app.getExternalCacheDir(), "upgrade/" + install.getData().getLastPathSegment());
        // The downloaded file must match the expected digest, so a partial or corrupted download
        // fails here.
        assertTrue(FileVerifier.verify(apk.getPath(), "8320c19474bc3d364acbbf1563c8a1f2"));
    }

    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Toast t = ShadowToast.getLatestToast();
                // The view is checked for null and type before the cast, so a toast without a
                // TextView counts as no match.
                return t != null && t.getView() instanceof TextView
                        && text.equals(((TextView) t.getView()).getText().toString());
            }
        };
    }

    /** Runs the main looper while waiting for the app's threads, at most 20 s. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 20 s with a 50 ms pause per round. It returns false rather than
        // throwing, so the caller's assertTrue reports the failure.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each round drains tasks posted to the main looper; without this, results posted from
            // worker threads would never be handled.
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
