package com.quabera.me.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.sdk.param.DefaultParam;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.soap.SoapListener;
import com.privenor.jxysj.activity.SettingsActivity;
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
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;
import standin.server.StandIns;

/**
 * Log in with an SMS code (SMPAPI hands out the account, OIS logs it in with its password); a wrong code
 * and a disabled account show their errors; log out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void smsCodeLoginRefusesAWrongCodeThenLogsInAndOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final StandInServer server = StandIns.pointApp(app);
        startApp();
        // This number's code logs in as alice, as the asserts after the right code show.
        final String mobile = "13800000001";

        // a right code for a disabled account (carol): OIS refuses it and the code's message shows
        LoginActivity refused = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) refused.findViewById(R.id.pwd)).setText(requestCode(server, refused, "13800000003"));
        ((CheckBox) refused.findViewById(R.id.cb_agreement)).setChecked(true);
        refused.findViewById(R.id.login).performClick();
        assertTrue(waitFor(toastIs(refused.getString(R.string.login_403))));
        // A refused login must leave the default user in place.
        assertEquals(DefaultParam.user, Parameter.getUser());

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_agreement).performClick();
        // The agreement link must start ActivityAgreement, which is built to check it opens.
        Robolectric.buildActivity(ActivityAgreement.class, shadowOf(login).getNextStartedActivity()).setup();
        String code = requestCode(server, login, mobile);
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);

        ((EditText) login.findViewById(R.id.pwd)).setText(code.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.login).performClick();
        assertTrue(waitFor(toastIs("验证码不正确")));
        assertEquals(DefaultParam.user, Parameter.getUser());

        ((EditText) login.findViewById(R.id.pwd)).setText(code);
        login.findViewById(R.id.login).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        }));
        assertEquals("alice", Parameter.getUser());
        assertTrue(Parameter.getIsLogin());
        // The password comes from the account SMPAPI hands out, not from the typed code.
        assertEquals("alice-pw-1", Parameter.getPassword());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        // Logging out goes back to the default user and closes the settings screen.
        assertEquals(DefaultParam.user, Parameter.getUser());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void loginWithoutAgreementClosesTheLoadingDialog() throws Exception {
        final StandInServer server = StandIns.pointApp(RuntimeEnvironment.getApplication());
        // The login client is static, so it is started only if no earlier test in this JVM has
        // done it.
        if (ReflectionHelpers.getStaticField(SoapClientJustLogin.class, "mInstance") == null) { // starts once per JVM
            startApp();
        }
        // The agreement box is left unchecked on purpose.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.pwd)).setText(requestCode(server, login, "13800000001"));
        // The loading dialog is read from a private field so its state can be checked after the
        // click.
        final Dialog loading = ReflectionHelpers.getField(login, "mDialogProgress");
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShowing();   // the code request is over
            }
        }));
        login.findViewById(R.id.login).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "请先同意服务协议！".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The refusal must also have closed the loading dialog.
        assertFalse(loading.isShowing());
        assertEquals(DefaultParam.user, Parameter.getUser());
    }

    private static String requestCode(final StandInServer server, LoginActivity login, final String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.mobile)).setText(mobile);
        login.findViewById(R.id.code_get).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.store.list("smpapi/phonecode/" + mobile).isEmpty();
            }
        }));
        List<String> sent = server.store.list("smpapi/phonecode/" + mobile);
        // Takes the latest code sent to this number: the text before the first comma of the last
        // entry.
        return sent.get(sent.size() - 1).split(",")[0];
    }

    /** The app's start: the default account logs in to OIS, which hands out the other servers' addresses. */
    static void startApp() throws Exception {
        // A one-element array, so the anonymous handler can set the flag.
        final boolean[] ok = {false};
        SoapListener listener = (SoapListener) Proxy.newProxyInstance(SoapListener.class.getClassLoader(),
                new Class[]{SoapListener.class}, new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object p, java.lang.reflect.Method m, Object[] a) {
                        // Any callback is accepted, but only onLoginSuccess sets the flag, and |=
                        // keeps it set once true.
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

    static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Toast t = ShadowToast.getLatestToast();
                // Only a toast whose view is a TextView with exactly this text matches. A missing
                // toast gives false.
                return t != null && t.getView() instanceof TextView
                        && text.equals(((TextView) t.getView()).getText().toString());
            }
        };
    }

    /** Runs the main looper while waiting for the app's threads, at most 20 s. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper, checks, then sleeps 50 ms. After 20 s it gives false.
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
