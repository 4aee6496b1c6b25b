package com.privenor.niceplay.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.privenor.niceplay.FragmentVideoPlayer;
import com.privenor.niceplay.jxysj.R;
import com.quabera.me.ui.ActivityTvBoxsManage;
import com.quabera.ui.home.PlayerActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Cast a media from its detail page; the box receives it and MainActivity shows the box's answer. */
@RunWith(RobolectricTestRunner.class)
public class TvCastTest {

    @Test
    public void castingASeriesReachesTheSelectedBoxAndShowsItsAnswer() throws Exception {
        TvLoginTest.signIn("13800000001");
        // with two boxes the detail page asks the user to pick one in the box list first
        ActivityTvBoxsManage manage = Robolectric.buildActivity(ActivityTvBoxsManage.class).setup().get();
        ListView boxes = (ListView) manage.findViewById(R.id.lv_tv_boxs);
        // populateItems lays out the rows so that row 0 exists to click. The first box is then the
        // one casts go to (tv9001 below).
        shadowOf(boxes).populateItems();
        shadowOf(boxes).performItemClick(0);

        MediaBean media = MediaManager.detail(3, "s3001", 1, 10, null, "zh");
        final PlayerActivity detail = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra(PlayerActivity.MEDIABEAN, media)).setup().get();
        // The player fragment appears asynchronously, so it is polled until both it and its player
        // exist.
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FragmentVideoPlayer player = ReflectionHelpers.getField(detail.mFragmentMediaDetail, "playerFragment");
                return player != null && player.getCurrentPlayer() != null;
            }
        }));
        View tv = detail.findViewById(R.id.tv_view);
        assertNotNull(tv);
        tv.performClick();
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "投屏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The server keeps one record per cast under the box id. Exactly one record means the
        // click sent exactly one cast.
        List<String> casts = TvLoginTest.server.store.list("bims.casts.tv9001");
        assertEquals(1, casts.size());
        JsonObject cast = new JsonParser().parse(casts.get(0)).getAsJsonObject();
        assertEquals("play", cast.get("action").getAsString());
        assertEquals("onDemand", cast.get("playerType").getAsString());
        assertEquals("ps_s3001", cast.get("programSeriesId").getAsString());
        assertEquals("s3001_1", cast.get("programId").getAsString());
    }
}
