/*
 * Stand-in for Android-PullToRefresh's PullToRefreshListView (see PullToRefreshBase): a ListView that
 * can be pulled to refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * As the library's list (its list-view extras on, the default), the list's first row is the
     * pull header's frame, not selectable; the app's item clicks count their rows after it.
     */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context, attrs);
        list.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return list;
    }
}
