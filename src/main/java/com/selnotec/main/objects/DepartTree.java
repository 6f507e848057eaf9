/*
 * Keeps an ordered map of department ids, each wrapped in a SettingsTable whose setting1 is the
 * id, and rebuilds it into tree order. computeTree finds the root department 0 and trims
 * ObjectManager's pid map to the departments under it. It then resets levels, detaches departments
 * that the account manager's groups do not reach, and collects the tree depth first into a new map
 * that replaces groups. toBytes and fromBytes store the list as 4 bytes per id, and root id 0 is
 * added on construction and kept by reset.
 */
package com.selnotec.main.objects;

import android.os.SystemClock;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.HexCodec;
import com.selnotec.main.objmgr.GroupListManager;
import com.selnotec.main.objmgr.ObjectManager;

/**
 * 企业部门树, 保存按树序排列的部门id
 */

public class DepartTree extends ChatTarget {

    /**
     * Insertion order is the tree order after computeTree and the byte order used by toBytes.
     */
    private HashList<Integer, SettingsTable> groups = null;

    public DepartTree(CoService service, int objectId) {
        super(service, 101, objectId);
        groups = new HashList<>();
        // Seeds the root id 0, which findRoot needs.
        addGroup(0);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public SettingsTable getGroup(int nIndex) {
        return groups.getAt(nIndex);
    }

    /**
     * An id already present is ignored, so each id appears at most once.
     */
    public void addGroup(int id) {
        if (groups.containsKey(id)) {
            return;
        }
        SettingsTable entry = new SettingsTable();
        entry.setSetting1(id);
        groups.putLast(entry.getSetting1(), entry);
    }

    /**
     * Keeps the existing root entry object if there is one; otherwise a new one is created.
     */
    public void reset() {
        SettingsTable cgsRoot = groups.get(0);
        groups.clear();
        if (cgsRoot != null) {
            groups.putLast(0, cgsRoot);
        } else {
            addGroup(0);
        }
    }

    public void removeGroupsOf(int branch) {
        // -1 is treated as no branch and removes nothing.
        if (branch == -1) {
            return;
        }
        // Walks backwards so that removeAt never shifts an entry not yet checked; entries are
        // matched on setting9.
        for (int i = getGroupCount() - 1; i >= 0; i--) {
            SettingsTable entry = groups.getAt(i);
            if (branch == entry.getSetting9()) {
                groups.removeAt(i);
            }
        }
    }

    /**
     * 计算企业部门树: 找到根节点, 整理层级, 再按前序顺序收集部门
     */
    public void computeTree() {
        long timeBegin = SystemClock.currentThreadTimeMillis();
        // Only the tree whose id is 1 is computed.
        if (id != 1) return;
        if (groups.size() == 0) return;
        AppLogger.logError("department~", "CoGroupSp,start compute depart tree");
        DepartMember csp = findRoot();
        if (csp == null) {
            AppLogger.logError("department~", "CoGroupSp,depart error no find tree root");
            return;
        }
        // 只保留树中部门的映射
        processFullGroup(csp);
        // 层级索引更新
        resetTreeLinks();
        ObjectManager mgr = service.getObjectManager();
        HashList<Integer, SettingsTable> outCoGroups = new HashList<>();
        // This second collection runs after resetTreeLinks has detached children, so it reflects
        // the trimmed tree; any departments the first collection appended to the old groups are
        // dropped when groups is replaced.
        collectTree(outCoGroups, csp);
        groups.clear();
        groups = outCoGroups;
        int nCoGroupSize = outCoGroups.size();
        for (int i = 0; i < nCoGroupSize; i++) {
            int coGroupId = outCoGroups.keyAt(i);
            DepartMember cs = mgr.getCoGroup(coGroupId);
            AppLogger.logFatal("department~", "CoGroupSp(computeTreeList) : " + cs.getId()
                    + " , " + cs.getTreeDepth() + " , " + cs.getTreeRank());
        }
        long timeEnd = SystemClock.currentThreadTimeMillis();
        long cost = timeEnd - timeBegin;
        AppLogger.logError("department~", "CoGroupSp,compute depart tree time: " + cost + "ms");
        // Member groups are initialised only after groups holds the new order; timeBegin moves
        // forward so the second log measures this call alone.
        mgr.initDepartGroups();
        timeBegin = timeEnd;
        timeEnd = SystemClock.currentThreadTimeMillis();
        cost = timeEnd - timeBegin;
        AppLogger.logError("department~", "CoGroupSp,compute depart member time: " + cost + "ms");
    }

    /**
     * 只保留树中部门在pid映射表里的项
     */
    private void processFullGroup(DepartMember cspRoot) {
        // Walks the same tree as computeTree, so only ids reachable from the root keep their pid
        // map entries; a pid map of 0, 5 and 8 with only 0 and 5 in the tree becomes 0 and 5.
        HashList<Integer, SettingsTable> mapParentForCoGroup = new HashList<>();
        collectTree(mapParentForCoGroup, cspRoot);
        HashList<Integer, Integer> outManagerForCoGroups = new HashList<>();
        HashList<Integer, Integer> mapManagerForCoGroup = service.getObjectManager().getPidMap();
        AppLogger.logWarn("department~", "CoGroupSp(processFullGroup) : "
                + mapParentForCoGroup.size() + " , " + mapManagerForCoGroup.size());
        int nCount = mapParentForCoGroup.size();
        for (int i = 0; i < nCount; i++) {
            Integer pCoGroupId = mapParentForCoGroup.keyAt(i);
            Integer pManagerCoGroup = mapManagerForCoGroup.get(pCoGroupId);
            if (pManagerCoGroup != null) {
                outManagerForCoGroups.putLast(pCoGroupId, pManagerCoGroup);
            }
        }
        service.getObjectManager().setPidMap(outManagerForCoGroups);
    }

    /**
     * Returns null when groups has no entry for id 0, for example after fromBytes without it, and
     * computeTree then stops.
     */
    private DepartMember findRoot() {
        int nCoGroupSize = groups.size();
        AppLogger.logFatal("department~", "CoGroupSp(findRoot) : " + nCoGroupSize);
        DepartMember csp = null;
        for (int i = 0; i < nCoGroupSize; i++) {
            SettingsTable entry = groups.getAt(i);
            int id = entry.getSetting1();
            if (id == 0) {
                // 根节点
                csp = service.getObjectManager().getCoGroup(id);
                break;
            }
        }
        return csp;
    }

    /**
     * 设置企业部门树结构
     */
    private void resetTreeLinks() {
        // First pass: every cached department that is not among the account manager's groups drops
        // to level 0.
        GroupListManager manager = service.getObjectManager().getAccountManager();
        DepartMember cs;
        HashList<Integer, DepartMember> mapAncestorMember = service.getObjectManager().getCoGroupCacheMap();
        int nMapSize = mapAncestorMember.size();
        for (int i = 0; i < nMapSize; i++) {
            cs = mapAncestorMember.getAt(i);
            if (!manager.containsGroup(cs.getId())) {
                cs.setLevel(0);
            }
        }

        // Second pass: each account group keeps its linked chain through siblingId at level 1 or
        // higher, a level 3 or 4 group pushes that level onto its whole subtree, and all these ids
        // leave the map. For example, group 7 linked to 3, which is linked to 0, keeps 3 and 0.
        int nTotal = manager.size();
        int groupId;
        int mark;
        for (int i = 0; i < nTotal; i++) {
            groupId = manager.getGroupIdAt(i);
            cs = service.getObjectManager().getCoGroup(groupId);
            mark = cs.getLevel();
            markSiblingChain(mapAncestorMember, cs.getSiblingId());
            if (mark == 4 || mark == 3) {
                markSubtree(mapAncestorMember, groupId, mark);
            }
            mapAncestorMember.remove(groupId);
        }
        // Whatever is left was not reached; each such department with a link is removed from the
        // linked department's childIds and its link is set to -2, so an unreached 9 linked to 3
        // disappears from 3's children.
        nMapSize = mapAncestorMember.size();
        for (int i = 0; i < nMapSize; i++) {
            int key = mapAncestorMember.keyAt(i);
            cs = service.getObjectManager().getCoGroup(key);
            int peerId = cs.getSiblingId();
            if (peerId != -1 && peerId != -2) {
                cs = service.getObjectManager().getCoGroup(peerId);
                cs.removeChildId(key);
                cs = service.getObjectManager().getCoGroup(key);
                cs.setSiblingId(-2);
            }
        }
        mapAncestorMember.clear();
    }

    /**
     * Stops at -1, -2 or an id no longer in the map, and each department in the chain is raised to
     * at least level 1.
     */
    private void markSiblingChain(HashList<Integer, DepartMember> map, int branch) {
        if (branch == -2 || branch == -1) {
            return;
        }
        if (!map.containsKey(branch)) {
            return;
        }
        DepartMember cs = service.getObjectManager().getCoGroup(branch);
        cs.raiseLevel(1);
        markSiblingChain(map, cs.getSiblingId());
        map.remove(branch);
    }

    /**
     * Raises branch and every descendant reached through childIds; descendants leave the map, and
     * the caller removes branch itself.
     */
    private void markSubtree(HashList<Integer, DepartMember> map, int branch, int type) {
        DepartMember cs = service.getObjectManager().getCoGroup(branch);
        int nCount = cs.getChildCount();
        cs.raiseLevel(type);
        for (int i = 0; i < nCount; i++) {
            int idChild = cs.getChildId(i);
            markSubtree(map, idChild, type);
            map.remove(idChild);
        }
    }

    /**
     * 从root沿子节点深度(前序)遍历, 只收集公司集合
     */
    public void collectTree(HashList<Integer, SettingsTable> outCoGroups,
                            DepartMember csp) {
        // Root 0 starts at depth 0 and any other starting department at depth 1.
        int depth = 0;
        if (csp.getId() == 0) depth = 0;
        else depth = 1;
        collectTreeRecursive(outCoGroups, csp, depth);
    }

    /**
     * 递归收集部门到outCoGroups中, 缺少的部门项同时补到groups里
     */
    private void collectTreeRecursive(HashList<Integer, SettingsTable> outCoGroups,
                                      DepartMember csp, int level) {
        csp.setTreeDepth(level);
        // 排序
        csp.sortChildrenByRank();
        level = level + 1;
        int id = csp.getId();
        // Departments found in the tree but missing from groups are appended there, and the same
        // entry object goes into outCoGroups.
        SettingsTable entry = groups.get(id);
        if (entry == null) {
            entry = new SettingsTable();
            entry.setSetting1(id);
            groups.putLast(id, entry);
        }
        outCoGroups.putLast(id, entry);
        int nChildCount = csp.getChildCount();
        for (int i = 0; i < nChildCount; i++) {
            int idChild = csp.getChildId(i);
            DepartMember cs = service.getObjectManager().getCoGroup(idChild);
            if (cs != null) {
                collectTreeRecursive(outCoGroups, cs, level);
            }
        }
    }

    /**
     * Writes each id as 4 bytes from HexCodec.intToBytes in groups order, so 3 ids give 12 bytes;
     * an empty map gives null.
     */
    public byte[] toBytes() {
        int nSize = groups.size();
        if (nSize == 0) {
            return null;
        }
        byte[] bytes = new byte[nSize * 4];
        int nTotal = groups.size();
        for (int i = 0; i < nTotal; i++) {
            SettingsTable entry = groups.getAt(i);
            int nID = entry.getSetting1();
            byte[] nidBytes = HexCodec.intToBytes(nID);
            System.arraycopy(nidBytes, 0, bytes, i * 4, 4);
        }
        return bytes;
    }

    public void fromBytes(byte[] cgs) {
        // A null array or a length not divisible by 4 is rejected, and groups stays unchanged.
        if (cgs == null || cgs.length % 4 != 0) {
            AppLogger.logError("CoGroupSp,setMemberByteArr error");
            return;
        }
        // Otherwise groups is replaced: addGroup drops repeated ids, and a zero-length array
        // leaves groups empty, without the root.
        groups.clear();
        int size = cgs.length / 4;
        byte[] idByte = new byte[4];
        for (int i = 0; i < size; i++) {
            System.arraycopy(cgs, i * 4, idByte, 0, 4);
            int accountId = HexCodec.bytesToInt(idByte);
            addGroup(accountId);
        }
    }
}
