package com.privenor.ugc;

import static org.junit.Assert.assertEquals;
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
        // ImageLoader must be initialised before any screen that shows pictures is built.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        Parameter.setUser(true, "alice");
        Parameter.setPassword(true, "alice-pw-1");
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold: a login time being set is not enough on its own.
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0 && !SoapClient.getEPX().startsWith("203.");
            }
        }));
    }

    /**
     * Each poll first runs the main looper's pending work, then evaluates the condition. The
     * result is whatever StandIns.await returns for it.
     */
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
                // The history grid shows 3 events.
                return historyList.getAdapter() != null && historyList.getAdapter().getCount() == 3;
            }
        }));

        Activity event = openFirstEvent();
        assertEquals("春日摄影大赛", ((TextView) event.findViewById(R.id.temple_title)).getText().toString());
        GridView entries = (GridView) event.findViewById(R.id.child_main_gv_new);
        // The event has two entries, and getView(0) is the newest one.
        assertEquals(2, entries.getAdapter().getCount());
        View newest = entries.getAdapter().getView(0, null, entries);
        assertEquals("小红", ((TextView) newest.findViewById(R.id.child_name)).getText().toString());
    }

    /** The first entry of the picture event, opened from its page as ChildMainFragment opens it. */
    static Intent openFirstEntry() throws Exception {
        Activity event = openFirstEvent();
        ((GridView) event.findViewById(R.id.child_main_gv_new)).performItemClick(null, 0, 0);
        return shadowOf(event).getNextStartedActivity();
    }

    /** The first event's page (from the event list), once its entries are shown. */
    static Activity openFirstEvent() throws Exception {
        // Position 1 is used because the list header takes position 0.
        return openEvent(1);
    }

    /** The page of the event at a list position (1: the first), once its entries are shown. */
    static Activity openEvent(int position) throws Exception {
        // Builds the all-events list, waits for its items, and opens the event at the given
        // position.
        Activity all = Robolectric.buildActivity(TempAllEventActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) all.findViewById(R.id.lv_all_event)).getRefreshableView();
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        }));
        // position 1 is the first event: the pull-to-refresh header is position 0 in the library
        list.performItemClick(null, position, position);
        final Activity event = Robolectric.buildActivity(TempleEventActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();
        // The grid is looked up again on every poll, not once, because it can be null when the
        // activity has just been set up.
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
        // The entry starts at 9 votes. One vote makes it 10, and a second vote is refused with a
        // toast while the count stays at 10.
        assertTrue(idleUntil(textIs(votes, "当前票数:9票")));

        entry.findViewById(R.id.child_detail_confirm).performClick();
        assertTrue(idleUntil(textIs(votes, "10票")));
        entry.findViewById(R.id.child_detail_confirm).performClick();
        assertTrue(idleUntil(toastIs("您已经投过票了")));
        assertEquals("10票", votes.getText().toString());

        entry.findViewById(R.id.child_detail_agree).performClick();
        // The entry starts at 1 like, and a like raises it to 2.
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

    /** The device's media index (MediaStore, authority "media"): rows inserted through the ContentResolver. */
    public static class MediaRows extends android.content.ContentProvider {
        /**
         * Rows are kept in insertion order, and a row's position + 1 is its _id.
         */
        private final java.util.List<android.content.ContentValues> rows =
                new java.util.ArrayList<android.content.ContentValues>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            android.content.ContentValues v = new android.content.ContentValues(values);
            // The first insert gets _id 1 and returns a Uri ending in /1. rows.size() after add
            // equals the new _id.
            v.put("_id", rows.size() + 1);
            v.put("kind", uri.getPathSegments().get(1));
            rows.add(v);
            return android.content.ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] args, String order) {
            String kind = uri.getPathSegments().get(1);
            // An id is read only when the Uri has more than three segments, e.g. …/images/media/3
            // gives "3". The bare collection Uri lists every row of its kind.
            String id = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : null;
            // The columns are the union over all rows. They are used only when the caller passes
            // no projection.
            java.util.List<String> cols = new java.util.ArrayList<String>();
            for (android.content.ContentValues v : rows) {
                for (String k : v.keySet()) {
                    if (!cols.contains(k)) {
                        cols.add(k);
                    }
                }
            }
            String[] names = projection != null ? projection : cols.toArray(new String[0]);
            android.database.MatrixCursor c = new android.database.MatrixCursor(names);
            for (android.content.ContentValues v : rows) {
                // The _id is stored as an Integer, so both sides are compared as strings.
                // Selection, args and order are ignored, and rows come back in insertion order.
                if (kind.equals(v.getAsString("kind")) && (id == null || id.equals(v.getAsString("_id")))) {
                    Object[] row = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        // A column missing from a row comes back as null.
                        row[i] = v.get(names[i]);
                    }
                    c.addRow(row);
                }
            }
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        /**
         * Nothing is ever removed or changed here: callers always see 0 rows affected.
         */
        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
