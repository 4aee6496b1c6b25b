package com.privenor.ugc;

import static com.privenor.ugc.UgcEventsTest.idleUntil;
import static com.privenor.ugc.UgcEventsTest.textIs;
import static com.privenor.ugc.UgcEventsTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.privenor.children.data.UserBean;
import com.privenor.children.upload.ChildPrefs;
import com.privenor.niceplay.jxysj.R;
import com.privenor.ugc.ui.TempDetailForPicActivity1;
import com.privenor.ugc.ui.TempDetailMulPicsUploadActivity;
import com.privenor.ugc.ui.TempUploadImgForMutiPicActivity;
import com.privenor.ugc.ui.child.PrepareFragment;
import com.privenor.ugc.utils.clipview2.PhotoClipActivity;
import com.privenor.ugc.utils.mulselectpic.ImageFolder;
import com.privenor.ugc.utils.mulselectpic.ShowImageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import standin.server.StandIns;

/** Sign up to the picture event, crop a cover, pick two pictures, submit; the entry lists them. */
@RunWith(RobolectricTestRunner.class)
public class UgcPhotoUploadTest {

    @Test
    public void signUpCropPickTwoPicturesAndSubmit() throws Exception {
        UgcEventsTest.logIn();
        Uri picked = putPictures();
        Activity event = UgcEventsTest.openFirstEvent();
        Intent toUpload = signUp(event, 501, 78);
        assertEquals(TempUploadImgForMutiPicActivity.class.getName(), toUpload.getComponent().getClassName());
        UserBean signing = ChildPrefs.getUserBean(78, "ugc");
        TempUploadImgForMutiPicActivity upload = Robolectric.buildActivity(TempUploadImgForMutiPicActivity.class,
                toUpload).setup().get();
        final Button pickPictures = (Button) upload.findViewById(R.id.child_upload_video_btn);
        assertFalse(pickPictures.isEnabled());
        // a cover taken with the camera: the camera writes through a content Uri to the file the cropper is given
        upload.findViewById(R.id.child_upload_img_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        try (OutputStream out = upload.getContentResolver().openOutputStream(photo)) {
            out.write(Files.readAllBytes(new File("stubs/data/public/images/cctv1.png").toPath()));
        }
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent clipPhoto = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertTrue(new File(clipPhoto.getStringExtra("path")).length() > 0);
        cropCover(upload, picked);
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pickPictures.isEnabled();
            }
        }));

        // two pictures from the device's storage
        pickPictures.performClick();
        ShadowActivity.IntentForResult choose = shadowOf(upload).getNextStartedActivityForResult();
        final ShowImageActivity chooserPage = Robolectric.buildActivity(ShowImageActivity.class, choose.intent).setup().get();
        final GridView grid = (GridView) chooserPage.findViewById(R.id.gridview_child);
        assertTrue(idleUntil(UgcCloudSpaceTest.count(grid, 3)));
        chooserPage.findViewById(R.id.registerbut_navigation).performClick();
        assertEquals("请选中2张图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 2; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_checkbox).performClick();
        }
        chooserPage.findViewById(R.id.registerbut_navigation).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooserPage).getResultCode());
        shadowOf(upload).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooserPage).getResultIntent());

        // both upload, then the title and description are asked for before the sign-up is sent
        Intent toSubmit = shadowOf(upload).getNextStartedActivity();
        Activity submit = Robolectric.buildActivity(TempDetailMulPicsUploadActivity.class, toSubmit).setup().get();
        assertTrue(idleUntil(textIs((TextView) submit.findViewById(R.id.child_video_up_state), "上传状态：上传成功")));
        submit.findViewById(R.id.child_up_btn_confirm).performClick();
        assertEquals("视频标题不能为空！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) submit.findViewById(R.id.child_up_vedio_et_title)).setText("春天");
        ((EditText) submit.findViewById(R.id.child_up_vedio_et_des)).setText("两张春天的照片");
        submit.findViewById(R.id.child_up_btn_confirm).performClick();
        assertTrue(idleUntil(toastIs("恭喜您，报名已成功，您的图片正在审核中，请稍候查看！”")));

        assertEquals(3, StandIns.start().store.list("uis:activity:" + signing.getMarked()).size());
        // the new entry is listed first on the event's page, with its pictures
        Intent open = UgcEventsTest.openFirstEntry();
        Activity entry = Robolectric.buildActivity(TempDetailForPicActivity1.class, open).setup().get();
        assertTrue(idleUntil(textIs((TextView) entry.findViewById(R.id.child_detail_name), "Alice   春天")));
        final ViewGroup banner = (ViewGroup) entry.findViewById(R.id.flt_banner);
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getChildCount() == 1;
            }
        }));
    }

    /** Pictures in two folders: the chooser's folder list offers both folders besides all pictures. */
    @Test
    public void folderListKeepsEveryFolder() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        putPictures();
        File spring = new File(Environment.getExternalStorageDirectory(), "Pictures/Spring");
        spring.mkdirs();
        File f = new File(spring, "blossom.png");
        Files.copy(new File("stubs/data/public/images/cctv1.png").toPath(), f.toPath());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        row.put(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        Intent choose = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class).putExtra("imagecount", 2);
        ShowImageActivity chooser = Robolectric.buildActivity(ShowImageActivity.class, choose).setup().get();
        final GridView grid = (GridView) chooser.findViewById(R.id.gridview_child);
        assertTrue(idleUntil(UgcCloudSpaceTest.count(grid, 4)));
        chooser.findViewById(R.id.imageview_up_select).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview_popwindow);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ImageFolder) list.getAdapter().getItem(i)).getName());
        }
        assertEquals("[最近图片, 全部图片, Spring]", names.toString());
    }

    /** A picture picked, then the all-pictures entry chosen: a tap on the picked picture unpicks it. */
    @Test
    public void pickedPictureUnpicksAfterShowingAllPictures() throws Exception {
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        putPictures();
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class).putExtra("imagecount", 2);
        ShowImageActivity chooser = Robolectric.buildActivity(ShowImageActivity.class, choose).setup().get();
        final GridView grid = (GridView) chooser.findViewById(R.id.gridview_child);
        assertTrue(idleUntil(UgcCloudSpaceTest.count(grid, 3)));
        final Object firstAdapter = grid.getAdapter();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_checkbox).performClick();
        Button confirm = (Button) chooser.findViewById(R.id.registerbut_navigation);
        assertEquals("(1/2) 确定", confirm.getText().toString());

        chooser.findViewById(R.id.imageview_up_select).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview_popwindow);
        assertEquals("全部图片", ((ImageFolder) list.getAdapter().getItem(1)).getName());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != firstAdapter && grid.getAdapter().getCount() == 3;
            }
        }));
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_checkbox).performClick();
        assertEquals("确定", confirm.getText().toString());
        assertFalse(confirm.isEnabled());
    }

    /** Three pictures on the device's storage, indexed in MediaStore; returns the last one's Uri. */
    static Uri putPictures() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        Robolectric.setupContentProvider(UgcEventsTest.MediaRows.class, "media");
        Uri picked = null;
        for (int i = 0; i < 3; i++) {
            File f = new File(camera, "spring" + i + ".png");
            Files.copy(new File("stubs/data/public/images/cctv1.png").toPath(), f.toPath());
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            row.put(MediaStore.Images.Media.DATE_MODIFIED, f.lastModified() / 1000);
            picked = RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        return picked;
    }

    /** The sign-up tab: its page hands the form to the app through the "app" bridge; returns the next screen. */
    static Intent signUp(Activity event, int mouldId, int columnId) {
        event.findViewById(R.id.temple_tab_signup).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView page = (WebView) event.findViewById(R.id.wv);
        ((PrepareFragment.JsBridge) shadowOf(page).getJavascriptInterface("app")).activitySignup(
                "{\"userId\":\"alice\",\"name\":\"Alice\",\"tell\":\"13800000001\",\"mouldId\":" + mouldId
                        + ",\"columnID\":" + columnId + ",\"columnType\":\"ugc\"}");
        return shadowOf(event).getNextStartedActivity();
    }

    /** The cover: picked from the gallery and cropped, then uploaded by the screen. */
    static void cropCover(Activity upload, Uri picked) {
        upload.findViewById(R.id.child_upload_img_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(upload).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult clip = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(PhotoClipActivity.class.getName(), clip.intent.getComponent().getClassName());
        PhotoClipActivity clipper = Robolectric.buildActivity(PhotoClipActivity.class, clip.intent).setup().get();
        findButton(clipper.getWindow().getDecorView(), "确定").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clipper).getResultCode());
        shadowOf(upload).receiveResult(clip.intent, Activity.RESULT_OK, shadowOf(clipper).getResultIntent());
    }

    static Button findButton(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
