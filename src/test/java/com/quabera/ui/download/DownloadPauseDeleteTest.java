package com.quabera.ui.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.download.DeleteListener;
import com.base.download.DlBean;
import com.base.download.DlMedia;
import com.base.download.DownloadManager;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.jxysj.R;
import com.quabera.me.ui.ActivityDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** A paused download waits in the list; tapping it resumes it; deleting the finished one removes its file. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPauseDeleteTest {

    @Test
    public void pauseResumeThenDeleteRemovesTheFile() throws Exception {
        DownloadApp.start();
        final MediaBean series = DownloadApp.series();
        final DlBean bean = DownloadApp.queue(series, 1);
        // pause as NotDownloadFragement.pauseMedias does, while the task runs
        final List<DlMedia> medias = new ArrayList<DlMedia>();
        medias.add(new DlMedia(series));
        Map<String, List<DlBean>> beans = new HashMap<String, List<DlBean>>();
        // The pause map is keyed by the series id and holds that media's beans, as pauseMedia
        // expects alongside the media list.
        beans.put(series.getId(), DownloadManager.getInstance().getDlBeans(medias.get(0)));
        DownloadManager.getInstance().pauseMedia(medias, beans);
        // Reads DownloadManager's private downloadTaskList by reflection, so renaming that field
        // breaks this test only at run time. An empty list means the running task has stopped.
        assertTrue(DownloadApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the task has stopped
                return ((List<?>) ReflectionHelpers.getField(DownloadManager.getInstance(), "downloadTaskList")).isEmpty();
            }
        }));
        // Checked only after the task has stopped, so the flag cannot be flipped back by a late
        // worker step.
        assertTrue(bean.isPausing());

        ActivityDownload activity = Robolectric.buildActivity(ActivityDownload.class).setup().get();
        // Both fragments use down_complete_list, so the fragment class decides which list is
        // found.
        ListView waiting = DownloadApp.list(activity, NotDownloadFragement.class, R.id.down_complete_list);
        assertEquals(1, waiting.getAdapter().getCount());
        View row = waiting.getAdapter().getView(0, null, waiting);
        assertEquals(activity.getString(R.string.ysj_download_pauseing),
                ((TextView) row.findViewById(R.id.text_status)).getText().toString());
        // Tapping the paused row resumes it. The wait then runs until episode 1 is finished.
        waiting.performItemClick(row, 0, 0);
        assertTrue(DownloadApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DownloadApp.finished(series, 1);
            }
        }));
        DlBean done = DownloadManager.getInstance().getDlBeansFinished(new DlMedia(series)).get(0);
        assertArrayEquals(DownloadApp.served(done), DownloadApp.saved(done));
        final File file = new File(done.savePath);

        ListView finished = DownloadApp.list(activity, AlreadyDownloadFragment.class, R.id.down_complete_list);
        View edit = ((View) finished.getParent()).findViewById(R.id.edit_btn);
        // Edit mode is switched on first. The row is then clicked and delete pressed, in that
        // order, to remove the finished media.
        edit.performClick();
        assertEquals(1, finished.getAdapter().getCount());
        finished.performItemClick(finished.getAdapter().getView(0, null, finished), 0, 0);
        ((View) finished.getParent()).findViewById(R.id.delete).performClick();
        // Deletion completes off the main thread, so the wait needs both the file gone and no
        // media left in the manager.
        assertTrue(DownloadApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !file.exists() && DownloadManager.getInstance().getDlMedias().isEmpty();
            }
        }));
        assertFalse(file.exists());
    }

    @Test
    public void waitingListHidesItsEmptyNoticeOnceADownloadIsListed() throws Exception {
        DownloadApp.start();
        ActivityController<ActivityDownload> screen = Robolectric.buildActivity(ActivityDownload.class).setup();
        ListView waiting = DownloadApp.list(screen.get(), NotDownloadFragement.class, R.id.down_complete_list);
        View empty = ((View) waiting.getParent()).findViewById(R.id.download_nodata);
        assertEquals(View.VISIBLE, empty.getVisibility());

        MediaBean series = DownloadApp.series();
        DownloadApp.queue(series, 1);
        final List<DlMedia> medias = new ArrayList<DlMedia>();
        medias.add(new DlMedia(series));
        Map<String, List<DlBean>> beans = new HashMap<String, List<DlBean>>();
        beans.put(series.getId(), DownloadManager.getInstance().getDlBeans(medias.get(0)));
        DownloadManager.getInstance().pauseMedia(medias, beans);
        // The pause and resume make the screen refresh its list. Count and visibility are read
        // here, before the screen is destroyed.
        screen.pause().resume();
        int listed = waiting.getAdapter().getCount();
        int shown = empty.getVisibility();
        screen.pause().stop().destroy();

        // leave no download behind for the other test of this class
        final boolean[] deleted = {false};
        // Only deleteFinish matters here. The per-bean progress callback is ignored.
        DownloadManager.getInstance().deleteMedia(medias, beans, new DeleteListener() {
            @Override
            public void deleteFinish() {
                deleted[0] = true;
            }

            @Override
            public void deleting(DlMedia media, DlBean bean, long delBytes, long totalBytes) {
            }
        });
        assertTrue(DownloadApp.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return deleted[0];
            }
        }));
        // Asserted only after the cleanup, so a failing check still leaves no download behind.
        assertEquals(1, listed);
        assertEquals(View.GONE, shown);
    }
}
