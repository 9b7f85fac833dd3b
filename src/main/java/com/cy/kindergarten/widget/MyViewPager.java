/*
 * A ViewPager whose swiping can be switched off with setScrollble(false). When it is off, both
 * touch hooks skip ViewPager's paging logic; it is on by default.
 */
package com.cy.kindergarten.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动的ViewPager（录像、录音时禁止切换页面）
 */
public class MyViewPager extends ViewPager {
    // 是否允许滑动
    private boolean scrollble = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the pager from taking touch events away from its children, so they
        // still receive them.
        if (!scrollble) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true consumes the event, so nothing else handles it and ViewPager never starts
        // a drag.
        if (!scrollble) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public boolean isScrollble() {
        return scrollble;
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }
}
