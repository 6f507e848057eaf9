/*
 * Serves a list of ImageViews as ViewPager pages: instantiateItem adds a page to the pager and
 * destroyItem removes it. Positions are taken modulo the page count, so with 3 pages, for example,
 * position 7 maps to page 1.
 */
package com.selnotec.main.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.selnotec.main.misc.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 宣传用的view pager
 */

public class PropagandaBoxAdapter extends PagerAdapter {
    private List<ImageView> pages = new ArrayList<>();

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView(pages.get(position % pages.size()));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        // Any exception from addView is only logged, and the page is still returned as the key
        // object.
        try {
            ((ViewPager) container).addView(pages.get(position % pages.size()));
        } catch (Exception ex) {
            AppLogger.logInfo("propagandaBox", "PropagandaBoxAdapter, 加载view异常.");
        }

        return pages.get(position % pages.size());
    }
}
