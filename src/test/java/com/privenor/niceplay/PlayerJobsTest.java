package com.privenor.niceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.base.application.MyApplication;
import com.base.config.ConfigManager;
import com.base.player.VideoPlayer;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.epg.EPGManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.sync.SyncManager;
import com.quabera.ui.home.PlayerActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.StandIns;

/** Issue 6: the player jobs, from the detail page (PlayerActivity) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    @Test
    public void playVodFromDetailPage() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandInServer server = login("alice", "alice-pw-1");
        MediaBean media = MediaManager.detail(3, "s3001", 1, 10, null, "zh");
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra(PlayerActivity.MEDIABEAN, media)).setup().get();
        final VideoPlayer player = waitPlaying(activity);
        System.out.println("URL " + player.getCurrentUrl());
    }

    static StandInServer login(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer s = StandIns.pointApp(app);
        Parameter.setUser(true, user);
        Parameter.setPassword(true, password);
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                        true, android.net.NetworkInfo.State.CONNECTED));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        EPGManager.init(MyApplication.CACHE_DIR_FULL);
        SyncManager.init(MyApplication.CACHE_DIR_FULL);
        ColumnManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        CategoryManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        MediaManager.init(MyApplication.CACHE_DIR_FULL);
        ConfigManager.getInstance().initialize(app);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return !"DEFAULT_TOKEN".equals(SoapClient.getEpgsToken())
                        && ConfigManager.getInstance().loadCachedConfig() != null;
            }
        }));
        return s;
    }

    /** Fires the surface (the ijk path opens only after surfaceCreated) and waits until playing. */
    static VideoPlayer waitPlaying(PlayerActivity activity) throws Exception {
        final VideoPlayer player = fvp(activity).getCurrentPlayer();
        assertNotNull(player);
        SurfaceView sv = find(player.rootView, SurfaceView.class);
        for (android.view.SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(sv.getHolder());
        }
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return player.isPlaying();
            }
        }));
        return player;
    }

    static FragmentVideoPlayer fvp(PlayerActivity activity) {
        return org.robolectric.util.ReflectionHelpers.getField(activity.mFragmentMediaDetail, "playerFragment");
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
