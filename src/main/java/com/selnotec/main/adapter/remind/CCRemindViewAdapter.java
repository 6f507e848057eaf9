/*
 * Shows one SubRemindView page in a ViewPager for each integer key in the items list, building
 * each page the first time it is asked for and caching it in a Hashtable keyed by that integer.
 * Pages are added to the pager once and never removed, because destroyItem does nothing. After
 * each pager update, finishUpdate compares the pager's current item with the last recorded
 * position, resumes and marks the newly shown page, then hides the old one. refreshVisibleViews
 * calls onReleaseView on every cached page.
 */
package com.selnotec.main.adapter.remind;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.view.remind.SubRemindView;

import java.util.Hashtable;
import java.util.List;

public class CCRemindViewAdapter extends PagerAdapter {
    private List<Integer> items;
    private Hashtable<Integer, BaseView> views;
    private BaseActivity activity;
    /**
     * -1 means no page has been shown yet, so the first finishUpdate resumes a page without trying
     * to hide a previous one.
     */
    private int currentPosition = -1;

    public CCRemindViewAdapter(BaseActivity activity, List<Integer> items) {
        this.activity = activity;
        this.items = items;
        this.views = new Hashtable<>();
    }

    @Override
    public void startUpdate(@NonNull View container) {

    }

    @Override
    public void finishUpdate(@NonNull View container) {
        // The container is cast to ViewPager, so this adapter only works when it is attached to a
        // ViewPager.
        int position = ((ViewPager)container).getCurrentItem();
        if (currentPosition != position) {
            // Pages are looked up by the item key, not by the position, and the result may be null
            // if that page was never instantiated; then the resume step is skipped.
            BaseView nextView = views.get(items.get(position));
            if (nextView != null) {
                nextView.onResumeView();
                nextView.markNotReusable();
            }
            if (currentPosition != -1) {
                BaseView currentView = views.get(items.get(currentPosition));
                if (currentView != null)
                    currentView.onHide();
            }
            currentPosition = position;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
        // instantiateItem returns the page's own View as the key object, so the check is identity.
        return arg0 == arg1;
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull View arg0, int arg1) {
        BaseView view;
        int key = items.get(arg1);
        // A cached page is returned without being added again, because it was already added to the
        // pager when it was created and is never removed.
        if (views.containsKey(key)) {
            view = views.get(key);
        } else {
            // If items holds the same key twice, both positions share this one page.
            view = SubRemindView.newInstance(activity, key);
            views.put(key, view);
            ((ViewPager) arg0).addView(view.getView(), 0);
        }

        return view.getView();
    }

    @Override
    public void destroyItem(@NonNull View arg0, int arg1, @NonNull Object arg2) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    /**
     * Loops over every item, not just the visible one, and releases each page that has been
     * created; keys with no page are skipped.
     */
    public void refreshVisibleViews() {
        if (items == null || views == null)
            return;

        Integer key;
        BaseView view;
        for (int i = 0; i < items.size(); ++i) {
            key = items.get(i);
            view = views.get(key);
            if (view != null)
                view.onReleaseView();
        }
    }
}
