/*
 * A linear RecyclerView layout manager that catches the IndexOutOfBoundsException thrown during
 * layout and vertical scrolling instead of crashing. It also turns off predictive item animations.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class NpaLinearLayoutManager extends LinearLayoutManager {

    public NpaLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException ex) {
            // 异常捕获处理
        }
    }

    @Override
    public int scrollVerticallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            return super.scrollVerticallyBy(dx, recycler, state);
        } catch (IndexOutOfBoundsException ex) {
            // 异常捕获处理
        }
        // When scrolling throws, 0 is reported, meaning no distance was scrolled.
        return 0;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
