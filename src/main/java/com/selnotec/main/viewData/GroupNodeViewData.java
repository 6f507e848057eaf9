/*
 * Models one node of a group tree shown as a flat list, where a node's level gives its depth and
 * its descendants follow it in the list. A static table shared by all nodes maps a level to the
 * checked state new nodes at that level take. applyExpand writes the entry for the level below a
 * node, and setLevel reads it. setExpandedWithChildren then walks the list after the node's
 * position to mark descendants checked or unchecked. Freeze and access checks report through the
 * activity.
 */
package com.selnotec.main.viewData;

import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;

import java.util.Hashtable;

/**
 * 群组树节点视图数据
 * */
public class GroupNodeViewData extends IndexedViewData {
    private int groupId;                // 群组id
    private int level = 0;
    private int order = 0;
    private boolean expanded = false;
    private boolean checkedState = false;
    private int groupType = 0;  // 根据组别来判断是否有冻结权限
    private boolean frozen = false;
    // 按层级记录下一层节点的选中状态
    private static Hashtable<Integer, Boolean> levelCache = new Hashtable<Integer, Boolean>();
    /**
     * Stays -1 until setParentId is called, and canAccess passes it on as is.
     */
    private int parentId = -1;

    public GroupNodeViewData(int id) {
        super(3, id);
    }

    private boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    private int getParentId() {
        return parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        // Levels below 1 are ignored and leave the default level 0, for which applyExpand does
        // nothing.
        if (level < 1)
            return;

        this.level = level;
        // Level 1 nodes always start checked; deeper nodes take the table entry for their level,
        // or false when there is none.
        if (level == 1) {
            this.checkedState = true;
            return;
        }

        if (null == this.levelCache) {
            this.levelCache = new Hashtable<Integer, Boolean>();
        } else {
            if (this.levelCache.get(level) != null) {
                this.checkedState = this.levelCache.get(level);
            } else {
                this.checkedState = false;
            }
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * expand 0 collapses and sets the next level's entry to false. Any other value expands and
     * sets that entry to true for a level 1 node, or to this level's own entry otherwise. For
     * example, expanding a level 2 node while level 2 maps to true makes new level 3 nodes start
     * checked.
     */
    public void applyExpand(final int expand) {
        if (getLevel() < 1)
            return;

        if (null == levelCache)
            levelCache = new Hashtable<Integer, Boolean>();
        if (expand == 0) {
            this.expanded = false;
            this.levelCache.put(getLevel() + 1, false);
        } else {
            this.expanded = true;
            if (getLevel() == 1) {
                this.levelCache.put(getLevel() + 1, true);
            } else if (this.levelCache.get(getLevel()) != null) {
                this.levelCache.put(getLevel() + 1 , this.levelCache.get(getLevel()));
            } else {
                this.levelCache.put(getLevel() + 1, false);
            }
        }
    }

    /**
     * cursor must be this node's position in the list, since the scan for descendants starts right
     * after it.
     */
    public void setExpandedWithChildren(boolean expanded, HashList<String, GroupNodeViewData> parent, int cursor) {
        this.applyExpand(expanded ? 1 : 0);
        this.propagateExpanded(expanded, parent, cursor + 1, this);
    }

    private void propagateExpanded(boolean expanded, @NonNull HashList<String, GroupNodeViewData> groupList, int index, final GroupNodeViewData parent) {
        int n = groupList.size();
        if (expanded) {
            for (int i = index; i < n; ++i) {
                GroupNodeViewData data = groupList.getAt(i);
                // The first node at this node's level or higher ends the subtree.
                if (this.getLevel() >= data.getLevel())
                    break;
                // Only direct children are checked here, and each one then recurses with its own
                // expanded flag. For A(1), B(2, expanded), C(3), D(2), expanding A checks B, C and
                // D; if B were collapsed, C would be unchecked instead.
                if (data.getLevel() - parent.getLevel() != 1)
                    continue;
                data.setChecked(true);
                boolean en = data.isExpanded();
                data.propagateExpanded(en, groupList, i + 1, data);
            }
            return;
        }

        // Collapsing unchecks every following node deeper than parent, stopping at the first node
        // at its level or higher.
        for (int i = index; i < n; ++i) {
            GroupNodeViewData data = groupList.getAt(i);
            if (parent.getLevel() >= data.getLevel()) {
                break;
            }
            data.setChecked(false);
        }
    }

    public boolean isChecked() {
        return checkedState;
    }

    private void setChecked(boolean checkedState) {
        this.checkedState = checkedState;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    private  boolean hasSpecialGroupType() {
        return CommonUtils.containsValue(groupType, new int[]{3, 4});
    }

    /**
     * 是否有权限
     * */
    public boolean canAccess(BaseActivity activity) {
        // Access is decided by the main app's check on parentId, not on groupId.
        return activity.getMainApp().checkEnterpriseAccess(getParentId());
    }

    /**
     * 检测是否被冻结
     * */
    public boolean checkFreezeBlocked(BaseActivity activity) {
        // Shows the message and blocks only when setFrozen(true) was called and the type is not
        // 3 or 4.
        if (isFrozen() && !hasSpecialGroupType()) {
            activity.showMessageRes(R.string.norcogroup_is_freezed_not_send_msg);
            return true;
        }
        return false;
    }
}
