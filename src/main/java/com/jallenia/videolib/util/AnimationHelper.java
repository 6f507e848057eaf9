/*
 * Plays slide-style hide and show animations on a view and reports when they end. Both public
 * methods build a 500 ms animation from a resource through a private factory. Each attaches a
 * listener that sets the view's final visibility when the animation ends and only then calls the
 * optional AnimationCallback. A null context or view makes either method return at once without
 * animating, and the callback is then never called.
 */
package com.jallenia.videolib.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jallenia.common.res.R;

public class AnimationHelper {

    /**
     * Loads the hide animation resource and forces its duration to 500 ms; a null listener leaves
     * the animation without one.
     */
    private static Animation createHideAnimation(Context pContext, Animation.AnimationListener pAnimationListener) {
        Animation mAnimation = AnimationUtils.loadAnimation(pContext, R.anim.visible_move_to_invisible);
        mAnimation.setDuration(500);
        if (pAnimationListener != null)
            mAnimation.setAnimationListener(pAnimationListener);
        return mAnimation;
    }

    /**
     * Same as the hide factory but with the show resource, also forced to 500 ms.
     */
    private static Animation createShowAnimation(Context pContext, Animation.AnimationListener pAnimationListener) {
        Animation mAnimation = AnimationUtils.loadAnimation(pContext, R.anim.invisible_move_to_visible);
        mAnimation.setDuration(500);
        if (pAnimationListener != null)
            mAnimation.setAnimationListener(pAnimationListener);
        return mAnimation;
    }

    public static void hideView(Context pContext, final View pView, final AnimationCallback callback) {
        if (pContext == null || pView == null) {
            return;
        }
        pView.startAnimation(createHideAnimation(pContext, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Kept visible while sliding out, so the movement is seen even if the view was
                // hidden before.
                pView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the view stops taking layout space; it is set
                // before the callback, so the callback sees the final state.
                pView.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }));
    }

    public static void showView(Context pContext, final View pView, final AnimationCallback callback) {
        if (pContext == null || pView == null) {
            return;
        }
        // Made VISIBLE before the animation starts so the slide-in is actually seen.
        pView.setVisibility(View.VISIBLE);
        pView.startAnimation(createShowAnimation(pContext, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pView.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }));
    }

    /**
     * Completion hook for hideView and showView, called at the animation's end after the
     * visibility change.
     */
    public interface AnimationCallback {
        void onComplete();
    }

}
