/*
 * Supplies child views for a nine-cell grid from its media list, and asks the bound grid to
 * rebuild when data changes by calling its refresh.
 */
package com.selnotec.main.widget.nineGrid;

import android.view.View;
import android.view.ViewGroup;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.viewData.mediadata.MediaItem;

public abstract class NineGridAdapter {

    protected NineGridView gridView = null;
    protected HashList<String, MediaItem> items = new HashList<>();

    protected NineGridAdapter() {
    }

    //-------------------------------------------------------------------------------------------
    //绑定当前的GridView
    //-------------------------------------------------------------------------------------------
    public void setGridView(NineGridView gridView) {
        this.gridView = gridView;
    }

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public int getCount() {
        // Caps the count at nine, so items past the ninth are never shown in the grid.
        return items.size() > 9 ? 9 : items.size();
    }

    public void notifyDataChanged() {
        if (gridView != null) gridView.refresh();
    }
}
