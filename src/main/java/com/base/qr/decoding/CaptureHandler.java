package com.base.qr.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.base.qr.CaptureActivity;
import com.base.qr.camera.CameraManager;
import com.base.qr.view.ViewfinderResultPointCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 扫码页面的消息处理：启动预览和解码线程，解码成功交给页面，失败则继续取下一帧
 */
public final class CaptureHandler extends Handler {

    private static final String TAG = "CaptureHandler";

    static final int AUTO_FOCUS = 1;
    static final int RESTART_PREVIEW = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int DECODE = 5;
    static final int QUIT = 6;

    static final String BARCODE_BITMAP = "barcode_bitmap";

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
                new ViewfinderResultPointCallback(activity.getViewfinderView()));
        decodeThread.start();
        // Starts as SUCCESS so that restartPreviewAndDecode below passes its check and requests
        // the first frame. With PREVIEW here no frame would ever be requested.
        state = State.SUCCESS;
        // Preview is started before restartPreviewAndDecode asks for the first preview frame.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // 预览中持续对焦
                if (state == State.PREVIEW) {
                    // Re-armed only while in PREVIEW, so focus requests stop after a result or
                    // after quitSynchronously.
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                // Leaving PREVIEW stops the focus loop. A later RESTART_PREVIEW is then allowed to
                // start decoding again.
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                // If the decode thread sent no thumbnail, the activity receives a null bitmap.
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                // 没解出来，取下一帧继续
                state = State.PREVIEW;
                // The frame goes to the decode thread as a DECODE message. getHandler blocks until
                // that thread's handler exists.
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    public void quitSynchronously() {
        // Set DONE first, so AUTO_FOCUS or RESTART_PREVIEW messages still queued no longer request
        // focus or frames.
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), QUIT);
        quit.sendToTarget();
        try {
            // Waits at most 500 ms for the decode looper to end. An interrupt just ends the wait.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
        }
        // Drops results the decode thread posted before it quit, so the activity gets no result
        // and no new frame request after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * Acts only in SUCCESS, so a call during PREVIEW or DONE never puts a second frame request in
     * flight.
     */
    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /**
     * 解码线程
     */
    private static final class DecodeThread extends Thread {
        private final CaptureActivity activity;
        private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet,
                ResultPointCallback resultPointCallback) {
            super("qr-decode");
            this.activity = activity;
            // A null or empty format list falls back to QR codes only.
            if (decodeFormats == null || decodeFormats.isEmpty()) {
                decodeFormats = new Vector<BarcodeFormat>();
                decodeFormats.add(BarcodeFormat.QR_CODE);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }

        /**
         * Blocks until run() has created the handler. If interrupted, it returns whatever the
         * field holds, possibly null.
         */
        Handler getHandler() {
            try {
                handlerInitLatch.await();
            } catch (InterruptedException e) {
            }
            return handler;
        }

        @Override
        public void run() {
            // The handler binds to the current thread's looper, so prepare() must come before it
            // is created.
            Looper.prepare();
            handler = new DecodeHandler(activity, hints);
            // Counted down only after the field is set, so getHandler never returns before the
            // assignment and sees the written value.
            handlerInitLatch.countDown();
            Looper.loop();
        }
    }

    /**
     * 在解码线程中解码一帧
     */
    private static final class DecodeHandler extends Handler {
        private final CaptureActivity activity;
        private final MultiFormatReader multiFormatReader = new MultiFormatReader();

        DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
            this.activity = activity;
            multiFormatReader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case DECODE:
                    // obj is the raw preview frame; arg1 and arg2 are its width and height.
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                    break;
                case QUIT:
                    // Ends Looper.loop() in run(), letting the thread finish so
                    // quitSynchronously's join can return.
                    Looper.myLooper().quit();
                    break;
                default:
                    break;
            }
        }

        private void decode(byte[] data, int width, int height) {
            long start = System.currentTimeMillis();
            CameraManager manager = CameraManager.get();
            if (!manager.isLandscape()) {
                // 竖屏时预览帧是横的，旋转90度
                byte[] rotated = new byte[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Rotates clockwise: pixel (x, y) moves to row x, column height-1-y. With
                        // width 4 and height 2, pixel (0,0) lands at index 1. Only the first
                        // width*height bytes (the luminance plane) are kept.
                        rotated[x * height + height - y - 1] = data[x + y * width];
                    }
                }
                data = rotated;
                // Width and height swap to match the rotated buffer.
                int tmp = width;
                width = height;
                height = tmp;
            }
            Result rawResult = null;
            PlanarYUVLuminanceSource source = manager.buildLuminanceSource(data, width, height);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException e) {
                // 没有找到二维码
            } finally {
                // Reset in finally so reader state from this frame never carries into the next,
                // whether decoding succeeded or threw.
                multiFormatReader.reset();
            }
            Handler handler = activity.getHandler();
            // If the activity has no handler, the frame is dropped and no further frame is
            // requested.
            if (handler == null) {
                return;
            }
            if (rawResult != null) {
                Log.d(TAG, "found barcode in " + (System.currentTimeMillis() - start) + " ms");
                Message message = Message.obtain(handler, DECODE_SUCCEEDED, rawResult);
                Bundle bundle = new Bundle();
                // A thumbnail of the decoded frame travels with the result under BARCODE_BITMAP.
                int[] pixels = source.renderThumbnail();
                Bitmap thumbnail = Bitmap.createBitmap(pixels, source.getThumbnailWidth(),
                        source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                bundle.putParcelable(BARCODE_BITMAP, thumbnail);
                message.setData(bundle);
                message.sendToTarget();
            } else {
                // The failure makes the main handler request the next frame, which keeps the scan
                // loop running.
                Message.obtain(handler, DECODE_FAILED).sendToTarget();
            }
        }
    }
}
