package com.quabera.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.rcmb.RcmbManager;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privenor.niceplay.jxysj.R;
import com.quabera.main.ui.VodActivity;
import com.quabera.ui.home.NavActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;

/** The column navigation lists the columns (rcmb groups 90-99) and opens the one picked. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void navigationListsTheColumnsAndOpensOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.pointApp(app);
        // Set before ColumnManager.init below, which is given this path as its cache folder.
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        ColumnManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        Callable<Boolean> rcmb = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RcmbManager.get(0) != null; // loaded once the login succeeds
            }
        };
        // Two 20 s waits in a row, so the first rcmb group has up to 40 s in all to load after the
        // login.
        assertTrue(StandIns.await(rcmb) || StandIns.await(rcmb));

        NavActivity nav = Robolectric.buildActivity(NavActivity.class).setup().get();
        final ViewGroup content = (ViewGroup) nav.findViewById(R.id.content);
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Main-thread work posted while the page loads runs only when the test idles the
                // looper, so each poll idles before counting the children.
                shadowOf(Looper.getMainLooper()).idle();
                return content.getChildCount() > 0;
            }
        }));
        GridView grid = (GridView) content.getChildAt(0).findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("电视剧", ((TextView) second.findViewById(R.id.title)).getText().toString());

        // Position 1 is the same item as second; the intent started for it carries that column's
        // ColumnBean.
        grid.performItemClick(second, 1, 1);
        // Robolectric records the start without launching VodActivity; this removes and returns
        // the oldest recorded intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VodActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, ((ColumnBean) started.getSerializableExtra(VodActivity.COLUMNBEAN)).getId());
    }
}
