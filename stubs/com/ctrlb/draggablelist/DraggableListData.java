/*
 * Stand-in for the draggable list library (com.ctrlb.draggablelist; not served).
 * The rows of a draggable list: each row is a map of texts by key.
 */
package com.ctrlb.draggablelist;

import java.util.HashMap;

public interface DraggableListData {
    int getCount();

    HashMap<String, String> getItem(int position);

    long getItemId(int position);

    /** Exchanges two rows. */
    void swap(int position1, int position2);
}
