package com.privenor.niceplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privenor.niceplay.jxysj.R;
import com.quabera.me.ui.ActivityCollection;
import com.quabera.me.ui.ActivityHistory;
import com.quabera.me.ui.ActivityTvBoxBind;
import com.quabera.me.ui.LiveOrderActivity;
import com.quabera.ui.home.NavActivity;
import com.quabera.ui.home.PlayerActivity;
import com.quabera.ui.me.ActivityRemoteController;
import com.quabera.ui.me.EditUserInfoActivity;
import com.quabera.ui.search.SearchActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The walk from the start by touch on a phone of 360 x 740 dp: the bottom tabs and the screens their first controls
 * open. On each screen every control shown has a size, lies on the screen (or in the shown part of what scrolls) and
 * takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xxhdpi")
public class ScreenWalkTest {

    @Test
    public void controlsFromTheStartHaveASizeLieOnTheScreenAndTakeATouch() throws Exception {
        MainActivity main = StartTest.startHome(false);
        GridView bar = (GridView) main.findViewById(R.id.home_bottom);
        checkControls(main);
        open(main.findViewById(R.id.iv_main_event), ActivityRemoteController.class);

        tap(bar.getChildAt(3)); // 追剧
        checkControls(main);

        tap(bar.getChildAt(4)); // 我的, its guide steps on by taps
        View guide = main.findViewById(R.id.rlt_guide);
        while (guide.isShown()) {
            tap(guide);
        }
        checkControls(main);
        View me = main.getSupportFragmentManager().findFragmentById(R.id.fragment_me).getView();
        open(me.findViewById(R.id.image), EditUserInfoActivity.class);
        open(me.findViewById(R.id.live_order), LiveOrderActivity.class);
        open(me.findViewById(R.id.collection), ActivityCollection.class);
        open(me.findViewById(R.id.layout_tv_box_manage), ActivityTvBoxBind.class);

        tap(bar.getChildAt(0));
        open(main.findViewById(R.id.btn_nav), NavActivity.class);
        open(main.findViewById(R.id.ib_home_history), ActivityHistory.class);
        open(main.findViewById(R.id.home_top), SearchActivity.class);
        Activity player = open(main.findViewById(R.id.image), PlayerActivity.class); // the banner's first channel
        tap(player.findViewById(R.id.tv_view)); // no box bound: the prompt to bind one
        check(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Taps the control, then checks the screen it starts and that screen's controls. */
    private static Activity open(View control, Class<? extends Activity> expected) {
        tap(control);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, next).setup().get();
        idle(1500);
        checkControls(screen);
        return screen;
    }

    /** A real touch (down, up) at the centre of the control; fails unless the control itself takes it. */
    private static void tap(View control) {
        assertTrue(name(control) + " is shown", control.isShown());
        touchDown(control);
        send(control, MotionEvent.ACTION_UP);
        idle(500);
    }

    private static void touchDown(View control) {
        send(control, MotionEvent.ACTION_DOWN);
        idle(200);
        if (!control.isPressed()) {
            send(control, MotionEvent.ACTION_CANCEL);
            fail(name(control) + " does not take a touch at its centre");
        }
    }

    private static void send(View control, int action) {
        Rect r = new Rect();
        control.getGlobalVisibleRect(r);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, r.exactCenterX(), r.exactCenterY(), 0);
        control.getRootView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Each clickable control shown: not 0 px, on the screen, and a touch at its centre reaches it. */
    private static void checkControls(Activity screen) {
        check(screen.getWindow().getDecorView());
    }

    private static void check(View root) {
        check(root, root);
    }

    private static void check(View root, View v) {
        if (!v.isShown()) {
            return;
        }
        if (v.hasOnClickListeners() && v.isClickable() && v.isEnabled()) {
            Rect shown = new Rect();
            boolean visible = v.getGlobalVisibleRect(shown);
            String n = name(v);
            assertTrue(n + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
            if (!scrolls(v)) {
                int[] at = new int[2];
                v.getLocationInWindow(at);
                assertTrue(n + " lies off the screen", visible && at[0] >= 0 && at[1] >= 0
                        && at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
            }
            if (visible && !underOpaquePage(v)) {
                touchDown(v);
                send(v, MotionEvent.ACTION_CANCEL);
                idle(50);
            }
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                check(root, g.getChildAt(i));
            }
        }
    }

    /** A view drawn later in one of its parents (a page pushed over it) covers it whole with an opaque ground. */
    private static boolean underOpaquePage(View v) {
        Rect mine = new Rect();
        v.getGlobalVisibleRect(mine);
        for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
            ViewGroup g = (ViewGroup) c.getParent();
            for (int i = g.indexOfChild(c) + 1; i < g.getChildCount(); i++) {
                View above = g.getChildAt(i);
                Rect r = new Rect();
                if (above.isShown() && above.getGlobalVisibleRect(r) && r.contains(mine) && above.getBackground() != null
                        && above.getBackground().getOpacity() == PixelFormat.OPAQUE) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean scrolls(View v) {
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (((View) p).canScrollVertically(1) || ((View) p).canScrollVertically(-1)
                    || ((View) p).canScrollHorizontally(1) || ((View) p).canScrollHorizontally(-1)) {
                return true;
            }
        }
        return false;
    }

    private static String name(View v) {
        return v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
