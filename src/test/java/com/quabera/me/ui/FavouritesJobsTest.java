package com.quabera.me.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.base.application.MyApplication;
import com.base.localdb.DBManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privenor.niceplay.jxysj.R;
import com.quabera.base.multiscreen.MultiscreenUtil;
import com.quabera.ui.home.PlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.StandIns;

/** Favourites (detail page toggle, ActivityCollection, the box's marks). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobsTest {

    @Test
    public void aMediaAddedOnItsDetailPageIsListedThenRemoved() throws Exception {
        logIn();
        MediaBean film = MediaManager.detail(2, "m2001", 1, 10, null, "zh");
        PlayerActivity detail = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra(PlayerActivity.MEDIABEAN, film)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking collect stores the favourite at once, so the local DB is checked without
        // waiting.
        detail.findViewById(R.id.collect_view).performClick();
        assertTrue(DBManager.getInstance(detail).isFavoriteVod(film));

        final ActivityCollection a = Robolectric.buildActivity(ActivityCollection.class).setup().get();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The whole list must read exactly this one title, which the detail of m2001
                // carries.
                return titles((ListView) a.findViewById(R.id.list)).toString().equals("[长城守卫]");
            }
        }));

        a.findViewById(R.id.edit_btn).performClick();
        ListView list = (ListView) a.findViewById(R.id.list);
        ((ToggleButton) list.getAdapter().getView(0, null, list).findViewById(R.id.toggle)).setChecked(true);
        a.findViewById(R.id.delete).performClick();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE;
            }
        }));
        // The delete must reach the local DB as well as the list.
        assertTrue(DBManager.getInstance(a).getFavoriteVodList().isEmpty());
    }

    @Test
    public void theTvTabListsTheBoxMarks() throws Exception {
        StandInServer server = logIn();
        // the bound box and the multiscreen server it reports to (MultiscreenUtil's address)
        Parameter.setMutiStbId(true, "stb001");
        MultiscreenUtil.ip = "127.0.0.1";
        MultiscreenUtil.port = Integer.parseInt(server.httpHost().substring(server.httpHost().indexOf(':') + 1));

        // ActivityCollection's pager shows only the phone tab; its TV fragment is hosted as it creates it
        ActivityCollection a = Robolectric.buildActivity(ActivityCollection.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's views exist for the lookups
        // below.
        a.getSupportFragmentManager().beginTransaction().add(R.id.root, new FragmentTVCollect()).commitNow();
        final ListView marks = (ListView) a.findViewById(R.id.tv_collect_lv).findViewById(android.R.id.list);
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(marks).size() == 3;
            }
        }));
        // Three marks in the order the box reports them.
        assertEquals("[CCTV-1 综合, 城市之光, 欢乐一家人]", titles(marks).toString());
    }

    private static StandInServer logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandIns.pointApp(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        Parameter.setUser(true, "alice");
        Parameter.setPassword(true, "alice-pw-1");
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        MediaManager.init(MyApplication.CACHE_DIR_FULL);
        // Login runs on the SDK's own threads, so the test waits for it.
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0;
            }
        }));
        return server;
    }

    /**
     * A missing list or adapter gives an empty result. Rows without a title view are skipped, not
     * failed.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        if (list == null || list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && row.findViewById(R.id.title) != null) {
                out.add(((TextView) row.findViewById(R.id.title)).getText().toString());
            }
        }
        return out;
    }

    private static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // Uses HistoryJobsTest's wait, which advances the main looper 100 ms per try.
        return HistoryJobsTest.idleUntil(condition);
    }
}
