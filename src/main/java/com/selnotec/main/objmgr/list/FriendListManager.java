package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.widget.ExpandableListView;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.FriendExpandableAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.MonitorSwitchPacket;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.GroupEntry;
import com.selnotec.main.viewData.IndexedViewData2;
import com.selnotec.main.viewData.ScheduleViewData;
import com.selnotec.main.viewData.SettingItem;

/**
 * 好友表项数据管理类
 */
public class FriendListManager extends ItemViewCache {
    // 列表
    private ExpandableListView listView = null;
    // 好友列表的适配器
    private FriendExpandableAdapter adapter = null;

    @Override
    protected Object createItem(int id) {
        return createFriend(id);
    }

    @Override
    protected void resetFriendItem(Object item) {
        resetFriend((SettingItem) item);
    }

    @Override
    protected IndexedViewData2 createView(int id) {
        return createGroup(id);
    }

    public void setListView(ExpandableListView listView) {
        this.listView = listView;
    }

    public int[] onMemberDelete(String hashKey) {
        // Returns {group index, member index, flat row} for hash-key types 0 (friend) and 100
        // (group), otherwise null. Flat rows count one header per group, plus its members when it
        // is expanded.
        if(hashKey == null) {
            return null;
        }

        int type = ChatTarget.parseType(hashKey);
        int id = ChatTarget.parseId(hashKey);
        if((type != 0) && (type != 100)) {
            return null;
        }

        int[] posInfo = new int[] { -1, -1, -1 };
        if(type == 0) {
            posInfo[2] = 0;
            // Example: group 0 is expanded with 3 members and the friend is member 1 of group 1.
            // That gives 1 + 3 for group 0, then 1 + 1, so row 6. The row is counted as if the
            // friend's own group were expanded.
            for(int i = 0; i < viewCache.size(); i++) {
                ScheduleViewData svd = viewCache.getAt(i);

                int spos = svd.getResourceIdOf(id);
                // Only the first group that contains the friend is used.
                if((spos >= 0) && (spos < svd.getMemberCount())) {
                    posInfo[0] = i;
                    posInfo[1] = spos;
                    posInfo[2] += spos+1;
                    break;
                }

                posInfo[2] += 1;
                if(svd.isExpanded()) {
                    posInfo[2] += svd.getMemberCount();
                }
            }
        }
        else {
            // For a group only the header row is computed, and the member index stays -1.
            posInfo[2] = 0;
            for(int i = 0; i < viewCache.size(); i++) {
                ScheduleViewData svd = viewCache.getAt(i);
                if(svd.getId() == id) {
                    posInfo[0] = i;
                    break;
                }
                else {
                    posInfo[2]++;
                    if(svd.isExpanded()) {
                        posInfo[2] += svd.getMemberCount();
                    }
                }
            }
        }

        // A found group has posInfo[0] set, so only a miss in either branch yields null.
        if((posInfo[0] < 0) && (posInfo[1] < 0)) {
            posInfo = null;
        }

        return posInfo;
    }

    public SettingItem getFriend(int id) {
        return (SettingItem)itemCache.get(id);
    }

    public ScheduleViewData getGroupOf(int friendId) {
        for (int i = 0; i < viewCache.size(); i++) {
            ScheduleViewData svd = viewCache.getAt(i);
            if (svd.containsMember(friendId)) {
                return svd;
            }
        }

        return null;
    }

    protected SettingItem createFriend(int hashKey) {
        return new SettingItem(hashKey);
    }

    protected void resetFriend(SettingItem si) {
        si.setLoaded(false);
    }

    protected ScheduleViewData createGroup(int groupId) {
        return new ScheduleViewData(groupId);
    }

    public boolean containsFriend(int groupId) {
        // This checks group ids in viewCache, not friends.
        return viewCache.containsKey(groupId);
    }

    private HashList<Integer, Boolean> saveExpandedState() {
        // State is keyed by group id, not position, so expansion follows groups that move or are
        // inserted. Without a list view, every group is recorded as collapsed.
        HashList<Integer, Boolean> oldState = new HashList<Integer, Boolean>();
        for(int i = 0; i < getViewCount(); i++) {
            boolean isExpand = (listView != null) && listView.isGroupExpanded(i);
            oldState.putLast(getViewOf(i).getId(), isExpand);
        }

        return oldState;
    }

    private void restoreExpandedState(HashList<Integer, Boolean> oldState) {
        if(listView == null) {
            return;
        }

        // Groups absent from the saved state, such as new ones, are collapsed.
        for(int i = 0; i < getViewCount(); i++) {
            Boolean isExpand = oldState.get(getViewOf(i).getId());
            if((isExpand != null) && isExpand) {
                listView.expandGroup(i);
            }
            else {
                listView.collapseGroup(i);
            }
        }
    }

    public void setAdapter(FriendExpandableAdapter adapter) {
        this.adapter = adapter;
    }

    public void clearAdapter() {
        this.adapter = null;
    }

    public void registerMessageHandlers(BaseActivity activity) {
        activity.registerHandler(3, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                FriendSpMessage fmsg = FriendSpMessage.fromBundle(msg.getData());
                AppLogger.logInfo("spManager", "FriendListFG, subCMD= " + fmsg.getSubCMD());
                switch(fmsg.getSubCMD()) {
                    case 0: {
                        int spid = fmsg.getSpId();
                        int position = fmsg.getPosition();

                        insertView(position, spid);
                        AppLogger.logDebug("debugTest","FriendListFG, insert friendSp");

                    }
                    break;

                    case 2: {
                        int spid = fmsg.getRemovedSpId();

                        removeView(spid);
                        AppLogger.logDebug("debugTest","FriendListFG, delete friendSp");

                    }
                    break;

                    case 10: {
                        int spid = fmsg.getSpId();
                        int newSpid = fmsg.getFriendId();
                        int position = fmsg.getFriendNewPosition();
                        // A friend insert for an unknown group is dropped.
                        if(viewCache.containsKey(spid)) {
                            insertItem(spid, position, newSpid);
                        }
                        AppLogger.logDebug("debugTest","FriendListFG, insert friend to friendSp");
                    }
                    break;

                    case 9: {
                        int spid = fmsg.getRemovedFriendId();

                        removeItem(spid);
                        AppLogger.logDebug("debugTest","FriendListFG, remove friend from friendSp");
                    }
                    break;

                    case 6: {
                        int key = ChatTarget.parseId(fmsg.getSpHashKey());

                        int[] fids = fmsg.getOneSpMemberIds();
                        // A null member array returns before the adapter refresh at the end.
                        if(fids == null) {
                            return;
                        }

                        for(int i = 0; i < fids.length; i++) {
                            // Members are inserted at positions 0..n-1 in array order.
                            insertItem(key, i, fids[i]);
                        }
                    }
                    break;

                    case 4: {
                        // 所有好友组及好友成员
                        // 界面基础数据更新
                        HashList<Integer, Boolean> oldState = saveExpandedState();

                        int size = fmsg.getSpCount();


                        AppLogger.logInfo("debugTest","FriendListFG, refresh all friendSp, size = " + size);

                        // The expanded state was saved above because saveExpandedState reads the
                        // views that clear() drops. A count of 0 leaves the current groups
                        // untouched. Otherwise all groups are rebuilt in message order and
                        // expansion is restored by group id.
                        if(size > 0) {
                            viewCache.clear();

                            for(int i = 0; i < size; i++) {
                                int key = fmsg.getSpIdAt(i);
                                addView(key);

                                ScheduleViewData svd = (ScheduleViewData)getView(key);
                                svd.setName(fmsg.getName(i));
                                svd.setLoaded(true);
                                svd.setCount(fmsg.getSpType(i));
                                setViewMembers(key, fmsg.getMemberIds(i));

                                // getMemberIds(i) may be null; it is logged as 0 members.
                                AppLogger.logFatal("debugTest",   "FriendListFG:"+i+" : "+key+", "+fmsg.getName(i)+", "+fmsg.getSpType(i)+", " + (fmsg.getMemberIds(i) == null ? 0 : fmsg.getMemberIds(i).size()));
                            }

                            restoreExpandedState(oldState);
                        }
                    }
                    break;
                }

                // Reached for every subcommand except the early return above, so unhandled ones
                // still refresh the adapter.
                AppLogger.logFatal("debugTest", "FriendListFG,onBackGroundMsg, "+(adapter == null));
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        activity.registerHandler(56, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                MonitorSwitchPacket monitorSwitch = MonitorSwitchPacket.fromBundle(msg.getData());
                switch(monitorSwitch.getSubCMD()) {
                    case 2:
                        byte monitorType = monitorSwitch.getMonitor();
                        AppLogger.logDebug("FriendListFG","onBackGroundMsg: " + (int)monitorType);
                        // Type 1 adds item 30 to group 500 at position 0, type 2 removes it, and
                        // other types only refresh.
                        if(monitorType == 1) {
                            insertItem(500, 0, 30);
                        }
                        else if(monitorType == 2) {
                            removeItem(30);
                        }
                        break;
                }

                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage oimsg = ObjectInfoMessage.fromBundle(msg.getData());
                switch (oimsg.getSubCMD()) {
                    case 3: {
                        int size = oimsg.getLevel();
                        for(int i = 0; i < size; i++) {
                            // Item width carries the kind (0 for a friend, 100 for a group, the
                            // codes onMemberDelete accepts), and item height carries the id.
                            int itemType = oimsg.getItemWidth(i);
                            switch(itemType) {
                                case 0: {
                                    int id = oimsg.getItemHeight(i);

                                    SettingItem si = (SettingItem)getItem(id);
                                    si.setName(oimsg.getTitle(i));
                                    si.setRemark(oimsg.getRemark(i));
                                    si.setUrl(oimsg.getUrl(i));
                                    si.setMemberNum(oimsg.getMemberNum(i));
                                    si.setImageUrl(oimsg.getImageUrl(i));
                                    si.setOrder(oimsg.getOrder(i));
                                    si.setPrimaryFlag(oimsg.getPrimaryFlag(i));
                                    si.setServiceAccount(oimsg.isVisible(i));
                                    si.setAllowed(oimsg.isAllowed(i));
                                    si.setSubtitle(oimsg.getSubtitle(i));
                                    // An item is complete only when its level code is 1.
                                    si.setComplete(oimsg.getLevelCode(i) == 1);
                                    si.setLevelCode(oimsg.getLevelCode(i));
                                    si.setSize(oimsg.getSize(i));

                                    // 更新所属分组信息，移除不再包含的分组
                                    HashList<Integer, GroupEntry> sfp = si.getGroupEntries();
                                    // Runs only when the message carries group info. Each group id
                                    // listed for this friend is removed from sfp and its entry
                                    // relabeled.
                                    if (oimsg.hasGroupInfo()) {
                                        int num = oimsg.getCapacity(i);
                                        for(int j = 0; j < num; j++) {
                                            int spid = oimsg.getSubValue(i, j);
                                            sfp.remove(spid);
                                            si.getGroupEntry(spid).setLabel(oimsg.getSubLabel(i, j));
                                        }

                                        // Ids still in sfp were not listed in the message and are
                                        // dropped, so membership matches the message.
                                        for(Integer remainId : sfp.keys()) {
                                            si.removeGroupEntry(remainId);
                                        }
                                    }

                                    si.setLoaded(true);
                                    if(adapter != null) {
                                        adapter.refreshItem(si.getHashKey());
                                    }
                                }
                                break;

                                case 100: {
                                    int spid = oimsg.getItemHeight(i);

                                    ScheduleViewData svd = (ScheduleViewData)getView(spid);
                                    svd.setName(oimsg.getTitle(i));
                                    svd.setLoaded(true);
                                    if(adapter != null) {
                                        adapter.refreshItem(svd.getHashKey());
                                    }
                                }
                                break;
                            }
                        }
                    }
                    break;

                    case 4: {
                        int size = oimsg.getLevel();
                        for(int i = 0; i < size; i++) {
                            int itemType = oimsg.getItemWidth(i);
                            switch(itemType) {
                                case 0: {
                                    int id = oimsg.getItemHeight(i);
                                    // Removals of friends and groups can mix in one message; the
                                    // adapter is refreshed once afterwards.
                                    removeItem(id);
                                }
                                break;

                                case 100: {
                                    int spid = oimsg.getItemHeight(i);
                                    removeView(spid);
                                }
                                break;
                            }
                        }

                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
            }
        });
    }

    @Override
    public void clearViews() {
        // Without this refresh the adapter would keep showing the cleared groups.
        super.clearViews();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
