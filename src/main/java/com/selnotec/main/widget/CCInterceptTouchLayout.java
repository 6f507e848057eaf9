/*
 * RelativeLayout that, once setInterceptEvent(true) is called, takes every touch gesture away from
 * its children.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * @ClassName: CCInterceptTouchLayout
 * @Description: 用于切换输入框是否能接收触摸事件
 */
public class CCInterceptTouchLayout extends RelativeLayout {
    // 是否拦截
    private boolean interceptEvent = false;

    public CCInterceptTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning true sends the gesture to this layout's own onTouchEvent and cancels it for
     * children, so a child input field gets no touches until interception is turned off.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 是否拦截事件
        return interceptEvent;
    }

    /**
     * @return void
     * @Title: setInterceptEvent
     * @Description: 设置是否拦截事件
     */
    public void setInterceptEvent(boolean interceptEvent) {
        this.interceptEvent = interceptEvent;
    }
}
