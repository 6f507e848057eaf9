/*
 * Serves one WebFileListChildView page for each entry of WebFileListView.tabTypes, creating each
 * page when first asked for and caching it by position. Pages are added to the ViewPager once and
 * never removed, since destroyItem does nothing. After each pager update, finishUpdate hides the
 * page that was current and then resumes and marks the new one. getChildView lets callers reach a
 * page that has already been created.
 */
package com.selnotec.main.adapter.webdisk;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnotec.main.activity.webdisk.WebFileListActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.view.webdisk.WebFileListChildView;
import com.selnotec.main.view.webdisk.WebFileListView;

public class WebFileViewAdapter extends PagerAdapter {
    private HashList<Integer, WebFileListChildView> viewCache;
    private WebFileListActivity activity;
    /**
     * Starts at -1 before any page has been shown, and the first finishUpdate looks up this key
     * for its hide step.
     */
    private int currentPosition = -1;
    private WebFileListChildView.Callback listener;

    public WebFileViewAdapter(WebFileListActivity activity, WebFileListChildView.Callback listener) {
        this.activity = activity;
        this.viewCache = new HashList<>();
        this.listener = listener;
    }

    @Override
    public void finishUpdate(@NonNull View container) {
        int position = ((ViewPager)container).getCurrentItem();
        // Nothing changes when the pager's current item matches the recorded position.
        if (currentPosition == position)
            return;

        BaseView currentView = viewCache.get(currentPosition);
        if (currentView != null)
            currentView.onHide();

        BaseView nextView = viewCache.get(position);
        if (nextView != null) {
            nextView.onResumeView();
            nextView.markNotReusable();
        }
        currentPosition = position;
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {

    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull View container, int position) {
        WebFileListChildView view = viewCache.get(position);
        if (view == null) {
            // 创建view
            view = WebFileListChildView.create(activity, position);
            view.setCallback(listener);
            // Cached by position, which is also the tab index passed to create.
            viewCache.putLast(position, view);
            ((ViewPager)container).addView(view.getView(), 0);
        }

        return view.getView();
    }

    @Override
    public int getCount() {
        // The page count is fixed by the number of tab types.
        return WebFileListView.tabTypes.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Returns null for a position whose page has not been instantiated yet.
     */
    public WebFileListChildView getChildView(int position) {
        return viewCache.get(position);
    }
}
