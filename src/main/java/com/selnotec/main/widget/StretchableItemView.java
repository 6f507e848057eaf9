/*
 * A RelativeLayout that expects exactly two children: a header and a collapsible body. Tapping the
 * header animates the body's height between 0 and collapsedHeight over 100 ms, then updates the
 * expanded flag and notifies the callback. If collapsedHeight is 0 or the child count is not two,
 * no header click handling is set up.
 */
package com.selnotec.main.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.selnotec.iminc.AttrIds;
import com.selnotec.main.misc.AppLogger;

public class StretchableItemView extends RelativeLayout
{
	public static interface ExpandCallback
	{
		void onExpandStateChanged(boolean expanded);

		void onExpandRequested(boolean expand);
	}

	public StretchableItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.StretchableItemView, defStyle, 0);
		// Attribute index 1 is the body height in pixels, and index 0 is the initial expanded
		// state.
		collapsedHeight = a.getDimensionPixelSize(1, 0);
		expanded = a.getBoolean(0, false);
		a.recycle();
	}

	public StretchableItemView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public void setExpandCallback(ExpandCallback callback)
	{
		expandCallback = callback;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		if(collapsedHeight==0) return;

		if(getChildCount()!=2) return;

		header = getChildAt(0);
		body = getChildAt(1);
		body.setVisibility(expanded?View.VISIBLE:View.GONE);

		header.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps during a running animation are ignored, so animations never overlap.
				if(animator!=null) return;

				AppLogger.logFatal("debugTest", "StretchableItemView,onClick, "+expanded);

				if(expandCallback!=null)
				{
					// onExpandRequested reports the target state before the animation starts;
					// onExpandStateChanged follows when it ends.
					expandCallback.onExpandRequested(!expanded);
				}
				setExpanded(!expanded, true);
			}
		});
	}

	/**
	 * Needs header and body to have been set in onFinishInflate. In the animated path, the
	 * expanded field changes only when the animation ends. The body is made visible first so a
	 * collapse can be seen shrinking. After an expand, the body height is collapsedHeight; after a
	 * collapse, it is 0 and the body is gone.
	 */
	public void setExpanded(final boolean expanded, boolean animate)
	{
		if(animate)
		{
			if(expanded)
			{
				animator = ValueAnimator.ofInt(0, collapsedHeight);
			}
			else
			{
				animator = ValueAnimator.ofInt(collapsedHeight, 0);
			}
			animator.setDuration(100);
			animator.setInterpolator(new LinearInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animator)
				{
					body.getLayoutParams().height = (Integer)animator.getAnimatedValue();
					requestLayout();
				}
			});
			animator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					super.onAnimationEnd(animation);
					StretchableItemView.this.expanded = expanded;
					body.setVisibility(StretchableItemView.this.expanded?View.VISIBLE:View.GONE);
					animator = null;
					if(expandCallback!=null)
					{
						expandCallback.onExpandStateChanged(StretchableItemView.this.expanded);
					}
				}
			});
			body.setVisibility(View.VISIBLE);
			animator.start();
		}
		else
		{
			if(expanded)
			{
				// cancel() still runs onAnimationEnd, which applies the animation's target state
				// and notifies the callback. The lines below then overwrite that state and set the
				// expanded height without notifying again.
				if(animator!=null)
				{
					animator.cancel();
					animator = null;
				}
				body.getLayoutParams().height = collapsedHeight;
				body.setVisibility(View.VISIBLE);
				requestLayout();
				this.expanded = true;
			}
			else
			{
				// The body height is left unchanged here; hiding it with GONE is enough for a
				// collapse.
				if(animator!=null)
				{
					animator.cancel();
					animator = null;
				}
				body.setVisibility(View.GONE);
				this.expanded = false;
			}
		}
	}

	private int collapsedHeight = 0;
	private boolean expanded = false;
	private View header = null;
	private View body = null;
	private ValueAnimator animator = null;
	private ExpandCallback expandCallback = null;
}
