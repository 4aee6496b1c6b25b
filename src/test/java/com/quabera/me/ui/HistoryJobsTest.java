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

import com.base.config.ConfigManager;
import com.base.localdb.DBManager;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.jxysj.R;

import java.time.Duration;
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

/** Watch history (ActivityHistory, the TRS history, the home strip). */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    @Test
    public void playsAreListedNewestFirstWithTheTrsHistoryThenDeletedAndCleared() throws Exception {
        final DBManager db = signedIn();
        // Each play starts seconds * 1000 ms before now; 600 s puts the first play ten minutes
        // back.
        play(db, media("m2001", "长城守卫", 1, 2), 600);
        // The second play must save later than the first, or the newest-first order is not fixed.
        Thread.sleep(5);
        play(db, media("m2002", "欢乐一家人", 1, 2), 30);

        ActivityHistory a = Robolectric.buildActivity(ActivityHistory.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.list);
        // the two plays, then what the TRS holds for alice (older, from another terminal)
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four entries: the two local plays plus the two the TRS holds for alice.
                return titles(list).size() == 4;
            }
        }));
        assertEquals("[欢乐一家人, 长城守卫, 城市之光, 夜行追踪]", titles(list).toString());

        // delete the newest entry
        a.findViewById(R.id.edit_btn).performClick();
        // Row 0 is the newest play, 欢乐一家人.
        View row = list.getAdapter().getView(0, null, list);
        ((ToggleButton) row.findViewById(R.id.toggle_bt)).setChecked(true);
        a.findViewById(R.id.delete).performClick();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(list).toString().equals("[长城守卫, 城市之光, 夜行追踪]");
            }
        }));

        // clear all
        a.findViewById(R.id.edit_btn).performClick();
        // Selects every entry, so the delete clears both the local and the TRS entries.
        a.findViewById(R.id.all_btn).performClick();
        a.findViewById(R.id.delete).performClick();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(list).isEmpty();
            }
        }));
        assertEquals(View.VISIBLE, a.findViewById(R.id.nodata).getVisibility());
        // The clear must reach the local DB, not just empty the list.
        assertTrue(db.getPlayList().isEmpty());
    }

    @Test
    public void theHomeStripResumesTheLastPlayAtItsPosition() throws Exception {
        DBManager db = signedIn();
        // 754 s is 12 min 34 s, shown on the strip as "( 00:12:34 )" and handed on as lastSec.
        play(db, media("m2003", "夜行追踪", 1, 2), 754);
        // the home screen needs the config that SplashActivity loads
        ConfigManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        // The config loads in the background, so the wait lasts until a cached copy exists.
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfigManager.getInstance().loadCachedConfig() != null;
            }
        }));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View strip = main.findViewById(R.id.llt_last_play);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("夜行追踪", ((TextView) main.findViewById(R.id.tv_last_play_name)).getText().toString());
        assertEquals("( 00:12:34 )", ((TextView) main.findViewById(R.id.tv_last_play_time)).getText().toString());

        strip.performClick();
        Intent next;
        // Other activities may start before the player, so intents are skipped until
        // MediaPlayerActivity. If none is found, next is null and the lines below fail.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !MediaPlayerActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(754L, next.getLongExtra("lastSec", -1));
        assertEquals("m2003", ((MediaBean) next.getSerializableExtra("mediabean")).getId());
    }

    @Test
    public void aReplayedProgrammeKeepsItsLatestPositionAndCanBeDeleted() throws Exception {
        final DBManager db = signedIn();
        final MediaBean channel = media("c101", "新闻频道", 0, 1);
        final EPGBean news = new EPGBean();
        news.setTitle("晚间新闻");
        news.setUtcMs(1700000000000L);
        // The programme spans 1800000 ms, 30 min, matching the 1800 s duration the replay saves.
        news.setEndUtcMs(1700001800000L);
        replay(db, channel, news, 120);
        // A second save of the same programme replaces the first, so one record holds position
        // 600.
        replay(db, channel, news, 600);
        assertEquals(1, db.getPlayList().size());

        // what ActivityHistory's delete does with the listed entry
        db.removePlayRecord(channel, db.getPlayList().get(0).getEpgStartUtc());
        assertTrue(db.getPlayList().isEmpty());
    }

    /** The player saving a replay (VideoPlayer2): the record of that programme then holds the position. */
    private static void replay(final DBManager db, final MediaBean m, final EPGBean epg, final int seconds) throws Exception {
        long now = System.currentTimeMillis();
        // The start is seconds * 1000 ms before now; 120 s puts it 120000 ms back.
        db.savePlayRecord(m, 0, seconds, 1800, epg, now - seconds * 1000L, now, null);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The save lands asynchronously, so the test polls until the record holds this
                // position.
                return db.getPlayRecord(m, epg) != null && db.getPlayRecord(m, epg).lastPos == seconds;
            }
        }));
    }

    /** A signed-in user (alice) with the TRS setting pointed at the stand-in. */
    private static DBManager signedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandIns.pointApp(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        Parameter.setUser(true, "alice");
        Parameter.set("trs", server.httpHost());
        // the SDK set up as SplashActivity does (no automatic login: the user stays alice)
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), false, null);
        return DBManager.getInstance(app);
    }

    private static MediaBean media(String id, String title, int meta, int column) {
        MediaBean m = new MediaBean();
        m.setId(id);
        m.setTitle(title);
        m.setMeta(meta);
        m.setColumnId(column);
        return m;
    }

    /** What the player does when playback stops (VideoPlayer2): DBManager.savePlayRecord. */
    private static void play(final DBManager db, final MediaBean m, int seconds) throws Exception {
        long now = System.currentTimeMillis();
        // A VOD play has no programme, so the EPG is null; 5400 s is the saved duration.
        db.savePlayRecord(m, 0, seconds, 5400, null, now - seconds * 1000L, now, null);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The save lands asynchronously, so the test polls until the media is known to the
                // DB.
                return db.isInPlay(m, null);
            }
        }));
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        // A hidden list counts as empty. This is how the cleared state reads as no titles.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title)).getText().toString());
        }
        return out;
    }

    static boolean idleUntil(final Callable<Boolean> condition) throws Exception {
        return StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll moves the main looper 100 ms forward, then checks. StandIns.await
                // bounds the total wait.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return condition.call();
            }
        });
    }
}
