package com.quabera.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.jxysj.R;
import com.quabera.main.ui.VodActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import standin.server.StandIns;

/**
 * The stand-in's messages are listed in MsgActivity and a new one raises the notification.
 * MessageManager asks port 7000 of the OIS host (hard-coded), so a stand-in listens there too.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    @Test
    public void messagesAreListedAndANewOneIsNotified() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        StandIns.pointApp(app);
        StandInServer port7000 = StandInServer.start(new File("stubs/data"), 7000, 0);
        try {
            int utc = (int) (System.currentTimeMillis() / 1000);
            MessageManager.getInstance().getMsg(app, utc, utc, Parameter.getOis());
            assertTrue(waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    List<MsgInfo> list = MsgUtil.getMSGList(app, false);
                    return list != null && list.size() == 2;
                }
            }));
            MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
            ListView listed = (ListView) msgs.findViewById(R.id.msg_list_me);
            assertEquals(2, listed.getAdapter().getCount());
            assertEquals("本周活动", ((MsgInfo) listed.getAdapter().getItem(0)).getTitle());

            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(0, shadowOf(nm).size());
            port7000.store.add("smpapi/messages", "{\"idx\":\"m3\",\"title\":\"新片上线\",\"types\":\"1\",\"content\":\"c\","
                    + "\"url\":\"\",\"mId\":\"\",\"create_utc\":" + (utc + 1) + ",\"columnid\":0}");
            MessageManager.getInstance().getMsg(app, utc + 1, utc + 1, Parameter.getOis());
            assertTrue(waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(nm).size() == 1;
                }
            }));
            assertEquals("新消息", shadowOf(nm).getAllNotifications().get(0).tickerText);
            assertEquals(3, MsgUtil.getMSGList(app, false).size());

            // a column message: the notification's tap opens the column, nothing opens before it
            port7000.store.add("smpapi/messages", "{\"idx\":\"m4\",\"title\":\"新栏目\",\"types\":\"5\",\"content\":\"c\","
                    + "\"url\":\"\",\"mId\":\"title=电影\",\"create_utc\":" + (utc + 2) + ",\"columnid\":5}");
            final Notification first = shadowOf(nm).getAllNotifications().get(0);
            MessageManager.getInstance().getMsg(app, utc + 2, utc + 2, Parameter.getOis());
            assertTrue(waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(nm).getAllNotifications().get(0) != first;
                }
            }));
            assertNull(shadowOf(app).getNextStartedActivity());
            Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
            assertEquals(VodActivity.class.getName(), tap.getComponent().getClassName());
        } finally {
            port7000.stop();
        }
    }

    @Test
    public void selectAllWithNoStoredMessagesDoesNotCrash() throws Exception {
        MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
        msgs.onClick(msgs.findViewById(R.id.edit_btn));
        msgs.onClick(msgs.findViewById(R.id.all_btn));
        msgs.onClick(msgs.findViewById(R.id.msg_btn_media));
        msgs.onClick(msgs.findViewById(R.id.edit_btn));
        msgs.onClick(msgs.findViewById(R.id.all_btn));
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.all_btn).getVisibility());
    }

    /** Runs the main looper while waiting for the app's threads, at most 20 s. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
