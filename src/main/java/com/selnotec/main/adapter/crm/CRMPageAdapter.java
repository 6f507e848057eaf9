/*
 * Supplies ViewPager pages that a PageFactory builds on demand and that are cached by position in
 * a SparseArray. instantiateItem returns the cached page's view when one exists. Otherwise it
 * creates the page, caches it and adds its view at index 0 of the pager. destroyItem does nothing,
 * so each page built stays attached and cached. getPage lets callers reach a page that has been
 * built, or gives null before that.
 */
package com.selnotec.main.adapter.crm;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.selnotec.main.view.BaseView;

public class CRMPageAdapter extends PagerAdapter {

    public interface PageFactory {
        BaseView createPage(int position);
    }

    private SparseArray<BaseView> pages;
    private PageFactory factory;
    private int pageCount;

    public CRMPageAdapter(PageFactory factory, int pageCount) {
        this.pageCount = pageCount;
        this.factory = factory;

        pages = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull View collection, int position) {

        // A page built earlier is returned without being added to the pager again, because
        // destroyItem never removed its view.
        BaseView page = pages.get(position);
        if (page != null) {
            return page.getView();
        }

        page = factory.createPage(position);
        pages.put(position, page);

        ((ViewPager)collection).addView(page.getView(), 0);

        return page.getView();
    }

    @Override
    public void destroyItem(@NonNull View collection, int position, @NonNull Object view) {
    }

    /**
     * Gives null for a position whose page has not been instantiated yet.
     */
    public BaseView getPage(int position) {
        if (pages == null)
            return null;

        return pages.get(position);
    }
}
