package com.base.qr.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片（可在中间加logo）并保存为文件
 */
public class QrCodeCreator {
    private static final String TAG = "QrCodeCreator";

    /**
     * @param content  二维码内容
     * @param width    图片宽
     * @param height   图片高
     * @param logo     中间的logo，可为null
     * @param filePath 保存的文件
     * @return 是否生成成功
     */
    public static boolean createQrImage(String content, int width, int height, Bitmap logo, String filePath) {
        // Invalid arguments return false without creating or touching the file.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0 || TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // logo 会遮住中间部分，用最高容错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // The margin is counted in modules, giving a 1-module quiet zone.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Set bits become opaque black and all others opaque white.
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                bitmap = addLogo(bitmap, logo);
            }
            File file = new File(filePath);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Any existing file at filePath is overwritten.
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The stream is closed even if compress throws. The return value is compress's own
                // result.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (WriterException e) {
            Log.e(TAG, "encode failed", e);
        } catch (IOException e) {
            Log.e(TAG, "save failed", e);
        }
        return false;
    }

    /**
     * 在二维码中间画logo，logo 占二维码宽度的1/5
     */
    private static Bitmap addLogo(Bitmap qr, Bitmap logo) {
        int qrWidth = qr.getWidth();
        int qrHeight = qr.getHeight();
        // Guards the division below against a zero-width logo.
        if (logo.getWidth() <= 0 || logo.getHeight() <= 0) {
            return qr;
        }
        // The logo is 1/5 of the QR width, with its height scaled to keep the aspect ratio. A
        // 500x500 code with a 200x100 logo draws it at 100x50, top-left (200, 225).
        int logoWidth = qrWidth / 5;
        int logoHeight = logoWidth * logo.getHeight() / logo.getWidth();
        Bitmap result = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(qr, 0, 0, null);
        int left = (qrWidth - logoWidth) / 2;
        int top = (qrHeight - logoHeight) / 2;
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoWidth, top + logoHeight), null);
        return result;
    }
}
