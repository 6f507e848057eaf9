/*
 * ViewPager whose user swiping is turned off by setEnabled(false), which also disables the view
 * itself.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * @ClassName: CCViewPager
 * @Description: 增强的ViewPager
 */
public class CCViewPager extends ViewPager {
	public CCViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private boolean enabled = true;
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enabled = enabled;
	}
	
	/**
	 * Returning false from both touch methods keeps the pager from intercepting or handling drags,
	 * so touches stay with its children.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 未启用时屏蔽用户触摸事件
		return enabled ? super.onTouchEvent(ev) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 未启用时屏蔽用户触摸事件
		return enabled ? super.onInterceptTouchEvent(ev) : false;
	}
}
