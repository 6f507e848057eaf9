/*
 * Provides view animations for sliding a view in or out, a horizontal shake, and a helper that
 * posts a callback to the UI thread. animateOut and animateIn load an XML animation through
 * private factories, force its duration to 500 ms, and attach a listener that sets the view's
 * visibility when it starts and ends and then calls the optional Callback. shake only builds its
 * ObjectAnimator, so the caller must start it. No state is kept between calls.
 */
package com.selnotec.main.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;

public class AnimationHelper {
    
    /**
     * Single-method completion hook, used by runOnMain and as the end-of-animation notification in
     * animateOut and animateIn.
     */
    public interface Callback {
        void onDone();
    }
    
    /**
     * 在主线程中回调;
     */
    public static void runOnMain(BaseActivity activity, final Callback callback) {
        // A null activity drops the callback without running it; the callback itself is not
        // checked, so it must be non-null when an activity is given.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onDone();
            }
        });
    }
    
    /**
     * 创建一个可见移动到不可见的动画;
     */
    private static Animation createMoveOut(Context context, Animation.AnimationListener animationListener) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.visible_move_to_invisible);
        // Calling setDuration after loading replaces whatever duration the animation resource
        // declares, so the slide always takes 500 ms.
        animation.setDuration(500);
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }
        return animation;
    }
    
    /**
     * 创建一个不可见移动到可见的动画;
     */
    private static Animation createMoveIn(Context context, Animation.AnimationListener animationListener) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.invisible_move_to_visible);
        animation.setDuration(500);
        if (animationListener != null) {
            animation.setAnimationListener(animationListener);
        }
        return animation;
    }
    
    /**
     * 将一个可见view执行动画并消隐;
     */
    public static void animateOut(Context context, final View view, final Callback callback) {
        if (context == null || view == null) {
            return;
        }
        Animation animation = createMoveOut(context, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Forced visible at the start so a view that was hidden is still drawn while it
                // slides out.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the view also gives up its layout space; the
                // callback runs only after the view is hidden.
                view.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }
    
    /**
     * 将一个Invisible的view执行动画并显示出来;
     */
    public static void animateIn(Context context, final View view, final Callback callback) {
        if (context == null || view == null) {
            return;
        }
        Animation animation = createMoveIn(context, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes VISIBLE only when the animation ends, and the callback runs
                // after that.
                view.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.onDone();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }
    
    /**
     * 构建一个让控件左右抖动的动画
     */
    public static ObjectAnimator shake(View view) {
        // Shake distance in pixels, taken from a dimension resource so it scales with screen
        // density.
        int offset = view.getResources().getDimensionPixelOffset(R.dimen.unified_info_8dp);
        
        // The X offset alternates between -offset and +offset at fractions 0.1, 0.26, 0.42, 0.58,
        // 0.74 and 0.9, which are 0.16 apart, and returns to 0 at 1.0. Over 500 ms the first peak
        // comes at 50 ms, the next peaks follow every 80 ms, and the view settles back between 450
        // and 500 ms.
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -offset),
                Keyframe.ofFloat(.26f, offset),
                Keyframe.ofFloat(.42f, -offset),
                Keyframe.ofFloat(.58f, offset),
                Keyframe.ofFloat(.74f, -offset),
                Keyframe.ofFloat(.9f, offset),
                Keyframe.ofFloat(1f, 0f));
        // The animator is returned unstarted; the caller decides when to call start().
        return ObjectAnimator.ofPropertyValuesHolder(view, holder).setDuration(500);
    }
}
