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

/** Job 4: cast a media from its detail page; the box receives it and MainActivity shows the box's answer. */
@RunWith(RobolectricTestRunner.class)
public class TvCastTest {

    @Test
    public void castingAFilmReachesTheSelectedBoxAndShowsItsAnswer() throws Exception {
        TvLoginTest.signIn("13800000001");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // with two boxes the detail page asks the user to pick one in the box list first
        ActivityTvBoxsManage manage = Robolectric.buildActivity(ActivityTvBoxsManage.class).setup().get();
        ListView boxes = (ListView) manage.findViewById(R.id.lv_tv_boxs);
        shadowOf(boxes).populateItems();
        shadowOf(boxes).performItemClick(0);

        MediaBean media = MediaManager.detail(2, "m2001", 1, 10, null, "zh");
        final PlayerActivity detail = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra(PlayerActivity.MEDIABEAN, media)).setup().get();
        Object pf = ReflectionHelpers.getField(detail.mFragmentMediaDetail, "playerFragment");
        System.out.println("DBG pf " + pf + (pf == null ? "" : " players " + ReflectionHelpers.getField(pf, "activePlayers") + " idx " + ReflectionHelpers.getField(pf, "curPlayerIndex")));
        System.out.println("DBG media " + media + " token " + com.jalnotor.sdk.soap.SoapClient.getEpgsToken());
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FragmentVideoPlayer player = ReflectionHelpers.getField(detail.mFragmentMediaDetail, "playerFragment");
                return player != null && player.getCurrentPlayer() != null;
            }
        }));
        View tv = detail.findViewById(R.id.tv_view);
        assertNotNull(tv);
        System.out.println("DBG user " + com.jalnotor.sdk.param.Parameter.getUser() + " boxes " + com.base.application.MyApplication.familyBeens + " check " + com.base.application.MyApplication.isEnterCheckBox);
        tv.performClick();
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "投屏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        List<String> casts = TvLoginTest.server.store.list("bims.casts.tv9001");
        assertEquals(1, casts.size());
        JsonObject cast = new JsonParser().parse(casts.get(0)).getAsJsonObject();
        assertEquals("play", cast.get("action").getAsString());
        assertEquals("onDemand", cast.get("playerType").getAsString());
        assertEquals("ps_m2001", cast.get("programSeriesId").getAsString());
    }
}
