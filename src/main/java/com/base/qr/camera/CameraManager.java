package com.base.qr.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 相机管理：打开/关闭相机、预览、对焦，把预览帧交给解码线程，并给出扫描框的位置
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";

    private static final int MIN_FRAME_WIDTH = 240;
    private static final int MAX_FRAME_WIDTH = 675;

    /** 对焦间隔 */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private Point screenResolution;
    private Point cameraResolution;
    private boolean landscape;
    private boolean previewing;

    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    /**
     * 预览帧回调：把一帧（及其宽高）发给解码线程
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // One-shot: the handler is cleared after a single message, so each requestPreviewFrame
            // delivers at most one frame.
            Handler handler = previewHandler;
            if (cameraResolution != null && handler != null) {
                handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                previewHandler = null;
            } else {
                Log.d(TAG, "preview frame without handler");
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Handler handler = autoFocusHandler;
            if (handler != null) {
                // The success flag goes in obj, delayed by AUTO_FOCUS_INTERVAL_MS. Clearing the
                // handler makes it one message per request, so the receiver must request focus
                // again.
                handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            // Keeps only the application context, so no activity is held. get and getInstance
            // return null until init has run.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 打开相机，设置预览界面和预览尺寸
     *
     * @param landscape 是否横屏
     */
    public void openDriver(SurfaceHolder holder, boolean landscape, Context context) throws IOException {
        // Only the first call opens the camera. Later calls ignore holder and landscape until
        // closeDriver.
        if (camera == null) {
            camera = Camera.open();
            // Camera.open() returns null when the device has no back-facing camera.
            if (camera == null) {
                throw new IOException("no camera");
            }
            this.landscape = landscape;
            camera.setPreviewDisplay(holder);
            configure(context);
        }
    }

    private void configure(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenResolution = size;

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = findBestPreviewSize(parameters);
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        }
        // Read back, because the camera may not take the chosen size or may have none chosen.
        Camera.Size preview = camera.getParameters().getPreviewSize();
        cameraResolution = new Point(preview.width, preview.height);
        if (!landscape) {
            camera.setDisplayOrientation(90);
        }
        // Reset so both framing rects are recomputed for the new resolutions.
        framingRect = null;
        framingRectInPreview = null;
        Log.d(TAG, "screen " + screenResolution + " camera " + cameraResolution);
    }

    /**
     * 选宽高比最接近屏幕的预览尺寸
     */
    private Camera.Size findBestPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        // Long side over short side, so orientation does not matter. On a 1080x1920 screen, 1.78,
        // 1280x720 gives diff 0 and 640x480 (1.33) loses. Ties go to the larger area, and sizes
        // with a zero side are skipped.
        int screenLong = Math.max(screenResolution.x, screenResolution.y);
        int screenShort = Math.min(screenResolution.x, screenResolution.y);
        float screenRatio = screenShort == 0 ? 0 : (float) screenLong / screenShort;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size s : sizes) {
            int l = Math.max(s.width, s.height);
            int sh = Math.min(s.width, s.height);
            if (sh == 0) {
                continue;
            }
            float diff = Math.abs((float) l / sh - screenRatio);
            if (diff < bestDiff || diff == bestDiff && best != null && s.width * s.height > best.width * best.height) {
                best = s;
                bestDiff = diff;
            }
        }
        return best;
    }

    public void closeDriver() {
        if (camera != null) {
            // Preview is stopped before release so the preview callbacks are cleared first.
            if (previewing) {
                stopPreview();
            }
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Pending frame and focus requests are dropped so nothing is delivered after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * 请求一帧预览，得到后以 message（arg1=宽, arg2=高, obj=数据）发给 handler
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 请求对焦，完成后延时以 message 通知 handler
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                Log.w(TAG, "auto focus failed", e);
            }
        }
    }

    /**
     * 扫描框在屏幕上的位置：居中的正方形
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || screenResolution == null) {
                return null;
            }
            // Three quarters of the short side, held within 240 to 675 and never wider than the
            // screen. On 1080x1920: 810, capped to 675, left 202, top 622.
            int width = Math.min(screenResolution.x, screenResolution.y) * 3 / 4;
            width = Math.max(MIN_FRAME_WIDTH, Math.min(MAX_FRAME_WIDTH, width));
            width = Math.min(width, Math.min(screenResolution.x, screenResolution.y));
            int left = (screenResolution.x - width) / 2;
            int top = (screenResolution.y - width) / 2;
            framingRect = new Rect(left, top, left + width, top + width);
        }
        return framingRect;
    }

    /**
     * 扫描框在预览帧（竖屏时为旋转后的帧）中的位置
     */
    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            if (frame == null) {
                return null;
            }
            // In portrait the camera's long side runs along the screen's height, so x and y swap.
            // With preview 1280x720 on 1080x1920, left 202 maps to 202*720/1080 = 134.
            int previewWidth = landscape ? cameraResolution.x : cameraResolution.y;
            int previewHeight = landscape ? cameraResolution.y : cameraResolution.x;
            Rect rect = new Rect();
            rect.left = frame.left * previewWidth / screenResolution.x;
            rect.right = frame.right * previewWidth / screenResolution.x;
            rect.top = frame.top * previewHeight / screenResolution.y;
            rect.bottom = frame.bottom * previewHeight / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    public boolean isLandscape() {
        return landscape;
    }

    /**
     * 取预览帧中扫描框内的亮度数据（YUV的Y平面）
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            // Without a framing rect the whole frame is decoded.
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        // Clamped to the frame so rounding never puts the crop outside the data.
        int left = Math.max(0, rect.left);
        int top = Math.max(0, rect.top);
        int right = Math.min(width, rect.right);
        int bottom = Math.min(height, rect.bottom);
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
    }
}
