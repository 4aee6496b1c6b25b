package com.jalnotor.sdk.liveorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.jxysj.R;
import com.quabera.ui.home.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: the live-order alarm (as EpgFragment sets it) reaches LiveOrderReceiver, which posts the reminder. */
@RunWith(RobolectricTestRunner.class)
public class LiveOrderAlarmTest {

    @Test
    public void alarmPostsReminderThatOpensThePlayer() {
        Application app = RuntimeEnvironment.getApplication();
        LiveOrderData order = new LiveOrderData();
        order.setId("cctv1");
        order.setColumnId(11);
        order.setMediaName("CCTV-1");
        order.setEpgBeanTitle("新闻联播");
        Intent intent = new Intent("com.privenor.liveorder");
        intent.setClass(app, LiveOrderReceiver.class);
        intent.putExtra("livedata", order);

        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("CCTV-1", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("新闻联播", ((TextView) shown.findViewById(R.id.content)).getText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cctv1", ((MediaBean) open.getSerializableExtra("MediaBean")).getId());
    }
}
