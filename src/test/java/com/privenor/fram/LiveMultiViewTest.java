package com.privenor.fram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.base.player.VideoPlayer;
import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.privenor.niceplay.jxysj.R;
import com.quabera.main.ui.VodActivity;
import com.quabera.me.ui.ActivityLiveMultiChoose;
import com.quabera.ui.home.PlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandIns;

/** Multi-view: two channels chosen in the multi-screen picker play side by side. */
@RunWith(RobolectricTestRunner.class)
public class LiveMultiViewTest {

    @Test
    public void multiViewShowsTheChosenChannelsAtOnce() throws Exception {
        LiveChannelsTest.startLive();
        VodActivity activity = LiveChannelsTest.openLive();
        activity.findViewById(R.id.image_muti).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pages = (ViewPager) activity.findViewById(R.id.bottom_viewpager);
        final GridView grid = ((PullToRefreshGridView) pages.getChildAt(0).findViewById(R.id.ptrgridview))
                .getRefreshableView();   // the first column, 央视: cctv1 and cctv2
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        activity.findViewById(R.id.confirm).performClick();

        final List<VideoPlayer> players = ReflectionHelpers.getField(LiveChannelsTest.player(activity), "activePlayers");
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return players.size() == 2;
            }
        }));
        List<String> ids = new ArrayList<String>();
        for (VideoPlayer p : players) {
            ids.add(p.getMediaId());
        }
        assertTrue(ids.contains("cctv1") && ids.contains("cctv2"));
    }

    @Test
    public void turnedPickerStillListsAndPicksTheChannels() throws Exception {
        LiveChannelsTest.startLive();
        ActivityController<ActivityLiveMultiChoose> picker = Robolectric.buildActivity(ActivityLiveMultiChoose.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        picker.recreate(); // the screen turns: its column pages come back from their saved state
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pages = (ViewPager) picker.get().findViewById(R.id.bottom_viewpager);
        GridView grid = ((PullToRefreshGridView) pages.getChildAt(0).findViewById(R.id.ptrgridview)).getRefreshableView();
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        picker.get().findViewById(R.id.confirm).performClick();
        Intent play = shadowOf(picker.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getStringArrayListExtra("mediabeanidlist").size());
    }
}
