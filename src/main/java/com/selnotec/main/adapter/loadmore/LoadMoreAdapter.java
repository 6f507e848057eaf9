/*
 * Wraps another `RecyclerView.Adapter` and appends one footer row, used for loading, no more data,
 * failure or empty-data views, while `hasMore` is true. Normal positions, view types and bindings
 * are passed through to the wrapped adapter. A `ScrollLoadListener` registered on attach calls
 * `LoadMoreListener.onLoadMore` when the list settles at its last row. In grid layouts the footer
 * takes a whole row, and in staggered grids it takes the full span.
 */
package com.selnotec.main.adapter.loadmore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;

/**
 * LoadMoreAdapter 可支持加载更多
 */
public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

  private Context context;
  private RecyclerView.Adapter wrappedAdapter; // 原始Adapter
  private ScrollLoadListener scrollListener; // 滑动加载监听器
  private LoadMoreListener listener; // 加载更多监听器
  /**
   * Controls whether a footer row exists at all; with wrapped count 5 and `hasMore` true,
   * `getItemCount` is 6 and position 5 is the footer.
   */
  private boolean hasMore = true; // 有更多标记
  private int footerType = FOOTER_TYPE_LOAD; // 默认是加载尾部的类型
  private boolean loadingFlag = false;// 加载中标记
  private View footerView;

  /**
   * The four footer view types sit near `Integer.MAX_VALUE` so they are unlikely to clash with the
   * wrapped adapter's own view types.
   */
  private static final int FOOTER_TYPE_EMPTY = Integer.MAX_VALUE - 4;   // 空数据视图的类型
  private static final int FOOTER_TYPE_FAIL = Integer.MAX_VALUE - 1;   // 加载失败尾部类型
  private static final int FOOTER_TYPE_NONE = Integer.MAX_VALUE - 2;   // 没有更多数据尾部类型
  private static final int FOOTER_TYPE_LOAD = Integer.MAX_VALUE - 3;   // 加载中...尾部类型

  public LoadMoreAdapter(Context context, RecyclerView.Adapter wrappedAdapter)
  {
    this.context = context;
    this.wrappedAdapter = wrappedAdapter;
    this.scrollListener = new ScrollLoadListener() {
      @Override
      protected void onLoadMore()
      {
        // Loading only starts when a listener is set, a footer slot exists and no load is flagged
        // as running.
        if (null != listener && hasMore && !loadingFlag)
        {
          showLoading();
          listener.onLoadMore();
        }
      }
    };
  }

  /**
   * 显示加载中
   */
  private void showLoading()
  {
    // With no wrapped items the footer is in its empty state, so the whole list is refreshed
    // instead of one row.
    if (wrappedAdapter.getItemCount() == 0)
    {
      notifyDataSetChanged();
    }
    else
    {
      footerType = FOOTER_TYPE_LOAD;
      loadingFlag = false;
      hasMore = true;
      // The footer is always the last row, so only that position is refreshed to swap its view
      // type.
      notifyItemChanged(getItemCount() - 1);
    }
  }

  /**
   * 显示没有更多
   */
  public void showNoMore()
  {
    if (wrappedAdapter.getItemCount() == 0)
    {
      notifyDataSetChanged();
    }
    else
    {
      footerType = FOOTER_TYPE_NONE;
      loadingFlag = false;
      hasMore = true;
      notifyItemChanged(getItemCount() - 1);
    }
  }

  @Override
  public int getItemViewType(int position)
  {
    // Only the final position is the footer, and only while `hasMore` is true; every other
    // position uses the wrapped adapter's types.
    if (position == getItemCount() - 1 && hasMore)
    {
      return footerType;
    }
    else
    {
      return wrappedAdapter.getItemViewType(position);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    if (viewType == FOOTER_TYPE_NONE)
    {
      return new NoMoreHolder(parent.getContext());
    }
    else if (viewType == FOOTER_TYPE_LOAD)
    {
      return new LoadingHolder(parent.getContext());
    }
    else if (viewType == FOOTER_TYPE_FAIL)
    {
      return new LoadFailedHolder(parent.getContext());
    }
    else if(viewType == FOOTER_TYPE_EMPTY)
    {
      return new EmptyHolder(parent.getContext());
    }
    else
    {
      return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    // Failure footers wire retry, which calls `onRetry` then shows the loading footer; other
    // footer types need no binding; everything else goes to the wrapped adapter.
    if (holder.getItemViewType() == FOOTER_TYPE_FAIL)
    {
      if (null != footerView)
      {
        footerView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v)
          {
            if (null != listener)
            {
              listener.onRetry();
              showLoading();
            }
          }
        });
      }
    }
    else if (!isFooterType(holder.getItemViewType()))
    {
      wrappedAdapter.onBindViewHolder(holder, position);
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView)
  {
    // Lets the wrapped adapter see the attach too, then in a `GridLayoutManager` makes the footer
    // fill a full row. Other positions use the previous lookup while `hasMore` is true and one
    // span otherwise.
    GridSpanHelper.apply(wrappedAdapter, recyclerView, new GridSpanHelper.SpanSizeCallback() {
      @Override
      public int getSpanSize(GridLayoutManager manager, GridLayoutManager.SpanSizeLookup previousLookup, int i)
      {
        if (i == getItemCount() - 1 && hasMore)
        {
          return manager.getSpanCount();
        }
        else if (previousLookup != null && hasMore)
        {
          return previousLookup.getSpanSize(i);
        }
        return 1;
      }
    });
    // Added on attach and removed on detach, so scroll callbacks only fire while the adapter is
    // attached.
    recyclerView.addOnScrollListener(scrollListener);
  }

  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView)
  {
    recyclerView.removeOnScrollListener(scrollListener);
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder)
  {
    wrappedAdapter.onViewAttachedToWindow(holder);

    // In a staggered grid the footer would otherwise land in a single column; its layout params
    // are switched to full span when it appears.
    int position = holder.getLayoutPosition();
    if (position == getItemCount() - 1 && hasMore)
    {
      ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
      if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams)
      {
        ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
      }
    }
  }

  @Override
  public int getItemCount()
  {
    int count = wrappedAdapter.getItemCount();
    // Counting also switches the footer to the empty view when the wrapped adapter has no rows; it
    // stays that way until `showLoading` or `showNoMore` runs with data present.
    if(count == 0)
    {
      footerType = FOOTER_TYPE_EMPTY;
    }

    return count + (hasMore ? 1 : 0);
  }

  /**
   * 设置加载更多监听器
   *
   * @param listener 加载更多监听器
   * @return 当前Adapter
   */
  public LoadMoreAdapter setOnLoadMoreListener(LoadMoreListener listener)
  {
    this.listener = listener;
    return this;
  }

  private boolean isFooterType(int type)
  {
    return type == FOOTER_TYPE_EMPTY || type == FOOTER_TYPE_FAIL || type == FOOTER_TYPE_NONE || type == FOOTER_TYPE_LOAD;
  }

  /**
   * 加载更多监听器
   */
  public interface LoadMoreListener
  {
    /**
     * 重新加载
     */
    void onRetry();

    /**
     * 加载更多
     */
    void onLoadMore();
  }

  /**
   * 无内容时加载视图简单封装
   */
  private class EmptyHolder extends RecyclerView.ViewHolder
  {
    @SuppressLint("InflateParams")
    EmptyHolder(Context context)
    {
      super(LayoutInflater.from(context).inflate(R.layout.item_no_view, null));
    }
  }

  /**
   * 无更多视图简单封装
   */
  private class NoMoreHolder extends RecyclerView.ViewHolder
  {

    @SuppressLint("InflateParams")
    NoMoreHolder(Context ctx)
    {
      super(LayoutInflater.from(ctx).inflate(R.layout.item_no_more_loading, null));
    }
  }

  /**
   * 加载中视图简单封装
   */
  private class LoadingHolder extends RecyclerView.ViewHolder
  {
    @SuppressLint("InflateParams")
    LoadingHolder(Context ctx)
    {
      super(LayoutInflater.from(ctx).inflate(R.layout.item_loading_more, null));
    }
  }

  /**
   * 加载失败视图简单封装
   */
  private class LoadFailedHolder extends RecyclerView.ViewHolder
  {
    @SuppressLint("InflateParams")
    LoadFailedHolder(Context ctx)
    {
      super(LayoutInflater.from(ctx).inflate(R.layout.item_loading_failed, null));
    }
  }
}
