package com.privenor.fram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.ysj.PullToRefreshListView;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBeanZJ;
import com.privenor.niceplay.jxysj.R;
import com.quabera.main.ui.VodActivity;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.server.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drama schedule (追剧) lists the followed series per day: episode 2 today, episode 1 yesterday. */
@RunWith(RobolectricTestRunner.class)
public class ZjScheduleTest {

    @Test
    public void scheduleListsTheFollowedSeriesPerDay() throws Exception {
        // the schedule's days are those of the operator (UTC+8), as on a phone in China
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        // The column below is built in the test, not taken from a loaded column list.
        LiveChannelsTest.logIn();
        ColumnBean zj = new ColumnBean();
        zj.setTitle("追剧");
        zj.setType("I");
        VodActivity activity = Robolectric.buildActivity(VodActivity.class,
                new Intent().putExtra(VodActivity.COLUMNBEAN, zj)).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_vod_content);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                // Both day pages must have a loaded list; episodes returns null until then.
                return pager.getAdapter() != null && episodes(pager, 0) != null && episodes(pager, 1) != null;
            }
        }));
        assertEquals("2", episodes(pager, 0));   // today
        assertEquals("1", episodes(pager, 1));   // yesterday
    }

    /** The latest episode of the series listed on the day page, once its list has loaded. */
    private static String episodes(ViewPager pager, int page) {
        Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page);
        // No view yet means the page is not created, which counts as not loaded.
        if (f.getView() == null) {
            return null;
        }
        ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.category_refresh_lv)).getRefreshableView();
        if (list.getAdapter() == null || list.getAdapter().getCount() == 0) {
            return null;
        }
        // The last row is taken as the followed series, and the last entry of its serial list as
        // its latest episode.
        MediaBeanZJ media = (MediaBeanZJ) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        // An assertion inside the poll fails at once on a wrong title instead of waiting out the
        // timeout.
        assertEquals("城市之光", media.getTitle());
        return media.getSerialList().get(media.getSerialList().size() - 1).getSeries();
    }
}
