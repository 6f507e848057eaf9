/*
 * A ListView whose rows can be dragged sideways. Past half the row width, or after a fast
 * horizontal fling, the row slides off, optionally after a confirmation dialog. Its height then
 * shrinks to zero and DismissCallback receives the position minus headSize. Touch handling runs
 * onDown, then onMove, then onUp or onCancel, sharing swipingView, the down point, the velocity
 * tracker and the swiping flag. Rows before headSize and rows refused by SwipeCheck are never
 * tracked.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class SwipeDismissListView extends ListView
{


	public static interface DismissCallback
	{
		void onDismiss(int position);
	}

	public static interface SwipeCheck
	{
		boolean canSwipe(int position);
	}

	public SwipeDismissListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// The context must be a BaseActivity, which is needed to build the confirmation dialog.
		activity = (BaseActivity)context;

		final ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		// The fling threshold is eight times the system minimum, so only a deliberate flick
		// dismisses a row.
		minFlingVelocity = 8*vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	public void setOnDismissCallback(DismissCallback callback)
	{
		dismissCallback = callback;
	}
	public void setOnIsAbleSwipeCallback(SwipeCheck callback){swipeCheck = callback;}

	public SwipeDismissListView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public void setHeadSize(int headSize)
	{
		this.headSize = headSize;
	}

	public int getHeadSize()
	{
		return headSize;
	}

	public void setDialogTitle(String str){
		dialogTitle = str;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				onDown(event);
				break;
			case MotionEvent.ACTION_UP:
				onUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				// Returns onMove's result directly, because onMove already calls super itself when
				// it does not consume the move.
				return onMove(event);
			case MotionEvent.ACTION_CANCEL:
				onCancel();
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	private VelocityTracker velocityTracker = null;

	/**
	 * Slides a half-swiped row back into place and clears the tracking state.
	 */
	private void onCancel()
	{
		if(swiping&&swipingView!=null)
		{
			ViewPropertyAnimator.animate(swipingView).translationX(0).alpha(1).setDuration(animationDuration).setListener((Animator.AnimatorListener)null);
		}
		if(velocityTracker!=null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
		swipingView = null;
		swiping = false;
	}

	private void onDown(MotionEvent event)
	{
		downX = event.getX();
		downY = event.getY();
		downPosition = pointToPosition((int)downX, (int)downY);
		// No velocity tracker is created for these rows, so onMove and onUp fall through to the
		// normal list handling.
		if(downPosition==ListView.INVALID_POSITION||downPosition<headSize)
		{
			return;
		}
		if(swipeCheck!=null&&!swipeCheck.canSwipe(downPosition))
		{
			return;
		}
		// Child indexes are relative to the first visible row.
		swipingView = getChildAt(downPosition-getFirstVisiblePosition());
		if(swipingView!=null)
		{
			swipingViewWidth = swipingView.getWidth();
		}
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
	}

	private boolean onMove(MotionEvent event)
	{
		if(velocityTracker==null||swipingView==null)
		{
			return super.onTouchEvent(event);
		}
		velocityTracker.addMovement(event);

		final float deltaX = event.getX()-downX;
		final float deltaY = event.getY()-downY;

		// A swipe starts once horizontal travel passes the touch slop while vertical travel stays
		// within it. After that, swiping stays true until the finger is lifted or the gesture is
		// cancelled.
		if(Math.abs(deltaX)>touchSlop&&Math.abs(deltaY)<touchSlop)
		{
			swiping = true;
			// This synthetic cancel is passed straight to super.onTouchEvent, so the
			// list drops its own press or scroll.
			MotionEvent cancelEvent = MotionEvent.obtain(event);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL|(event.getActionIndex()<<MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			super.onTouchEvent(cancelEvent);
			cancelEvent.recycle();
		}

		if(swiping)
		{
			ViewHelper.setTranslationX(swipingView, deltaX);
			// Opacity fades twice as fast as the drag. With a width of 400, a drag of 100 gives
			// 0.5 and a drag of 200 or more gives 0.
			ViewHelper.setAlpha(swipingView, Math.max(0f, Math.min(1f, 1f-2f*Math.abs(deltaX)/swipingViewWidth)));
			return true;
		}

		return super.onTouchEvent(event);
	}

	private void onUp(MotionEvent event)
	{
		if(!swiping||velocityTracker==null||swipingView==null)
		{
			if(velocityTracker!=null)
			{
				velocityTracker.recycle();
				velocityTracker = null;
			}
			swipingView = null;
			return;
		}

		final float deltaX = event.getX()-downX;
		velocityTracker.computeCurrentVelocity(1000);
		final float absVelocityX = Math.abs(velocityTracker.getXVelocity());
		final float absVelocityY = Math.abs(velocityTracker.getYVelocity());
		final boolean dismiss;
		final boolean dismissRight;
		// Distance rule: with width 400, a drag of -250 dismisses to the left.
		if(Math.abs(deltaX)*2f>swipingViewWidth)
		{
			dismiss = true;
			dismissRight = deltaX>0;
		}
		else if(minFlingVelocity<=absVelocityX&&absVelocityX<=maxFlingVelocity&&absVelocityY<absVelocityX)
		{
			dismiss = true;
			dismissRight = velocityTracker.getXVelocity()>0;
		}
		else
		{
			dismiss = false;
			dismissRight = false;
		}

		// Copies are kept because swipingView is cleared before the slide-out animation finishes.
		final View swipedView = swipingView;
		final int swipedPosition = downPosition;
		swipingView = null;

		if(dismiss)
		{
			ViewPropertyAnimator.animate(swipedView).translationX(dismissRight?swipingViewWidth:-swipingViewWidth).alpha(0).setDuration(animationDuration).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					// An empty title dismisses straight away. Otherwise a dialog asks first, and
					// cancelling slides the row back.
					if(TextUtils.isEmpty(dialogTitle)){
						dismissItem(swipedView, swipedPosition);
					}else{
						new CommonDialog.Builder(activity).setCancelType(0).setMessageText(dialogTitle).setConfirmButton(new CommonDialog.ButtonClickListener(){
							@Override
							public boolean onClick(CommonDialog dialog){
								dismissItem(swipedView, swipedPosition);
								return true;
							}
						}).setCancelButton(new CommonDialog.ButtonClickListener(){
							@Override
							public boolean onClick(CommonDialog dialog){
								ViewPropertyAnimator.animate(swipedView).translationX(0).alpha(1).setDuration(animationDuration).setListener((Animator.AnimatorListener)null);
								return true;
							}
						}).show();
					}
				}
			});
		}
		else
		{
			ViewPropertyAnimator.animate(swipedView).translationX(0).alpha(1).setDuration(animationDuration).setListener((Animator.AnimatorListener)null);
		}

		if(velocityTracker!=null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
		swiping = false;
	}

	private void dismissItem(final View v, final int position)
	{
		final ViewGroup.LayoutParams lp = v.getLayoutParams();
		final int originalHeight = v.getHeight();

		final ValueAnimator heightAnimator = ValueAnimator.ofInt(new int[]{originalHeight, 0}).setDuration(animationDuration);

		heightAnimator.start();

		heightAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The callback gets an index with the header rows removed. The view is then
				// restored to full opacity, zero offset and its original height, because the list
				// reuses row views.
				if(dismissCallback!=null&&headSize<=position)
				{

					dismissCallback.onDismiss(position-headSize);
				}
				//Reset view presentation
				ViewHelper.setAlpha(v, 1f);
				ViewHelper.setTranslationX(v, 0);
				ViewGroup.LayoutParams p = v.getLayoutParams();
				p.height = originalHeight;
				v.setLayoutParams(p);
			}
		});

		heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// Shrinks the row a step at a time by resetting its layout height on each frame.
				lp.height = (Integer)animation.getAnimatedValue();
				v.setLayoutParams(lp);
			}
		});
	}

	private BaseActivity activity = null;

	private View swipingView;

	private boolean swiping;
	private float downX;
	private float downY;
	private int downPosition;
	private int swipingViewWidth;

	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	/**
	 * Shared by the slide, restore and height-collapse animations.
	 */
	private long animationDuration = 150;
	private int headSize = 0;

	private String dialogTitle = "";

	private DismissCallback dismissCallback;
	private SwipeCheck swipeCheck = null;
}
