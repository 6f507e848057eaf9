/*
 * Detects when a `RecyclerView` has come to rest with its last item visible and then calls
 * `onLoadMore`. Each scroll-state change re-reads the layout manager, the total item count and the
 * last visible position. A change in total count against the previous snapshot clears the
 * `loading` flag. Linear managers, which include grids, and staggered-grid managers are handled.
 */
package com.selnotec.main.adapter.loadmore;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

abstract class ScrollLoadListener extends RecyclerView.OnScrollListener
{
    /**
     * Starts true with `previousTotal` 0, so the first state change that sees any items clears it
     * without loading.
     */
    private boolean loading = true; // 是否加载中

    private int previousTotal; // 上一次记录的Item总数
    private int lastVisibleItem; // 已经看见的最后一个item的position
    private int totalItemCount; // RecyclerView中Item的总数

    private LinearLayoutManager linearLayoutManager; // 线性布局管理器
    private StaggeredGridLayoutManager staggeredLayoutManager; // 瀑布流布局管理器
    private int[] lastPositions;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        super.onScrollStateChanged(recyclerView, newState);
        // 获取RecyclerView的布局管理器
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        // 判断属于哪种布局管理器
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager)
        {
            linearLayoutManager = (LinearLayoutManager) layoutManager;
        }
        else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)
        {
            staggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // For a staggered grid each span reports its own last visible position; only span 0's
            // value is used below.
            lastPositions = staggeredLayoutManager.findLastVisibleItemPositions((int[]) null);
        }

        int visibleItemCount = recyclerView.getChildCount();  // 屏幕显示的item数量

        // 获取RecyclerView的总Item数量
        if (linearLayoutManager != null)
        {
            totalItemCount = linearLayoutManager.getItemCount();
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        }
        else if (staggeredLayoutManager != null)
        {
            totalItemCount = staggeredLayoutManager.getItemCount();
            lastVisibleItem = lastPositions[0];
        }

        // 判断RecyclerView是否正在加载中
        if (loading)
        {
            // Any change in the total, up or down, counts as a finished load: from 20 to 30 items,
            // `previousTotal` becomes 30 and loading clears.
            if (totalItemCount > previousTotal)
            {
                loading = false;
                previousTotal = totalItemCount;
            }
            else if (totalItemCount < previousTotal)
            {
                previousTotal = totalItemCount;
                loading = false;
            }
        }
        // 当没有在加载的时候，判断是否执行加载更多
        if (!loading && visibleItemCount > 0 && totalItemCount - 1 == lastVisibleItem && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
        {
            onLoadMore();
        }
    }

    /**
     * 加载更多
     */
    protected abstract void onLoadMore();
}
