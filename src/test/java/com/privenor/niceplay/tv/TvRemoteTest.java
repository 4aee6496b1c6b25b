package com.privenor.niceplay.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.privenor.niceplay.jxysj.R;
import com.quabera.ui.me.ActivityRemoteController;
import com.zalritix.videoplus.client.jxsdk.xmpp.XmppConnection;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each key pressed on the remote control reaches the selected box as that key. */
@RunWith(RobolectricTestRunner.class)
public class TvRemoteTest {

    @Test
    public void eachKeyPressedReachesTheSelectedBox() throws Exception {
        TvLoginTest.signIn("13800000001");
        ActivityRemoteController remote = Robolectric.buildActivity(ActivityRemoteController.class).setup().get();
        // the remote's onResume logs in to XMPP again
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XmppConnection.getInstance().isConnected();
            }
        }));
        remote.findViewById(R.id.iv_return).performClick();
        remote.findViewById(R.id.voice_up).performClick();
        remote.findViewById(R.id.number_1).performClick();
        // The arrow pad and the centre key are driven by real touch events rather than
        // performClick.
        press(remote.findViewById(R.id.remote_panel_up));
        press(remote.findViewById(R.id.keyboard));
        // The order matches the order of the presses: return, volume up, number 1, up, then the
        // centre key.
        final List<String> expected = Arrays.asList("back", "volAdd", "key_1", "up", "center");
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait only ends once enough keys have arrived. The exact comparison below
                // then fails on any extra, missing or reordered key.
                return keys().size() >= expected.size();
            }
        }));
        assertEquals(expected, keys());
    }

    /** The keys the selected box (the last of the list) received. */
    private static List<String> keys() {
        // Keys are read from the store entry for tv9002, the box the signed-in user has selected.
        return TvLoginTest.server.store.list("bims.keys.tv9002");
    }

    /**
     * Sends a down and an up at the same point, which is how a tap looks to the view.
     */
    private static void press(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The up comes 50 ms after the down, at (1, 1) inside the view, with meta state 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
