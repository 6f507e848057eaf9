/*
 * Stand-in for Android-PullToRefresh's loading layout (see PullToRefreshBase): a spinner and a
 * label that tells the state of the pull.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class LoadingLayout extends LinearLayout {
    private final ProgressBar image;
    private final TextView text;
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence releaseLabel = "Release to refresh";
    private CharSequence refreshingLabel = "Loading...";
    private PullToRefreshBase.State state = PullToRefreshBase.State.RESET;

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        image = new ProgressBar(context);
        text = new TextView(context);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(image, new LayoutParams(size, size));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showState(state);
    }

    void showState(PullToRefreshBase.State newState) {
        state = newState;
        updateLoadingText();
    }

    void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }

    void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    void setLoadingImageVisibility(boolean visible) {
        image.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void setLoadingTextVisibility(boolean visible) {
        text.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows the label of the current state again, after a label was changed. */
    void updateLoadingText() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                text.setText(releaseLabel);
                break;
            case REFRESHING:
                text.setText(refreshingLabel);
                break;
            default:
                text.setText(pullLabel);
                break;
        }
    }
}
