/*
 * A ViewPager whose swipe paging can be switched off with setNoScroll. While it is off the pager
 * neither handles nor intercepts touches, so child views still receive them, and setCurrentItem
 * still changes pages from code.
 */
package com.privenor.original.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**  
 * 可禁止手势滑动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {
  /**
   * False by default, so the pager swipes like a plain ViewPager until setNoScroll(true) is
   * called.
   */
  private boolean noScroll = false;

  public NoScrollViewPager(Context context) {
      super(context);
  }

  public NoScrollViewPager(Context context, AttributeSet attrs) {
      super(context, attrs);
  }

  public void setNoScroll(boolean noScroll) {
      this.noScroll = noScroll;
  }
  
  @Override
  public void scrollTo(int x, int y) {
      super.scrollTo(x, y);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
      // Returning false drops touches aimed at the pager itself, so a drag never turns the page.
      if (noScroll)
          return false;
      else
          return super.onTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {// 禁止滑动时不拦截，事件交给子View
      if (noScroll)
          return false;
      else
          return super.onInterceptTouchEvent(ev);
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
      super.setCurrentItem(item, smoothScroll);
  }

  @Override
  public void setCurrentItem(int item) {
      super.setCurrentItem(item);
  }
}
