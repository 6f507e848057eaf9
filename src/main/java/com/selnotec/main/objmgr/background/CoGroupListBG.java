/*
 * Keeps in-memory state for co-groups: department trees, co-group buckets keyed by a grouping id,
 * pending discussion-group joins, excluded ids and per-enterprise admin group lists. It turns that
 * state into EnterpriseGroupProcess messages sent through the service's sendPm. The update methods
 * store a copy of incoming HashLists, sort it and push a refreshed list. The listeners registered
 * for channels 4, 13 and 23 switch on a sub-command: some replies are built from this state, and
 * other cases forward requests through protocol helper classes. adminGroups is rebuilt by
 * updateAdminGroups before admin status replies when the needed entries are missing. Dissolving,
 * enterprise removal and clearAll put DepartMember tree links into a detached state: sibling and
 * leader -2, level 0, rank -1, not selected.
 */
package com.selnotec.main.objmgr.background;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.DepartTree;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objects.GroupListData;
import com.selnotec.main.objects.ItemData;
import com.selnotec.main.objects.ObjectOptions;
import com.selnotec.main.objects.SettingsTable;
import com.selnotec.main.objmgr.GroupListManager;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.objmgr.SessionManager;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.protocol.ApplyGroupInfoProtocol;
import com.selnotec.main.protocol.group.AutoAddGroupInfo;
import com.selnotec.main.protocol.group.AutoAddGroupSettingInfo;
import com.selnotec.main.protocol.group.DisGroupChangeTitle;
import com.selnotec.main.protocol.group.DisGroupCreate;
import com.selnotec.main.protocol.group.DisGroupExit;
import com.selnotec.main.protocol.group.DisGroupInvite;
import com.selnotec.main.protocol.group.DisGroupMemberQuery;
import com.selnotec.main.protocol.group.GroupMemberManage;
import com.selnotec.main.protocol.group.GroupModInfoProtocol;
import com.selnotec.main.protocol.group.GroupOperateProtocol2;
import com.selnotec.main.viewData.MsgHintUtil;
import com.selnotec.main.widget.ccenum.BooleanExtended;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * clean() empties the cached maps and excludedIds but not departGroupIds or visitGroupIds; those
 * two lists are cleared only when refreshDepartIds or collectVisitGroupIds rebuilds them.
 */
public class CoGroupListBG extends BackgroundBase {

    private ObjectManager objectManager = null;
    /**
     * Keyed by department id and kept in ascending DepartTree id order by sortDepartGroups;
     * updateDepartGroups replaces the whole map.
     */
    private HashList<Integer, DepartTree> departGroups = null;
    /**
     * Rebuilt from scratch on every refreshVisibility call from the setting1 value of each
     * department's group entries.
     */
    private LinkedList<Integer> visitGroupIds = null;
    private SessionManager refreshHelper = null;
    /**
     * Filled from offline item 1 by refreshDepartIds just before members are reset; the getter
     * hands out this live list.
     */
    private LinkedList<Integer> departGroupIds = null;
    /**
     * Per enterprise id, the co-group ids whose DepartMember level is 3; after updateAdminGroups
     * each enterprise of the logged-in user has an entry, possibly empty.
     */
    private HashList<Integer,UniqueList<Integer>> adminGroups = null;
    /**
     * Buckets of GroupInfo2 keyed by grouping id; key 2 is special: it keeps its own name, sorts
     * last and is left out of listCoGroupIds.
     */
    private HashList<Integer, GroupListData> coGroups ;
    /**
     * Keyed by discussion group id in insertion order; addPendingJoin ignores an id that is
     * already present.
     */
    private HashList<Integer, DiscussionGroup> pendingJoins;
    /**
     * Consulted only by buildDepartGroupPM, where it becomes the allow-list of groups while the
     * current user has sequence 0 and is not verified.
     */
    private HashSet<Integer> excludedIds;
    private int loadState = 0;

    /**
     * Every collection starts empty, so the builders and getters can run before any server data
     * arrives; the SessionManager made here is only switched by setRefreshEnabled.
     */
    public CoGroupListBG(CoService m_service, ObjectManager objectManager) {
        super(m_service);
        this.m_service = m_service;
        this.objectManager = objectManager;
        this.departGroups = new HashList<>();
        this.visitGroupIds = new LinkedList<>();
        this.refreshHelper = new SessionManager(m_service);

        this.coGroups = new HashList<>();
        this.pendingJoins = new HashList<>();
        this.departGroupIds = new LinkedList<>();
        this.adminGroups = new HashList<>();
        this.excludedIds = new HashSet<>();
    }

    public void addExcludedId(int id) {
        this.excludedIds.add(id);
    }

    /**
     * Stores groups.copy() and re-sorts it by id, then sends the sub-command 1 message built from
     * the new map, so a department update always produces a full push.
     */
    public void updateDepartGroups(HashList<Integer, DepartTree> groups) {
        this.departGroups = groups.copy();
        sortDepartGroups();

        // 发送
        EnterpriseGroupProcess q = buildFullGroupPM();
        m_service.sendPm(q);

    }

    /**
     * Stores a copy and renames buckets: for every key other than 2 whose enterprise is known to
     * the object manager, a non-empty enterprise name replaces the bucket name. It then sorts and
     * sends list type 1 (sub-command 12).
     */
    public void updateCoGroups(HashList<Integer, GroupListData> groups) {
        this.coGroups = groups.copy();

        for (int i = 0; i < groups.size(); i++) {
            GroupListData g = groups.getAt(i);
            int departId = groups.keyAt(i);
            // The key-2 bucket skips renaming and keeps whatever name it arrived with.
            if (departId != 2) {
                String name = null;
                if (m_service.getObjectManager().hasEnterprise(departId)) {
                    name = m_service.getObjectManager().getEnterprise(departId).getName();
                }
                if (!TextUtils.isEmpty(name)) {
                    g.setName(name);
                }
            }
        }
        sortCoGroups();
        notifyCoGroupList(1);
    }

    /**
     * Replaces the pending list wholesale and sends list type 2, the sub-command 13 message.
     */
    public void updatePendingJoins(HashList<Integer, DiscussionGroup> groups) {
        pendingJoins = groups.copy();
        notifyCoGroupList(2);
    }

    /**
     * Ascending by id; for ids 7, 3, 5 the order becomes 3, 5, 7. Explicit comparisons rather than
     * subtraction keep extreme ids such as Integer.MIN_VALUE ordered correctly.
     */
    private void sortDepartGroups() {
        departGroups.sortByValue(new ObjectComparator<DepartTree>() {
            @Override
            public int compare(DepartTree e1, DepartTree e2) {
                int id1 = e1.getId();
                int id2 = e2.getId();
                if (id1 > id2) {
                    return 1;
                } else if (id1 < id2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Each bucket sorts its own groups first, then the buckets are ordered by comparePinyin on
     * their names, with the id-2 bucket pushed to the end.
     */
    public void sortCoGroups() {
        for (int i = 0; i < coGroups.size(); i++) {
            GroupListData g = coGroups.getAt(i);
            g.sortGroups();
        }
        coGroups.sortByValue(new ObjectComparator<GroupListData>() {
            @Override
            public int compare(GroupListData ab1, GroupListData ab2) {
                // Example: buckets named B, A and the id-2 bucket end up as A, B, id-2, whatever
                // the id-2 bucket's name is.
                if (ab1.getId() == 2) {
                    // id为2的分组排在最后
                    return 1;
                }
                if (ab2.getId() == 2) {
                    return -1;
                }
                return StringUtils.comparePinyin(ab1.getName(), ab2.getName());
            }
        });
    }

    /**
     * The offline item is fetched before the membership check; only an absent id is added, and
     * because putLast appends at the end the map is re-sorted straight away.
     */
    public void addDepartGroup(int id) {
        DepartTree departTree = objectManager.getOfflineItem(id);
        if (!departGroups.containsKey(id)) {
            departGroups.putLast(id, departTree);

            sortDepartGroups();
        }
    }

    public LinkedList<Integer> getDepartGroupIds() {
        return departGroupIds;
    }

    private LinkedList<Integer> getVisitGroupIds() {
        return visitGroupIds;
    }

    /**
     * Runs two passes in a fixed order. First, every group referenced by any department tree is
     * deselected and its notification is cleared. Then every group in the account manager, plus
     * each id on its sibling chain, is selected and notified. Because the clearing pass runs
     * first, a group found in both sets ends up selected.
     */
    public void refreshVisibility() {
        collectVisitGroupIds();

        for (int id : getVisitGroupIds()) {
            DepartMember group = objectManager.getCoGroup(id);
            group.setSelected(false);

            MsgHintUtil.applyNotify(group, false);
        }

        GroupListManager account = objectManager.getAccountManager();
        for (int i = 0; i < account.size(); i++) {
            int id = account.getGroupIdAt(i);
            DepartMember group = objectManager.getCoGroup(id);
            group.setSelected(true);

            MsgHintUtil.applyNotify(group, true);

            LinkedList<Integer> subList = collectSubGroups(id);
            for (int subId : subList) {
                DepartMember subGroup = objectManager.getCoGroup(subId);
                subGroup.setSelected(true);

                MsgHintUtil.applyNotify(subGroup, true);
            }
        }

    }

    /**
     * Walks getSiblingId links starting from parentId, without adding parentId itself, and stops
     * at 0, -1 or -2 (-2 is the detached marker set by the reset code below). Example: parent
     * sibling 5, 5's sibling 8, 8's sibling 0 gives [5, 8].
     */
    private LinkedList<Integer> collectSubGroups(int parentId) {
        LinkedList<Integer> subList = new LinkedList<>();

        DepartMember group = objectManager.getCoGroup(parentId);

        int siblingId = group.getSiblingId();
        while (siblingId != 0 && siblingId != -2 && siblingId != -1) {
            subList.add(siblingId);

            DepartMember sibling = objectManager.getCoGroup(siblingId);
            siblingId = sibling.getSiblingId();
        }

        return subList;
    }

    /**
     * Clears the list, then appends setting1 of every non-null group entry, department by
     * department in the map's current order; duplicates across departments are kept.
     */
    private void collectVisitGroupIds() {
        visitGroupIds.clear();

        for (int i = 0; i < departGroups.size(); i++) {
            DepartTree departTree = departGroups.getAt(i);

            for (int j = 0; j < departTree.getGroupCount(); j++) {
                SettingsTable visitGroup = departTree.getGroup(j);
                if (null != visitGroup) {
                    visitGroupIds.add(visitGroup.getSetting1());
                }
            }
        }

        AppLogger.logDebug("departGroup+visitGroup size:" + visitGroupIds.size());
    }

    private void removeDepartGroup(int id) {
        departGroups.remove(id);
    }

    /**
     * Does nothing when the department id is not in the map; otherwise resets that DepartTree in
     * place.
     */
    private void clearGroupMembers(int id) {
        DepartTree departGroup = departGroups.get(id);
        if (null == departGroup) return;

        departGroup.reset();
    }

    /**
     * The flag value goes to removeGroupsOf on the department; a missing department makes this a
     * no-op. Callers pass department 1 with a group or enterprise id.
     */
    private void setGroupFlag(int id, int flag) {
        DepartTree departGroup = departGroups.get(id);
        if (null == departGroup) return;

        departGroup.removeGroupsOf(flag);
    }

    /**
     * Returns a new list of the bucket keys in current sorted order, minus key 2.
     */
    public List<Integer> listCoGroupIds() {
        List<Integer> coGroupsList = new LinkedList<>();
        for (int id : coGroups.keys()) {
            if (id != 2) {
                coGroupsList.add(id);
            }
        }
        return coGroupsList;
    }

    /**
     * These getters return the live fields, so changes made by a caller show up in later builds
     * and sorts.
     */
    public HashList<Integer, DepartTree> getDepartGroups() {
        return departGroups;
    }

    public HashList<Integer, GroupListData> getCoGroups() {
        return coGroups;
    }

    public HashList<Integer, DiscussionGroup> getPendingJoins() {
        return pendingJoins;
    }

    /**
     * Registers three listeners. Each decodes its bundle into a PM object and switches on
     * getSubCMD; sub-commands without a case are ignored.
     */
    @Override
    public void registerActivityMsgHandlers() {
        m_service.registerHandler(4, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseGroupProcess rmi = EnterpriseGroupProcess.fromBundle(msg.getData());
                int subMsg = rmi.getSubCMD();
                switch (subMsg) {
                    case 1: {
                        // Sub-command 1 is answered with the full department message, the same one
                        // updateDepartGroups sends.
                        EnterpriseGroupProcess q = buildFullGroupPM();
                        m_service.sendPm(q);
                        break;
                    }
                    case 9:
                        // Sub-command 9 sends the full department message followed by both list
                        // types.
                        notifyAllGroupsRefresh();
                        break;
                    case 11:
                        notifyTransponderMember();
                        break;
                    case 12:
                        notifyCoGroupList(1);
                        break;
                    case 13:
                        notifyCoGroupList(2);
                        break;
                    case 3:
                        notifyDepartGroupInfo(rmi.getDepartmentIds());
                        break;
                    case 19: {
                        // Collects the tree under the given group from department tree 1, then
                        // replies with sub-command 19 listing the collected keys in collection
                        // order; the size is set before the ids are filled.
                        int groupId = rmi.getGroupId(0);
                        DepartTree groupTransponder = objectManager.getOfflineItem(1);
                        HashList<Integer, SettingsTable> list = new HashList<>();
                        groupTransponder.collectTree(list, objectManager.getCoGroup(groupId));
                        EnterpriseGroupProcess objB = EnterpriseGroupProcess.ofSubCmd(19);
                        int coGroupSize = list.size();
                        objB.setCogroupSize(coGroupSize);
                        for (int i = 0; i < coGroupSize; i++) {
                            objB.setGroupId(i, list.keyAt(i));
                        }
                        m_service.sendPm(objB);
                        break;
                    }
                    case 20:
                        notifyEnterpriseCoGroups(rmi.getEnterpriseIdAt(0));
                        break;
                    case 21: {
                        // The reply marks a personal account when the logged-in user loaded for
                        // the session's msgKey reports hasNoUsers.
                        boolean is_personal_account = m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey).hasNoUsers();
                        EnterpriseGroupProcess objA = EnterpriseGroupProcess.ofSubCmd(21);
                        objA.setPersonalAccount(is_personal_account);
                        m_service.sendPm(objA);
                        break;
                    }
                    case 14:
                        notifyIsAdminOfCoGroup(rmi.getEnterpriseIdAt(0));
                        break;
                    case 18:
                        notifyAdminGroupsOfMy(rmi.getEnterpriseIdAt(0));
                        break;
                    case 22:
                        notifyHasUnreadCoGroup();
                        break;
                    case 15:
                        sendGroupListUpdate();
                        break;
                    case 5: {
                        // Stores the chosen group as the account manager's selection, then sends
                        // the current group info reflecting it.
                        int selected = rmi.getCogroupOpenState();
                        objectManager.getAccountManager().setSelectedGroup(selected);
                        com.selnotec.main.processPM.GroupInfoPacket.sendCurrent(m_service);
                        break;
                    }
                    case 17: {
                        // Forwards the enterprise id as the only parameter of the auto-add
                        // settings request through the protocol handler.
                        int enterprise_id = rmi.getEnterpriseIdAt(0);
                        AutoAddGroupSettingInfo.requestAutoAddGroupSettingInfo(m_service.getProtocolHandler(), enterprise_id);
                        break;
                    }
                    case 16: {
                        // Forwards the group id as the only parameter of the auto-add info
                        // request.
                        int norGroupId = rmi.getGroupId(0);
                        AutoAddGroupInfo.requestAutoAddGroupInfo(m_service.getProtocolHandler(), norGroupId);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        m_service.registerHandler(13, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                // Channel 13 covers discussion-group operations; hash keys carried by the PM are
                // turned into numeric ids with ChatTarget.parseId before sending.
                CreateGroupProcess pm = CreateGroupProcess.fromBundle(msg.getData());
                int subType = pm.getSubCMD();
                switch (subType) {
                    case 3: {
                        String hashKey = pm.getHashKey();
                        int id = ChatTarget.parseId(hashKey);
                        // The array is sized by getMemberNum and every slot is filled from the
                        // matching member key, so the invite carries one parsed id per member.
                        int[] inviteArr = new int[pm.getMemberNum()];
                        for (int i = 0; i < pm.getMemberNum(); i++) {
                            String key = pm.getMemberName(i);
                            inviteArr[i] = ChatTarget.parseId(key);
                        }
                        DisGroupInvite.sendInvite(m_service, id, inviteArr);
                        break;
                    }
                    case 4: {
                        // Both keys are passed through unparsed; DisGroupExit.sendWithKeys
                        // receives the single key first and the main key second.
                        String hashKey_in = pm.getSingleHashKey();
                        String hashKey_out = pm.getHashKey();
                        DisGroupExit.sendWithKeys(m_service, hashKey_in, hashKey_out);
                        break;
                    }
                    case 5: {
                        int disId = ChatTarget.parseId(pm.getHashKey());
                        DisGroupExit.sendExit(m_service, disId);
                        break;
                    }
                    case 6: {
                        // Four sends in this order: member query with flag 1, member list, the
                        // object stored under the key, then the add-member message.
                        DisGroupMemberQuery.sendQuery(m_service, ChatTarget.parseId(pm.getHashKey()), 1);
                        CreateGroupProcess.sendGroupMembers(m_service, pm.getHashKey());
                        String hashKey_chat = pm.getHashKey();
                        m_service.sendPm(m_service.getObjectManager().getObjectByKey(hashKey_chat));
                        CreateGroupProcess.sendAddMember(m_service, pm.getHashKey());
                        break;
                    }
                    case 7: {
                        // Collects the member uids as given, unlike case 3, which parses them from
                        // keys; the group is created under the fixed title literal.
                        int[] setUidArr = new int[pm.getMemberNum()];
                        for (int i = 0; i < pm.getMemberNum(); i++) {
                            setUidArr[i] = pm.getMemberUid(i);
                        }
                        DisGroupCreate.sendCreate("\u8ba8\u8bba\u7ec4", setUidArr);
                        break;
                    }
                    case 8: {
                        int group_id = ChatTarget.parseId(pm.getHashKey());
                        String group_name = pm.getName();
                        DisGroupChangeTitle.sendChangeTitle(m_service, group_id, group_name, false);
                        break;
                    }
                    case 9: {
                        CreateGroupProcess objA = CreateGroupProcess.ofSubCmd(9);
                        // Replies with sub-command 9, carrying the current user's isEnabled value
                        // as the create-limit flag.
                        objA.setLimitToCreateDisGroup(m_service.getCurrentUser().isEnabled());
                        m_service.sendPm(objA);
                        break;
                    }
                    case 10: {
                        // Same uid collection as case 7, but the caller's name, app id and task id
                        // go with the create request.
                        int[] appToChatUidArr = new int[pm.getMemberNum()];
                        for (int i = 0, size = pm.getMemberNum(); i < size; ++i) {
                            appToChatUidArr[i] = pm.getMemberUid(i);
                        }
                        DisGroupCreate.sendWithOffsets(pm.getName(), appToChatUidArr, pm.getAppId(), pm.getTaskId());
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        m_service.registerHandler(23, new NotifyRouter.NotifyListener() {
            @Override
            public void onMessage(Message msg) {
                // Channel 23 handles group apply and management requests.
                GroupApplyPM rmi = GroupApplyPM.fromBundle(msg.getData());
                int subMsg = rmi.getSubCMD();
                switch (subMsg) {
                    case 5: {
                        int groupId = rmi.getId();
                        // Member hash keys are parsed into ids; the group's GroupInfo2 is sent
                        // before the kick request.
                        int addSize = rmi.getAddAlreadyGroupSize();
                        GroupInfo2 groupInfo2 = objectManager.getNorGroup(groupId);
                        int[] arrayId = new int[addSize];
                        for (int i = 0; i < addSize; i++) {
                            arrayId[i] = ChatTarget.parseId(rmi.getAddAlreadyGroupHashkeyAt(i));
                        }
                        m_service.sendPm(groupInfo2);
                        GroupMemberManage.sendKickMembers(m_service, groupId, arrayId);
                        break;
                    }
                    case 8: {
                        int query_id = rmi.getId();
                        int group_id = rmi.getApplyIdAt(0);
                        int manage_uid = rmi.getApplyUidAt(0);
                        // Option 0 sets a manager and option 1 cancels one; any other value is
                        // only logged and nothing is sent.
                        byte apply_opt = rmi.getApplyOpt();
                        switch (apply_opt) {
                            case 0:
                                GroupMemberManage.sendSetManager(m_service, manage_uid, query_id, group_id);
                                break;
                            case 1:
                                GroupMemberManage.sendCancelManager(m_service, manage_uid, query_id, group_id);
                                break;
                            default:
                                AppLogger.logError("debug", "CoGroupListBG(onActivityMsg) : SUB_APPLY_GROUP_OPT opt=" + apply_opt);
                                break;
                        }
                        break;
                    }
                    case 7: {
                        // Type 0 requests an apply page of apply_num entries starting at
                        // apply_time; type 1 requests the user's own applications; other types
                        // send nothing.
                        int apply_type = rmi.getApplyType();
                        if (apply_type == 0) {
                            int apply_num = rmi.getApplyNum();
                            int apply_time = rmi.getApplyMinTime();
                            ApplyGroupInfoProtocol.requestApplyGroupPage(m_service, apply_time, apply_num);
                        } else if (apply_type == 1) {
                            ApplyGroupInfoProtocol.requestMineApplyGroups(m_service);
                        }

                        break;
                    }
                    case 6: {
                        // Unlike case 5, the ids here are read as raw ids, not parsed from hash
                        // keys.
                        int gid = rmi.getId();
                        int addNum = rmi.getAddAlreadyGroupSize();
                        int[] addIds = new int[addNum];
                        for (int i = 0; i < addNum; i++) {
                            addIds[i] = rmi.getAddAlreadyGroupIdAt(i);
                        }
                        GroupModInfoProtocol.sendBranch(m_service.getProtocolHandler(), gid, addIds);
                        break;
                    }
                    case 16:
                        GroupModInfoProtocol.sendSpecialGroup(rmi.getId(), rmi.getSpecialGroupType());
                        break;
                    case 1: {
                        // Builds a create-group request from the PM fields; the member array stays
                        // null when no members are given. The special group type is passed as the
                        // last argument.
                        String apply_create_title = rmi.getName();
                        String apply_create_profession = rmi.getGroupIntroduce();
                        int apply_create_authOpt = rmi.getVerifyMode();
                        String apply_create_note = rmi.getAnnouncement();
                        int apply_create_factors = rmi.getGroupProperty();
                        int enterprise = rmi.getEnterpriseIdAt(0);
                        int addSize2 = rmi.getAddAlreadyGroupSize();
                        int[] appToChatUidArr = null;
                        if (addSize2 > 0) {
                            appToChatUidArr = new int[addSize2];
                            for (int i = 0; i < addSize2; i++) {
                                appToChatUidArr[i] = rmi.getAddAlreadyGroupIdAt(i);
                            }
                        }
                        int special_size = rmi.getSpecialGroupType();
                        GroupOperateProtocol2.sendCreateGroup(m_service, apply_create_title, apply_create_authOpt, apply_create_factors, apply_create_note, appToChatUidArr, enterprise, apply_create_profession, special_size);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The flag sent as create power is true as soon as one cached ObjectOptions has getStateFour
     * equal to BooleanExtended.TRUE; an empty cache gives false.
     */
    private void notifyHasUnreadCoGroup() {
        EnterpriseGroupProcess p = EnterpriseGroupProcess.ofSubCmd(22);
        HashList<Integer, ObjectOptions> entpConter = m_service.getCacheManager().getObjectMap();
        int size = entpConter.size();
        boolean hasAdminGroup = false;
        for (int i = 0; i < size; ++i) {
            if (entpConter.getAt(i).getStateFour() == BooleanExtended.TRUE) {
                hasAdminGroup = true;
                break;
            }
        }

        p.setCreateNorGroupPower(hasAdminGroup);
        m_service.sendPm(p);
    }

    private void notifyAllGroupsRefresh() {
        // The full department message is sent first, then list type 1, then list type 2.
        EnterpriseGroupProcess q = buildFullGroupPM();
        m_service.sendPm(q);

        notifyCoGroupList(1);
        notifyCoGroupList(2);
    }

    /**
     * One entry per department in the map's current order: slot i gets the department id and its
     * members filtered through the object manager. Example: departments 1 and 4 give size 2 with
     * ids [1, 4]. The size is set before the slots are filled.
     */
    public EnterpriseGroupProcess buildFullGroupPM() {
        EnterpriseGroupProcess q = EnterpriseGroupProcess.ofSubCmd(1);
        int departSize = departGroups.size();

        AppLogger.logFatal("department~", "CoGroupListBG(getNotifyFGRefreshAllCoGroupPM) : " + departSize);
        q.setGroupSize(departSize);

        for (int i = 0; i < departSize; i++) {
            DepartTree g = departGroups.getAt(i);
            int departId = g.getId();
            q.setGroupId(i, departId);

            q.setFilteredMembers(i, g, objectManager);
        }
        return q;
    }

    public void sendGroupListUpdate() {
        // Sends sub-command 15 with members taken from the object manager at slot 0.
        EnterpriseGroupProcess u = EnterpriseGroupProcess.ofSubCmd(15);
        u.setMembersFromSource(0, objectManager);

        m_service.sendPm(u);
    }

    public void notifyEnterpriseCoGroups(int enterpriseId) {
        // When the current user has no item for the enterprise, the call logs and sends nothing.
        // Otherwise the tree is collected from the co-group at the item's getInfoRank and sent at
        // slot 0 under sub-command 20.
        ItemData u = m_service.getCurrentUser().getItem(enterpriseId);
        if (null == u) {
            AppLogger.logError("department~", "CoGroupListBG(notifyFGRefreshFullCoGroupInEnterprise) : no enterprise info");
            return;
        }

        HashList<Integer, SettingsTable> list = new HashList<>();
        DepartMember topGroup = objectManager.getCoGroup(u.getInfoRank());
        DepartMember.collectTree(list, topGroup, true);

        EnterpriseGroupProcess q = EnterpriseGroupProcess.ofSubCmd(20);
        q.setEnterpriseIdAt(0, enterpriseId);
        q.setGroupMembers(0, list, objectManager);

        m_service.sendPm(q);
    }

    private void notifyTransponderMember() {
        // Only department 1 is reported; the message is built before the lookup and dropped when
        // that department is absent.
        EnterpriseGroupProcess q = EnterpriseGroupProcess.ofSubCmd(11);
        q.setGroupSize(1);

        DepartTree g = departGroups.get(1);
        if (null == g) {
            AppLogger.logError("department~", "notifyFGTransponderMember  NORMAL_COGROUP_SP null");
            return;
        }

        q.setGroupId(0, g.getId());
        q.setFilteredMembers(0, g, objectManager);

        m_service.sendPm(q);
    }

    @Override
    public void clean() {
        departGroups.clear();
        pendingJoins.clear();
        coGroups.clear();
        excludedIds.clear();
        adminGroups.clear();
    }

    public void setRefreshEnabled(boolean enable) {
        // Passes the flag to the SessionManager's setOnline.
        refreshHelper.setOnline(enable);
    }

    /** 1 while the department tree is being loaded from the server (0x398 sub 0 to sub 15). */
    public void setLoadState(int state) {
        loadState = state;
    }

    /**
     * Re-sorts, then walks departments from last to first and calls setVisible(true) on every
     * co-group their entries reference; unlike collectVisitGroupIds it does not skip null entries.
     */
    public void markAllGroupsRead() {
        sortDepartGroups();

        for (int i = departGroups.size() - 1; i >= 0; i--) {
            DepartTree g = departGroups.getAt(i);

            for (int j = 0; j < g.getGroupCount(); j++) {
                int groupId = g.getGroup(j).getSetting1();

                DepartMember group = objectManager.getCoGroup(groupId);
                group.setVisible(true);
            }
        }
    }

    public void addMemberToCoGroup(int groupId, GroupInfo2 g) {
        // A missing bucket is created from getGroupMsg and appended at the end without re-sorting;
        // sortCoGroups must run before a sorted order is relied on.
        GroupListData groups = coGroups.get(groupId);
        if (groups == null) {
            groups = objectManager.getGroupMsg(groupId);
            coGroups.putLast(groupId, groups);
        }
        groups.addGroup(g);
    }

    public void checkPendingInvite() {
        // The request goes out only for a non-empty current chat key of type 1 whose id is absent
        // from the co-group member ids gathered through the group BG. It is a type 26 LoginRequest
        // with dialog type 2 and the key.
        String newInvite = m_service.getChatMsgManager().getCurrentKey();
        if (null != newInvite && !newInvite.equals("")) {
            if (ChatTarget.parseType(newInvite) == 1) {
                List<Integer> groupList = objectManager.getGroupBG().collectCoGroupMemberIds();
                boolean disableFlag = true;
                for (int id : groupList) {
                    if (id == ChatTarget.parseId(newInvite)) {
                        disableFlag = false;
                        break;
                    }
                }
                if (disableFlag || groupList.size() == 0) {
                    LoginRequest loginRequest = LoginRequest.create(26);
                    loginRequest.setDialogType(2);
                    loginRequest.setHashKey(newInvite);
                    m_service.sendPm(loginRequest);
                }
            }
        }
    }

    private List<Integer> collectCoGroupMemberIds() {
        // Concatenates every bucket's group ids in bucket order; an id held by two buckets appears
        // twice.
        List<Integer> groups = new ArrayList<>();
        for (int i = 0; i < coGroups.size(); i++) {
            GroupListData memberList = coGroups.getAt(i);
            groups.addAll(memberList.getGroupIds());
        }
        return groups;
    }

    public void removeMemberFromCoGroup(int id) {
        // Removes the id from the first bucket holding it and returns right away, so iterating
        // while removing does not skip buckets. A bucket left with zero groups is dropped from the
        // map.
        for (int i = 0; i < coGroups.size(); i++) {
            GroupListData membersIn = coGroups.getAt(i);
            if (membersIn.hasGroup(id)) {
                membersIn.removeGroup(id);

                if (membersIn.getGroupCount() == 0) {
                    coGroups.remove(membersIn.getId());
                }

                return;
            }
        }
    }

    public void addCoGroupMemberNames(int groupId, @NonNull LinkedList<String> coGroupNames) {
        // The bucket is removed from the map before the checks, so an empty bucket is also
        // discarded. For a non-empty one, the group's messages are collected into coGroupNames and
        // its group ids are deleted from the normal group database.
        GroupListData group = coGroups.remove(groupId);
        if (group == null || group.getGroupCount() == 0) return;

        m_service.getObjectManager().collectGroupMessages(groupId, coGroupNames);

        m_service.getDataManager().getNormalGroupDb().deleteGroups(group.getGroupIds());
    }

    public void clearCoGroups() {
        // Each bucket is emptied before the map is cleared, so any other holder of those bucket
        // objects also sees them empty.
        for (int i = 0; i < coGroups.size(); i++) {
            GroupListData g = coGroups.getAt(i);
            g.clearGroups();
        }
        coGroups.clear();
    }

    public void addPendingJoin(DiscussionGroup g) {
        if (!pendingJoins.containsKey(g.getId())) {
            pendingJoins.putLast(g.getId(), g);
        }
    }

    public boolean hasPendingJoin(int id) {
        return pendingJoins.containsKey(id);
    }

    public void notifyCoGroupList(int listType) {
        // Type 1 sends the bucket list as sub-command 12 without the init flag, type 2 sends
        // pending joins as sub-command 13, and any other value sends nothing.
        switch (listType) {
            case 1: {
                EnterpriseGroupProcess q = buildDepartGroupPM(false);
                m_service.sendPm(q);
            }
            break;
            case 2: {
                EnterpriseGroupProcess q = buildPendingJoinPM();
                m_service.sendPm(q);
            }
            break;
            default:
                break;
        }
    }

    public HashSet<Integer> getExcludedIds() {
        return excludedIds;
    }

    public void notifyDepartGroupInfo(ArrayList<Integer> departments) {
        // A null or empty list sends nothing. Otherwise slot i gets the co-group's id, its name,
        // and its rank as the hint flag.
        if (departments == null || departments.size() < 1) {
            return;
        }
        EnterpriseGroupProcess q = EnterpriseGroupProcess.ofSubCmd(3);
        q.setGroupSize(departments.size());
        for (int i = 0; i < departments.size(); i++) {
            int d_id = departments.get(i);
            DepartMember d = objectManager.getCoGroup(d_id);
            q.setGroupId(i, d.getId());
            q.setGroupName(i, d.getName());
            q.setMsgHintFlag(i, d.getRank());
        }
        m_service.sendPm(q);
    }

    /**
     * Writes groups into one flat index, visible, shared by all buckets. Each bucket with at least
     * one listed group also gets an entry at index total holding its id, name and listed count, so
     * the receiver can split the flat list by subGroupSize. Example: bucket A with 2 groups, empty
     * bucket B, bucket C with 1 group give groups 0-1 for A and 2 for C, entries A(2) and C(1),
     * NorGroupSpSize 2 and GroupSize 3.
     */
    public EnterpriseGroupProcess buildDepartGroupPM(boolean initNorGroup) {
        EnterpriseGroupProcess q = EnterpriseGroupProcess.ofSubCmd(12);
        q.setInitNorGroup(initNorGroup);

        CoService ctx = CoService.getInstance();

        int total, visible;
        int sorted;
        int normalGroup = -1;
        for (total = 0, visible = 0, sorted = 0; sorted < coGroups.size(); ++sorted) {
            GroupListData memberList = coGroups.getAt(sorted);

            if (memberList.getGroupCount() == 0) continue;

            int visibleIn = 0;
            for (int i = 0; i < memberList.getGroupCount(); ++i) {
                GroupInfo2 group = memberList.getGroup(i);
                // 序号为0且未验证时，只列出excludedIds中的群
                if (ctx.getCurrentUser().getSequence() == 0 && !ctx.getCurrentUser().getVerified()) {
                    if (null != group) {
                        if (!excludedIds.contains(group.getId())) {
                            continue;
                        }
                    }
                }
                ++visibleIn;
                q.setGroupId(visible, group.getId());
                q.setGroupName(visible, group.getName());
                q.setGroupUserRank(visible, group.getRole());
                q.setMsgHintFlag(visible, group.getRank());

                q.setFlagOne(visible, group.getHidden());
                q.setFlagTwo(visible, group.getMuteAlert());
                q.setFlagThree(visible, group.getDataType());

                ++visible;

                if (normalGroup != sorted) {
                    normalGroup = sorted;
                }
            }

            if (visibleIn > 0) {
                q.setEnterpriseId(total, memberList.getId());
                q.setEnterpriseName(total, memberList.getName());
                q.setSubGroupSize(total, visibleIn);
                ++total;
            }
        }

        // The sizes are set last because they are only known after the filtering above.
        q.setNorGroupSpSize(total);
        q.setGroupSize(visible);
        return q;
    }

    public EnterpriseGroupProcess buildPendingJoinPM() {
        // One slot per pending join in insertion order: id, name, and rank as the hint flag.
        EnterpriseGroupProcess q = EnterpriseGroupProcess.ofSubCmd(13);

        q.setGroupSize(pendingJoins.size());

        for (int i = 0; i < pendingJoins.size(); i++) {
            q.setGroupId(i, pendingJoins.getAt(i).getId());
            q.setGroupName(i, pendingJoins.getAt(i).getName());
            q.setMsgHintFlag(i, pendingJoins.getAt(i).getRank());
        }
        return q;
    }


    public void removePendingJoin(int id) {
        // Removes the id only when present; an unknown id changes nothing.
        if (pendingJoins.containsKey(id)) {
            pendingJoins.remove(id);
        }
    }

    private void notifyAdminGroupsOfMy(int enterprise_id) {
        // Unlike notifyIsAdminOfCoGroup, this never rebuilds adminGroups; a missing entry is
        // logged and nothing is sent. Otherwise every stored admin group id is listed.
        UniqueList<Integer> list = adminGroups.get(enterprise_id);
        if (null == list) {
            AppLogger.logError("debugTest", "CoGroupListBG(notifyFGAdminCoGroupOfMy) :list is null ");
            return;
        }
        int data_size = list.size();
        EnterpriseGroupProcess q = EnterpriseGroupProcess.ofSubCmd(18);
        q.setEnterpriseIdAt(0, enterprise_id);
        q.setCogroupSize(data_size);

        for (int i = 0; i < data_size; i++) {
            q.setGroupId(i, list.get(i));
        }
        m_service.sendPm(q);
    }

    /**
     * 判断班级下是否有管理员
     *
     * @param enterprise_id 班级id
     */
    private void notifyIsAdminOfCoGroup(int enterprise_id) {
        // Rebuilds only when the enterprise has no entry yet and the current user holds that item;
        // after the rebuild each user enterprise has an entry, so the second null check catches
        // the remaining cases.
        if (!adminGroups.containsKey(enterprise_id)) {
            if (!m_service.getCurrentUser().hasItem(enterprise_id)) {
                AppLogger.logError("multipleEnterprise", "CoGroupListBG(notifyIsAdminOfSomeCoGroup)1 : " + enterprise_id);
                return;
            }
            updateAdminGroups();
        }
        UniqueList<Integer> admGroups = adminGroups.get(enterprise_id);
        if (admGroups == null) {
            AppLogger.logError("multipleEnterprise", "CoGroupListBG(notifyIsAdminOfSomeCoGroup)2 : " + enterprise_id);
            return;
        }

        EnterpriseGroupProcess q = EnterpriseGroupProcess.ofSubCmd(14);
        q.setEnterpriseSize(1);

        q.setEnterpriseIdAt(0, enterprise_id);
        // Reports the last admin group id, or 0 when there is none; admin list [12, 40] gives 40.
        q.setAdminOfCoGroup(0, admGroups.size() > 0 ? admGroups.last() : 0);

        m_service.sendPm(q);
    }

    /**
     * Rebuilds only when the map is empty, then reports one entry per enterprise using the same
     * last-id-or-0 rule.
     */
    public void notifyAdminStatusAll() {
        if (adminGroups.size() < 1) {
            updateAdminGroups();
        }
        EnterpriseGroupProcess q = EnterpriseGroupProcess.ofSubCmd(14);

        int groupSize = adminGroups.size();
        q.setEnterpriseSize(groupSize);
        for (int i = 0; i < groupSize; i++) {
            q.setEnterpriseIdAt(i, adminGroups.keyAt(i));
            UniqueList<Integer> admGroups = adminGroups.getAt(i);
            q.setAdminOfCoGroup(i, admGroups.size() > 0 ? admGroups.last() : 0);
        }

        m_service.sendPm(q);
    }

    /**
     * 更新'(班级管理员的)协作群'的列表list
     */
    private void updateAdminGroups() {
        // Clears the map and walks the pid map's keys. The value returned by clearUnreadCount on
        // each member is used as its enterprise id. A member whose enterprise is not among the
        // user's items is logged and skipped; level-3 members are added to that enterprise's list.
        // A second pass adds an empty list for every user enterprise still missing.
        HashList<Integer, Integer> pidList = objectManager.getPidMap();
        LinkedList<Integer> enterprises = m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey).getItemIds();

        int dSize = pidList.size();
        adminGroups.clear();
        for (int i = 0; i < dSize; i++) {
            int id = pidList.keyAt(i);
            DepartMember member = objectManager.getCoGroup(id);
            int enterpriseId = member.clearUnreadCount();

            if (!enterprises.contains(enterpriseId)) {
                AppLogger.logFatal("multipleEnterprise", "CoGroupListBG(updateIsAdminOfSomeCoGroup) : " + id + " , " + member.clearUnreadCount());
                continue;
            }
            if (member.getLevel() == 3) {
                UniqueList<Integer> admGroups = adminGroups.get(enterpriseId);
                if (admGroups == null) {
                    admGroups = new UniqueList<>();
                    adminGroups.putLast(enterpriseId, admGroups);
                }
                admGroups.add(id);
            }
        }
        for (Integer enterpriseId : enterprises) {
            if (!adminGroups.containsKey(enterpriseId)) {
                UniqueList<Integer> admGroups = new UniqueList<>();
                adminGroups.putLast(enterpriseId, admGroups);
            }
        }

    }

    /**
     * The local coGroups list shadows the field, so the buckets are untouched. Members whose
     * clearUnreadCount value differs from gid only get their tree rank updated when their sibling
     * id is 0. Matching members add their hash key to coGroupNames, are reset to the detached
     * state and leave the recent list. A matching member with sibling id 0 is also removed from
     * the child lists of getCoGroup(0). The admin lists are rebuilt after the tree changes so they
     * reflect the detached members.
     */
    public void dissolveCoGroup(int gid, @NonNull LinkedList<String> coGroupNames) {
        LinkedList<DepartMember> coGroups = objectManager.getCoGroupList();
        GroupDetail user = m_service.getCurrentUser();
        for (DepartMember g : coGroups) {
            int pid = g.getSiblingId();
            int id = g.clearUnreadCount();
            if (id != gid) {
                if (pid == 0) {
                    g.setTreeRank(user.getItemCount(id));
                }
                continue;
            } else {
                String title = g.getHashKey();
                coGroupNames.add(title);
                if (pid == 0) {
                    int gId = g.getId();
                    DepartMember parent = objectManager.getCoGroup(pid);
                    parent.removeChildId(gId);
                    parent.removeSortedChildId(gId);
                }
                g.setSiblingId(-2);
                g.setLeaderId(-2);
                g.clearChildren();
                g.setLevel(0);
                g.setSelected(false);
                g.setRank(-1);
                g.clearChanged();

                objectManager.getRecentlyBG().removeRecent(title, true);
            }
        }

        setGroupFlag(1, gid);
        objectManager.getAccountManager().removeGroupsOfType(gid);

        objectManager.getOfflineItem(1).computeTree();

        objectManager.replaceCoGroups((LinkedList) null);

        objectManager.getAccountManager().refresh();

        updateAdminGroups();
        notifyAdminStatusAll();
        sendGroupListUpdate();
    }

    /**
     * refreshDepartIds runs first, so getDepartGroupIds holds department 1's ids from before
     * removal. Members whose clearUnreadCount value equals enterpriseId are then reset to the
     * detached state.
     */
    public void removeEnterpriseMembers(int enterpriseId) {
        refreshDepartIds();

        LinkedList<DepartMember> coGroups = objectManager.getCoGroupList();
        for (DepartMember g : coGroups) {
            if (g.clearUnreadCount() != enterpriseId) continue;

            g.setSiblingId(-2);
            g.setLeaderId(-2);
            g.clearChildren();
            g.setLevel(0);
            g.setSelected(false);
            g.setRank(-1);
            g.clearChanged();
        }

        setGroupFlag(1, enterpriseId);
        objectManager.getAccountManager().removeGroupsOfType(enterpriseId);
    }

    public void clearAll() {
        // Captures department 1's ids, detaches every co-group member, then resets and drops
        // department 1 and clears the account manager's groups.
        refreshDepartIds();

        LinkedList<DepartMember> coGroups = objectManager.getCoGroupList();
        for (DepartMember g : coGroups) {
            g.setSiblingId(-2);
            g.setLeaderId(-2);
            g.clearChildren();
            g.setLevel(0);
            g.setSelected(false);
            g.setRank(-1);
            g.clearChanged();
        }

        clearGroupMembers(1);
        removeDepartGroup(1);
        objectManager.getAccountManager().clearGroups();
    }

    private void refreshDepartIds() {
        // Rebuilds departGroupIds from offline item 1's group entries in order; unlike
        // collectVisitGroupIds it does not skip null entries.
        departGroupIds.clear();

        DepartTree departGroup = objectManager.getOfflineItem(1);
        for (int i = 0; i < departGroup.getGroupCount(); i++) {
            SettingsTable visitGroup = departGroup.getGroup(i);
            int id = visitGroup.getSetting1();
            departGroupIds.add(id);
        }
    }
}
