/*
 * Draws the scanning overlay on top of the camera preview. It first shades everything outside the
 * framing rectangle taken from CameraManager. Inside the rectangle it then draws either a captured
 * result bitmap, or an animated laser line with a black border and four green corner marks. Each
 * onDraw that finds a frame schedules another redraw of only the frame interior 10 ms later, so
 * the laser moves 3 pixels and steps its alpha on each pass. When no framing rectangle is
 * available, the registered NoPermissionListener is notified and nothing is drawn or rescheduled.
 * drawResultBitmap holds the display on a decoded image until clearResultBitmap brings the
 * animation back.
 */
package com.base.qr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.base.qr.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation.
 */
public final class ViewfinderView extends View {

    private static final String TAG = "ViewfinderView";
    /**
     * 刷新界面的时间
     */
    private static final long REFRESH_DELAY_MS = 10L;

    /**
     * 中间滑动线相对扫描框顶端的位置
     */
    private int scanLinePosition = 0;

    /**
     * 画笔对象
     */
    private final Paint maskPaint;

    /**
     * 框出这个区域之外的截图背景颜色
     */
    private final int maskColor;
    /**
     * Darker mask (alpha 0xB0 instead of 0x60) used while a result bitmap is on screen.
     */
    private final int resultMaskColor;
    /**
     * 扫描框边框的颜色
     */
    private final int frameColor;
    /**
     * 中间滑动线的颜色
     */
    private final int laserColor;
    
	/**
	 * 四个绿色角的长度
	 */
	private final float cornerLength = 25f;
	/**
	 * 扫描区域与四个绿色角的边距
	 */
	private final float cornerOffset = 6f;
	/**
	 * 四个绿角的颜色
	 */
	private final int cornerColor;
	/**
	 * 四个绿色角的宽度
	 */
	private final float strokeWidth = 4;
	/**
	 * 画四个绿色角的画笔
	 */
	private final Paint cornerPaint;

    private final int dimColor;

    /**
     * For animating the scanner bar.
     */
    private static final int[] SCANNER_ALPHAS = { 
    	0, 64, 128, 192, 255, 192, 128, 64
    	};
    private static final int OPAQUE_ALPHA = 0xFF;
    /**
     * Position in SCANNER_ALPHAS for the next laser draw; it wraps modulo 8, so the laser alpha
     * pulses 0, 64, 128, 192, 255 and back down.
     */
    private int scannerAlphaIndex;

    /**
     * Collection of result points that were reasonable candidates for where the
     * target barcode may appear in the viewfinder.
     */
    private Collection<ResultPoint> possibleResultPoints;

    /**
     * Collection of result points from the previous scanned frame.
     */
    private Collection<ResultPoint> lastPossibleResultPoints;

    /**
     * This constructor is used when the class is built from an XML resource.
     */
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // One paint is shared by the mask, bitmap, laser and border, so each piece sets its own
        // color and alpha before drawing.
        maskPaint = new Paint();
        maskColor = 0x60000000;
        resultMaskColor = 0xB0000000;
        frameColor = 0xFF000000;
        laserColor = 0xFFFF0000;
        
        // Copies maskPaint's settings at construction and then gets its own color and stroke
        // width, so later changes to maskPaint do not reach the corners.
        cornerPaint = new Paint( maskPaint );
        cornerColor = 0xFF00ff00;
        cornerPaint.setColor(cornerColor);
        cornerPaint.setStrokeWidth(strokeWidth);

        dimColor = 0xC0FFFF00;
        scannerAlphaIndex = 0;
        // A set, so a point equal to one already held is not stored twice.
        possibleResultPoints = new HashSet<ResultPoint>(5);
    }

    private NoPermissionListener noPermissionListener;
    
    /**
     * The listener is called from onDraw each time a draw finds no framing rectangle.
     */
    public void setmCaptureNoPermission(NoPermissionListener noPermissionListener) {
		this.noPermissionListener = noPermissionListener;
	}
    
    @Override
    public void onDraw(Canvas canvas) {
        // Stays null when CameraManager has no instance or that instance returns no framing
        // rectangle.
        Rect frame = null;
        if (CameraManager.getInstance() != null) {
            frame = CameraManager.getInstance().getFramingRect();
        }
        if (null == frame) {

            if(noPermissionListener != null) {
                noPermissionListener.onNoPermission();
            }
            return;
        }
        // The mask is four rectangles: a top band, left and right strips, and a bottom band. The
        // +1 offsets count frame.right and frame.bottom as inside, so a frame (100,200,400,500)
        // leaves x 100..400 and y 200..500 uncovered.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // 画出扫描框外面的黑暗部分。
        maskPaint.setColor(resultBitmap != null ? resultMaskColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, maskPaint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
                maskPaint);
        canvas.drawRect(0, frame.bottom + 1, width, height, maskPaint);

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            maskPaint.setAlpha(OPAQUE_ALPHA);
            // The alpha was reset to 0xFF just above because setColor(resultMaskColor) had left it
            // at 0xB0. The bitmap is placed at the frame's top-left corner without scaling.
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, maskPaint);
        } else {
            // Draw a red "laser scanner" line that moves down the frame to show
            // decoding is active
            // 画红色的扫描线
            maskPaint.setColor(laserColor);
            // setAlpha has to follow setColor, since setColor replaces the alpha with the color's
            // own 0xFF.
            maskPaint.setAlpha(SCANNER_ALPHAS[scannerAlphaIndex]);
            scannerAlphaIndex = (scannerAlphaIndex + 1) % SCANNER_ALPHAS.length;
            // Moves 3 px per frame and wraps at the frame height; with height 300 the line goes
            // 294, 297, 0, 3. The frame height must be nonzero, or the modulo throws
            // ArithmeticException.
            scanLinePosition = (scanLinePosition + 3) % frame.height();
            int middle = frame.top + scanLinePosition;
            // A 3 px tall bar from middle-1 to middle+2, inset 3 px from each side of the frame.
            canvas.drawRect(frame.left + 3, middle - 1, frame.right - 3, middle + 2, maskPaint);
            
            //同时画出黑色边框
            maskPaint.setColor(frameColor);
            // Border strips 2 px thick along the top, left, right and bottom edges, in that order.
            canvas.drawRect(frame.left,           frame.top,                frame.right + 1,      frame.top + 2,      maskPaint);
            canvas.drawRect(frame.left,           frame.top + 2,            frame.left + 2,      frame.bottom-1,     maskPaint);
            canvas.drawRect(frame.right - 1,      frame.top,                frame.right + 1,     frame.bottom-1,     maskPaint);
            canvas.drawRect(frame.left,           frame.bottom - 1,         frame.right + 1,     frame.bottom + 1,   maskPaint);
            
            //=========画出边框的四个角==================================================================
            // 左下角的绿角
            canvas.drawLine(frame.left - cornerOffset, frame.bottom + 2 + cornerOffset, frame.left - cornerOffset, frame.bottom - cornerLength + cornerOffset + 2	   , cornerPaint);
            // Each corner is two 25 px lines drawn 6 px outside the frame. With left=100 and
            // bottom=500, the vertical line runs at x=94 from y=508 to 483 and the horizontal one
            // at y=506 from x=92 to 117. The extra 2 px is half the 4 px stroke, so the two lines
            // fill a square corner.
            canvas.drawLine(frame.left - cornerOffset - 2, frame.bottom + cornerOffset, frame.left + cornerLength - cornerOffset - 2, frame.bottom + cornerOffset, cornerPaint);
            // 左上角的绿角
            canvas.drawLine(frame.left - cornerOffset, frame.top - cornerOffset - 2, frame.left - cornerOffset, frame.top + cornerLength - cornerOffset - 2, cornerPaint);
            canvas.drawLine(frame.left - cornerOffset - 2, frame.top - cornerOffset, frame.left + cornerLength - cornerOffset - 2, frame.top - cornerOffset, cornerPaint);
            // 右下角的绿角
            canvas.drawLine(frame.right + cornerOffset, frame.bottom + 2 + cornerOffset, frame.right + cornerOffset, frame.bottom - cornerLength + cornerOffset + 2, cornerPaint);
            // The right-hand corners mirror the left ones, with the offsets' signs flipped along
            // x.
            canvas.drawLine(frame.right + cornerOffset + 2, frame.bottom + cornerOffset, frame.right - cornerLength + cornerOffset + 2, frame.bottom + cornerOffset, cornerPaint);
            // 右上角的绿角
            canvas.drawLine(frame.right + cornerOffset, frame.top - cornerOffset - 2, frame.right + cornerOffset, frame.top + cornerLength - cornerOffset - 2, cornerPaint);
            canvas.drawLine(frame.right + cornerOffset + 2, frame.top - cornerOffset, frame.right - cornerLength + cornerOffset + 2, frame.top - cornerOffset, cornerPaint);
            //=========画出边框的四个角==================================================================
            
            Collection<ResultPoint> currentPossible = possibleResultPoints;
            Collection<ResultPoint> currentLast = lastPossibleResultPoints;
            // lastPossibleResultPoints is reset to null whenever no candidate points have been
            // collected; possibleResultPoints itself is not cleared here.
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints = null;
            }
        }
        // 只刷新扫描框的内容，其他地方不刷新
        postInvalidateDelayed(REFRESH_DELAY_MS, frame.left + 3, frame.top + 3,
                frame.right - 3, frame.bottom - 3);
    }
    
    /**
     * Lets the owner react when onDraw finds no framing rectangle to draw against.
     */
    public interface NoPermissionListener {
    	
    	void onNoPermission();
    }

    /**
     * The next draw returns to the laser animation and the lighter mask.
     */
    public void clearResultBitmap() {
        resultBitmap = null;
        invalidate();
    }
    
    private Bitmap resultBitmap;
    /**
     * Keeps a reference to the bitmap and redraws at once with the darker mask; the laser stops
     * until clearResultBitmap.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }

    /**
     * Called by ViewfinderResultPointCallback for each candidate point; it does not request a
     * redraw itself.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        possibleResultPoints.add(point);
    }
}
