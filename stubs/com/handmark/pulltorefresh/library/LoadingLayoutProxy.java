/*
 * Stand-in for Android-PullToRefresh's loading layout proxy (see PullToRefreshBase): passes each
 * change on to the start and end loading layouts.
 */
package com.handmark.pulltorefresh.library;

public class LoadingLayoutProxy {
    private final LoadingLayout[] layouts;

    LoadingLayoutProxy(LoadingLayout... layouts) {
        this.layouts = layouts;
    }

    public void setReleaseLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setReleaseLabel(label);
        }
    }

    public void setRefreshingLabel(CharSequence label) {
        for (LoadingLayout layout : layouts) {
            layout.setRefreshingLabel(label);
        }
    }

    public void setLoadingImageVisibility(boolean visible) {
        for (LoadingLayout layout : layouts) {
            layout.setLoadingImageVisibility(visible);
        }
    }

    public void setLoadingTextVisibility(boolean visible) {
        for (LoadingLayout layout : layouts) {
            layout.setLoadingTextVisibility(visible);
        }
    }

    /** Shows the current state's label again, so a label changed during a refresh appears now. */
    public void updateLoadingText() {
        for (LoadingLayout layout : layouts) {
            layout.updateLoadingText();
        }
    }
}
