package com.selnotec.main.viewData;

import com.selnotec.main.adapter.tree.TreeParent;

/**
 * Flat list of GroupNode rows forming a tree. Only the list with index 1 hides rows; other lists
 * treat every row as shown.
 */
public class GroupTreeList extends IndexedViewData2<GroupNode> implements TreeParent {
	private int unreadCount = 0;
	private boolean dirty2 = true;
	private boolean expanded = false;

	@Override
	public Object getChild(int index) {
		return getGroup(index);
	}

	public GroupTreeList(int index) {
		super(101, index);
	}

	public int getVisibleCount() {
		return this.size() - countUnread();
	}

	/**
	 * Counts rows whose isSelected3() is false. The result is cached until markDirty2 or
	 * notifyChanged runs, so after changing any node's flag call markDirty2, or the count is
	 * stale.
	 */
	private int countUnread() {
		if (this.getIndex() != 1) {
			return 0;
		}

		if (!dirty2) {
			return this.unreadCount;
		}
		this.dirty2 = false;
		this.unreadCount = 0;
		for (int i = 0, count = items.size(); i < count; ++i) {
			if (!items.getAt(i).isSelected3()) {
				++unreadCount;
			}
		}

		return unreadCount;
	}

	public void markDirty2() {
		this.dirty2 = true;
	}

	@Override
	protected void notifyChanged() {
		this.markDirty2();
	}

	/**
	 * Lists other than index 1 return jump unchanged. Otherwise items.get reads past jump, so
	 * enough later rows with isSelected3() true must exist, or it runs past the end.
	 */
	public int expandPosition(int jump) {
		if (this.getIndex() != 1) {
			return jump;
		}

		int visbleLeft = countVisibleBefore(jump);

		int stride = 0;
		for (int i = 0; i < visbleLeft; ++i) {
			++stride;
			if (!items.getAt(jump+stride).isSelected3()) {
				--i;
			}
		}

		return jump+stride;
	}

	private int countVisibleBefore(int jump) {
		int visibleCount = 0;
		for (int i = 0; i <= jump; ++i) {
			if (!items.getAt(i).isSelected3()) { // not visible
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
		if (item.isSelected3()) { // visible
			int visibleIndex = 0;
			for (int i = 0; i < realIndex; ++i) {
				if (items.getAt(i).isSelected3()) {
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
