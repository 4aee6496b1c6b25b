package com.privenor.fram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.base.player.VideoPlayer;
import com.base.player.live.LiveDataManager;
import com.base.widget.HorizontalListView;
import com.jalnotor.sdk.epg.EPGBean;
import com.jalnotor.sdk.liveorder.LiveOrderUtil;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.jxysj.R;
import com.quabera.main.ui.VodActivity;
import com.quabera.me.ui.LiveOrderActivity;
import com.quabera.ui.home.PlayerActivity;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.server.StandIns;

/** Jobs 2 and 5: the programme guide of a channel per day (time-shift of a past programme), and live reminders. */
@RunWith(RobolectricTestRunner.class)
public class LiveGuideTest {

    @Test
    public void pastProgrammeOfAChosenDayPlaysAsTimeShift() throws Exception {
        LiveChannelsTest.startLive();
        VodActivity activity = LiveChannelsTest.openLive();
        final VideoPlayer player = LiveChannelsTest.waitPlaying(activity);   // the first channel, cctv1, live

        activity.findViewById(R.id.image_seek).performClick();
        HorizontalListView days = (HorizontalListView) activity.findViewById(R.id.data_listview);
        days.performItemClick(null, 4, 4);   // the guide runs from 5 days ago to today: 4 is yesterday
        ListView programmes = programmes(activity, 4);
        // Item 0 is yesterday's first programme, which has surely ended, so playing it must be a
        // time-shift.
        EPGBean past = (EPGBean) programmes.getAdapter().getItem(0);
        assertTrue(past.getEndUtcMs() < System.currentTimeMillis());

        programmes.performItemClick(null, 0, 0);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return player.isPlaying() && player.getCurrentUrl() != null
                        && player.getCurrentUrl().contains("/live/cctv1.m3u8?starttime=");
            }
        }));
        // starttime is the programme start in seconds, e.g. a start of 1700000000000 ms gives
        // "starttime=1700000000".
        assertTrue(player.getCurrentUrl().contains("starttime=" + past.getUtcMs() / 1000));
    }

    @Test
    public void reminderIsListedFiresItsNotificationAndIsCancelledOnDelete() throws Exception {
        // a phone whose local time is mid-morning, so that today's guide has programmes still to come
        int offset = 10 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset brings local time to about 10:00. At 20:00 UTC the offset is -10, giving
        // "GMT-10:00". At 23:00 UTC it would be -13, which wraps to +11. The format %+03d keeps
        // the sign, as in "GMT+09:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset < -12 ? offset + 24 : offset)));
        LiveChannelsTest.startLive();
        VodActivity activity = LiveChannelsTest.openLive();
        activity.findViewById(R.id.image_seek).performClick();
        ListView programmes = programmes(activity, 5);   // today
        int coming = 0;
        // The loop has no bound: it relies on today's guide having a programme that starts after
        // now, which the time zone above ensures.
        while (((EPGBean) programmes.getAdapter().getItem(coming)).getUtcMs() <= System.currentTimeMillis()) {
            coming++;
        }
        EPGBean epg = (EPGBean) programmes.getAdapter().getItem(coming);
        // Clicking a programme still to come books a reminder rather than playing it.
        programmes.performItemClick(null, coming, coming);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires 10 minutes, 600000 ms, before the programme starts.
        assertEquals(epg.getUtcMs() - 10 * 60 * 1000L, alarm.getTriggerAtMs());

        LiveOrderActivity orders = Robolectric.buildActivity(LiveOrderActivity.class).setup().get();
        ListView list = (ListView) orders.findViewById(R.id.order_list);
        assertEquals(1, list.getAdapter().getCount());

        // The alarm's PendingIntent is fired by hand; its notification must open PlayerActivity on
        // channel cctv1.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("cctv1", ((MediaBean) shadowOf(n.contentIntent).getSavedIntent()
                .getSerializableExtra("MediaBean")).getId());

        // Edit mode, select the only row, delete: the alarm must be cancelled and the stored list
        // emptied.
        orders.findViewById(R.id.edit_btn).performClick();
        list.performItemClick(null, 0, 0);
        orders.findViewById(R.id.delete).performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, LiveOrderUtil.getList(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void guideOpensOnTheDayOfTheProgrammePlayed() throws Exception {
        LiveChannelsTest.startLive();
        EPGBean yesterday = new EPGBean();
        // This programme started 24 h ago and runs 30 minutes, so it falls on yesterday's page.
        yesterday.setUtcMs(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        yesterday.setEndUtcMs(yesterday.getUtcMs() + 30 * 60 * 1000L);
        Activity player = Robolectric.buildActivity(PlayerActivity.class, new Intent()
                .putExtra(PlayerActivity.MEDIABEAN, LiveDataManager.getMedias().get(0))
                .putExtra(PlayerActivity.EPGBEAN, yesterday)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) player.findViewById(R.id.vPager);
        assertEquals(4, pager.getCurrentItem());   // the guide runs from 5 days ago to today: 4 is yesterday
    }

    /** The programme list of the guide's day page, once it has loaded. */
    private static ListView programmes(VodActivity activity, final int day) throws Exception {
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vPager);
        final ListView[] list = new ListView[1];
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                // This relies on getItem returning the page the pager shows. If it returns a fresh
                // page, that page has no view and the wait times out.
                Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(day);
                list[0] = page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.lv_epg);
                // A non-empty adapter means that day's guide has loaded.
                return list[0] != null && list[0].getAdapter().getCount() > 0;
            }
        }));
        return list[0];
    }
}
