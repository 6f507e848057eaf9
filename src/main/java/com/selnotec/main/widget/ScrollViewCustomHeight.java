/*
 * A ScrollView whose height is capped by a maxHeight attribute. When the cap is positive, the
 * parent's height spec is replaced by an AT_MOST spec of that size; a cap of 0 (the default)
 * passes the parent spec through unchanged.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.selnotec.iminc.AttrIds;

public class ScrollViewCustomHeight extends ScrollView
{
	public ScrollViewCustomHeight(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.ScrollViewCustomHeight, defStyle, 0);
		maxHeight = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	public ScrollViewCustomHeight(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The replacement ignores the parent's own limit. With maxHeight 300 px, even an EXACTLY
		// 500 spec becomes at most 300.
		super.onMeasure(widthMeasureSpec, maxHeight>0?MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST):heightMeasureSpec);
	}

	private int maxHeight = 0;
}
