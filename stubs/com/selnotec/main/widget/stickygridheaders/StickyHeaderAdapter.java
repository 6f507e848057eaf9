/*
 * Stand-in for the sticky grid headers library the app carries under this package (not served
 * anywhere): the adapter side. Items with the same header id share one header.
 */
package com.selnotec.main.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyHeaderAdapter extends ListAdapter {
    long getHeaderId(int position);

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
