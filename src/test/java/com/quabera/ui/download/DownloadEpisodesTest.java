package com.quabera.ui.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownUtil;
import com.base.download.DownloadManager;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.FragmentVideoPlayer;
import com.privenor.niceplay.jxysj.R;
import com.quabera.me.ui.ActivityDownload;
import com.quabera.ui.home.PlayerActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The episode tapped in the player's download popup, then the rest of the series, are downloaded (the
 * notification shows them downloading) and listed as done with their sizes.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadEpisodesTest {

    @Test
    public void twoEpisodesFromThePlayerPopupDownloadAndAreListedDone() throws Exception {
        Activity splash = DownloadApp.start();
        final MediaBean series = DownloadApp.series();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent().putExtra(PlayerActivity.MEDIABEAN, series)).setup().get();
        FragmentVideoPlayer fvp = ReflectionHelpers.getField(player.mFragmentMediaDetail, "playerFragment");
        ((PopupWindow) ReflectionHelpers.getField(fvp.getCurrentPlayer(), "infoPanel")).getContentView()
                .findViewById(R.id.player_ctrl_top_download).performClick();
        DownloadView popup = ReflectionHelpers.getField(fvp, "downloadView");
        List<String> calls = DownloadApp.listen();
        GridView grid = (GridView) popup.getView().findViewById(R.id.dl_grid);
        shadowOf(Looper.getMainLooper()).idle(); // the popup laid out before any download starts
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1); // the cell "2"
        popup.getView().findViewById(R.id.dl_footer_ok).performClick();
        assertEquals(2, DownloadManager.getInstance().getDlBeans(new DlMedia(series)).get(0).serial);
        popup.getView().findViewById(R.id.dl_footer_all).performClick();
        popup.getView().findViewById(R.id.dl_footer_ok).performClick();
        assertEquals(2, DownloadManager.getInstance().getDlBeans(new DlMedia(series)).size());

        // let the main thread take both "started" calls, then hold it: the notification (refreshed every 5 s)
        // shows the series downloading until the main thread hears they finished
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 2000 && calls.indexOf("start") == calls.lastIndexOf("start"); i++) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
        NotificationManager nm = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = null;
        for (int i = 0; i < 70 && progress == null; i++) {
            Thread.sleep(100);
            progress = shadowOf(nm).getNotification(0x1C81);
        }
        assertNotNull(progress);
        View shown = progress.contentView.apply(splash, null);
        assertTrue(text(shown, R.id.name).startsWith(series.getTitle() + " 第") && text(shown, R.id.name).endsWith(" 正在下载..."));
        assertTrue(text(shown, R.id.tv_progress).matches("\\d+%"));
        assertEquals(ActivityDownload.class.getName(),
                shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());

        assertTrue(DownloadApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadApp.finished(series, 2);
            }
        }));
        List<DlBean> done = DownloadManager.getInstance().getDlBeansFinished(new DlMedia(series));
        for (DlBean b : done) {
            assertTrue(b.savePath.contains("/privenor/.download/"));
            assertArrayEquals(DownloadApp.served(b), DownloadApp.saved(b));
        }

        ActivityDownload list = Robolectric.buildActivity(ActivityDownload.class).setup().get();
        ListView medias = DownloadApp.list(list, AlreadyDownloadFragment.class, R.id.down_complete_list);
        assertEquals(1, medias.getAdapter().getCount());
        View row = medias.getAdapter().getView(0, null, medias);
        assertEquals(series.getTitle(), text(row, R.id.text_title));
        assertEquals("含有2个视频", text(row, R.id.text_speed));
        assertEquals(DownUtil.getShowContentBytes(done.get(0).totalBytes + done.get(1).totalBytes), text(row, R.id.text_size));

        medias.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView episodes = DownloadApp.list(list, AlreadyDownloadFragment.class, R.id.down_complete_tvplay_list);
        assertEquals(2, episodes.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View e = episodes.getAdapter().getView(i, null, episodes);
            DlBean b = done.get(i);
            assertEquals(b.title, text(e, R.id.text_title));
            assertEquals(DownloadApp.served(b).length + "B", text(e, R.id.text_size));
        }
    }

    @Test
    public void seriesSelectionScreenListsTheEpisodes() throws Exception {
        DownloadApp.start();
        final DownloadSelectionAcitivty selection = Robolectric.buildActivity(DownloadSelectionAcitivty.class,
                new Intent().putExtra(DownloadSelectionAcitivty.MEDIABEAN, DownloadApp.series())).setup().get();
        assertTrue(DownloadApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) selection.findViewById(R.id.dl_grid);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 2;
            }
        }));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
