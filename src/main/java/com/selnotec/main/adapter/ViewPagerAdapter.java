/*
 * Builds pager pages from a list of items through an ItemViewFactory and caches each BaseView by
 * its item, so a page that is destroyed and created again reuses the same view. finishUpdate
 * tracks the pager's current position; when it changes, it resumes the new page's view and hides
 * the old one. setData must be called before pages are created. releaseViews releases every cached
 * view and clears the items, leaving the adapter with no pages.
 */
package com.selnotec.main.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.selnotec.main.view.BaseView;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * app可以继承这个view pager adapter实现view pager的总体功能.
 */

public class ViewPagerAdapter extends PagerAdapter {

    public interface ItemViewFactory {
        BaseView createView(int position, Object item);
    }

    private List<?> items = null;
    private ViewPagerAdapter.ItemViewFactory itemFactory = null;
    /**
     * -1 means no page has been shown yet, so the first finishUpdate always resumes the current
     * page.
     */
    private int currentPosition = -1;

    /**
     * Hashtable rejects null keys, so the items must not be null. Keys use the items' equals and
     * hashCode, so equal items share one view.
     */
    private Hashtable<Object, BaseView> viewCache = new Hashtable<>();

    public void setData(List<?> items, ViewPagerAdapter.ItemViewFactory itemFactory) {
        if (items == null || itemFactory == null) {
            // Null arguments raise an exception before any field is changed, so the adapter is
            // never left half set.
            throw new RuntimeException("ViewPagerAdapter, setData2, invalidData.");
        }

        this.items = items;
        this.itemFactory = itemFactory;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public BaseView getViewByKey(Object key) {
        return viewCache.get(key);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public BaseView getViewAt(int pos) {
        if (items == null) {
            return null;
        }

        if (pos >= 0 && pos < items.size()) {
            return getViewByKey(items.get(pos));
        }

        return null;
    }

    @Override
    public void finishUpdate(@NonNull View container) {
        int pos = ((ViewPager)container).getCurrentItem();
        // Example: moving from page 0 to page 1 resumes the view of item 1 and marks it
        // non-reusable, calls onHide on the view of item 0, then stores 1. A repeat call while
        // still at page 1 returns here.
        if (pos == currentPosition) {
            return;
        }

        if (items == null) {
            return;
        }

        if (pos >= 0 && pos < items.size()) {
            BaseView item = viewCache.get(items.get(pos));
            if (item != null) {
                item.onResumeView();

                item.markNotReusable();
            }
        }

        if (currentPosition >= 0 && currentPosition < items.size()) {
            BaseView item = viewCache.get(items.get(currentPosition));
            if (item != null) {
                item.onHide();
            }
        }

        currentPosition = pos;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        BaseView bv = null;

        if (position < 0 || position >= items.size()) {
            return null;
        }

        Object obj = items.get(position);

        // A cached view is reused without calling the factory again.
        bv = viewCache.get(obj);
        if (bv == null) {
           bv = itemFactory != null ? itemFactory.createView(position, obj) : null;

           if (bv != null) {
               viewCache.put(obj, bv);
           }
        }

        if (bv == null) {
            throw new RuntimeException("ViewPagerAdapter, instantiateItem, fail to create bv, " + position + ", " + obj + ", " + itemFactory);
        }

        ((ViewPager) container).addView(bv.getView(), 0);
        // The view is added at index 0 of the pager and returned as the key object, which
        // isViewFromObject compares by identity.
        return bv.getView();
    }

    // 释放所有缓存的view
    public void releaseViews() {
        for (Map.Entry<Object, BaseView> e : viewCache.entrySet()) {
            BaseView item = e.getValue();
            item.onReleaseView();
        }

        viewCache.clear();
        // With items null, getCount returns 0 until setData is called again.
        items = null;
        currentPosition = -1;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Objects from instantiateItem are views, so this branch is the usual path; the other
        // branch finds the view through the cache by position. Removed views stay in viewCache for
        // reuse.
        if (object instanceof View) {
            container.removeView((View)object);
        } else {
            container.removeView(viewCache.get(items.get(position)).getView());
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
