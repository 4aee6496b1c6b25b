package com.privenor.niceplay.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.base.qr.CaptureActivity;
import com.base.qr.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privenor.niceplay.jxysj.R;
import com.quabera.me.ui.ActivityTvBoxBind;
import com.zalritix.videoplus.client.jxsdk.JxSessionCache;
import com.zalritix.videoplus.client.jxsdk.bean.FamilyDevice;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Bind a box by scanning its QR code; an unreadable picture keeps the scan going. */
@RunWith(RobolectricTestRunner.class)
public class TvBindTest {

    @Test
    public void scanningABoxQrCodeBindsItAndAnUnreadablePictureIsScannedPast() throws Exception {
        TvLoginTest.signIn("13800000002");
        // Every data source, including the scan beep, gets a 200 ms duration and no preparation
        // delay, so ShadowMediaPlayer can prepare it.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(200, 0); // the beep
            }
        });
        ActivityTvBoxBind bind = Robolectric.buildActivity(ActivityTvBoxBind.class).setup().get();
        bind.findViewById(R.id.iv_qr).performClick();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
        // Robolectric never creates the preview surface, so the callbacks are called by hand to
        // start the camera.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // Frames are built at the preview size the camera reports, so the decoder reads them with
        // matching dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // an unreadable picture: nothing is bound, the next frame is asked for
        shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
        // The wait takes a non-null previewHandler as the sign that the next frame was asked for.
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(CameraManager.get(), "previewHandler") != null;
            }
        }));
        assertFalse(capture.isFinishing());

        // The userid in the URL names the box to bind. tv9003 is then looked for in the device
        // list.
        String qr = "http://" + TvLoginTest.server.httpHost() + "/bims/qr?userid=tv9003";
        shadowOf(camera).invokePreviewCallback(frame(qr, size.width, size.height));
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return capture.isFinishing();
            }
        }));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // the box stand-in's "device list changed" message makes the SDK fetch the list again
        assertTrue(TvLoginTest.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (FamilyDevice d : JxSessionCache.getFamilyDeviceList()) {
                    if ("tv9003".equals(d.getTvUid())) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /** An NV21 camera frame: grey, with the QR code of text in the middle (none when text is null). */
    static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 is a full-size Y plane followed by interleaved V/U at a quarter of the resolution:
        // width*height*3/2 bytes, for example 460800 for 640x480.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 128 is mid grey in Y and neutral in both chroma channels.
        Arrays.fill(nv21, (byte) 128);
        if (text != null) {
            // The code's side is half the shorter frame side, centred. Only the Y plane is
            // written, since ZXing decodes from luminance.
            int side = Math.min(width, height) / 2;
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (width - side) / 2;
            int top = (height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Dark modules become Y 0 and light ones Y 255.
                    nv21[(top + y) * width + left + x] = m.get(x, y) ? (byte) 0 : (byte) 255;
                }
            }
        }
        return nv21;
    }
}
