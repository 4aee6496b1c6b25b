package com.quabera.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.base.widget.QualityFormatter;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClient;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.jalnotor.sdk.soap.SoapListener;
import com.privenor.jxysj.activity.SettingsActivity;
import com.privenor.niceplay.jxysj.R;
import com.privenor.niceplay.MainActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;
import standin.server.StandIns;

/** The playback quality and the skin are changed and applied; new server addresses are logged in to. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void qualityAndSkinAreApplied() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StandIns.pointApp(RuntimeEnvironment.getApplication());
        Parameter.setQuality(true, 3);

        ActivityController<SettingsActivity> turned = Robolectric.buildActivity(SettingsActivity.class).setup();
        turned.recreate(); // the screen turns: the settings page is built once more, not restored beside the new one
        SettingsActivity settings = turned.get();
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.container)).getChildCount());
        settings.findViewById(R.id.root_quality).performClick();
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        View standard = items.findViewWithTag(2);
        standard.performClick();
        assertEquals(2, Parameter.getQuality());
        assertEquals(QualityFormatter.format(2), ((TextView) settings.findViewById(R.id.tv_quality)).getText().toString());

        settings.findViewById(R.id.root_theme).performClick();
        Intent skinIntent = shadowOf(settings).getNextStartedActivity();
        ChangeSkinActivity skin = Robolectric.buildActivity(ChangeSkinActivity.class, skinIntent).setup().get();
        skin.findViewById(R.id.tv_red).performClick();
        assertEquals(app.getResources().getColor(R.color.ysj_uhd_maincolor_red),
                ((ColorDrawable) skin.findViewById(R.id.up_line).getBackground()).getColor());
        assertEquals(View.VISIBLE, skin.findViewById(R.id.v_red).getVisibility());
        assertEquals(1, com.base.application.MyApplication.getmContext().getSharedPreferences("ysj_settings", 0).getInt("theme", 0));
        skin.findViewById(R.id.left).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skin).getNextStartedActivity().getComponent().getClassName());
        ChangeSkinActivity again = Robolectric.buildActivity(ChangeSkinActivity.class, skinIntent).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.v_red).getVisibility()); // the saved theme, not blue
    }

    @Test
    public void fiveTapsOpenChangeParamWhichLogsInToTheNewServers() throws Exception {
        StandIns.pointApp(RuntimeEnvironment.getApplication());
        startApp();
        final StandInServer other = StandInServer.start(new File("stubs/data"));
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMe()).commitNow();
            Intent next = null;
            for (int i = 0; i < 6 && next == null; i++) {
                host.findViewById(R.id.btn_change_parame).performClick();
                next = shadowOf(host).getNextStartedActivity();
            }
            ChangeParamActivity param = Robolectric.buildActivity(ChangeParamActivity.class, next).setup().get();
            ((EditText) param.findViewById(R.id.ois)).setText(other.httpsHost());
            ((EditText) param.findViewById(R.id.epgs)).setText(other.httpHost());
            param.findViewById(R.id.change_parma).performClick();
            assertTrue(waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return other.store.list("ois/epgs-tokens").contains(SoapClient.getEpgsToken());
                }
            }));
            assertEquals(other.httpsHost(), Parameter.getOis());
            assertEquals(other.httpHost(), Parameter.getEpgs());
        } finally {
            other.stop();
        }
    }

    /** The app's start: the default account logs in to OIS, which hands out the other servers' addresses. */
    private static void startApp() throws Exception {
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
