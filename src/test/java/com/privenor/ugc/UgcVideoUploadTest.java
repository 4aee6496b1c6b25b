package com.privenor.ugc;

import static com.privenor.ugc.UgcEventsTest.idleUntil;
import static com.privenor.ugc.UgcEventsTest.textIs;
import static com.privenor.ugc.UgcEventsTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privenor.children.data.UserBean;
import com.privenor.children.upload.ChildPrefs;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ui.TempDetailVideoUploadActivity;
import com.privenor.ugc.ui.TempUploadImgActivity;
import com.privenor.ugc.ui.TempVideoSelectActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.StandIns;

/** Sign up to the video event, pick a video from the device, submit; progress shows, the stand-in holds it. */
@RunWith(RobolectricTestRunner.class)
public class UgcVideoUploadTest {

    @Test
    public void pickAVideoUploadItWithProgressAndSubmit() throws Exception {
        UgcEventsTest.logIn();
        android.net.Uri picture = UgcPhotoUploadTest.putPictures();
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        File clip = new File(movies, "song.mp4");
        // 300 KiB of zero bytes (300 * 1024 = 307200). The asserted upload size and the
        // "300.0K/300.0K" label both come from this length.
        Files.write(clip.toPath(), new byte[300 * 1024]);
        // A MediaStore video row makes the file show up in the video list. The grid below must
        // count exactly one entry.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, clip.getAbsolutePath());
        row.put(MediaStore.Video.Media.TITLE, "song");
        row.put(MediaStore.Video.Media.SIZE, clip.length());
        row.put(MediaStore.Video.Media.DURATION, 15000L);
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        Intent toUpload = UgcPhotoUploadTest.signUp(UgcEventsTest.openEvent(2), 502, 79);
        assertEquals(TempUploadImgActivity.class.getName(), toUpload.getComponent().getClassName());
        UserBean signing = ChildPrefs.getUserBean(79, "ugc");
        Activity upload = Robolectric.buildActivity(TempUploadImgActivity.class, toUpload).setup().get();
        UgcPhotoUploadTest.cropCover(upload, picture);
        // Waits until the cropped cover has enabled the video button.
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload.findViewById(R.id.child_upload_video_btn).isEnabled();
            }
        }));

        // the terms must be accepted before the video list opens
        upload.findViewById(R.id.child_upload_video_btn).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) terms.findViewById(R.id.rb_yes)).setChecked(true);
        terms.findViewById(R.id.btn_sure).performClick();
        ShadowActivity.IntentForResult select = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(TempVideoSelectActivity.class.getName(), select.intent.getComponent().getClassName());
        Activity videos = Robolectric.buildActivity(TempVideoSelectActivity.class, select.intent).setup().get();
        final GridView grid = (GridView) videos.findViewById(R.id.video_grid_view);
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        }));
        // Toggling the only row picks that video and must set RESULT_OK on the picker.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.toggle_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(videos).getResultCode());
        // The two activities are built separately, so the picker's result is handed to the upload
        // activity by hand.
        shadowOf(upload).receiveResult(select.intent, Activity.RESULT_OK, shadowOf(videos).getResultIntent());

        // The upload activity starts the detail activity on receiving the picked video.
        Activity submit = Robolectric.buildActivity(TempDetailVideoUploadActivity.class,
                shadowOf(upload).getNextStartedActivity()).setup().get();
        final ProgressBar progress = (ProgressBar) submit.findViewById(R.id.child_up_vedio_progress);
        assertTrue(idleUntil(textIs((TextView) submit.findViewById(R.id.child_video_up_state), "上传状态：上传成功")));
        assertEquals(100, progress.getProgress());
        // 307200 bytes / 1024 = 300.0, shown in K for both the sent and the total size.
        assertEquals("已上传：300.0K/300.0K", ((TextView) submit.findViewById(R.id.child_up_vedio_tv_size)).getText().toString());
        ((EditText) submit.findViewById(R.id.child_up_vedio_et_title)).setText("小星星");
        ((EditText) submit.findViewById(R.id.child_up_vedio_et_des)).setText("我唱的儿歌");
        submit.findViewById(R.id.child_up_btn_confirm).performClick();
        assertTrue(idleUntil(toastIs("恭喜您，报名成功，您的视频正在审核中，请稍候查看！")));

        int videosHeld = 0;
        // Only "video" entries are counted, so other entries held for this user do not change the
        // result.
        List<String> held = StandIns.start().store.list("uis:activity:" + signing.getMarked());
        for (String s : held) {
            JsonObject o = new JsonParser().parse(s).getAsJsonObject();
            if ("video".equals(o.get("kind").getAsString())) {
                videosHeld++;
                assertEquals(300 * 1024, o.get("size").getAsInt());
            }
        }
        // Exactly one video must be held, and it must carry the full file size.
        assertEquals(1, videosHeld);
    }
}
