/*
 * Keeps the signed-in user's group lists in memory: the groups loaded from the server, bucketed by
 * enterprise id, and a separate set of group search results bucketed the same way.
 * registerHandlers must run first, since it wires four command handlers on the activity that fill,
 * rename, extend and prune these maps from incoming messages. Each handler that changes a map
 * raises a notification keyed "notify_normal" or "notify_normal_search" for the views.
 * sendCreateGroup only queues a request; the new group shows up once the create reply reaches the
 * handler for command 23. Both maps are returned live to callers.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.text.TextUtils;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.GroupApplyPM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.FileItemList;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.ItemRow;

import java.util.LinkedList;

public class GroupListManager extends ListenerHolder {

    /**
     * Loaded groups, one FileItemList per enterprise, whose items are ItemRows for that
     * enterprise's groups; order is set by sortGroups after a full load or a rename.
     */
    private HashList<Integer, FileItemList> normalGroups = new HashList<Integer, FileItemList>();
    /**
     * Search results in the same shape as normalGroups; rebuilt from scratch on every group search
     * reply.
     */
    private HashList<Integer, FileItemList> searchGroups = new HashList<Integer, FileItemList>();

    // 统计
    public int countItems(int type){
        // Type 1 counts the loaded groups and any other value counts search results. Only items
        // are summed, not the enterprise buckets, so buckets of 3 and 4 items give 7.
        HashList<Integer, FileItemList> groups = null;
        if (type == 1){
            groups = normalGroups;
        }else{
            groups = searchGroups;
        }
        int counter = 0;
        for (int i=0; i < groups.size(); i++){
            counter += groups.getAt(i).size();
        }
        return counter;
    }

    // 查找
    public ItemRow findMember(int id){
        // Scans loaded groups in their current order and returns the item from the first bucket
        // holding the id, or null; search results are never consulted.
        for (int i=0; i < normalGroups.size(); i++){
            if (normalGroups.getAt(i).hasItem(id)){
                return normalGroups.getAt(i).getItem(id);
            }
        }
        return null;
    }

    // 移除
    private void removeMember(int id){
        for (int i=0; i < normalGroups.size(); i++){
            if (normalGroups.getAt(i).hasItem(id)){
                FileItemList group = normalGroups.getAt(i);
                group.removeItem(id);
                // Only the first bucket holding the id is changed because of the break below; a
                // bucket left empty is dropped so no header without items remains.
                if (group.size() == 0)
                    normalGroups.remove(group.getIndex());
                break;
            }
        }
    }

    // 创建或引用一组项
    private FileItemList getOrCreateGroup(int entId){
        FileItemList group = null;
        // A bucket created here is appended at the end, so outside a full reload it stays in that
        // place until sortGroups runs again.
        if (normalGroups.containsKey(entId)){
            group = normalGroups.get(entId);
        }else{
            group = new FileItemList(entId);
            normalGroups.putLast(group.getIndex(), group);
        }
        return group;
    }

    // 搜索
    private FileItemList getOrCreateSearchGroup(int entId){
        FileItemList group = null;
        // Same get-or-create as getOrCreateGroup, but against the search map.
        if (searchGroups.containsKey(entId)){
            group = searchGroups.get(entId);
        }else{
            group = new FileItemList(entId);
            searchGroups.putLast(group.getIndex(), group);
        }
        return group;
    }

    // 创建群组
    public void sendCreateGroup(BaseActivity context, String grpName, String notice
            , int entId, int groupProperty, LinkedList<GroupNode> mateSet
            , int specId, String introduce, int specialType){
        // Builds a create-group request with subcommand 1; its reply is handled by the command 23
        // listener, case 1.
        GroupApplyPM groupApplyPM = GroupApplyPM.create(1);
        groupApplyPM.setName(grpName);
        groupApplyPM.setVerifyMode(entId);
        groupApplyPM.setAnnouncement(notice);
        groupApplyPM.setGroupProperty(groupProperty);
        // The member count is set before the loop below fills slots 0 to size-1 with each node's
        // getIndex(), one slot per node.
        groupApplyPM.setAddAlreadyGroupSize(mateSet.size());
        groupApplyPM.setEnterpriseIdAt(0, specId);
        groupApplyPM.setGroupIntroduce(introduce);
        for (int i=0; i < mateSet.size(); i++) {
            groupApplyPM.setAddAlreadyGroupIdAt(i, mateSet.get(i).getIndex());
        }
        groupApplyPM.setSpecialGroupType(specialType);
        // Nothing changes locally here; the group is added only when the reply arrives.
        context.addTask(groupApplyPM);
    }

    // 排序
    private void sortGroups(BaseActivity context){
        normalGroups.sortByValue(new ObjectComparator<FileItemList>() {
            @Override
            public int compare(FileItemList list0, FileItemList list1) {
                // The bucket whose getIndex() is 2 sorts after all others; the rest are ordered by
                // the pinyin of their labels.
                if (list0.getIndex() == 2)
                    return 1;
                else if (list1.getIndex() == 2)
                    return -1;
                return StringUtils.comparePinyin(list0.getLabel(), list1.getLabel());
            }
        });
    }

    @Override
    public void release() {
        // Only the loaded groups are cleared; search results stay. The change notification is
        // raised before super.release() runs.
        normalGroups.clear();
        notifyDataChanged("notify_normal");
        super.release();
    }

    /**
     * 注册处理器
     */

    public void registerHandlers(final BaseActivity context){
        // 加载群组列表
        context.registerHandler(4, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseGroupProcess processPM = EnterpriseGroupProcess.fromBundle(msg.getData());
                // Subcommand 12 is a full load, so the map is cleared and rebuilt from the
                // message.
                if (processPM.getSubCMD() == 12) {
                    normalGroups.clear();
                    // groupIndex is one running cursor over a flat group array shared by all
                    // enterprises: if enterprise 0 has 2 groups and enterprise 1 has 3, enterprise
                    // 1 reads entries 2, 3 and 4.
                    int groupIndex = 0;
                    int groupNum = processPM.getNorGroupSpSize();
                    for (int i=0; i < groupNum; i++){
                        // 取群组列表
                        int numList = processPM.getSubGroupSize(i);
                        int entId = processPM.getEnterpriseId(i);
                        String entName = processPM.getEnterpriseName(i);
                        // Right after the clear, the first time an entId appears a fresh bucket is
                        // created; a repeated entId in the same message adds to that bucket.
                        FileItemList entGroup = getOrCreateGroup(entId);
                        // An empty enterprise name leaves the bucket's label as it was.
                        if (!TextUtils.isEmpty(entName)){
                            entGroup.setLabel(entName);
                        }
                        for (int j=0; j<numList; j++, groupIndex++){
                            int groupId = processPM.getGroupId(groupIndex);
                            String groupName = processPM.getGroupName(groupIndex);
                            ItemRow item = new ItemRow(groupId);
                            item.setNotice(processPM.getGroupAnnouncement(groupIndex));
                            item.setLabel(groupName);
                            //设置一级父结点
                            item.setDepth(entId);
                            //设置级别
                            int level = processPM.getGroupUserRank(groupIndex);
                            item.setLevel(level);
                            item.setFlags(processPM.getFlagTwo(groupIndex));
                            // While the message is an initial load, rows are made unselectable; a
                            // later type 1 info update from the command 2 handler sets them
                            // selectable again.
                            if (processPM.isInitNorGroup()){
                                item.setSelectable(false);
                            }
                            entGroup.addItem(item.getIndex(), item);
                        }
                    }
                    // Sorting once after the whole load lets the views get a single change
                    // notification.
                    sortGroups(context);
                    notifyDataChanged("notify_normal");
                    AppLogger.logDebug("NorGroupFG receive CoGroupSpPM size = " + groupIndex
                            + " groupsize="+normalGroups.size()
                            + "  keylist="+ String.valueOf(normalGroups.keys()));
                }
            }
        });
        // 搜索群组
        context.registerHandler(9, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                SearchPM proceUserPM = SearchPM.fromBundle(msg.getData());
                // Only group search results, search type 1, are handled.
                if (proceUserPM.getSubCMD() == 0
                        && proceUserPM.getSearchType() == 1){
                    // Each qualifying search reply replaces all earlier results.
                    searchGroups.clear();
                    int groupNum = proceUserPM.getSize2();
                    for (int i=0; i < groupNum; i++){
                        int id = proceUserPM.getGroupId(i);
                        ItemRow item = new ItemRow(id);
                        item.setLevel(proceUserPM.getGroupUserRank(i));
                        item.setLabel(proceUserPM.getObjName(i));
                        int entId = proceUserPM.getEnterpriseId(i);
                        item.setDepth(entId);
                        // In search results the expanded flag holds whether private chat is
                        // allowed for that group.
                        item.setExpanded(proceUserPM.isAllowPrivateChat(i));
                        FileItemList entGroup = getOrCreateSearchGroup(entId);
                        // A search bucket with no label borrows the label of the loaded bucket
                        // with the same entId; the containsKey check means getOrCreateGroup only
                        // fetches here and never adds to normalGroups.
                        if (TextUtils.isEmpty(entGroup.getLabel()) && normalGroups.containsKey(entId)){
                            FileItemList group = getOrCreateGroup(entId);
                            String title = group.getLabel();
                            entGroup.setLabel(title);
                        }
                        entGroup.addItem(id, item);
                    }
                    notifyDataChanged("notify_normal_search");
                }
            }
        });
        // 群组信息更新
        context.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage proUsrNoteswPM = ObjectInfoMessage.fromBundle(msg.getData());
                // Subcommand 3 carries a list of entries, each typed by getItemWidth(i): 1 updates
                // a group row, 105 renames an enterprise bucket.
                if (proUsrNoteswPM.getSubCMD() == 3) {
                    int infoNum = proUsrNoteswPM.getLevel();
                    for (int i=0; i < infoNum; i++){
                        int type = proUsrNoteswPM.getItemWidth(i);
                        if (type == 1) {
                            int userId = proUsrNoteswPM.getItemHeight(i);
                            ItemRow item = findMember(userId);
                            // A group that is not loaded, or that sits under a different
                            // enterprise than the entry says, ends the handler at once, so later
                            // entries in the same message are not applied.
                            if (item == null || item.getDepth()!= proUsrNoteswPM.getSlot(i))
                                return;
                            item.setLabel(proUsrNoteswPM.getTitle(i));
                            item.setFlags(proUsrNoteswPM.getWeight(i));
                            item.setEnabled(proUsrNoteswPM.isChecked(i));
                            item.setExpanded(proUsrNoteswPM.isSelected(i));
                            item.setLevel(proUsrNoteswPM.getPriority(i));
                            int entId = proUsrNoteswPM.getSlot(i);
                            item.setDepth(entId);
                            item.setSelectable(true);
                            // Raises a ranged notification using the bucket's position in
                            // normalGroups and the value countOf(userId) returns for that bucket.
                            notifyWithRange("notify_normal"
                                    , normalGroups.indexOfKey(entId)
                                    , normalGroups.get(entId).countOf(userId));
                        } else if (type == 105){
                            int entId = proUsrNoteswPM.getHeight(i);
                            // An unknown enterprise also returns from the whole handler, skipping
                            // the remaining entries.
                            if (!normalGroups.containsKey(entId))
                                return;
                            FileItemList entGroup = getOrCreateGroup(entId);
                            String title = proUsrNoteswPM.getTitle(i);
                            // A rename applies only when the title is non-empty and differs; the
                            // buckets are re-sorted because their order follows the labels.
                            if (!TextUtils.isEmpty(title) && !title.equals(entGroup.getLabel())){
                                entGroup.setLabel(title);
                                sortGroups(context);
                                notifyDataChanged("notify_normal");
                            }
                        }
                    }
                }
            }
        });

        // 创建群、移除群的回复
        context.registerHandler(23, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                GroupApplyPM gmPM = GroupApplyPM.fromBundle(msg.getData());
                switch (gmPM.getSubCMD()){
                    // 创建群
                    case 1 :
                        // An apply result of 0 marks success; replies of create type 1 are logged
                        // but never added to the list.
                        boolean isSuccess = (gmPM.getApplyOpt() == 0);
                        int type = gmPM.getCreateNormalGroupType();
                        AppLogger.logVerbose("testCreateNormalGroup, NorGroupListFG, isSuccess= "+isSuccess+", type= "+type);
                        if (isSuccess){
                            if (type != 1){
                                int groupId = gmPM.getId();
                                int entId = gmPM.getEnterpriseIdAt(0);
                                String groupName = gmPM.getName();
                                AppLogger.logVerbose("ysz NorGroupListFG(onBackGroundMsg) : create eid="+entId+"  gid="+groupId+"  name= "+groupName);
                                String notice = gmPM.getAnnouncement();
                                ItemRow item = new ItemRow(groupId);
                                item.setLabel(groupName);
                                item.setNotice(notice);
                                item.setDepth(entId);
                                FileItemList entGroup = getOrCreateGroup(entId);
                                // A group already present in its bucket is not added a second
                                // time, and no notification is raised.
                                if (entGroup.hasItem(groupId)){
                                    return;
                                }
                                boolean isAdded = false;
                                // Inserts before the first row whose label is not smaller in
                                // pinyin order, so a sorted bucket stays sorted: with rows "An"
                                // and "Du", "Bo" goes in at position 1; if no row qualifies, it is
                                // appended at the end.
                                for (int i=0; i<entGroup.size(); i++) {
                                    ItemRow comGr = entGroup.getItemAt(i);
                                    int result = StringUtils.comparePinyin(groupName, comGr.getLabel());
                                    if (result <= 0) {
                                        entGroup.insertItem(i, groupId, item);
                                        isAdded = true;
                                        break;
                                    }
                                }
                                if (!isAdded){
                                    entGroup.addItem(groupId, item);
                                }
                                notifyDataChanged("notify_normal");
                            }
                        }
                        break;
                    // 移除群
                    case 2:
                        // Subcommand 2 removes the group from whichever loaded bucket holds it and
                        // refreshes the views.
                        int normalId = gmPM.getId();
                        removeMember(normalId);
                        notifyDataChanged("notify_normal");
                        break;
                }
            }
        });
    }

    // 正常
    public HashList<Integer, FileItemList> getNormalGroups() {
        // Returns the live map, so callers see later handler changes, and any change they make
        // affects this manager.
        return normalGroups;
    }

    // 搜索
    public HashList<Integer, FileItemList> getSearchGroups() {
        return searchGroups;
    }
}
