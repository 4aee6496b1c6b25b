package com.privenor.niceplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.base.widget.WhitePromptDialog;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;
import standin.server.StandIns;

/** Paid media. Without an order the billing stand-in answers unpaid and the VIP dialog shows; with one it plays. */
@RunWith(RobolectricTestRunner.class)
public class PlayerVipTest {

    @Test
    public void unpaidShowsTheVipDialogAndAnOrderLetsItPlay() throws Exception {
        StandInServer server = PlayerJobsTest.login("alice", "alice-pw-1");
        final FragmentVideoPlayer fvp = PlayerJobsTest.fvp(PlayerJobsTest.open("m2002", 2));
        // Only the URL prefix is checked here, because the quality digit comes from the saved
        // setting.
        PlayerJobsTest.waitPlaying(fvp, "/epgs/files/m2002_e1_q");
        PlayerJobsTest.idle(301000); // a paid film plays a 5-minute preview
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                WhitePromptDialog d = ReflectionHelpers.getField(fvp, "vipDialog");
                return d != null && d.isShowing();
            }
        }));
        assertFalse(fvp.getCurrentPlayer().isPlaying());

        // The order's window runs from 60 s before now to 86400 s (one day) after it, in epoch
        // seconds, so the order covers the current time.
        long now = System.currentTimeMillis() / 1000;
        server.store.add("smpapi/orders/alice", "PALL_0,100," + (now - 60) + "," + (now + 86400));
        // The media is opened again so the billing answer is fetched with the order stored.
        FragmentVideoPlayer paid = PlayerJobsTest.fvp(PlayerJobsTest.open("m2002", 2));
        PlayerJobsTest.waitPlaying(paid, "/epgs/files/m2002_e1_q");
        PlayerJobsTest.idle(3000);
        WhitePromptDialog d = ReflectionHelpers.getField(paid, "vipDialog");
        assertTrue(paid.getCurrentPlayer().isPlaying());
        // A vipDialog that was never created is null, and that counts as not shown.
        assertFalse(d != null && d.isShowing());
    }
}
