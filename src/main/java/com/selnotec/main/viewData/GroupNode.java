/*
 * Row of a flattened tree held in a GroupTreeList, where each node's depth (level) decides which
 * following rows belong to it. Opening or closing a node records in one static map, shared by
 * every GroupNode, whether the next level should be shown. It then walks the rows after the node
 * and updates their shown flag. A node created later reads that map in setLevel, so opening must
 * happen before deeper nodes get their level. The other fields are plain display and error state
 * set by callers.
 */
package com.selnotec.main.viewData;

import com.selnotec.main.misc.AppLogger;

import java.util.ArrayList;
import java.util.Hashtable;

public class GroupNode extends IndexedViewData {
	public static int NO_LEVEL = -1000;

	/**
	 * Static, so all trees share it: maps a level to whether nodes at that level start out shown.
	 */
	private static Hashtable<Integer, Boolean> childVisibleState = new Hashtable<Integer, Boolean>();
	/**
	 * Written by setIndex and read by getIndex2; the index passed to the constructor goes to the
	 * superclass instead.
	 */
	private int index2;
	private int level = 0;
	/**
	 * 0 means visible for isVisible; this is separate from the shown flag that expansion controls.
	 */
	private int visibility = 0;
	private int childIndex = 0;
	private int sortKey;
	private boolean open = false;
	private boolean shown = false; // true means visible
	private boolean loading = false;
	private boolean disabled = false;
	private boolean hidden = false;

	private String note = null;

	private int viewType = -1;

	private ArrayList<Integer> childIds = null;

	private boolean enabled = true;
	private boolean checked = false;
	private int extra = -1;
	private int msgHintFlag = 0;
	private int flagValue = 0;
	/**
	 * Stays -2 with an empty message until setError runs.
	 */
	private int errorCode = -2;
	private String errorMsg = "";

	public GroupNode(int index) {
		super(3, index);
		// Created here so addChildId never meets a null list.
		this.childIds = new ArrayList<Integer>();
	}

	public int getIndex2() {
		return this.index2;
	}

	public void setIndex(int index) {
		this.index2 = index;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		// Levels below 1 are ignored and leave the default 0, so updateChildVisibility also
		// returns early for such a node.
		if (level < 1) {
			return ;
		}
		this.level = level;
		// Root rows at level 1 are always shown.
		if (this.level == 1) {
			this.shown = true;
		} else {
			if (childVisibleState != null) {
				// A deeper node takes the state stored for its level by the last parent that
				// opened or closed. For example, after a level-2 node opens and stores true for
				// level 3, a new level-3 node starts shown.
				if (childVisibleState.get(this.level) != null) {
					this.shown = childVisibleState.get(this.level);
				} else {
					this.shown = false;
				}
			} else {
				childVisibleState = new Hashtable<Integer, Boolean>();
			}
		}
	}

	public void setChildIndex(int index) {
		this.childIndex = index;
	}

	public int getChildIndex() {
		return this.childIndex;
	}

	public boolean isOpen() {
		return this.open;
	}

	/**
	 * Nonzero opens the node and zero closes it; the result is stored in the shared map under this
	 * node's level plus one.
	 */
	public void updateChildVisibility(int visibility) {
		if (getLevel() < 1) {
			return ;
		}

		if (childVisibleState == null) {
			childVisibleState = new Hashtable<Integer, Boolean>();
			AppLogger.logError("FG企业群页面 hashChildVisibleState值为null");
		}
		if (visibility != 0) {
			this.open = true;
			if (getLevel() == 1) {
				// Opening a root always makes level 2 shown.
				childVisibleState.put(getLevel()+1, true);
			} else {
				// A deeper node passes down its own level's state, so opening a node inside a
				// hidden branch stores false for its children. For example, with level 2 false,
				// opening a level-2 node stores false for level 3.
				Boolean bParent =  childVisibleState.get(getLevel());
				if (bParent != null) {
					childVisibleState.put(getLevel()+1, bParent);
				} else {
					childVisibleState.put(getLevel()+1, false);
					AppLogger.logError("FG企业群页面错误 level：" + getLevel() + " id:" + getIndex());
				}
			}
		} else {
			this.open = false;
			// Closing always hides the next level, whatever the parent's state.
			childVisibleState.put(getLevel()+1, false);
		}
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	/**
	 * start is this node's row in parent; rows are scanned from start+1. The shared map is updated
	 * first, then the shown flags of the following rows.
	 */
	public void expandChildren(boolean isExpanded, GroupTreeList parent,
							   int start) {

		this.updateChildVisibility(isExpanded?1:0);
		expandChildrenFrom(isExpanded, parent, start+1, this);
	}

	/**
	 * For example, with an open node at level 1 followed by rows at levels 2, 3, 2, 1, expanding
	 * shows both level-2 rows. The level-3 row is shown only if its level-2 parent is open, and
	 * the scan stops at the next level-1 row.
	 */
	private void expandChildrenFrom(boolean isExpanded, GroupTreeList parent,
									int start, GroupNode parentNode) {

		if (isExpanded) {
			for (int i = start, count = parent.size(); i < count; ++i) {
				GroupNode node = parent.getItemAt(i);
				// The first row at the same or a shallower level ends this node's subtree.
				if (parentNode.getLevel() >= node.getLevel()) {
					break;
				}
				// Deeper rows are skipped here, because the recursive call for their own parent
				// handles them.
				if ((node.getLevel()-parentNode.getLevel()) != 1) {
					continue;
				}

				node.setShown(true);
				// Recursion with the child's own open state shows its children if it is open and
				// hides its whole subtree if it is closed.
				node.expandChildrenFrom(node.isOpen(), parent, i+1, node);
			}
		} else {
			// Collapsing hides every descendant at any depth, not only direct children.
			for (int i = start, count = parent.size(); i < count; ++i) {
				GroupNode node = parent.getItemAt(i);
				if (parentNode.getLevel() >= node.getLevel()) {
					break;
				}

				node.setShown(false);
			}
		}
	}

	public boolean isShown() {
		return this.shown;
	}

	/**
	 * Private, so outside setLevel only expansion through expandChildren changes a node's shown
	 * flag.
	 */
	private void setShown(boolean shown) {
		this.shown = shown;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public boolean isVisible() {
		return (visibility == 0);
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return this.note;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	/**
	 * Returns the live list, so changes the caller makes to it change this node.
	 */
	public ArrayList<Integer> getChildIds() {
		return this.childIds;
	}

	public void addChildId(int childId) {
		this.childIds.add(childId);
	}

	public boolean isDisabled() {
		return this.disabled ;
	}

	public void setDisabled(boolean disabled) {
		this.disabled  = disabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

    public void setError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
    }

	public int getErrorCode() {
		return this.errorCode;
	}

	public String getErrorMsg() {
		return this.errorMsg;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	public int getExtra() {
		return extra;
	}

	/** How the department's messages alert (MsgHintUtil's flags). */
	public int getMsgHintFlag() {
		return msgHintFlag;
	}

	public void setMsgHintFlag(int msgHintFlag) {
		this.msgHintFlag = msgHintFlag;
	}

	public void setFlagValue(int flagValue) {
		this.flagValue = flagValue;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}
}
