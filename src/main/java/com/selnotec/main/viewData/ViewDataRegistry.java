/*
 * Keeps MediaViewData entries in a HashList keyed by string, appending each put at the end.
 * Entries can be looked up by position or by the index of a key, and reordered in place by
 * ascending priority.
 */
package com.selnotec.main.viewData;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;

public class ViewDataRegistry {

    private HashList<String, MediaViewData> views = null;

    private boolean sorted = true;

    public ViewDataRegistry() {
        views = new HashList<>();
    }

    public void put(String key, MediaViewData viewData) {
        views.putLast(key, viewData);
    }

    public int size() {
        if (views == null)
            return 0;
        return views.size();
    }

    public MediaViewData getByIndex(int index) {
        if (index >= size())
            return null;
        return views.getAt(index);
    }

    public int indexOfKey(String key) {
        return views.valueIndex(key);
    }

    /**
     * Entries are compared by subtracting priorities: 3 and 7 give -4, which puts 3 first, and
     * entries left at -1 go before both.
     */
    public void sortByPriority() {
        views.sortByValue(new ObjectComparator<MediaViewData>() {
            @Override
            public int compare(MediaViewData objectA, MediaViewData objectB) {
                return objectA.getPriority() - objectB.getPriority();
            }
        });
    }
}
