/*
 * Keeps a list of POI search results together with the search center and a selected index.
 * getSelectedPoiItem resolves the index through the bounds-checked getPoiItem, which returns null
 * when the list is absent or the index is out of range.
 */
package com.selnotec.main.objects.crm;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * POI搜索结果。
 * A POI search result object.
 */
public class PoiSearchResult {
    
    private LatLonPoint searchCenter = null; // 搜索的中心点。
    private int selectedIndex = 0;           // 被选中的索引。

    private int pageNo = 0;
    private List<PoiItem> poiItems = null;     // poi返回的结果
    private List<PoiItem> cachedItems = null;
    private String keyword = null;           // 当前搜索的关键词。

    private final int pageSize;
    
    public PoiSearchResult(int pageSize) {
        this.pageSize = pageSize;
    }

    
    public PoiSearchResult() {
        this(1);
    }

    public PoiItem getPoiItem(int position) {
        if (poiItems != null && position >= 0 && position < poiItems.size()) {
            return poiItems.get(position);
        }
        return null;
    }

    public void setPoiItems(List<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }

    /**
     * When no list is set, a fresh empty list is returned and not stored, so items added to it are
     * lost.
     */
    public List<PoiItem> getPoiItems() {

        if(poiItems == null){
            return new ArrayList<>();
        }
        return poiItems;
    }

    /**
     * Creates a LinkedList on first use; a list handed to setPoiItems earlier is appended to
     * directly.
     */
    public void addPoiItems(List<PoiItem> items) {
        if(this.poiItems == null){
            this.poiItems = new LinkedList<>();
        }
        this.poiItems.addAll(items);
    }
    
    public LatLonPoint getSearchCenter() {
        return searchCenter;
    }

    public void setSearchCenter(LatLonPoint searchCenter) {
        this.searchCenter = searchCenter;
    }
    
    public int getSelectedIndex() {
        return selectedIndex;
    }
    
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    
    public PoiItem getSelectedPoiItem() {
        return getPoiItem(selectedIndex);
    }

    /**
     * Counts up to 100 give 18 and 101 or more give 16; for example 100 gives 18 and 250 gives 16.
     */
    public static int zoomLevelFor(int poiCount) {
        if(poiCount < 101) {
            return 18;
        }
        return 16;
    }
}
