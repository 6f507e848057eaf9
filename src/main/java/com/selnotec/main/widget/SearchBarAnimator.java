/*
 * Shows or hides a search bar card with its content, chosen by whether the card is currently
 * visible. On Lollipop and later a circular reveal runs from a point near the card's top right,
 * and the visibility, keyboard and listener changes happen in the animation's end callback through
 * AnimationHelper.runOnMain. Older versions make the same changes at once without the reveal. The
 * listener is told true after showing and false after hiding.
 */
package com.selnotec.main.widget;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.base.BaseActivityWithSearchToolbar;

public class SearchBarAnimator {
    public void toggle(final BaseActivity activity, final CardView cardView,
                       final View contentView, final RecyclerView recyclerView,
                       final BaseActivityWithSearchToolbar.SearchVisibilityListener listener) {
        // Get the animations
        final Animation fadeIn = AnimationUtils.loadAnimation(activity.getApplicationContext(), android.R.anim.fade_in);
        final Animation fadeOut = AnimationUtils.loadAnimation(activity.getApplicationContext(), android.R.anim.fade_out);
        // The card only becomes GONE after the hide animation ends, so a second toggle during
        // those 125 ms runs the hide path again.
        if (cardView.getVisibility() == View.VISIBLE) {
            // Remove the search bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Circularly hide the search bar
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(
                                cardView,
                                cardView.getWidth() - (int) dpToPx(56.0f, activity), (int) dpToPx(23.0f, activity),
                                (float) Math.hypot(cardView.getWidth(), cardView.getHeight()),
                                0.0f);
                // The circle is centred 56 dp in from the right edge and 23 dp down and shrinks
                // from the card's diagonal to 0, so at the start it covers every corner; a 1080 by
                // 168 px card starts at about 1093 px.
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hiding waits for the end callback so the card stays drawn while the
                        // circle shrinks.
                        AnimationHelper.runOnMain(activity, new AnimationHelper.Callback() {
                            @Override
                            public void onDone() {
                                // Once the animation is done, hide the card view
                                contentView.startAnimation(fadeOut);
                                contentView.setVisibility(View.INVISIBLE);
                                cardView.setVisibility(View.GONE);

                                /*强制隐藏*/
                                InputMethodManager inputMethodManager =
                                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Uses the content view's window token to close the soft keyboard
                                // that the show path forced open.
                                inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);

                                recyclerView.setVisibility(View.GONE);

                                if (listener != null) {
                                    listener.onSearchVisibilityChanged(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                // Animator durations are in milliseconds, so hiding takes 125 ms and showing 225
                // ms.
                anim.setDuration(125);
                anim.start();
            } else {
                // Hide the search bar since proper animation isn't supported
                // 处理虚拟键盘的问题
                InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Without the reveal the keyboard is closed first, everything is hidden
                // immediately, and the listener hears false within this same call.
                inputMethodManager.hideSoftInputFromWindow(contentView.getWindowToken(), 0);

                contentView.startAnimation(fadeOut);
                contentView.setVisibility(View.INVISIBLE);
                cardView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onSearchVisibilityChanged(false);
                }
            }
            // Runs right after the hide animation starts, so the card is disabled before it
            // disappears.
            cardView.setEnabled(false);
        } else {
            // Show the search bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Circularly reveal the search bar
                Animator anim =
                        ViewAnimationUtils.createCircularReveal(
                                cardView,
                                cardView.getWidth() - (int) dpToPx(56.0f, activity), (int) dpToPx(23.0f, activity),
                                0.0f,
                                (float) Math.hypot(cardView.getWidth(), cardView.getHeight()));
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        AnimationHelper.runOnMain(activity, new AnimationHelper.Callback() {
                            @Override
                            public void onDone() {
                                // Once the animation is done, show the fading content view
                                contentView.setVisibility(View.VISIBLE);
                                contentView.startAnimation(fadeIn);

                                // 解决虚拟键盘的问题
                                InputMethodManager inputMethodManager =
                                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                // SHOW_FORCED opens the soft keyboard as the content starts fading
                                // in.
                                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                                if (listener != null) {
                                    listener.onSearchVisibilityChanged(true);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });

                // Made visible before the reveal starts so the growing circle has a view to draw,
                // with the start radius of 0 keeping it clipped at first.
                cardView.setVisibility(View.VISIBLE);
                if (cardView.getVisibility() == View.VISIBLE) {
                    anim.setDuration(225);
                    anim.start();
                    cardView.setEnabled(true);
                }

                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {
                // Simply set the cardview to visible since the proper animation can't be played
                cardView.setVisibility(View.VISIBLE);
                cardView.setEnabled(true);

                // 解决虚拟键盘的问题
                InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

                if (listener != null) {
                    listener.onSearchVisibilityChanged(true);
                }
            }
        }
    }

    private static float dpToPx(float dp, Context context) {
        // densityDpi over the default 160 gives the scale, so 56 dp on a 480 dpi screen is 56 × 3
        // = 168 px; callers cast the result to int.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
