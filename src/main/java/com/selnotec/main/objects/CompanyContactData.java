/*
 * Holds one company's contact state and turns refresh requests into member-query packets sent
 * through CoService. refreshAll and refreshWithMode pick a numeric mode from their flags and
 * selectedCount, send that mode to CompanyContactUidsProtocol, then have refreshByMode build the
 * local packet. Modes 2 and 6 send the memberIds list, 3 and 4 serialize the departs groups, and 8
 * to 11 serialize member groups. departs is filled through getOrCreateDepart and kept ordered by
 * each group's order value. clearCaches and resetData empty both caches but keep the list objects.
 */
package com.selnotec.main.objects;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.protocol.CompanyContactUidsProtocol;

/**
 * 公司联系人数据, 包含成员和部门分组
 */
public class CompanyContactData {

    /**
     * 公司id
     */
    private int companyId = -1;

    /**
     * Created lazily by getSelectedMemberIds; refreshByMode modes 2 and 6 send this list and do
     * nothing while it is null.
     */
    private UniqueList<Integer> memberIds = null;

    /**
     * key: 部门id
     * value: 部门分组数据
     */
    private HashList<Integer, DepartGroup> departs = null;

    private int rootId = 0;
    /**
     * A value of 1 makes the next refreshWithMode reset all data and move it to 2; 0 selects the
     * detailed modes 3, 8 and 10, and any other value selects 4, 9 and 11.
     */
    private int selectedCount = 0;
    /**
     * Created lazily by getMemberIds and filled by addMemberId; refreshSelected sends it.
     */
    private UniqueList<Integer> selectedMemberIds = null;

    private int state = 0;

    public CompanyContactData(int companyId) {
        this.companyId = companyId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    /**
     * Returns the selectedMemberIds list and creates it on first use, so the ids addMemberId
     * stores are the ones refreshSelected sends.
     */
    public UniqueList<Integer> getMemberIds() {
        if (selectedMemberIds == null) {
            selectedMemberIds = new UniqueList<Integer>();
        }
        return selectedMemberIds;
    }

    public void addMemberId(int id) {
        getMemberIds().add(id);
    }

    /**
     * Caches are cleared in place; selectedMemberIds is left as it is.
     */
    public void resetData() {
        rootId = 0;
        selectedCount = 0;
        clearCaches();
    }

    public void clearCaches() {
        if (memberIds != null) {
            memberIds.clear();
        }
        if (departs != null) {
            departs.clear();
        }
    }

    /**
     * Returns the memberIds list used by modes 2 and 6, creating it on first use.
     */
    public UniqueList<Integer> getSelectedMemberIds() {
        if (memberIds == null) {
            memberIds = new UniqueList<Integer>();
        }
        return memberIds;
    }

    /**
     * Always asks for department data, with isSelect passed as isBrief and isFull as isMember.
     */
    public void refreshAll(boolean isSelect, boolean isFull) {
        refreshWithMode(isSelect, isFull, true);
    }

    /**
     * 刷新公司联系人, 按参数选择刷新方式
     */
    public void refreshWithMode(boolean isBrief, boolean isMember, boolean isDepart) {
        // A count of 1 triggers a full reset first and is then raised to 2, so this call takes the
        // non-zero branch below.
        if (selectedCount == 1) {
            resetData();
            selectedCount = 2;
        }
        // Example: isBrief false, isMember true and isDepart false with selectedCount 0 give mode
        // 8, which calls refreshBySelectInternal(true, true); with isBrief true only isMember
        // matters, giving 2 or 6.
        int refreshMode = 2;
        if (isMember) {
            refreshMode = 2;
        } else {
            refreshMode = 6;
        }
        if (!isBrief) {
            if (selectedCount == 0) {
                if (isDepart) {
                    refreshMode = 3;
                } else {
                    if (isMember) {
                        refreshMode = 8;
                    } else {
                        refreshMode = 10;
                    }
                }
            } else {
                if (isDepart) {
                    refreshMode = 4;
                } else {
                    if (isMember) {
                        refreshMode = 9;
                    } else {
                        refreshMode = 11;
                    }
                }
            }
        }
        // The protocol request goes out before the local packet, and names are not refreshed on
        // this path.
        CompanyContactUidsProtocol.requestDepartContacts(refreshMode, companyId);
        refreshByMode(refreshMode, false);
    }

    public void refreshByMode(int mode, boolean needRefreshName) {
        AppLogger.logFatal("companyContact~", "CompanyContactData(refreshCompanyMemberToFG) : " + mode + " , " + needRefreshName);
        // When asked, every department entry's name is updated first; a null departs only writes a
        // log line.
        if (needRefreshName) {
            refreshNames();
        }
        switch (mode) {
            case 2:
                // Nothing is sent until getSelectedMemberIds has created memberIds.
                if (memberIds == null) break;
                ProcessPacket packet = ProcessPacket.createMemberQuery(15);
                packet.setValue44(0, companyId);
                // The last argument is true here and false in mode 6; that flag is the only
                // difference between the two modes.
                packet.arrangeMembersForType(CoService.getInstance(), companyId, memberIds, true);
                CoService.getInstance().sendPm(packet);
                break;
            case 3:
                // 根据部门查询
                refreshByDepart(true);
                break;
            case 4:
                // 根据部门查询
                refreshByDepart(false);
                break;
            case 6:
                if (memberIds == null) break;
                packet = ProcessPacket.createMemberQuery(15);
                packet.setValue44(0, companyId);
                packet.arrangeMembersForType(CoService.getInstance(), companyId, memberIds, false);
                CoService.getInstance().sendPm(packet);
                break;
            // Modes 8 to 11 cover the four combinations of needCoGroup and needUid; for example,
            // 10 is needCoGroup true and needUid false.
            case 8:
                refreshBySelectInternal(true, true);
                break;
            case 9:
                refreshBySelectInternal(false, true);
                break;
            case 10:
                refreshBySelectInternal(true, false);
                break;
            case 11:
                refreshBySelectInternal(false, false);
                break;
            // Unknown modes send nothing.
            default:
                break;
        }
    }

    /**
     * 更新联系人名字
     */
    private void refreshNames() {
        if (departs == null) {
            AppLogger.logFatal("companyContact~", "CompanyContactData(refreshNameOfCompanyContactsByDepart) : company depart data is null");
            return;
        }
        int nTotal = departs.size();
        for (int i = 0; i < nTotal; i++) {
            DepartGroup entry = departs.getAt(i);
            entry.refreshNames();
        }
    }

    /**
     * 按部门刷新公司联系人
     */
    private void refreshByDepart(boolean needUid) {
        // Without any department group there is nothing to serialize, so only a log line is
        // written.
        if (departs == null) {
            AppLogger.logFatal("debug", "CompanyContactData(refreshCompanyMemberToFGByDepart) : sps is null: " + needUid);
            return;
        }
        ProcessPacket message = ProcessPacket.createMemberQuery(16);
        AppLogger.logFatal("companyContact~", "CompanyContactData(refreshCompanyMemberToFGByDepart) : " + departs.size() + " , " + needUid);
        message.setValue44(0, companyId);
        message.serializeMembers(needUid, departs, CoService.getInstance().getObjectManager());
        CoService.getInstance().sendPm(message);
    }

    /**
     * Packet type 40 carries the member groups of every department; needCoGroup and needUid are
     * passed straight to serializeMemberGroups.
     */
    private void refreshBySelectInternal(boolean needCoGroup, boolean needUid) {
        if (departs == null) {
            AppLogger.logFatal("debug", "CompanyContactData(refreshCompanyMemberToFGBySelect) : sps is null: " + needCoGroup);
            return;
        }
        ProcessPacket message = ProcessPacket.createMemberQuery(40);
        AppLogger.logFatal("companyContact~", "CompanyContactData(refreshCompanyMemberToFGBySelect) : " + departs.size() + " , " + needCoGroup);
        message.setValue44(0, companyId);
        message.serializeMemberGroups(needCoGroup, departs, needUid);
        CoService.getInstance().sendPm(message);
    }

    public void refreshSelected() {
        // Nothing is sent until getMemberIds or addMemberId has created the list; unlike the other
        // packets, this one sets no company value.
        if (selectedMemberIds == null) return;
        ProcessPacket message = ProcessPacket.createMemberQuery(30);
        message.arrangeMembersForType(CoService.getInstance(), companyId, selectedMemberIds, true);
        CoService.getInstance().sendPm(message);
    }

    /**
     * Returns the existing group for nodeId, or creates one with order version and inserts it
     * after every group whose order is at most version, so departs stays ascending by order.
     * Example: orders 1, 3, 5 and version 3 stop the scan at index 2, giving 1, 3, 3, 5. An
     * existing group keeps its old order even if version differs.
     */
    public DepartGroup getOrCreateDepart(int companyId, int nodeId, int version) {
        // 把新的sp信息保存起来
        if (departs == null) {
            departs = new HashList<Integer, DepartGroup>();
        }
        DepartGroup sp = departs.get(nodeId);
        if (sp == null) {
            // The companyId argument, not the field, becomes the new group's owner id.
            sp = new DepartGroup(companyId, nodeId);
            sp.setOrder(version);
            int nOrder = 0;
            int nDepartCount = departs.size();
            for (nOrder = 0; nOrder < nDepartCount; nOrder++) {
                DepartGroup compareSp = departs.getAt(nOrder);
                if (version >= compareSp.getOrder()) {
                    continue;
                }
                break;
            }
            departs.insert(nodeId, nOrder, sp);
        }
        return sp;
    }


}
