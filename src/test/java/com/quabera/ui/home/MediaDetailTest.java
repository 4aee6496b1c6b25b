package com.quabera.ui.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privenor.jxysj.activity.StarActivity;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;

/** A media's detail page shows its title, description, episodes and related items; its actor's page lists the actor's media. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailTest {

    @Test
    public void detailPageShowsTitleDescriptionEpisodesAndRelated() throws Exception {
        boot();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MediaBean series = new MediaBean();
        series.setId("s3001");
        series.setColumnId(3);
        series.setMeta(2);
        series.setTitle("城市之光");
        // Robolectric records the started intent instead of launching it, so the screen is built
        // from that intent by hand.
        MediaJumpUtil.startPlayer(home, series);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        Callable<Boolean> loaded = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The main looper is idled on every poll so results posted from loading threads
                // reach the adapters.
                shadowOf(Looper.getMainLooper()).idle();
                return count(player, R.id.grid) == 1 && count(player, R.id.serial_listview) == 2
                        && count(player, R.id.grid_star) == 1;
            }
        };
        boolean ok = StandIns.await(loaded);
        // On failure the message shows each count. A value of -1 means the view or its adapter is
        // missing.
        assertTrue(count(player, R.id.grid) + " related, " + count(player, R.id.serial_listview) + " episodes, "
                + count(player, R.id.grid_star) + " stars", ok);
        AdapterView<?> related = (AdapterView<?>) player.findViewById(R.id.grid);
        AdapterView<?> stars = (AdapterView<?>) player.findViewById(R.id.grid_star);
        List<String> shown = texts(player.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("城市之光") && shown.contains("两集都市剧，讲述年轻人在城市中打拼。"));
        View relatedItem = related.getAdapter().getView(0, null, related);
        assertTrue(texts(relatedItem).toString(), texts(relatedItem).contains("山海纪行"));

        // the actor search: the star's page lists that actor's media
        stars.performItemClick(stars.getAdapter().getView(0, null, stars), 0, 0);
        Intent star = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity starPage = Robolectric.buildActivity(StarActivity.class, star).setup().get();
        final Activity starScreen = starPage;
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return count(starScreen, R.id.grid_medias) == 3; // m2002, s3001, s3002 star 李芳
            }
        }));
    }

    private static int count(Activity a, int id) {
        AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
        // Returns -1 for a missing view or adapter, so that case is told apart from an empty list.
        return v == null || v.getAdapter() == null ? -1 : v.getAdapter().getCount();
    }

    /**
     * Collects non-empty texts depth-first, parent before children. Buttons count too, since they
     * are TextViews.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.pointApp(app);
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        ColumnManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        MediaManager.init(MyApplication.CACHE_DIR_FULL);
        Callable<Boolean> loggedIn = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready means a login time has been recorded and the root column (pid 0) is
                // loaded.
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0 && ColumnManager.getByPid(0) != null;
            }
        };
        // The second await is a retry when the first one times out.
        assertTrue(StandIns.await(loggedIn) || StandIns.await(loggedIn));
    }
}
