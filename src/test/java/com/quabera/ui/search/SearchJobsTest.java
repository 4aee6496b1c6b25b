package com.quabera.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.quabera.ui.home.PlayerActivity;
import com.privenor.niceplay.jxysj.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;

/** Search by keyword, from SearchActivity as the home screen's search box starts it. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void hotWordsThenAKeywordListsTheMatchesByTypeAndOpensOne() throws Exception {
        final SearchActivity a = start();
        // Hot words arrive after the activity is created, so wait until the grid shows at least
        // one.
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView hot = (GridView) a.findViewById(R.id.search_hot_grid);
                return hot != null && hot.getAdapter().getCount() > 0;
            }
        }));
        GridView hot = (GridView) a.findViewById(R.id.search_hot_grid);
        assertEquals("长城守卫", texts(hot.getAdapter().getView(0, null, hot)).get(0));

        search(a, "城");
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
                return pager != null && pager.getAdapter() != null;
            }
        }));
        // Each tab label ends with its match count in parentheses; this keyword gives one match
        // under each of two tabs.
        List<String> tabs = texts(a.findViewById(R.id.scrolling_tabs_view));
        assertTrue(tabs.toString(), tabs.contains("电影(1)") && tabs.contains("电视剧(1)"));

        // the film's row (position 1: the list has a pull-to-refresh header) opens the detail page
        row(a, "长城守卫").performItemClick(null, 1, 1);
        // Each getNextStartedActivity call removes the intent it returns, so the later calls here
        // see only later starts.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m2001", ((MediaBean) detail.getSerializableExtra("MediaBean")).getId());

        // the channel that aired the matching programme on several days lists them; one plays as replay
        row(a, "CCTV-1 综合").performItemClick(null, 1, 1);
        Intent replays = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric does not launch started activities, so the replay list is built here from
        // the intent the click produced.
        SearchResultMutiListActivity list = Robolectric.buildActivity(SearchResultMutiListActivity.class, replays)
                .setup().get();
        ListView epg = (ListView) list.findViewById(R.id.lv_epg);
        assertTrue(epg.getAdapter().getCount() > 1);
        epg.performItemClick(null, 0, 0);
        Intent replay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("电视剧：城市之光", ((EPGBean) replay.getSerializableExtra("EpgBean")).getTitle());
    }

    @Test
    public void aKeywordThatMatchesNothingShowsTheEmptyStateAndAnEmptyOneCloses() throws Exception {
        final SearchActivity a = start();
        search(a, "无此片名");
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View none = a.findViewById(R.id.nomeida_text);
                return none != null && none.getVisibility() == View.VISIBLE;
            }
        }));

        // an empty keyword: the button reads "cancel" and closes the search
        SearchActivity b = start();
        b.findViewById(R.id.search_include_text).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void hotMoreListsEachColumnsHotWords() throws Exception {
        final SearchActivity a = start();
        a.findViewById(R.id.tv_hot_more).performClick();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
                // The pager gets its pages after loading, so each poll scans whatever children it
                // has so far; a null pager scans none.
                for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                    ListView lv = (ListView) pager.getChildAt(i); // the film column's list: rank 1 is the top hot word
                    if (lv.getAdapter().getCount() == 2 && texts(lv.getAdapter().getView(0, null, lv)).toString().equals("[长城守卫, 1]")) {
                        return true;
                    }
                }
                return false;
            }
        }));
        assertTrue(a.findViewById(R.id.viewpager).getHeight() > 0);
    }

    /**
     * Repeats the app's start-up for every activity: points Parameter at the local server, logs
     * in, waits for success, then creates SearchActivity and runs its queued main-thread work.
     */
    private static SearchActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.pointApp(app);
        // what SplashActivity does at the start: image loader, then the login
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        // A login success time above 0 marks a finished login; false after 20 s fails the test
        // here rather than later inside the activity.
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0;
            }
        }));
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The result list (one per tab) whose first row (after the pull-to-refresh header) shows the title. */
    private static ListView row(SearchActivity a, String title) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView lv = (ListView) pager.getChildAt(i);
            if (texts(lv.getAdapter().getView(1, null, lv)).contains(title)) {
                return lv;
            }
        }
        throw new AssertionError("no result list shows " + title);
    }

    /**
     * Sets the keyword through the static edit field, clicks the search button and runs the
     * main-thread work that click queued; results arriving later still need idleUntil.
     */
    private static void search(SearchActivity a, String keyword) {
        SearchActivity.mEditSearch.setText(keyword);
        a.findViewById(R.id.search_include_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like StandIns.await, but idles the main looper before every check so that work posted from
     * background threads runs; false after 20 s.
     */
    static boolean idleUntil(final Callable<Boolean> condition) throws Exception {
        return StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idle();
                return condition.call();
            }
        });
    }

    /**
     * All TextView texts under v, depth first in child order; other leaf views add nothing. A row
     * holding a TextView, then a group of two TextViews, gives three strings in that order.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
