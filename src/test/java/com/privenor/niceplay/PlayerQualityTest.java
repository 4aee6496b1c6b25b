package com.privenor.niceplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.base.player.VideoPlayer;
import com.base.player.overlay.ControlPanel;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.jxysj.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandIns;

/** Picking another quality in the player hands that quality's URL to the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerQualityTest {

    @Test
    public void choosingTheOtherQualityPlaysItsUrl() throws Exception {
        PlayerJobsTest.login("alice", "alice-pw-1");
        FragmentVideoPlayer fvp = PlayerJobsTest.fvp(PlayerJobsTest.open("m2001", 2));
        final int from = Parameter.getQuality();
        // Picks whichever of 1 and 2 is not the current setting, so the click always changes the
        // quality; for example, from 2 the target is 1.
        final int to = from == 1 ? 2 : 1;
        final VideoPlayer player = PlayerJobsTest.waitPlaying(fvp, "/epgs/files/m2001_e1_q" + from + ".mp4");

        ControlPanel cp = ReflectionHelpers.getField(player, "controlPanel");
        cp.getContentView().findViewById(R.id.player_ctrl_top_quality).performClick();
        ListView list = (ListView) ((PopupWindow) ReflectionHelpers.getField(fvp, "qualityPopup"))
                .getContentView().findViewById(R.id.listview);
        // The popup rows follow qualityList's order, so the row to click is the index of the
        // target in that array. If the target is absent, no row is clicked and the wait below
        // fails.
        int[] qualities = ReflectionHelpers.getField(fvp, "qualityList");
        for (int i = 0; i < qualities.length; i++) {
            if (qualities[i] == to) {
                list.performItemClick(list, i, i);
            }
        }
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Runs the main-thread work the click posted before each check.
                shadowOf(Looper.getMainLooper()).idle();
                return player.isPlaying() && player.url.endsWith("/epgs/files/m2001_e1_q" + to + ".mp4");
            }
        }));
    }
}
