/*
 * Keeps a two-level cache of group sections (GroupTreeList views keyed by section id) and member
 * rows (GroupNode items keyed by member id), filled from messages the activity routes to it.
 * registerHandlers wires three command listeners: command 4 rebuilds section contents and records
 * per-enterprise values in spIdMap, command 2 fills row details, and command 11 updates a row's
 * loading state and hint count, and each reports changes under the "1/" key. getFriendPosition
 * walks the sections in cache order to turn a source id into a flat list position, and
 * clearOnlineFlags resets the selected flag of every row held in a cached section. The overridden
 * hooks at the top supply the concrete GroupNode and GroupTreeList objects for the inherited
 * cache.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.SettingsTable;
import com.selnotec.main.processPM.EnterpriseGroupProcess;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;
import com.selnotec.main.viewData.IndexedViewData2;

public class FriendGroupManager  extends ItemViewCache{

    @Override
    protected Object createItem(int key){
        return createFriendItem(key);
    }

    @Override
    protected void bindItem(Object item){
        // A bound row starts unselected; only a command 2, subcommand 3 reply sets selected back
        // to true once its details are filled.
        bindFriendItem((GroupNode)item);
    }

    @Override
    protected IndexedViewData2 createView(int key){
        return createSpGroup(key);
    }

    public GroupNode getViewItem(int position){
        // The position is used directly as the key into itemCache, and a non-GroupNode value there
        // throws ClassCastException.
        return (GroupNode)itemCache.get(position);
    }

    protected GroupNode createFriendItem(int key){
        return new GroupNode(key);
    }

    protected void bindFriendItem(GroupNode item){
        item.setSelected(false);
    }

    protected GroupTreeList createSpGroup(int key){
        return new GroupTreeList(key);
    }

    /**
     * Maps an enterprise id to the value from getAdminOfCoGroup, filled by command 4, subcommand
     * 14, and read by getPosition.
     */
    private HashList<Integer, Integer> spIdMap = new HashList<>();

    public int getPosition(int itemKey) {
        // Key -1 returns 0 without a lookup; any other key missing from spIdMap returns -1, and a
        // stored value is returned unchanged.
        if(itemKey == -1)
            return 0;

        Integer integer = spIdMap.get(itemKey);

        if (integer == null) {
            return -1;
        }

        return integer;
    }

    /**
     * Rebuilds one existing section from a member array: each row is fetched from the item cache
     * by setting 1 and added to the section under that same key.
     */
    private void putFriendViews(int spId, SettingsTable[] members){
        if(!viewCache.containsKey(spId)){
            AppLogger.logError("putFriendViews 失败,不存在spID " + spId);
            return;
        }
        GroupNode item;
        GroupTreeList spGroup = (GroupTreeList)getView(spId);
        // The section is cleared before the null check, so a null members array leaves it empty
        // rather than keeping old rows.
        spGroup.clear();
        if(members == null) return;
        for(SettingsTable data : members){
            item = (GroupNode) getItem(data.getSetting1());
            // The row's level is its depth in the tree (slot 4, as DepartmentMgr reads it): 1 for a company's root.
            item.setLevel(data.getSetting4());
            item.setSortKey(data.getSetting3());
            item.setIndex(data.getSetting4());
            item.setVisibility(data.getSetting5());
            item.setChildIndex(data.getSetting6());
            item.setChecked(data.getSetting7() == 1);
            item.setExtra(data.getSetting8());
            item.updateChildVisibility(data.getSetting9());
            spGroup.addItem(data.getSetting1(), item);
        }
    }

    /**
     * Returns {section index in cache order, row position inside that section, flat position},
     * where the flat count gives each section one header slot plus its children when expanded.
     * Example: section 0 expanded with 4 children, target at visible position 2 of section 1, so
     * positions[2] = (4 + 1) + (2 + 1) = 8 and the result is {1, 2, 8}. Only type 3 ids are
     * searched, and null means not found.
     */
    public int[] getFriendPosition(String sourceId) {
        if (sourceId == null
                || ChatTarget.parseType(sourceId) != 3)
            return null;
        int[] positions = {0, 0, 0};

        int spIndex = 0;
        GroupTreeList spGroup;
        int keyId = ChatTarget.parseId(sourceId);
        for (int i = 0; i < viewCache.size(); i++) {
            spGroup = (GroupTreeList) viewCache.getAt(i);
            spIndex = spGroup.getVisiblePosition(keyId);
            // A visible position counts only when it lies in [0, childCount); anything else moves
            // on to the next section.
            if (spIndex >= 0 && spIndex < spGroup.getChildCount()) {
                positions[0] = i;
                positions[1] = spIndex;
                positions[2] += spIndex + 1;
                return positions;
            }
            // A collapsed section adds just its header slot, so its children do not shift later
            // positions.
            positions[2] += (spGroup.isExpanded() ? spGroup.getChildCount() : 0) + 1;
        }
        return null;
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.registerHandler(4, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                EnterpriseGroupProcess process = EnterpriseGroupProcess.fromBundle(msg.getData());
                switch (process.getSubCMD()){
                    case 1:{
                        int spGroupCount = process.getGroupSize();
                        // break leaves only the switch, so an empty or negative count still
                        // reaches notifyDataChanged below.
                        if(spGroupCount <= 0) break;
                        int spId;
                        for (int position = 0; position < spGroupCount; position++) {
                            spId = process.getGroupId(position);
                            // putFriendViews skips ids absent from viewCache, and refreshView is
                            // called on the id just before it.
                            refreshView(spId);
                            putFriendViews(spId, process.getMembers(position));
                            GroupTreeList groupTreeList = (GroupTreeList)getView(spId);
                            // Section id 1 takes its label from the group string resource.
                            if (spId == 1) {
                                groupTreeList.setLabel(activity.getStringRes(R.string.group));
                            }
                        }
                    }break;
                    case 14: {
                        int size = process.getEnterpriseSize();

                        for (int position = 0; position < size ; position ++) {
                            // Stores one entry per enterprise index in this reply, and the logged
                            // size is that count.
                            spIdMap.putLast(process.getEnterpriseIdAt(position), process.getAdminOfCoGroup(position));
                        }

                        AppLogger.logVerbose("CoGroupListFG, SUB_GET_IS_ADMIN_OF_SOME_CO_GROUP: " + size);
                    }break;
                }
                // Runs after every subcommand, including unhandled ones.
                notifyDataChanged("1/");
            }
        });
        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage info = ObjectInfoMessage.fromBundle(msg.getData());
                int size = info.getLevel();
                boolean flag = false;
                int key;
                GroupNode item;
                for(int i = 0; i< size; i++){
                    // Only entries with width 3 are handled, and their height is the row key.
                    if(info.getItemWidth(i) != 3) continue;
                    key = info.getItemHeight(i);
                    switch (info.getSubCMD()){
                        case 3:{
                            item = (GroupNode) getItem(key);
                            item.setLabel(info.getTitle(i));
                            item.setSubtitle(info.getUrl(i));
                            item.setMsgHintFlag(info.getWeight(i));
                            item.setViewType(info.getStatus(i));
                            item.setLoading(info.isEnabled(i));
                            item.setDisabled(info.isChecked(i));
                            item.setHidden(info.isPinned(i));
                            item.setEnabled(info.isRead(i));
                            item.setChildIndex(info.getPriority(i));
                            item.setSelected(true);
                            // Subcommand 3 notifies once per filled row, passing that row's key.
                            notifyWithText("1/", item.getKey());
                        }break;
                        case 4:{
                            // Subcommand 4 looks rows up without creating them and only records
                            // whether any listed key exists, which triggers a single full notify
                            // after the loop.
                            item = (GroupNode) findItem(key);
                            if(!flag && item != null){
                                flag = true;
                            }
                        }break;
                    }
                }
                if(flag)
                    notifyDataChanged("1/");
            }
        });

        activity.registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessPacket packet = ProcessPacket.fromBundle(msg.getData());
                // Only subcommand 4 updates a row, but the notify below runs for any subcommand.
                if(packet.getSubCMD() == 4){
                    int key = packet.getParam1();
                    boolean status = packet.isFlag3();
                    int count = packet.getParam2();
                    GroupNode item = (GroupNode) getItem(key);
                    item.setLoading(status);
                    item.setMsgHintFlag(count);
                }
                notifyDataChanged("1/");
            }
        });
    }

    /**
     * Touches only rows reachable through cached sections; cached items that are in no section
     * keep their flag.
     */
    public void clearOnlineFlags() {
        GroupTreeList spGroup;
        GroupNode groupNode;

        for (int i = 0; i < viewCache.size(); i++) {
            spGroup = (GroupTreeList) viewCache.getAt(i);

            for (int j = 0; j < spGroup.getChildCount(); j++) {
                groupNode = spGroup.getItemAt(j);
                groupNode.setSelected(false);
            }
        }
    }
}
