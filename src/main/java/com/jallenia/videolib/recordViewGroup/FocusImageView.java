/*
 * Shows a focus marker that is centered on a touch point, then switched to a focused or failed
 * image, and that hides itself after a delay.
 */
package com.jallenia.videolib.recordViewGroup;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jallenia.common.res.R;

/**
 * 焦点imageView
 */

public class FocusImageView extends AppCompatImageView {

    /**
     * Created without a looper, so it runs hide tasks on the thread that built the view.
     */
    private Handler hideHandler = new Handler();

    private Animation focusAnimation;

    public FocusImageView(Context context) {
        super(context);
        setVisibility(View.GONE);
        focusAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.focusview_show);
    }

    public void showFocusing(int x, int y) {
        setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Margins center the marker on (x, y) using its measured size; a 216 px marker at (500,
        // 800) gets top 692 and left 392.
        params.topMargin = y - getMeasuredHeight() / 2;
        params.leftMargin = x - getMeasuredWidth() / 2;
        setLayoutParams(params);
        setBackgroundResource(R.drawable.focus_focusing);
        startAnimation(focusAnimation);
        // Hides the marker after 3500 ms even if no focus result arrives.
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 3500);
    }

    public void showFocused() {
        setVisibility(View.VISIBLE);
        setBackgroundResource(R.drawable.focus_focused);
        hideHandler.removeCallbacks(null, null);
        // The result image stays visible for 1000 ms before this task hides it.
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 1000);
    }

    public void showFailed() {
        setVisibility(View.VISIBLE);
        setBackgroundResource(R.drawable.focus_focus_failed);
        hideHandler.removeCallbacks(null, null);
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }, 1000);
    }
}
