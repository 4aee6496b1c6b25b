package com.privenor.fram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.base.application.MyApplication;
import com.base.player.live.LiveDataManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.epg.EPGManager;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.sync.SyncManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.base.player.VideoPlayer;
import com.privenor.niceplay.FragmentVideoPlayer;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.jxysj.R;
import com.quabera.main.ui.VodActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandIns;

/** The Live tab lists the channels by category; picking a channel hands its URL to the player. */
@RunWith(RobolectricTestRunner.class)
public class LiveChannelsTest {

    @Test
    public void liveListsChannelsByCategoryAndPlaysThePickedOne() throws Exception {
        startLive();
        VodActivity activity = openLive();

        ListView columns = (ListView) activity.findViewById(R.id.lv_live_column);
        ListView channels = (ListView) activity.findViewById(R.id.lv_medias);
        // The counts match the seeded data: two categories and the three channels startLive waits
        // for.
        assertEquals(2, columns.getAdapter().getCount());
        assertEquals(3, channels.getAdapter().getCount());

        // Position 2 and id 2 pick the third channel, whose URL is checked below.
        channels.performItemClick(null, 2, 2);
        VideoPlayer player = waitPlaying(activity);
        assertTrue(player.getCurrentUrl().contains("/epgs/files/live/hntv.m3u8"));
    }

    /** The Live tab as MainActivity opens it: VodActivity with column 1. */
    static VodActivity openLive() {
        ColumnBean live = new ColumnBean();
        // Only id and title are set; the Live tab is reached through column id 1.
        live.setId(1);
        live.setTitle("直播");
        VodActivity activity = Robolectric.buildActivity(VodActivity.class,
                new Intent().putExtra(VodActivity.COLUMNBEAN, live)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static FragmentVideoPlayer player(VodActivity activity) {
        // Both fields are private and read by name; renaming either breaks this helper only at run
        // time.
        MediaDetailFragment detail = ReflectionHelpers.getField(activity, "mFragmentMediaDetail");
        return ReflectionHelpers.getField(detail, "playerFragment");
    }

    /** Fires the player's surface (the player opens its URL once the surface exists) and waits until it plays. */
    static VideoPlayer waitPlaying(VodActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        final VideoPlayer player = player(activity).getCurrentPlayer();
        SurfaceView sv = find(player.rootView);
        // Robolectric makes no real surface, so every registered callback gets surfaceCreated by
        // hand; the player opens its URL only then.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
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

    private static SurfaceView find(View v) {
        if (v instanceof SurfaceView) {
            return (SurfaceView) v;
        }
        // The search is depth-first in child order and returns the first SurfaceView. It returns
        // null if there is none, and the caller then fails.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SurfaceView sv = find(((ViewGroup) v).getChildAt(i));
            if (sv != null) {
                return sv;
            }
        }
        return null;
    }

    /** What SplashActivity does (SDK and image loader), up to the login. */
    static void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.pointApp(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        // on Wi-Fi: on a mobile network the player first asks before playing
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        // This waits only for the login time, not for any data; startLive adds the wait for
        // channels.
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0;
            }
        }));
    }

    /** Logs in as the app does; the login starts LiveDataManager's sync of the live channels. */
    static void startLive() throws Exception {
        logIn();
        // The managers are initialised after the login has succeeded, as SplashActivity does.
        EPGManager.init(MyApplication.CACHE_DIR_FULL);
        SyncManager.init(MyApplication.CACHE_DIR_FULL);
        ColumnManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        CategoryManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        MediaManager.init(MyApplication.CACHE_DIR_FULL);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                // The wait is for exactly three channels, the seeded count the tests below rely
                // on.
                return LiveDataManager.getMedias().size() == 3;
            }
        }));
    }
}
