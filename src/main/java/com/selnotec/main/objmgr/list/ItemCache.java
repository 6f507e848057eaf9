/*
 * Wraps a Hashtable of placeholder items by integer id; this class offers lookup and clearing but
 * has no method that adds items.
 */
package com.selnotec.main.objmgr.list;

import com.selnotec.main.viewData.PlaceholderItem;

import java.util.Hashtable;

public class ItemCache {
    private Hashtable<Integer , PlaceholderItem> itemsById = null;

    public ItemCache() {
        itemsById = new Hashtable<Integer ,PlaceholderItem>();
    }

    public PlaceholderItem getItemById(int id) {
        if(null == itemsById)
            return null;
        // The int id is boxed for the lookup; an unknown id returns null.
        return itemsById.get(id);
    }

    public void clear() {
        itemsById.clear();
    }
}
