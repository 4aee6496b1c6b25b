package com.privenor.mop.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.base.application.MyApplication;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.BankAccountBean;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;

/** A subscription and a pay call from the payment tasks reach the billing stand-in and come back unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayTaskTest {

    @Test
    public void cardSubscribeAndPayUrlComeBackUnpaid() throws Exception {
        StandIns.pointApp(RuntimeEnvironment.getApplication());
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        // Login counts as done once its success time is above zero; the tasks are started only
        // after that.
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0;
            }
        }));
        String user = Parameter.getUser();

        // A null value means not yet answered; the reference is shared with the callback.
        final AtomicReference<Integer> subscribed = new AtomicReference<Integer>();
        // Both tasks are started before any wait, so their requests can be in flight together.
        new CardSubscribeTask(user, "http://127.0.0.1/return", "PALL_0", true, new BankAccountBean(), new CardSubscribeCallback() {
            @Override
            public void onSubscribeResult(CardSubscribeTask task, int result) {
                subscribed.set(result);
            }
        }).execute();

        final AtomicReference<SoapClient.PayUrlResponse> payUrl = new AtomicReference<SoapClient.PayUrlResponse>();
        new GetPayUrlTask(GetPayUrlTask.Type.PaypalBuy, user, "PALL_0", "http://127.0.0.1/return", false, 0,
                new PayUrlCallback() {
                    @Override
                    public void onPayUrlResult(SoapClient.PayUrlResponse response) {
                        payUrl.set(response);
                    }
                }).execute();

        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Idling delivers results that are posted to the main thread.
                shadowOf(Looper.getMainLooper()).idle();
                return subscribed.get() != null && payUrl.get() != null;
            }
        }));
        // 402 is HTTP Payment Required; both calls must report unpaid, and the pay URL must come
        // back empty.
        assertEquals(402, subscribed.get().intValue());
        assertEquals(402, payUrl.get().statusCode);
        assertEquals("", payUrl.get().url);
    }
}
