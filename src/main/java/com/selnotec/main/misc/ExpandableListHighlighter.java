/*
 * Highlights one row of an expandable list from messages handled on the main looper. Each
 * message's object goes to the subclass's computeHighlightPosition, which returns exactly three
 * ints: a group, a child or -1 for a group row, and a list position. These pick the on-screen row
 * and choose onHighlightGroup or onHighlightChild. setListView must be called first, or
 * highlighting does nothing.
 */
package com.selnotec.main.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

public abstract class ExpandableListHighlighter<T> {
	private ExpandableListView listView = null;
	private int headerViewCount = 0;
	private Handler handler = null;

	public ExpandableListHighlighter(Context context) {
		handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				int[] position = computeHighlightPosition((T) msg.obj);
				if (position == null || position.length != 3) {
					return;
				}
				highlightItem(position);
			}
		};
	}

	public void setListView(ExpandableListView listView) {
		this.listView = listView;
		headerViewCount = this.listView.getHeaderViewsCount();
	}

	private void highlightItem(int[] position) {
		if (listView == null) {
			return;
		}
		int first = listView.getFirstVisiblePosition();
		// Example: list position 10 with first visible 7 and one header gives child index 4. A row
		// off screen gives null and is skipped.
		int index = position[2] - first + headerViewCount;
		View view = listView.getChildAt(index);
		if (view == null) {
			return;
		}
		if (position[1] == -1) {
			onHighlightGroup(view, position[0]);
		} else {
			onHighlightChild(view, position[0], position[1]);
		}
	}

	protected abstract void onHighlightGroup(View view, int position);

	protected abstract void onHighlightChild(View view, int groupPosition, int childPosition);

	protected abstract int[] computeHighlightPosition(T data);
}
