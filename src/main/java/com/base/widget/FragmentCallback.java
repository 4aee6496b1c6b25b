package com.base.widget;

import android.content.Intent;

/**
 * Hooks a host calls on a fragment when it is shown, refreshed, hidden or released, and to pass on
 * key presses and activity results.
 */
public interface FragmentCallback {
	/**
	 * fragment被调用的时候
	 */
	public void onFragmentShown();
	/**
	 * fragment需要刷新数据
	 */
	public void onFragmentRefresh();
	/**
	 * fragment被隐藏
	 */
	public void onFragmentHidden();
	/**
	 * fragment需要释放
	 */
	public void onFragmentRelease();
	/**
	 * key down 控制
	 */
	public boolean handleKeyDown(int keyCode); // handle key down
	/**
	 * activity 回调
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data); // handle activty result
}
