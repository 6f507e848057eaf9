/*
 * Receives the zero-based index of a tapped grid cell.
 */
package com.selnotec.main.widget.nineGrid;

public interface OnItemClickListener {

    void onItemClick(int index);
}
