package com.privenor.niceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;

import com.base.player.VideoPlayer;
import com.base.player.floating.FloatingPlayer;
import com.privenor.niceplay.jxysj.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


/** The float button moves the playing media to the floating window; its full-screen button returns to the detail page. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFloatTest {

    @Test
    public void floatThePlayerThenReturnToTheDetailPage() throws Exception {
        PlayerJobsTest.login("alice", "alice-pw-1");
        // MainActivity must exist first, because the floating player is read from its "player"
        // field.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentVideoPlayer fvp = PlayerJobsTest.fvp(PlayerJobsTest.open("s3001", 3));
        VideoPlayer detailPlayer = PlayerJobsTest.waitPlaying(fvp, "/epgs/files/s3001_e1_q1.mp4");

        ((PopupWindow) ReflectionHelpers.getField(detailPlayer, "infoPanel")).getContentView()
                .findViewById(R.id.player_ctrl_top_float).performClick();
        // 100 ms lets the hand-over to the floating window run.
        PlayerJobsTest.idle(100);
        assertFalse(detailPlayer.isPlaying());
        FloatingPlayer floating = ReflectionHelpers.getField(main, "player");
        // attached is true while the floating window is shown.
        assertTrue((Boolean) ReflectionHelpers.getField(floating, "attached"));
        VideoPlayer floatPlayer = PlayerJobsTest.waitPlaying(
                (VideoPlayer) ReflectionHelpers.getField(floating, "player"), "/epgs/files/s3001_e1_q1.mp4");

        ((PopupWindow) ReflectionHelpers.getField(floatPlayer, "sidePanel")).getContentView()
                .findViewById(R.id.player_float_fullscreen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returning to full screen must detach the floating window.
        assertFalse((Boolean) ReflectionHelpers.getField(floating, "attached"));
        // The fragment stack is static; its last element is the page on top.
        List<Fragment> stack = ReflectionHelpers.getStaticField(MainActivity.class, "fragmentStack");
        MediaDetailFragment detail = (MediaDetailFragment) stack.get(stack.size() - 1);
        assertEquals("s3001", detail.getMedia().getId());
    }
}
