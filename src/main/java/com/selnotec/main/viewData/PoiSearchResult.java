/*
 * Keeps the state of a paged point-of-interest search: the search location, the keyword, the
 * current page's results and a separate buffer of extra results. Both lists are created on first
 * append, so the getters check for null and report 0 or null instead. mergeMore copies the buffer
 * into the main results, while setPageIndex and clearMore empty them.
 */
package com.selnotec.main.viewData;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Store geographic location info in LatLonPoint coordinate system.
 *
 */
public class PoiSearchResult {
    private LatLonPoint location = null; // current location
    private int pageIndex = 0;
    private int selectedIndex = 0;
    private List<PoiItem> results = null;;
    private List<PoiItem> moreResults = null;
    private String keyword = null; // search keyword
    /**
     * Fixed at construction; the no-argument constructor uses 1.
     */
    private final int pageSize;

    public PoiSearchResult(int pageSize) {
        this.pageSize = pageSize;
    }

    public PoiSearchResult() {
        this(1);
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getResultCount() {
        if (results == null) {
            return 0;
        }
        return results.size();
    }

    /**
     * Out-of-range or negative indexes and a null list give null rather than an exception.
     */
    public PoiItem getResult(int index) {
        if ((results == null) || (index < 0) || (index >= results.size())) {
            return null;
        }

        return results.get(index);
    }

    /**
     * Stores the caller's list itself, so later appends and clears in this class also change that
     * list.
     */
    public void setResults(List<PoiItem> results) {
        this.results = results;
    }

    /**
     * Creates a LinkedList on first use; get(index) on a LinkedList walks the list, so random
     * reads cost time linear in the index.
     */
    public void appendResults(List<PoiItem> results2) {
        if (results == null) {
            results = new LinkedList<PoiItem>();
        }
        results.addAll(results2);
    }

    /**
     * Changing page empties the current results but keeps the same list object.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        if (results != null) {
            results.clear();
        }
    }

    public int getMoreCount() {
        if (moreResults == null) {
            return 0;
        }
        return moreResults.size();
    }

    public PoiItem getMoreResult(int index) {
        if ((moreResults == null) || (index >= moreResults.size())) {
            return null;
        }
        return moreResults.get(index);
    }

    public void appendMoreResults(List<PoiItem> results2) {
        if (moreResults == null) {
            moreResults = new LinkedList<PoiItem>();
        }
        moreResults.addAll(results2);
    }

    /**
     * Resets selectedIndex to 0 together with emptying the buffer; the buffer list object is kept.
     */
    public void clearMore() {
        selectedIndex = 0;
        if (moreResults != null) {
            moreResults.clear();
        }
    }

    /**
     * Replaces the current results with a copy of the buffer's contents; the buffer itself is left
     * unchanged.
     */
    public void mergeMore() {
        if (results != null) {
            results.clear();
        } else {
            results = new LinkedList<PoiItem>();
        }
        results.addAll(moreResults);
    }

    public LatLonPoint getLocation() {
        return location;
    }

    public void setLocation(LatLonPoint location) {
        this.location = location;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.pageIndex = selectedIndex;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public PoiItem getSelected() {
        return getResult(pageIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Pre-increments, so from 0 the first call returns 1.
     */
    public int nextSelectedIndex() {
        return ++selectedIndex;
    }

    /**
     * Joins province, city, ad name and snippet with no separators.
     */
    public static String formatAddress(PoiItem poiItem) {
        return poiItem.getProvinceName()
                + poiItem.getCityName()
                + poiItem.getAdName()
                + poiItem.getSnippet();
    }

    /**
     * Types below 101 get 18 per page and the rest get 16; for example, 100 gives 18 and 101 gives
     * 16.
     */
    public static int getPageSizeFor(int searchType) {
        if (searchType < 101) {
            return 18;
        }
        return 16;
    }
}
