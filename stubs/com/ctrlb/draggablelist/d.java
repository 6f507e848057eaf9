/*
 * Stand-in for the draggable list library (com.ctrlb.draggablelist, called partly under obfuscated
 * names; not served).
 * The row source under its obfuscated names (d): a() count, a(int) row, b(int) id, a(int, int)
 * swap.
 */
package com.ctrlb.draggablelist;

import java.util.HashMap;

public interface d extends DraggableListData {
    int a();

    HashMap<String, String> a(int position);

    long b(int position);

    void a(int position1, int position2);

    @Override
    default int getCount() {
        return a();
    }

    @Override
    default HashMap<String, String> getItem(int position) {
        return a(position);
    }

    @Override
    default long getItemId(int position) {
        return b(position);
    }

    @Override
    default void swap(int position1, int position2) {
        a(position1, position2);
    }
}
