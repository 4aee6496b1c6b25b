package com.privenor.niceplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.base.player.VideoPlayer;
import com.base.player.overlay.ControlPanel;
import com.privenor.niceplay.jxysj.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandIns;

/** Job 2: picking another quality in the player hands that quality's URL to the player. */
@RunWith(RobolectricTestRunner.class)
public class PlayerQualityTest {

    @Test
    public void choosingQuality2PlaysTheQuality2Url() throws Exception {
        PlayerJobsTest.login("alice", "alice-pw-1");
        FragmentVideoPlayer fvp = PlayerJobsTest.fvp(PlayerJobsTest.open("m2001", 2));
        final VideoPlayer player = PlayerJobsTest.waitPlaying(fvp);
        assertTrue(player.getCurrentUrl().endsWith("/epgs/files/m2001_e1_q1.mp4"));

        ControlPanel cp = ReflectionHelpers.getField(player, "controlPanel");
        cp.getContentView().findViewById(R.id.player_ctrl_top_quality).performClick();
        ListView list = (ListView) ((PopupWindow) ReflectionHelpers.getField(fvp, "qualityPopup"))
                .getContentView().findViewById(R.id.listview);
        int[] qualities = ReflectionHelpers.getField(fvp, "qualityList");
        for (int i = 0; i < qualities.length; i++) {
            if (qualities[i] == 2) {
                list.performItemClick(list, i, i);
            }
        }
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return player.isPlaying() && player.getCurrentUrl().endsWith("/epgs/files/m2001_e1_q2.mp4");
            }
        }));
    }
}
