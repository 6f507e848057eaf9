/*
 * Feeds a fixed GridItem list into a grid-style AdapterView, inflating each new row from the value
 * getItemsPerPage returns and letting the GridPagerWidget build the holder that binds it.
 */
package com.selnotec.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.widget.GridItem;
import com.selnotec.main.widget.GridItemHolder;
import com.selnotec.main.widget.GridPagerWidget;

import java.util.ArrayList;

class MenuItemAdapter extends BaseAdapter {

	private BaseActivity activity;
	private ArrayList<GridItem> items;
	private GridPagerWidget itemFactory;

	/**
	 * Keeps the caller's list itself rather than a copy, so changes to it show after the adapter
	 * is notified.
	 */
	MenuItemAdapter(GridPagerWidget itemFactory, ArrayList<GridItem> items) {
		this.activity = itemFactory.getActivity();
		this.itemFactory = itemFactory;
		this.items = items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View row, ViewGroup parent) {
		GridItemHolder holder;
		// A new row gets a holder from the factory, while a recycled row reuses the holder saved
		// in its tag.
		if (row == null) {
			row = View.inflate(this.activity, this.itemFactory.getItemsPerPage(), null);
			holder = this.itemFactory.createHolder(row);
			row.setTag(holder);
		} else {
			holder = (GridItemHolder) row.getTag();
		}

		holder.bind(this.items.get(index));

		return row;
	}
}
