/*
 * Stand-in for the sticky grid headers library the app carries under this package (not served
 * anywhere): a GridView that starts a new row, led by the header view, wherever the header id of
 * the items changes. The header fills the first cell of its row; the rest of that row stays empty.
 * Headers do not stay pinned at the top while scrolling.
 */
package com.selnotec.main.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Space;

import java.util.ArrayList;

public class StickyGridHeadersGridView extends GridView {

    private int columns = 1;
    private ListAdapter source;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setNumColumns(int numColumns) {
        columns = Math.max(1, numColumns);
        super.setNumColumns(numColumns);
        if (source != null) {
            setAdapter(source);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        source = adapter;
        super.setAdapter(adapter instanceof StickyHeaderAdapter
                ? new HeaderRows((StickyHeaderAdapter) adapter) : adapter);
    }

    /** The items laid out in rows: a header cell, blanks to the row's end, then the items. */
    private class HeaderRows extends BaseAdapter {
        private static final int HEADER = -1;
        private static final int BLANK = -2;

        private final StickyHeaderAdapter items;
        /** For each cell: the item position, or HEADER / BLANK. */
        private final ArrayList<Integer> cells = new ArrayList<>();
        /** For each header or blank cell: the item position its group starts at. */
        private final ArrayList<Integer> groupStart = new ArrayList<>();

        HeaderRows(StickyHeaderAdapter items) {
            this.items = items;
            items.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    layoutCells();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    layoutCells();
                    notifyDataSetInvalidated();
                }
            });
            layoutCells();
        }

        private void add(int cell, int start) {
            cells.add(cell);
            groupStart.add(start);
        }

        private void layoutCells() {
            cells.clear();
            groupStart.clear();
            int count = items.getCount();
            for (int i = 0; i < count; i++) {
                if (i == 0 || items.getHeaderId(i) != items.getHeaderId(i - 1)) {
                    while (cells.size() % columns != 0) {
                        add(BLANK, i);
                    }
                    add(HEADER, i);
                    while (cells.size() % columns != 0) {
                        add(BLANK, i);
                    }
                }
                add(i, i);
            }
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? items.getItem(cell) : null;
        }

        @Override
        public long getItemId(int position) {
            int cell = cells.get(position);
            return cell >= 0 ? items.getItemId(cell) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position) >= 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return items.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            int cell = cells.get(position);
            if (cell == HEADER) {
                return items.getViewTypeCount();
            }
            if (cell == BLANK) {
                return items.getViewTypeCount() + 1;
            }
            return items.getItemViewType(cell);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cell = cells.get(position);
            if (cell == HEADER) {
                return items.getHeaderView(groupStart.get(position), convertView, parent);
            }
            if (cell == BLANK) {
                return convertView != null ? convertView : new Space(parent.getContext());
            }
            return items.getView(cell, convertView, parent);
        }
    }
}
