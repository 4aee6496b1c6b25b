package com.privenor.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.base.application.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ui.TempAllEventActivity;
import com.privenor.ugc.ui.TempDetailForPicActivity1;
import com.privenor.ugc.ui.TempHistoryActivity;
import com.privenor.ugc.ui.TempleEventActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandIns;

/** Jobs of the user events: the event lists, an event's page with its entries. */
@RunWith(RobolectricTestRunner.class)
public class UgcEventsTest {

    @Before
    public void setUp() throws Exception {
        logIn();
    }

    /** Points the app at the stand-ins and logs in as alice, as the app's start does. */
    static void logIn() throws Exception {
        StandIns.pointApp(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Parameter.setUser(true, "alice");
        Parameter.setPassword(true, "alice-pw-1");
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0 && !SoapClient.getEPX().startsWith("203.");
            }
        }));
    }

    static boolean idleUntil(final Callable<Boolean> c) throws Exception {
        return StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idle();
                return c.call();
            }
        });
    }

    @Test
    public void eventListsOpenAnEventPageWithItsEntries() throws Exception {
        Activity history = Robolectric.buildActivity(TempHistoryActivity.class).setup().get();
        final GridView historyList = ((PullToRefreshGridView) history.findViewById(R.id.gv_history))
                .getRefreshableView();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return historyList.getAdapter() != null && historyList.getAdapter().getCount() == 3;
            }
        }));

        Activity all = Robolectric.buildActivity(TempAllEventActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) all.findViewById(R.id.lv_all_event)).getRefreshableView();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 3;
            }
        }));
        // the first event (position 1: the pull-to-refresh header is position 0 in the library)
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(all).getNextStartedActivity();
        assertEquals(TempleEventActivity.class.getName(), open.getComponent().getClassName());

        final Activity event = Robolectric.buildActivity(TempleEventActivity.class, open).setup().get();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView entries = (GridView) event.findViewById(R.id.child_main_gv_new);
                return entries != null && entries.getAdapter() != null && entries.getAdapter().getCount() == 2;
            }
        }));
    }

    /** The first entry of the picture event, opened from its page as ChildMainFragment opens it. */
    static Intent openFirstEntry() throws Exception {
        Activity event = openFirstEvent();
        ((GridView) event.findViewById(R.id.child_main_gv_new)).performItemClick(null, 0, 0);
        return shadowOf(event).getNextStartedActivity();
    }

    /** The first event's page (from the event list), once its entries are shown. */
    static Activity openFirstEvent() throws Exception {
        Activity all = Robolectric.buildActivity(TempAllEventActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) all.findViewById(R.id.lv_all_event)).getRefreshableView();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        }));
        list.performItemClick(null, 1, 1);
        final Activity event = Robolectric.buildActivity(TempleEventActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();
        final GridView[] entries = new GridView[1];
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                entries[0] = (GridView) event.findViewById(R.id.child_main_gv_new);
                return entries[0] != null && entries[0].getAdapter() != null && entries[0].getAdapter().getCount() > 0;
            }
        }));
        return event;
    }

    @Test
    public void entryVoteAndLikeCountOnceCommentIsListed() throws Exception {
        Intent open = openFirstEntry();
        assertEquals(TempDetailForPicActivity1.class.getName(), open.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(TempDetailForPicActivity1.class, open).setup().get();
        final TextView votes = (TextView) entry.findViewById(R.id.child_detail_abstentions);
        final TextView likes = (TextView) entry.findViewById(R.id.child_detail_hit_times);
        assertTrue(idleUntil(textIs(votes, "当前票数:9票")));

        entry.findViewById(R.id.child_detail_confirm).performClick();
        assertTrue(idleUntil(textIs(votes, "10票")));
        entry.findViewById(R.id.child_detail_confirm).performClick();
        assertTrue(idleUntil(toastIs("您已经投过票了")));
        assertEquals("10票", votes.getText().toString());

        entry.findViewById(R.id.child_detail_agree).performClick();
        assertTrue(idleUntil(textIs(likes, "2人")));

        ((EditText) entry.findViewById(R.id.child_detail_et_pl)).setText("真好看");
        entry.findViewById(R.id.child_tv_pl).performClick();
        final ListView comments = (ListView) entry.findViewById(R.id.pfs);
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return comments.getAdapter().getCount() == 1;
            }
        }));
        View row = comments.getAdapter().getView(0, null, comments);
        assertEquals("真好看", ((TextView) row.findViewById(R.id.comment_item_conntent)).getText().toString());

        // opened again: the like is already counted, a second one is refused
        Activity again = Robolectric.buildActivity(TempDetailForPicActivity1.class, open).setup().get();
        final TextView likes2 = (TextView) again.findViewById(R.id.child_detail_hit_times);
        assertTrue(idleUntil(textIs(likes2, "2人")));
        again.findViewById(R.id.child_detail_agree).performClick();
        assertTrue(idleUntil(toastIs("您已经点过赞了")));
        assertEquals("2人", likes2.getText().toString());
    }

    static Callable<Boolean> textIs(final TextView v, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(v.getText().toString());
            }
        };
    }

    static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
