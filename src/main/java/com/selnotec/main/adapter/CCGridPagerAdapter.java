package com.selnotec.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selnotec.main.widget.GridItem;
import com.selnotec.main.widget.GridPagerWidget;

import java.util.ArrayList;

/**
 * The pages of a GridPagerWidget: the items cut into pages of rows x columns, each page a grid
 * (MenuItemAdapter) whose taps go back to the widget. In looping mode (pager type 1) a copy of
 * the last page stands before the first and a copy of the first after the last, so a swipe past
 * either end lands on a real page again.
 */
public class CCGridPagerAdapter extends PagerAdapter {
    private final GridPagerWidget widget;
    private final int columns;
    private final int pagerType;
    private final ArrayList<ArrayList<GridItem>> pages = new ArrayList<>();

    public CCGridPagerAdapter(GridPagerWidget widget, int rows, int columns, ArrayList<GridItem> items, int pagerType) {
        this.widget = widget;
        this.columns = Math.max(1, columns);
        this.pagerType = pagerType;
        int perPage = Math.max(1, rows) * this.columns;
        ArrayList<GridItem> page = null;
        if (items != null) {
            for (GridItem item : items) {
                if (page == null || page.size() == perPage) {
                    page = new ArrayList<>();
                    pages.add(page);
                }
                page.add(item);
            }
        }
        if (pages.isEmpty()) {
            pages.add(new ArrayList<GridItem>());
        }
    }

    private boolean looping() {
        return pagerType == 1 && pages.size() > 1;
    }

    /** The real page shown at a pager position (placeholders show the last and first pages). */
    private int realPage(int position) {
        if (!looping()) {
            return position;
        }
        if (position == 0) {
            return pages.size() - 1;
        }
        if (position == pages.size() + 1) {
            return 0;
        }
        return position - 1;
    }

    @Override
    public int getCount() {
        return looping() ? pages.size() + 2 : pages.size();
    }

    /** The item at a grid position of the page shown at a pager position (null when none). */
    public GridItem getGridItem(int position, int gridPosition) {
        int page = realPage(position);
        if (page < 0 || page >= pages.size()) {
            return null;
        }
        ArrayList<GridItem> items = pages.get(page);
        return gridPosition >= 0 && gridPosition < items.size() ? items.get(gridPosition) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = new GridView(container.getContext());
        grid.setNumColumns(columns);
        grid.setAdapter(new MenuItemAdapter(widget, pages.get(realPage(position))));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int gridPosition, long id) {
                widget.dispatchItemClick(gridPosition);
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
