/*
 * Models one enterprise department as an ItemEntry2 of type 3, with a link to its parent and to a
 * linked department, a level, tree depth and rank, two child id lists and member groups keyed by
 * group id. DepartTree sets the level through raiseLevel and setLevel, detaches children, and
 * calls the static collectTree, which visits children in rank order, depth first, and records each
 * department once. Member lookups scan all MemberGroup objects. writeFields copies the
 * department's state into an ObjectInfoMessage for the base class, and needsSync skips placeholder
 * departments.
 */
package com.selnotec.main.objects;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.ObjectInfoMessage;

/**
 * 企业部门对象, 保存子部门及成员分组
 */
public class DepartMember extends ItemEntry2 implements Cloneable {


    private int parentId = -1;
    /**
     * DepartTree reads siblingId as the id of the department whose childIds hold this one; -1 and
     * -2 mean there is no such link.
     */
    private int siblingId = -2;
    private int leaderId = -2;

    /**
     * Only ever raised by raiseLevel; DepartTree resets it to 0 and uses 1 for linked chains and 3
     * or 4 for marked subtrees.
     */
    private int level = 0;

    /**
     * Set during collectTree: 0 for the root id 0, otherwise counted from the starting department.
     */
    private int treeDepth = 0;

    private int order = -1;

    /**
     * 选择标记初始化为未选中
     */
    private boolean selected = false;

    /**
     * Set by setRank and cleared only by clearChanged.
     */
    private boolean changed = false;

    private String name2 = "";

    private String searchKey = "";


    /**
     * childIds and sortedChildIds start out equal through addChildId but are removed from
     * separately, so they can differ; collectTree picks one by its isAnalyzed flag.
     */
    private UniqueList<Integer> childIds = null;
    private UniqueList<Integer> sortedChildIds = null;
    private HashList<Integer, MemberGroup> groups = null;


    private boolean computed = false;

    private int subtreeSize = 0;

    private boolean hidden = false;
    private int extra;
    private boolean visible = true;
    /**
     * Sort key for the parent's child lists; it stays -1 until set.
     */
    private int treeRank = -1;

    private boolean manager = false;

    public DepartMember(CoService service, int objectId) {
        super(service, 3, objectId);
        childIds = new UniqueList<Integer>();
        sortedChildIds = new UniqueList<Integer>();
        groups = new HashList<>();
    }

    public boolean isPlaceholder() {
        // Ids -1, 0 and -2 count as placeholders, and needsSync returns false for them (as for a
        // department whose name is known). 0 is also the root id DepartTree builds from.
        return id == -1 || id == 0 || id == -2 || isNameSet();
    }

    /**
     * Returns parentId and changes nothing.
     */
    public int clearUnreadCount() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setSiblingId(int id) {
        this.siblingId = id;
    }

    public void setManager(boolean isManager) {
        this.manager = isManager;
    }

    public int getSiblingId() {
        return siblingId;
    }

    public void setLeaderId(int id) {
        this.leaderId = id;
    }

    public int getLeaderId() {
        return leaderId;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String key) {
        this.searchKey = key;
    }

    /**
     * Keeps the highest level seen; for example, level 3 followed by raiseLevel(1) stays 3.
     */
    public void raiseLevel(int nLevel) {
        if (nLevel > level) level = nLevel;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public int getSubtreeSize() {
        return subtreeSize;
    }

    public void setSubtreeSize(int size) {
        subtreeSize = size;
    }

    public void addChildId(int id) {
        childIds.add(id);
        sortedChildIds.add(id);
    }

    public void removeChildId(int id) {
        childIds.remove(id);
    }

    public void removeSortedChildId(int id) {
        sortedChildIds.remove(id);
    }

    public int getChildCount() {
        return childIds.size();
    }

    public int getSortedChildCount() {
        return sortedChildIds.size();
    }

    public int getChildId(int nIndex) {
        return childIds.get(nIndex);
    }

    private int getSortedChildId(int nIndex) {
        return sortedChildIds.get(nIndex);
    }

    public void clearChildren() {
        childIds.clear();
        sortedChildIds.clear();
    }

    /**
     * Creates the group on first use and appends it, so groups keep the order in which they were
     * first seen.
     */
    public void addGroupMember(int id, int accountId) {
        MemberGroup cgs = groups.get(id);
        if (cgs == null) {
            cgs = new MemberGroup(service, id);
            groups.putLast(id, cgs);
        }
        cgs.addMember(accountId);
    }


    public void removeMember(int accountId) {
        int nGroupCount = groups.size();
        MemberGroup cgs;
        for (int i = 0; i < nGroupCount; i++) {
            cgs = groups.getAt(i);
            if (cgs.hasMember(accountId)) {
                if (cgs.size() == 0) {
                    groups.removeAt(i);
                }
                AppLogger.logDebug("NsCoGroupMemberManager 企业群成员被移除");
                break;
            }
        }
    }

    /**
     * True as soon as any group reports the account; an empty groups map gives false.
     */
    public boolean containsMember(int accountId) {
        MemberGroup cgs;
        int nGroupCount = groups.size();
        for (int i = 0; i < nGroupCount; i++) {
            cgs = groups.getAt(i);
            if (cgs.containsMember(accountId)) {
                return true;
            }
        }
        return false;
    }

    public void removeGroup(int id) {
        groups.remove(id);
    }

    /**
     * Collects the member keys of all groups, in group order, into a new list.
     */
    public UniqueList<Integer> collectMemberIds() {
        UniqueList<Integer> idSet = new UniqueList<Integer>();
        int nGroupTotal = groups.size();
        MemberGroup cgs;
        for (int i = 0; i < nGroupTotal; i++) {
            cgs = groups.getAt(i);
            int nMemberTotal = cgs.size();
            for (int j = 0; j < nMemberTotal; j++) {
                idSet.add(cgs.getMemberKeyAt(j));
            }
        }
        return idSet;
    }

    /**
     * Maps each member key to role 2, or to 3 when its group's level is 2; role starts again at 2
     * for each group.
     */
    public HashList<Integer, Integer> collectMemberRoles() {
        HashList<Integer, Integer> roleMap = new HashList<Integer, Integer>();
        int nGroupTotal = groups.size();
        for (int i = 0; i < nGroupTotal; i++) {
            MemberGroup cgs = groups.getAt(i);
            int role = 2;
            int nTotal = cgs.size();
            for (int j = 0; j < nTotal; j++) {
                if (cgs.getLevel() == 2) {
                    role = 3;
                }
                roleMap.putLast(cgs.getMemberKeyAt(j), role);
            }
        }
        return roleMap;
    }

    public HashList<Integer, MemberGroup> getGroups() {
        return groups;
    }

    public void setComputed(boolean computed) {
        this.computed = computed;
    }

    public boolean isComputed() {
        return computed;
    }

    public int getTreeDepth() {
        return treeDepth;
    }

    public void setTreeDepth(int d) {
        treeDepth = d;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setRank(int rank) {
        super.setRank(rank);
        changed = true;
    }

    public void setName2(String name) {
        name2 = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Installs a comparator on childIds that orders children by treeRank ascending, reading each
     * child from ObjectManager when comparing; ranks 4 and 1 put the rank 1 child first.
     */
    public void sortChildrenByRank() {
        childIds.setSorter(new ObjectComparator<Integer>() {
            @Override
            public int compare(Integer l, Integer r) {
                DepartMember csp1 = service.getObjectManager().getCoGroup(l);
                DepartMember csp2 = service.getObjectManager().getCoGroup(r);
                return csp1.getTreeRank() - csp2.getTreeRank();
            }
        });
    }

    private void sortSortedChildrenByRank() {
        sortedChildIds.setSorter(new ObjectComparator<Integer>() {
            @Override
            public int compare(Integer l, Integer r) {
                DepartMember csp1 = service.getObjectManager().getCoGroup(l);
                DepartMember csp2 = service.getObjectManager().getCoGroup(r);
                return csp1.getTreeRank() - csp2.getTreeRank();
            }
        });
    }

    public boolean isChanged() {
        return changed;
    }

    public void clearChanged() {
        changed = false;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTreeRank(int rank) {
        treeRank = rank;
    }

    public int getTreeRank() {
        return treeRank;
    }

    /**
     * Placeholders, meaning ids -1, 0 or -2 or a department whose name is set, are not synced.
     */
    @Override
    protected boolean needsSync() {
        return !isPlaceholder();
    }

    /**
     * Parent ids -1 and 2 give 0; for any other parent, the value comes from its enterprise
     * object's getSex.
     */
    private byte getStatus() {
        if (parentId == -1 || parentId == 2) return 0;
        return service.getObjectManager().getEnterprise(parentId).getSex();
    }

    @Override
    public void writeFields(ObjectInfoMessage msg, int index, boolean isOutgoing) {
        // Base fields are written first, then each department field goes into its own message slot
        // for index; code that reads the message relies on this field-to-slot pairing.
        super.writeFields(msg, index, isOutgoing);
        msg.setEnabled(index, selected);
        msg.setCaption(index, name2);
        msg.setStatus(index, order);
        msg.setPriority(index, level);
        msg.setChecked(index, hidden);
        msg.setPinned(index, manager);
        msg.setColor(index, extra);
        msg.setRead(index, visible);
        msg.setLimit(index, leaderId);

        msg.setSlot(index, parentId);
        msg.setMode(index, getStatus());
    }

    public byte[] getRawBytes() {
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 从root沿子节点深度(前序)遍历, 只收集公司集合
     */
    public static void collectTree(HashList<Integer, SettingsTable> outCoGroups,
                                   DepartMember csp, boolean isAnalyzed) {
        // The root id 0 starts at depth 0 and any other starting department at depth 1; each level
        // of children adds one.
        int depth = 0;
        if (csp.getId() == 0) depth = 0;
        else depth = 1;
        collectTreeRecursive(outCoGroups, csp, depth, isAnalyzed);
    }

    /**
     * 递归收集部门到outCoGroups中, 已收录的部门不再重复处理
     */
    private static void collectTreeRecursive(HashList<Integer, SettingsTable> outCoGroups,
                                             DepartMember csp, int level, boolean isAnalyzed) {
        // Depth and child sort are applied even to a duplicate id, because they run before the
        // check below.
        csp.setTreeDepth(level);
        // 排序
        if (isAnalyzed) {
            csp.sortSortedChildrenByRank();
        } else {
            csp.sortChildrenByRank();
        }
        int id = csp.getId();
        // An id already collected is logged and skipped, which also stops repeat visits through
        // shared or looping child links.
        if (outCoGroups.containsKey(id)) {
            AppLogger.logError("department~", "CoGroupSp(outCoGroupRecursive) : " + id);
            return;
        }
        SettingsTable entry = new SettingsTable();
        entry.setSetting1(id);
        outCoGroups.putLast(id, entry);

        ObjectManager mgr = CoService.getInstance().getObjectManager();
        int nChildCount = 0;
        // isAnalyzed walks sortedChildIds, otherwise childIds; children that ObjectManager cannot
        // find are skipped along with their subtrees.
        if (isAnalyzed) {
            // 已经分析过的
            nChildCount = csp.getSortedChildCount();
            for (int i = 0; i < nChildCount; i++) {
                int idChild = csp.getSortedChildId(i);
                DepartMember cs = mgr.getCoGroup(idChild);
                if (cs != null) {
                    collectTreeRecursive(outCoGroups, cs, level + 1, isAnalyzed);
                }
            }
        } else {
            // 没有分析过的
            nChildCount = csp.getChildCount();
            for (int i = 0; i < nChildCount; i++) {
                int idChild = csp.getChildId(i);
                DepartMember cs = mgr.getCoGroup(idChild);
                if (cs != null) {
                    collectTreeRecursive(outCoGroups, cs, level + 1, isAnalyzed);
                }
            }
        }
    }

    @Override
    public boolean accepts(SearchFilter filter) {
        // Passes when the filter accepts department objects and containsValue matches
        // mEnterpriseIdForSearch against -1 and parentId.
        return filter.mIsAcceptCoGroup && CommonUtils.containsValue(filter.mEnterpriseIdForSearch, new int[]{-1, this.parentId});
    }

    /**
     * Maps 0 to 2, 1 to 4 and 2 to 3; other inputs give 0. fromProtocolType reverses this, so 1
     * gives 4 and 4 gives back 1.
     */
    public static int toProtocolType(int friendGroup) {
        int type = 0;
        switch (friendGroup) {
            case 0:
                type = 2;
                break;
            case 1:
                type = 4;
                break;
            case 2:
                type = 3;
                break;
            default:
                break;

        }
        return type;
    }

    /**
     * Reverses toProtocolType; unmapped types give -1.
     */
    public static byte fromProtocolType(int type) {
        byte friendGroup = -1;
        switch (type) {
            case 2:
                friendGroup = 0;
                break;
            case 3:
                friendGroup = 2;
                break;
            case 4:
                friendGroup = 1;
                break;
            default:
                break;

        }
        return friendGroup;
    }
}
