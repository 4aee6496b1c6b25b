package com.privenor.fram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.config.ConfigManager;
import com.base.util.ToastUtils;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.privenor.niceplay.jxysj.R;
import com.privenor.player.SurfacePlayer;
import com.quabera.main.ui.VodActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.StandIns;

/**
 * The FM column (type H) opens VodFragment2 in VodActivity; a station's play button plays it through
 * SurfacePlayer on the libvlc stand-in, at the media server UrlUtil derives from the OIS (port 5001 -> 5000).
 */
@RunWith(RobolectricTestRunner.class)
public class FmPlayerTest {

    @Test
    public void fmStationPlaysThroughSurfacePlayerAndPauses() throws Exception {
        login();
        ColumnBean fm = null;
        // If more than one top-level column has type "H", the last one wins.
        for (ColumnBean c : ColumnManager.getByPid(0)) {
            if ("H".equals(c.getType())) {
                fm = c;
            }
        }
        assertNotNull(fm);
        final VodActivity activity = Robolectric.buildActivity(VodActivity.class,
                new Intent().putExtra(VodActivity.COLUMNBEAN, fm)).setup().get();
        final VodFragment2 fragment = (VodFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        final View[] row = new View[1];
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                idle(100);
                // The row is cleared on every poll, so only a list that has rows now counts. The
                // last child page with rows wins.
                row[0] = null;
                for (android.support.v4.app.Fragment f : fragment.getChildFragmentManager().getFragments()) {
                    // Child pages whose view is not made yet are skipped.
                    ListView lv = f.getView() == null ? null : ((com.handmark.pulltorefresh.ysj.PullToRefreshListView)
                            f.getView().findViewById(R.id.category_refresh_lv)).getRefreshableView();
                    if (lv != null && lv.getChildCount() > 0) {
                        row[0] = lv.getChildAt(0);
                    }
                }
                return row[0] != null;
            }
        }));
        assertEquals("新闻广播 FM101", ((TextView) row[0].findViewById(R.id.fm_tv_title)).getText().toString());

        row[0].findViewById(R.id.fm_im_btn).performClick();
        final SurfacePlayer[] player = new SurfacePlayer[1];
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                idle(200);
                // The player is read from the private field "player"; renaming it breaks this test
                // only at run time.
                player[0] = (SurfacePlayer) field(fragment, VodFragment2.class, "player");
                return player[0] != null && player[0].getTime() > 0; // opened and its clock runs
            }
        }));
        Uri url = Uri.parse((String) field(player[0], SurfacePlayer.class, "mediaPath"));
        assertEquals("127.0.0.1:5000", url.getEncodedAuthority());
        assertEquals("/fm6001_hls.m3u8", url.getPath());
        // The stream URL carries the OCS token obtained at login.
        assertEquals(SoapClient.getOcsToken(), url.getQueryParameter("token"));
        assertTrue(player[0].isPlaying());

        // The bottom button toggles between pause and play. The idle after each click lets the
        // posted work run.
        View play = activity.findViewById(R.id.fm_btn_buttom);
        play.performClick();
        idle(100);
        assertFalse(player[0].isPlaying());
        play.performClick();
        idle(100);
        assertTrue(player[0].isPlaying());
    }

    /** A station list whose first page arrives before the list's view is made shows that page once the view is made. */
    @Test
    public void stationsLoadedBeforeTheListIsShownAreListed() throws Exception {
        // login() starts servers on the fixed ports 5000 and 5001, so it is skipped when a token
        // shows an earlier login.
        if ("DEFAULT_TOKEN".equals(SoapClient.getEpgsToken())) {
            login(); // not yet logged in by the test above
        }
        ColumnBean fm = null;
        for (ColumnBean c : ColumnManager.getByPid(0)) {
            if ("H".equals(c.getType())) {
                fm = c;
            }
        }
        // The page is made without a host, so its first station page loads before its view exists.
        final CategoryDetailsFragment page = new CategoryDetailsFragment(CategoryManager.get(fm.getId()).get(0), fm,
                new VodFragment2.FmItemListener() {
                    public void onItemSelected(com.jalnotor.sdk.media.MediaBean media) {
                    }

                    public void onItemPlayChanged(boolean play, com.jalnotor.sdk.media.MediaBean media) {
                    }

                    public void onPanelHidden() {
                    }
                });
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                idle(100);
                // The private "loading" flag turning false means the first page has come back.
                return !(Boolean) field(page, CategoryDetailsFragment.class, "loading");
            }
        }));
        // An extra idle lets any update posted for the missing view run before the view is made.
        idle(200);
        android.support.v4.app.FragmentActivity host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so getView() is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final ListView list = ((com.handmark.pulltorefresh.ysj.PullToRefreshListView)
                page.getView().findViewById(R.id.category_refresh_lv)).getRefreshableView();
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                idle(100);
                return list.getChildCount() > 0;
            }
        }));
        assertEquals("新闻广播 FM101", ((TextView) list.getChildAt(0).findViewById(R.id.fm_tv_title)).getText().toString());
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's clock forward, running delayed tasks due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The stand-ins on the ports UrlUtil implies (OIS 5001, media 5000), the app pointed at them, logged in. */
    private static void login() throws Exception {
        StandIns.start(); // trusts the stand-in certificate
        // The ports are fixed because UrlUtil derives the media port (5000) from the OIS port
        // (5001).
        StandInServer s = StandInServer.start(new File("stubs/data"), 5000, 5001);
        Application app = RuntimeEnvironment.getApplication();
        MyApplication.setApplication(app);
        ToastUtils.getInstance().init(app);
        Parameter.init(app.getCacheDir().getAbsolutePath());
        // The OIS is reached over HTTPS and EPGS over HTTP, matching the certificate trust set up
        // by StandIns.start().
        Parameter.setOis(true, s.httpsHost());
        Parameter.setEpgs(true, s.httpHost());
        Parameter.setEpg(true, "YSJ");
        // "uplog" also points at the server, so the app's log uploads go there.
        Parameter.set("uplog", s.httpHost());
        Parameter.setUser(true, "alice");
        Parameter.setPassword(true, "alice-pw-1");
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(app));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        ColumnManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        CategoryManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        MediaManager.init(MyApplication.CACHE_DIR_FULL);
        ConfigManager.getInstance().initialize(app);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                // The wait covers both a real token and more than five top-level columns.
                return !"DEFAULT_TOKEN".equals(SoapClient.getEpgsToken()) && ColumnManager.getByPid(0) != null
                        && ColumnManager.getByPid(0).size() > 5;
            }
        }));
    }
}
