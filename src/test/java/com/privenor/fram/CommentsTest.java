package com.privenor.fram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.application.MyApplication;
import com.jalnotor.sdk.column.ColumnManager;
import com.jalnotor.sdk.media.MediaBean;
import com.jalnotor.sdk.media.MediaManager;
import com.jalnotor.sdk.param.Parameter;
import com.jalnotor.sdk.soap.SoapClientJustLogin;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;
import com.quabera.ui.home.PlayerActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandIns;

/** The detail page lists a media's comments; one added in the comment popup is listed as typed; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @Test
    public void commentsAreListedAddedAndAnEmptyOneRefused() throws Exception {
        // boot() must finish, logged in and with columns, before any page is built.
        boot();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MediaBean film = new MediaBean();
        // The id must match the media whose two comments the server holds.
        film.setId("m2001");
        film.setColumnId(2);
        film.setMeta(1);
        MediaJumpUtil.startPlayer(home, film);
        // Under Robolectric startPlayer only records the intent, so the test builds PlayerActivity
        // from it itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        waitForComments(player, 2); // seeded for m2001

        player.findViewById(R.id.comment_bottom).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Sending with the field still empty must show a toast and leave the popup open.
        popup.getContentView().findViewById(R.id.comment_send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        ((EditText) popup.getContentView().findViewById(R.id.comment_et)).setText("追踪戏很紧张 真好看");
        popup.getContentView().findViewById(R.id.comment_send).performClick();
        // A comment that is sent closes the popup.
        assertTrue(!popup.isShowing());
        waitForComments(player, 3);
        AdapterView<?> list = (AdapterView<?>) player.findViewById(R.id.lv_comment);
        // Position 0 is expected to hold the newest comment.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("追踪戏很紧张 真好看",
                ((TextView) newest.findViewById(R.id.comment_item_conntent)).getText().toString());
    }

    private static void waitForComments(final Activity player, final int count) throws Exception {
        assertTrue("comments: " + count, StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Idling on each poll lets results from worker threads reach the adapter.
                shadowOf(Looper.getMainLooper()).idle();
                AdapterView<?> list = (AdapterView<?>) player.findViewById(R.id.lv_comment);
                // The list and its adapter may still be null while the page is being laid out and
                // loaded.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        }));
    }

    private static void boot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.pointApp(app);
        // CACHE_DIR_FULL has to be set before the managers below are initialised with it.
        MyApplication.CACHE_DIR_FULL = app.getCacheDir().getAbsolutePath();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        SoapClientJustLogin.init(Parameter.getOis(), Parameter.getEpgs(), Parameter.getEpg(), true,
                MyApplication.mSoapListener);
        ColumnManager.init(MyApplication.CACHE_DIR_FULL, Parameter.getLanguage());
        MediaManager.init(MyApplication.CACHE_DIR_FULL);
        Callable<Boolean> loggedIn = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SoapClientJustLogin.getLoginSuccessTimeUtcMs() > 0 && ColumnManager.getByPid(0) != null;
            }
        };
        // The second await runs only if the first times out, giving the login one more full wait
        // before the test fails.
        assertTrue(StandIns.await(loggedIn) || StandIns.await(loggedIn));
    }
}
