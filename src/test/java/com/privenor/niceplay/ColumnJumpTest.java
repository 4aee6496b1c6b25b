package com.privenor.niceplay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.base.application.MyApplication;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.privenor.jxysj.activity.SpecialActivity;
import com.privenor.niceplay.jxysj.R;
import com.quabera.main.ui.VodActivity;
import com.quabera.me.ui.WebViewActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;

/** A column opened from home gets the screen its routing names (VOD, topic, web). */
@RunWith(RobolectricTestRunner.class)
public class ColumnJumpTest {

    @Test
    public void vodTopicAndWebColumnsOpenTheirScreens() throws Exception {
        boot();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        // Column 2 routes to the VOD screen.
        Activity vod = open(home, column(2));
        assertTrue(vod instanceof VodActivity);

        Activity topic = open(home, column(16));
        assertTrue(topic instanceof SpecialActivity);
        // The topic screen fills this container after it opens, so the test waits for at least one
        // child.
        final ViewGroup content = (ViewGroup) topic.findViewById(R.id.pfs_content);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return content.getChildCount() > 0;
            }
        }));

        Activity web = open(home, column(50));
        assertTrue(web instanceof WebViewActivity);
        assertTrue(web.getIntent().getStringExtra("msgurl").endsWith("/public/pages/event.html"));
    }

    private static ColumnBean column(int id) {
        for (ColumnBean c : ColumnManager.getByPid(0)) {
            if (c.getId() == id) {
                return c;
            }
        }
        // Fails with the id instead of returning null.
        throw new AssertionError("no column " + id);
    }

    private static Activity open(Activity from, ColumnBean column) throws Exception {
        ColumnJumpUtil.jumpToColumn(from, column, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent here means the column started no screen.
        assertNotNull(started);
        Activity a = (Activity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // Runs the new screen's posted startup work once before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** What SplashActivity.initSdk does for the browse screens: log in, load the columns. */
    static void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.pointApp(app);
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        ColumnManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        CategoryManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        MediaManager.init(MyApplication.CACHE_DIR_FULL);
        // This wait's result is ignored, so it only gives extra time. The stricter check below
        // decides.
        StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ColumnManager.getByPid(0) != null;
            }
        });
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check requires more than three top-level columns, not just a non-null list.
                return ColumnManager.getByPid(0) != null && ColumnManager.getByPid(0).size() > 3;
            }
        }));
    }
}
