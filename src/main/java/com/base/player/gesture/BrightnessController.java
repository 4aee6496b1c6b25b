/*
 * Changes the brightness of one Activity's window by writing LayoutParams.screenBrightness
 * relative to a base value read from the window. A drag calls adjustBrightness repeatedly with a
 * cumulative percent, and captureBrightness resets the base so the next drag starts from the
 * window's current value.
 */
package com.base.player.gesture;

import android.app.Activity;
import android.view.WindowManager.LayoutParams;

/**
 * 亮度控制类，用户调整Activity的亮度
 */
public class BrightnessController {
	private static final float	MIN_BRIGHTNESS	= 0.05f;			// 最小亮度
	private static final float	MAX_BRIGHTNESS	= 1.0f;				// 最大亮度
	private static final int	DEFAULT_LEVEL	= 3;				// 默认级别
	private static final int	MAX_LEVEL		= 5;
	private static final int	MIN_LEVEL		= 1;
	private int					level			= DEFAULT_LEVEL;	// 级别
	private float				baseBrightness	= 0.0f;
	private float				savedBrightness	= 0.0f;
	private Activity			activity		= null;

	/**
	 * @param activity 基础的Activity
	 * @param level 级别，范围在[1,5]
	 */
	public BrightnessController(Activity activity, int level) {
		this.activity = activity;
		// Clamps the level into [1,5], so 7 becomes 5 and 0 becomes 1; the level scales how far a
		// given percent moves the brightness.
		this.level = level > MAX_LEVEL ? MAX_LEVEL : (level < MIN_LEVEL ? MIN_LEVEL : level);
		initBrightness();
	}

	/**
	 * 构造函数，用默认级别取代指定级别
	 * 
	 * @param activity 基础的Activity
	 */
	public BrightnessController(Activity activity) {
		this(activity, DEFAULT_LEVEL);
	}

	/**
	 * 初始化亮度信息，将当前界面的亮度参数存放在baseBrightness和savedBrightness中
	 */
	private void initBrightness() {
		LayoutParams params = activity.getWindow().getAttributes();
		baseBrightness = params.screenBrightness;
		savedBrightness = baseBrightness;
		activity.getWindow().setAttributes(params);
	}

	/**
	 * 调整当前Activity窗口的亮度值，调节幅度是 baseBrightness +/- 2*percent*(level/3)(level的范围是[1,5])
	 * 
	 * @param percent 亮度调节百分比,范围一般在[-1.0,1.0]，值越大亮度越大
	 */
	public void adjustBrightness(float percent) {
		LayoutParams params = activity.getWindow().getAttributes();
		// The offset is added to baseBrightness, not to the current value, so percent is measured
		// from where the drag began. Example: base 0.5, percent 0.3, level 3 gives 0.5 + 0.6 =
		// 1.1, clamped to 1.0; at level 1 the same input gives 0.7.
		float bright = baseBrightness + 2 * percent * level / 3;
		if (bright > MAX_BRIGHTNESS) {
			params.screenBrightness = MAX_BRIGHTNESS;
		} else if (bright < MIN_BRIGHTNESS) {
			params.screenBrightness = MIN_BRIGHTNESS;
		} else {
			params.screenBrightness = bright;
		}
		activity.getWindow().setAttributes(params);
	}

	/**
	 * 保存当前activity的亮度信息到baseBrightness中
	 */
	public void captureBrightness() {
		baseBrightness = activity.getWindow().getAttributes().screenBrightness;
	}

	/**
	 * 获取当前activity亮度值百分比，以整型百分数表示，范围0~100
	 * 
	 * @return 当前activity亮度值百分比，以整型百分数表示，范围0~100
	 */
	public int getBrightnessPercent() {
		// Scales the 0..1 window value to an int and truncates the fraction, so 0.05 gives 5.
		return (int) (activity.getWindow().getAttributes().screenBrightness * 100);
	}

}
