package com.privenor.niceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.jxysj.util.SharedPreferenceUtil;
import com.privenor.niceplay.jxysj.R;
import com.quabera.ui.home.FragmentHomeHome;
import com.quabera.ui.home.HomeBottomAdapter;
import com.quabera.ui.me.FragmentMe;
import com.privenor.fram.FragmentVODforZJAH;
import com.quabera.main.ui.VodActivity;
import com.quabera.ui.me.ActivityRemoteController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import standin.server.StandInServer;
import standin.server.StandIns;

/**
 * The README's start command (mvn -B test -Dtest=StartTest): the app starts as a host app starts it
 * (SplashActivity with the extras "mobile" and "location") against the server stand-ins, shows the splash ad
 * and its countdown, is skipped by a tap on the countdown text, and MainActivity shows the home tab with the
 * stand-in's columns. Prints the texts on the screen, top to bottom, and writes target/start-home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {

    /** Splash (ad, countdown, skip on the version text) then the home tab with the stand-in's columns. */
    @Test
    public void splashAdCountdownSkipThenHomeShowsTheStandInColumns() throws Exception {
        MainActivity main = startHome(true);

        List<String> texts = screenTexts(main);
        System.out.println("Home screen shows (top to bottom):");
        for (String t : texts) {
            System.out.println("  " + t);
        }
        File png = new File("target/start-home.png");
        writePng(main, png);
        System.out.println("Screen written to " + png.getAbsolutePath());

        // the column tabs of the stand-in's rcmb.json, and the first column's page (recommend.json "1")
        int tabs = texts.indexOf("直播");
        assertTrue(texts.toString(), tabs >= 0);
        assertEquals(texts.toString(), "电影", texts.get(tabs + 1));
        assertEquals("电视剧", texts.get(tabs + 2));
        assertEquals("专题", texts.get(tabs + 3));
        assertEquals("活动", texts.get(tabs + 4));
        assertTrue(texts.toString(), texts.contains("CCTV-1 综合"));
        assertTrue(texts.toString(), texts.contains("热门频道"));
    }

    /** The bottom bar switches the fragments; the centre button and the Live tab start their screens. */
    @Test
    public void bottomBarSwitchesFragmentsAndStartsRemoteAndLive() throws Exception {
        MainActivity main = startHome(false);
        GridView bar = (GridView) main.findViewById(R.id.home_bottom);
        Fragment home = fragment(main, R.id.fragment_home);
        Fragment zj = fragment(main, R.id.fragment_event);
        Fragment me = fragment(main, R.id.fragment_me);
        assertTrue(home instanceof FragmentHomeHome && zj instanceof FragmentVODforZJAH && me instanceof FragmentMe);
        assertTrue(home.isVisible() && zj.isHidden() && me.isHidden());

        click(bar, 3);
        assertTrue(home.isHidden() && zj.isVisible());
        click(bar, 4);
        assertTrue(zj.isHidden() && me.isVisible());
        click(bar, 2); // the events page
        assertTrue(me.isHidden() && fragment(main, R.id.fragment_web).isVisible());
        assertEquals(2, ((HomeBottomAdapter) bar.getAdapter()).getCurPos());
        click(bar, 0);
        assertTrue(home.isVisible() && me.isHidden());

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        main.findViewById(R.id.iv_main_event).performClick();
        assertEquals(ActivityRemoteController.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        click(bar, 1); // no live channel played yet: the live column
        Intent live = app.getNextStartedActivity();
        assertEquals(VodActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(1, ((ColumnBean) live.getSerializableExtra("columnbean")).getId());
    }

    /**
     * Starts the app as a host would. With the ad: a first start fetches the splash ad (and the skin) and is
     * skipped at once; the second start shows the ad and counts down, and is skipped by a tap on the countdown.
     */
    static MainActivity startHome(boolean withAd) throws Exception {
        StandInServer server = StandIns.pointApp(RuntimeEnvironment.getApplication());
        Parameter.set("uplog", server.httpHost());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        SplashActivity splash = launchSplash();
        if (withAd) {
            splash.findViewById(R.id.version_text_top).performClick();
            final File adDir = new File(MyApplication.CACHE_DIR_FULL, "privenor/AdImage");
            assertTrue("the splash ad and the skin are fetched", StandIns.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    File[] files = adDir.listFiles();
                    return files != null && files.length == 1 && files[0].length() > 0
                            && !TextUtils.isEmpty(SharedPreferenceUtil.getString(
                                    RuntimeEnvironment.getApplication(), "THEME_ONLIEN_SP", "THEME_ONLIEN"));
                }
            }));
            while (app.getNextStartedActivity() != null) {
                // the first start's MainActivity is not launched here
            }
            MyApplication.themeOnlineBeen = null;

            splash = launchSplash();
            assertTrue("the skin the first start cached is loaded", StandIns.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return MyApplication.themeOnlineBeen != null;
                }
            }));
            idle(1000);
            TextView countdown = (TextView) splash.findViewById(R.id.version_text_top);
            ImageView bg = (ImageView) splash.findViewById(R.id.bg);
            assertTrue("the ad picture is shown", bg.getDrawable() instanceof BitmapDrawable);
            assertEquals(54, ((BitmapDrawable) bg.getDrawable()).getBitmap().getWidth());
            assertEquals("3秒 跳过", countdown.getText().toString());
            idle(1000);
            assertEquals("2秒 跳过", countdown.getText().toString());
            System.out.println("Splash: ad picture " + bg.getDrawable().getIntrinsicWidth() + "x"
                    + bg.getDrawable().getIntrinsicHeight() + ", \"" + countdown.getText() + "\" -> tap");
        }
        splash.findViewById(R.id.version_text_top).performClick();
        assertTrue(splash.isFinishing());

        Intent next = app.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        long end = System.currentTimeMillis() + 20000;
        while (!screenTexts(main).contains("热门频道") && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
        }
        idle(500);
        View guide = main.findViewById(R.id.rlt_guide);
        if (guide.getVisibility() == View.VISIBLE) {
            guide.performClick(); // the first-start guide closes on one tap
        }
        idle(100);
        return main;
    }

    private static SplashActivity launchSplash() {
        Intent host = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("mobile", "13800000001").putExtra("location", "standin-host");
        return Robolectric.buildActivity(SplashActivity.class, host).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Fragment fragment(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentById(id);
    }

    private static void click(GridView bar, int position) {
        bar.performItemClick(bar.getChildAt(position), position, position);
        idle(300);
    }

    /** The texts of the TextViews shown on the screen, top to bottom, left to right. */
    private static List<String> screenTexts(Activity a) {
        final List<Object[]> found = new ArrayList<Object[]>();
        collect(a.getWindow().getDecorView(), found);
        Collections.sort(found, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] x, Object[] y) {
                Rect r1 = (Rect) x[0];
                Rect r2 = (Rect) y[0];
                return r1.top != r2.top ? r1.top - r2.top : r1.left - r2.left;
            }
        });
        List<String> out = new ArrayList<String>();
        for (Object[] f : found) {
            out.add((String) f[1]);
        }
        return out;
    }

    private static void collect(View v, List<Object[]> out) {
        if (v.getVisibility() != View.VISIBLE || v.getAlpha() == 0f) {
            return;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            Rect r = new Rect();
            if (t.length() > 0 && v.getGlobalVisibleRect(r)) {
                out.add(new Object[]{r, t});
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private static void writePng(Activity a, File png) throws Exception {
        View decor = a.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(png);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
