package com.privenor.ugc;

import static com.privenor.ugc.UgcEventsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.base.download.DlDBManager;
import com.base.upload.db.UploadMediaBean;
import com.base.upload.media.activity.ImageSelectActivity;
import com.base.upload.media.activity.UploadMediaActivity;
import com.base.upload.media.activity.VideoPreviewActivity;
import com.base.upload.media.config.UploadManager;
import com.handmark.pulltorefresh.ysj.PullToRefreshGridView;
import com.jalnotor.sdk.param.Parameter;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ui.TempVideoSelectActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandIns;

/** The cloud space: upload a picture and a video, see them in the uploaded list, delete one. */
@RunWith(RobolectricTestRunner.class)
public class UgcCloudSpaceTest {

    @Test
    public void uploadAPictureAndAVideoListThemDeleteOne() throws Exception {
        UgcEventsTest.logIn();
        Parameter.set("trs", StandIns.start().httpHost());
        UploadManager.fetchUploadServer(Parameter.getUser()); // as LoginActivity does once logged in
        UgcPhotoUploadTest.putPictures();
        File movie = new File(Environment.getExternalStorageDirectory(), "Movies/trip.mp4");
        movie.getParentFile().mkdirs();
        // The file holds 200 × 1024 = 204800 zero bytes, and SIZE below takes that same length.
        Files.write(movie.toPath(), new byte[200 * 1024]);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, movie.getAbsolutePath());
        row.put(MediaStore.Video.Media.TITLE, "trip");
        row.put(MediaStore.Video.Media.SIZE, movie.length());
        // The duration is in milliseconds, so 8000 is an 8-second clip.
        row.put(MediaStore.Video.Media.DURATION, 8000L);
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // putPictures has registered MediaRows for the "media" authority. This row therefore lands
        // there with kind "video", apart from the three "images" rows.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        // a video, from the video list that leads to the cloud space
        Activity videos = Robolectric.buildActivity(TempVideoSelectActivity.class,
                new Intent().putExtra("isAll", false).putExtra("color", "")).setup().get();
        final GridView videoGrid = (GridView) videos.findViewById(R.id.video_grid_view);
        assertTrue(idleUntil(count(videoGrid, 1)));
        // getView builds a fresh row for item 0, and clicking its toggle picks the only video.
        videoGrid.getAdapter().getView(0, null, videoGrid).findViewById(R.id.toggle_button).performClick();
        videos.findViewById(R.id.video_send_btn).performClick();
        Intent space = shadowOf(videos).getNextStartedActivity();
        assertEquals(UploadMediaActivity.class.getName(), space.getComponent().getClassName());

        // a picture, from the picture list the cloud space's "upload" choice opens
        Activity pictures = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        final GridView pictureGrid = (GridView) pictures.findViewById(R.id.myGrid);
        // The 3 pictures are the ones putPictures stored.
        assertTrue(idleUntil(count(pictureGrid, 3)));
        pictureGrid.getAdapter().getView(0, null, pictureGrid).findViewById(R.id.toggle_button).performClick();
        pictures.findViewById(R.id.ok_button).performClick();

        // Each poll idles the main looper so that posted upload callbacks run. The wait ends when
        // the store holds both the picture and the video for alice.
        assertTrue(StandIns.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return StandIns.start().store.list("uis:cloud:alice").size() == 2;
            }
        }));
        // finished uploads leave the "uploading" list
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UploadManager.PIC_MEDIA_LIST.isEmpty() && UploadManager.VIDEO_MEDIA_LIST.isEmpty();
            }
        }));
        Activity cloud = Robolectric.buildActivity(UploadMediaActivity.class, space).setup().get();
        final GridView uploadedPictures = ((PullToRefreshGridView) cloud.findViewById(R.id.uploaded_image_gridview))
                .getRefreshableView();
        final GridView uploadedVideos = ((PullToRefreshGridView) cloud.findViewById(R.id.uploaded_video_gridview))
                .getRefreshableView();
        // The cloud space shows exactly one uploaded picture, and after switching tabs exactly one
        // uploaded video.
        assertTrue(idleUntil(count(uploadedPictures, 1)));
        cloud.findViewById(R.id.video_btn).performClick();
        assertTrue(idleUntil(count(uploadedVideos, 1)));
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "500MB".equals(((TextView) cloud.findViewById(R.id.upload_storage_all_text)).getText().toString());
            }
        }));

        // delete the video
        uploadedVideos.performItemClick(null, 0, 0);
        cloud.findViewById(R.id.delete_btn).performClick();
        assertTrue(idleUntil(count(uploadedVideos, 0)));
        // After the delete, one stored item is left for alice.
        assertEquals(1, StandIns.start().store.list("uis:cloud:alice").size());
    }

    @Test
    public void aPictureUploadRecordKeepsItsNewState() throws Exception {
        // Stores one picture record in the waiting state, then checks that an update to done is
        // saved.
        DlDBManager db = DlDBManager.getInstance(RuntimeEnvironment.getApplication());
        UploadMediaBean picture = new UploadMediaBean();
        picture.setMediaId("17");
        picture.setMediaIdMd5("m17");
        picture.setMediaPath("/sdcard/DCIM/Camera/spring0.png");
        picture.setTotalSize(1024);
        picture.setStateWaiting();
        db.insertUploadImageMedia(picture);

        picture.setStateDone(); // what UploadImageManager saves once the picture is uploaded
        db.updateUploadImageMedia(picture);
        assertEquals(UploadMediaBean.STATE_DONE, db.getImageUploadBeans().get(0).getUploadState());
        // Removes the record by its media id, "17".
        db.deleteUploadImageMedia("17");
    }

    @Test
    public void aPictureUnpickedAtTheLimitLeavesTheUploadQueue() throws Exception {
        UgcEventsTest.logIn();
        UgcPhotoUploadTest.putPictures();
        // The queue is static, so it is cleared to keep entries from other tests out of the counts
        // below.
        UploadManager.PIC_TASK_QUEUE.clear();
        Activity pictures = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
        final GridView pictureGrid = (GridView) pictures.findViewById(R.id.myGrid);
        assertTrue(idleUntil(count(pictureGrid, 3)));
        View toggle = pictureGrid.getAdapter().getView(0, null, pictureGrid).findViewById(R.id.toggle_button);
        toggle.performClick(); // picked: the queue is at its limit
        assertEquals(UploadManager.MAX_PIC_NUM, UploadManager.PIC_TASK_QUEUE.size());
        toggle.performClick(); // unpicked
        // Unpicking must remove the picture even when the queue is at its limit.
        assertEquals(0, UploadManager.PIC_TASK_QUEUE.size());
    }

    @Test
    public void deleteInTheVideoPreviewAfterSendingClosesIt() throws Exception {
        File movie = new File(Environment.getExternalStorageDirectory(), "Movies/walk.mp4");
        movie.getParentFile().mkdirs();
        Files.write(movie.toPath(), new byte[1024]);
        UploadMediaBean video = new UploadMediaBean();
        video.setMediaId("41");
        video.setFilePath(movie.getAbsolutePath());
        // The static queue is cleared and then holds only video 41, so the preview shows that one
        // file.
        UploadManager.VIDEO_TASK_QUEUE.clear();
        UploadManager.VIDEO_TASK_QUEUE.add(video);
        Activity preview = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
        preview.findViewById(R.id.send_button).performClick();
        // back in the preview the user taps delete
        preview.findViewById(R.id.gallery_del).performClick();
        assertTrue(preview.isFinishing());
    }

    /**
     * The adapter is null until the grid's data loads, so it is checked before the count.
     */
    static Callable<Boolean> count(final GridView grid, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() == n;
            }
        };
    }
}
