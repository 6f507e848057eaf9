/*
 * A CoordinatorLayout behavior that slides a floating action button off screen while content
 * scrolls down and brings it back when content scrolls up. The static hide and show are also
 * called by FabScrollTouchListener. hide animates the button down by its height plus bottom margin
 * and sets it GONE when the animation ends. show makes it VISIBLE and animates it back to zero.
 * hideAnimating is static, so it is shared by every button and instance; it keeps a hide from
 * restarting while one is running.
 */
package com.selnotec.main.misc.memorandum;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

    /**
     * One interpolator shared by every hide and show animation.
     */
    private final static Interpolator interpolator = new FastOutSlowInInterpolator();
    private static boolean hideAnimating = false;

    /**
     * This constructor signature lets the behavior be created from a layout attribute; context and
     * attrs are not used.
     */
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                                       final View directTargetChild, final View target, final int nestedScrollAxes) {
        return acceptNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                               final View target, final int dxConsumed, final int dyConsumed,
                               final int dxUnconsumed, final int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    public boolean acceptNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                                      final View directTargetChild, final View target, final int nestedScrollAxes) {

        // Only a pure vertical axis is accepted here; any other axis value is decided by the base
        // class.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    public void handleNestedScroll(final CoordinatorLayout coordinatorLayout, final FloatingActionButton child,
                            final View target, final int dxConsumed, final int dyConsumed,
                            final int dxUnconsumed, final int dyUnconsumed) {

        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Positive dyConsumed means the content moved down. During a hide animation the button is
        // still VISIBLE, so an upward scroll does not call show until it is GONE.
        if (dyConsumed > 0 && !hideAnimating && child.getVisibility() == View.VISIBLE) {
            hide(child);
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            show(child);
        }
    }

    public static void hide(final FloatingActionButton button) {
        // Below API 14 hide does nothing and the button stays in place.
        if (Build.VERSION.SDK_INT >= 14) {
            ViewCompat.animate(button)
                    .translationY(button.getHeight() + getBottomMargin(button))
                    .setInterpolator(interpolator)
                    .withLayer()
                    .setListener(new ViewPropertyAnimatorListener() {
                        @Override
                        public void onAnimationStart(View view) {
                            hideAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(View view) {
                            hideAnimating = false;
                            // Only a finished hide sets GONE; a cancelled one leaves the button
                            // visible wherever it stopped.
                            button.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(View view) {
                            hideAnimating = false;
                        }
                    }).start();
        }
    }

    public static void show(FloatingActionButton button) {

        // Made visible first so the button is drawn while it slides back; setListener(null)
        // detaches the hide listener, whose end callback would otherwise set it GONE.
        button.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= 14) {
            ViewCompat.animate(button)
                    .translationY(0)
                    .setInterpolator(interpolator)
                    .withLayer()
                    .setListener(null)
                    .start();
        }
    }

    /**
     * Returns 0 when the layout params carry no margins.
     */
    private static int getBottomMargin(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        } else {
            return 0;
        }
    }
}
