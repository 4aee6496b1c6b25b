package com.privenor.fram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.base.widget.HorizontalListView;
import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.category.CategoryManager;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.jxysj.R;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;

/** A VOD column shows its first page of media; its category filter narrows the media grid; pulling up pages. */
@RunWith(RobolectricTestRunner.class)
public class VodBrowseTest {

    @Test
    public void categoryFilterNarrowsTheMediaGrid() throws Exception {
        boot();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ColumnBean docs = null;
        for (ColumnBean c : ColumnManager.getByPid(0)) {
            if (c.getId() == 4) {
                docs = c;
            }
        }
        ColumnJumpUtil.jumpToColumn(home, docs, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity vod = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        Fragment vodFragment = vod.getSupportFragmentManager().getFragments().get(0);
        View body = vodFragment.getChildFragmentManager().getFragments().get(0).getView();
        final PullToRefreshGridView pfs = (PullToRefreshGridView) body.findViewById(R.id.pfs);
        final GridView grid = pfs.getRefreshableView();
        HorizontalListView filter = (HorizontalListView) body.findViewById(R.id.lv_category);

        waitForGrid(grid, 60); // "全部", first page of 60 out of 62
        assertEquals(3, filter.getAdapter().getCount()); // 全部, 自然, 人文
        click(filter, 2);
        waitForGrid(grid, 22);
        click(filter, 0);
        waitForGrid(grid, 60);
        grid.setSelection(59);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        pfs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 260, 0));
        for (int y = 220; y >= -140; y -= 40) {
            pfs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pfs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -140, 0));
        waitForGrid(grid, 62); // pulling up loads the next page
    }

    @Test
    public void aTypeBColumnsCategoryAndColumn15ListTheirMedia() throws Exception {
        boot();
        FragmentActivity variety = open(5); // type B: index 0 is a grid of categories
        View body = variety.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0).getView();
        GridView categories = ((PullToRefreshGridView) body.findViewById(R.id.pfs)).getRefreshableView();
        waitForGrid(categories, 2); // 全部, 真人秀
        click(categories, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View details = variety.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        waitForGrid(((PullToRefreshGridView) details.findViewById(R.id.category_refresh_gv)).getRefreshableView(), 1);

        final ListView shorts = (ListView) open(15).findViewById(R.id.listview); // VodSimpleFragment
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return shorts.getChildCount() == 1;
            }
        }));
        assertEquals("会开门的狗", ((TextView) shorts.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aShortsPageSwipedAwayWhileLoadingListsItsMediaWhenBack() throws Exception {
        boot();
        ColumnBean shorts = null;
        for (ColumnBean c : ColumnManager.getByPid(0)) {
            if (c.getId() == 15) {
                shorts = c;
            }
        }
        SimpleVodBodyFragment page = new SimpleVodBodyFragment(shorts, new CategoryBean()); // 全部 (id 0)
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(page).commitNow(); // the pager drops it
        for (int i = 0; i < 40; i++) { // its load ends while it is away
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        final ListView list = (ListView) page.getView().findViewById(R.id.listview);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return list.getAdapter().getCount() == 1;
            }
        }));
    }

    private static FragmentActivity open(int column) throws Exception {
        for (ColumnBean c : ColumnManager.getByPid(0)) {
            if (c.getId() == column) {
                ColumnJumpUtil.jumpToColumn(Robolectric.buildActivity(Activity.class).setup().get(), c, null);
            }
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity a = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void click(AdapterView<?> list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        list.performItemClick(item, position, position);
    }

    private static void waitForGrid(final GridView grid, final int count) throws Exception {
        assertTrue("grid of " + count, StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
            }
        }));
    }

    /** What SplashActivity.initSdk does for the browse screens: log in, load the columns. */
    static void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.pointApp(app);
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        ColumnManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        CategoryManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        MediaManager.init(MyApplication.CACHE_DIR_FULL);
        Callable<Boolean> columns = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ColumnManager.getByPid(0) != null;
            }
        };
        assertTrue(StandIns.await(columns) || StandIns.await(columns));
    }
}
