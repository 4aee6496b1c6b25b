package com.privenor.niceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.config.ConfigManager;
import com.base.player.VideoPlayer;
import com.base.player.overlay.ControlPanel;
import com.privenor.niceplay.jxysj.R;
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
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;
import standin.server.StandIns;

/** The player jobs, from the detail page (PlayerActivity) against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /** A series plays from its detail page; pause, seek, resume, full screen and back work; episode 1's end starts episode 2. */
    @Test
    public void vodPlaysPausesSeeksGoesFullScreenAndMovesToTheNextEpisode() throws Exception {
        login("alice", "alice-pw-1");
        final VideoPlayer player = waitPlaying(fvp(open("s3001", 3)), "/epgs/files/s3001_e1_q1.mp4");
        // 2700 s is the 45-minute length of episode 1.
        assertEquals(2700, player.getDurationSecond());
        View panel = ((ControlPanel) ReflectionHelpers.getField(player, "controlPanel")).getContentView();

        panel.findViewById(R.id.player_ctrl_bottom_playpause).performClick();
        assertFalse(player.isPlaying());
        SeekBar seek = (SeekBar) panel.findViewById(R.id.player_ctrl_bottom_seek);
        // setProgress alone does not end a drag, so the stop-tracking callback is called directly
        // to trigger the seek.
        seek.setProgress(1200);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // A seek resumes playback; 2 s of play follow.
        idle(2000);
        assertTrue(player.isPlaying());
        // 1200 s seek plus about 2 s played gives 1202, with a tolerance of 1 s.
        assertEquals(1202, player.getPositionSecond(), 1);
        // The current-time label is read only after the controls are shown and have had time to
        // refresh.
        player.setControlsVisible(true);
        idle(100);
        // 1202 s is 20 min 2 s.
        assertEquals("20:02", ((TextView) panel.findViewById(R.id.player_ctrl_bottom_cur)).getText().toString());

        panel.findViewById(R.id.player_ctrl_bottom_fullscreen).performClick();
        assertTrue(player.isFullScreen());
        ((PopupWindow) ReflectionHelpers.getField(player, "infoPanel")).getContentView()
                .findViewById(R.id.player_ctrl_top_back).performClick();
        assertFalse(player.isFullScreen());

        // This seek lands 2 s before the 2700 s end, and the 3 s idle runs past it.
        player.seekToSecond(2698);
        idle(3000);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return player.isPlaying() && player.url.endsWith("/epgs/files/s3001_e2_q1.mp4");
            }
        }));
        // The next episode is serial 2.
        assertEquals(2, player.getSerial());
    }

    /**
     * Opens the detail page with the media passed in the MEDIABEAN extra.
     */
    static PlayerActivity open(String mediaId, int columnId) {
        MediaBean media = MediaManager.detail(columnId, mediaId, 1, 10, null, "zh");
        return Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra(PlayerActivity.MEDIABEAN, media)).setup().get();
    }

    static void idle(long ms) {
        // idleFor advances the looper clock, so tasks delayed up to ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static StandInServer login(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer s = StandIns.pointApp(app);
        Parameter.setUser(true, user);
        Parameter.setPassword(true, password);
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(app));
        // Reports a connected Wi-Fi network to the app.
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
        // Login is done once the EPGS token is no longer "DEFAULT_TOKEN" and a config is cached.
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

    /** Fires the surface (the ijk path opens only after surfaceCreated); waits (past a pre-roll ad) until it plays the URL. */
    static VideoPlayer waitPlaying(FragmentVideoPlayer fvp, final String urlPart) throws Exception {
        return waitPlaying(fvp.getCurrentPlayer(), urlPart);
    }

    static VideoPlayer waitPlaying(final VideoPlayer player, final String urlPart) throws Exception {
        assertNotNull(player);
        // The fake surface never fires its own callbacks, so each registered callback is called by
        // hand.
        SurfaceView sv = find(player.rootView, SurfaceView.class);
        for (android.view.SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(sv.getHolder());
        }
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll advances 200 ms, which also lets a pre-roll run out.
                idle(200);
                return player.isPlaying() && player.url != null && player.url.contains(urlPart);
            }
        }));
        return player;
    }

    static FragmentVideoPlayer fvp(PlayerActivity activity) {
        return org.robolectric.util.ReflectionHelpers.getField(activity.mFragmentMediaDetail, "playerFragment");
    }

    /**
     * Searches depth-first, v itself included, and returns the first match, or null if there is
     * none.
     */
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
