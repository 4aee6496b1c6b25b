package com.quabera.me.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privenor.niceplay.jxysj.R;
import com.quabera.ui.home.TVMediaActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;
import standin.server.StandInServer;

/** The member screens open and show their data from the stand-ins (billing stays unpaid). */
@RunWith(RobolectricTestRunner.class)
public class RestScreensTest {

    @Test
    public void subscribeRecordsAndTvMediaShowServerData() throws Exception {
        StandInServer server = StandIns.pointApp(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0;
            }
        }));
        long now = System.currentTimeMillis() / 1000;
        server.store.add("smpapi/orders/" + Parameter.get("user"), "PALL_0,1500," + (now - 60) + "," + (now + 86400));

        Activity records = Robolectric.buildActivity(SubscribeRecordActivity.class).setup().get();
        final ListView list = (ListView) records.findViewById(R.id.subscribe_record_list);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("15.00元", text(row, R.id.text_price));
        assertEquals(View.GONE, records.findViewById(R.id.no_data).getVisibility());

        MediaBean bean = new MediaBean();
        bean.setId("m2001");
        bean.setColumnId(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVMediaActivity.class);
        intent.putExtra(TVMediaActivity.MEDIABEAN, bean);
        final Activity tv = Robolectric.buildActivity(TVMediaActivity.class, intent).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "长城守卫".equals(((TextView) tv.findViewById(R.id.tv_title)).getText().toString());
            }
        });
        assertTrue(text(tv.getWindow().getDecorView(), R.id.tv_direct).endsWith("王导"));
    }

    private static void idleUntil(final Callable<Boolean> condition) throws Exception {
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idle();
                return condition.call();
            }
        }));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
