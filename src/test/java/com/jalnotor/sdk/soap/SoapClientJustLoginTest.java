package com.jalnotor.sdk.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnotor.sdk.param.Parameter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;
import standin.server.StandInServer;

/** The SDK logs in to OIS, a wrong password is refused, and it logs in again (as the default user). */
@RunWith(RobolectricTestRunner.class)
public class SoapClientJustLoginTest {

    @Test
    public void wrongPasswordIsRefusedThenTheDefaultUserLogsIn() throws Exception {
        StandInServer server = StandIns.pointApp(RuntimeEnvironment.getApplication());
        Parameter.setUser(true, "alice");
        Parameter.setPassword(true, "not-alice-pw");
        // Synchronised, because the listener can be called from the SDK's threads while the test
        // reads the list.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        // A dynamic proxy records every SoapListener call as the method name plus its arguments,
        // so no callback has to be written out. It returns null, which fits only methods returning
        // void or an object.
        SoapListener listener = (SoapListener) Proxy.newProxyInstance(SoapListener.class.getClassLoader(),
                new Class[]{SoapListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        calls.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
                        return null;
                    }
                });

        assertTrue(SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true, listener));
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.contains("onLoginSuccess");
            }
        }));

        // The first recorded call must be the refusal with code 404; the success comes later,
        // after the retry.
        assertEquals("onLoginFailed[404]", calls.get(0));
        assertEquals("demo", Parameter.getUser());
        // A successful login replaces the placeholder "DEFAULT_TOKEN" with a real token.
        assertFalse("DEFAULT_TOKEN".equals(SoapClient.getEpgsToken()));
        // After login the EPGS address is the server's HTTP host.
        assertEquals(server.httpHost(), SoapClient.getEpgs());
    }
}
