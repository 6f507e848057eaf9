package com.selnotec.main.viewData;

import com.selnotec.main.adapter.tree.TreeParent;

/**
 * Flat list of GroupNode rows forming a tree. Only the list with index 1 hides rows; other lists
 * treat every row as shown.
 */
public class GroupTreeList extends IndexedViewData2<GroupNode> implements TreeParent {
	private int hiddenCount = 0;
	private boolean countStale = true;
	private boolean expanded = false;

	@Override
	public Object getChild(int index) {
		return getGroup(index);
	}

	public GroupTreeList(int index) {
		super(101, index);
	}

	public int getVisibleCount() {
		return this.size() - countHidden();
	}

	/**
	 * Counts rows whose isShown() is false. The result is cached until markCountStale or
	 * notifyChanged runs, so after changing any node's flag call markCountStale, or the count is
	 * stale.
	 */
	private int countHidden() {
		if (this.getIndex() != 1) {
			return 0;
		}

		if (!countStale) {
			return this.hiddenCount;
		}
		this.countStale = false;
		this.hiddenCount = 0;
		for (int i = 0, count = items.size(); i < count; ++i) {
			if (!items.getAt(i).isShown()) {
				++hiddenCount;
			}
		}

		return hiddenCount;
	}

	public void markCountStale() {
		this.countStale = true;
	}

	@Override
	protected void notifyChanged() {
		this.markCountStale();
	}

	/**
	 * Lists other than index 1 return jump unchanged. Otherwise items.get reads past jump, so
	 * enough later rows with isShown() true must exist, or it runs past the end.
	 */
	public int expandPosition(int jump) {
		if (this.getIndex() != 1) {
			return jump;
		}

		int visbleLeft = countVisibleBefore(jump);

		int stride = 0;
		for (int i = 0; i < visbleLeft; ++i) {
			++stride;
			if (!items.getAt(jump+stride).isShown()) {
				--i;
			}
		}

		return jump+stride;
	}

	private int countVisibleBefore(int jump) {
		int visibleCount = 0;
		for (int i = 0; i <= jump; ++i) {
			if (!items.getAt(i).isShown()) { // not visible
				++visibleCount;
			}
		}
		return visibleCount;
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Returns -1 when statusIndex is not a key or its row's flag is false. Otherwise it returns
	 * how many flagged rows come before it. Example: flags true, false, true gives 1 for the third
	 * row.
	 */
	public int getVisiblePosition(int statusIndex) {
		int realIndex = items.indexOfKey(statusIndex);
		if ((realIndex < 0) || (realIndex >= items.size())) {
			return -1;
		}

		GroupNode item = items.getAt(realIndex);
		if (item.isShown()) { // visible
			int visibleIndex = 0;
			for (int i = 0; i < realIndex; ++i) {
				if (items.getAt(i).isShown()) {
					++visibleIndex;
				}
			}
			return visibleIndex;
		}
		return -1;
	}

	@Override
	public int getChildCount() {
		return this.size();
	}

	public GroupNode getGroup(int groupPos) {
		return getItemAt(groupPos);
	}

	@Override
	public boolean hasChildren() {
		return true;
	}
}
