package com.quabera.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.soap.SoapListener;
import com.privenor.niceplay.jxysj.R;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.StandIns;

/** Forgotten password: get a code, a wrong code is refused, set a new password, log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    @Test
    public void newPasswordSetWithTheSmsCodeLogsIn() throws Exception {
        final StandInServer server = StandIns.pointApp(RuntimeEnvironment.getApplication());
        startApp();
        final String mobile = "13800000001";

        final ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.mobile)).setText(mobile);
        a.findViewById(R.id.code_get).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.store.list("smpapi/phonecode/" + mobile).isEmpty();
            }
        }));
        List<String> sent = server.store.list("smpapi/phonecode/" + mobile);
        // The last entry is the newest code. Each entry starts with the code, followed by a comma.
        String code = sent.get(sent.size() - 1).split(",")[0];
        ((EditText) a.findViewById(R.id.pwd1)).setText("newPw2026");
        ((EditText) a.findViewById(R.id.pwd2)).setText("newPw2026");

        ((EditText) a.findViewById(R.id.code)).setText(code.equals("000000") ? "000001" : "000000");
        // The code field holds a value that differs from the real code: "000001" if the real code
        // is "000000", otherwise "000000".
        a.findViewById(R.id.forget_pwd).performClick();
        assertTrue(waitFor(toastIs("验证码错误")));

        ((EditText) a.findViewById(R.id.code)).setText(code);
        a.findViewById(R.id.forget_pwd).performClick();
        // After the success toast the activity must finish by itself.
        assertTrue(waitFor(toastIs(a.getString(R.string.forget_success))));
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        }));

        assertEquals(404, login("alice", "alice-pw-1").statusCode);
        assertEquals(200, login("alice", "newPw2026").statusCode);
    }

    private static SoapClient.SoapResponse login(String user, String pwd) {
        // All device fields come from Parameter. The net mode is passed as a string.
        return SoapClientJustLogin.login(user, pwd, Parameter.getTerminalId(), Parameter.getTerminalType(),
                Parameter.getMac(), "" + Parameter.getNetMode(), Parameter.getSoftVer(), Parameter.getHardVer(),
                Parameter.getEpg());
    }

    /** The app's start: the default account logs in to OIS, which hands out the other servers' addresses. */
    private static void startApp() throws Exception {
        // Same startup as the other screens. Only an onLoginSuccess call sets the flag.
        final boolean[] ok = {false};
        SoapListener listener = (SoapListener) Proxy.newProxyInstance(SoapListener.class.getClassLoader(),
                new Class[]{SoapListener.class}, new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object p, java.lang.reflect.Method m, Object[] args) {
                        ok[0] |= m.getName().equals("onLoginSuccess");
                        return null;
                    }
                });
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true, listener);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ok[0];
            }
        }));
    }

    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Before any toast this is null. A toast whose view is not a TextView never
                // matches.
                Toast t = ShadowToast.getLatestToast();
                return t != null && t.getView() instanceof TextView
                        && text.equals(((TextView) t.getView()).getText().toString());
            }
        };
    }

    /** Runs the main looper while waiting for the app's threads, at most 20 s. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s, polling every 50 ms with the main looper idled.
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
