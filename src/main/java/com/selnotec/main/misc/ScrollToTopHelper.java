/*
 * Smoothly scrolls a page's content to the top. findScrollableView searches the page's root view
 * depth-first for the first ListView, RecyclerView, ScrollView or GridView, entering a ViewPager's
 * current page. scrollViewToTop then posts the matching scroll call to that view. It also checks
 * whether an activity held by a weak reference is destroyed.
 */
package com.selnotec.main.misc;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.view.BaseView;

import java.lang.ref.WeakReference;

public class ScrollToTopHelper
{
    public static void scrollToTop(BaseView currentPage)
    {
        if (currentPage == null)
            return;

        View parent = currentPage.getView();
        View target = findScrollableView(parent);
        scrollViewToTop(target);
    }

    private static void scrollViewToTop(View target)
    {
        if (target == null)
            return;

        if (target instanceof ListView) {
            final ListView listView = (ListView) target;
            // Posting runs the scroll later on the view's UI thread rather than inside the caller.
            // The third argument is the scroll duration, 400 ms.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPositionFromTop(0, 0, 400);
                }
            });
        } else if (target instanceof ScrollView) {
            final ScrollView scrollView = (ScrollView) target;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, 0);
                }
            });
        } else if (target instanceof RecyclerView) {
            final RecyclerView recyclerView = (RecyclerView) target;
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            });
        } else if (target instanceof GridView) {
            final GridView gridView = (GridView) target;
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.smoothScrollToPosition(0);
                }
            });
        }
    }

    private static View findScrollableView(View target)
    {
        if (target instanceof ListView)
            return target;

        if (target instanceof RecyclerView)
            return target;

        if (target instanceof ScrollView)
            return target;

        if (target instanceof GridView)
            return target;

        // The current page comes from the adapter's instantiateItem for the current index. Only a
        // View result is searched, so an item of any other type, such as a fragment, ends in null.
        if (target instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) target;
            if (viewPager.getAdapter() == null)
                return null;

            try {
                Object item = viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                if (item != null
                    && item instanceof View) {
                    return findScrollableView((View) item);
                }
            } catch (Exception e) {
                // If the adapter throws, the search falls back to the focused child. With nothing
                // focused, that child is null and the result is null.
                return findScrollableView(viewPager.getFocusedChild());
            }
            return null;
        }

        // A view that is none of the four scrollable types and is not a ViewGroup ends its branch
        // with null.
        if (!(target instanceof ViewGroup))
            return null;

        View result = null;
        ViewGroup parent = (ViewGroup) target;
        // Children are tried in index order and the first branch that yields a match wins, so an
        // earlier scrollable child hides any later one.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = findScrollableView(parent.getChildAt(i));
            if (child == null) {
                continue;
            }
            result = child;
            break;
        }

        return result;
    }

    public static boolean isActivityDestroyed(WeakReference<BaseActivity> mActivity)
    {
        boolean result = false;
        if(mActivity.get() == null){
            result = true;
        }else if (Build.VERSION.SDK_INT >= 17){
            result = mActivity.get().isDestroyed();
        }
        return result;
    }

}
