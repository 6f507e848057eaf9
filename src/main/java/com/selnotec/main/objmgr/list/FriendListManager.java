/*
 * Manages the data behind an expandable friend list. Groups are view objects kept in the inherited
 * view cache, and friends are items in the inherited item cache; both are created through the
 * hooks this class supplies. Message handlers registered on an activity add, move, remove and
 * relabel groups and friends as packets arrive, and most of them then ask the adapter to redraw.
 * Group expanded states are saved before a full rebuild and restored afterwards by group id, so a
 * reordered list keeps its open groups open. onMemberDelete maps a hash key to its place in the
 * list.
 */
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
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.IndexedViewData2;
import com.selnotec.main.viewData.ScheduleViewData;
import com.selnotec.main.viewData.SettingItem;

/**
 * 好友表项数据管理类
 */
public class FriendListManager extends ItemViewCache<SettingItem> {
    // 列表
    private ExpandableListView listView = null;
    // 好友列表的适配器
    private FriendExpandableAdapter adapter = null;

    @Override
    protected SettingItem createItem(int id) {
        // Items for the inherited cache are built by createFriend, so a subclass can change item
        // creation by overriding that one method.
        return createFriend(id);
    }

    @Override
    protected void bindItem(SettingItem item) {
        // Binding an item only clears its selected flag.
        resetFriend(item);
    }

    @Override
    protected IndexedViewData2<SettingItem> createView(int id) {
        return createGroup(id);
    }

    public void setListView(ExpandableListView listView) {
        // Without a list view, saved states are all false and restoring does nothing.
        this.listView = listView;
    }

    public int[] onMemberDelete(String hashKey) {
        // Returns {group index, position within group, flat row count}. It returns null for a null
        // key, for a key whose type is neither 0 nor 100, or when nothing matches.
        if(hashKey == null) {
            return null;
        }

        int type = ChatTarget.parseType(hashKey);
        int id = ChatTarget.parseId(hashKey);
        if((type != 0) && (type != 100)) {
            return null;
        }

        int[] posInfo = new int[] { -1, -1, -1 };
        // For a friend (type 0), each group before the match adds one header row, plus its size
        // when isHidden is true; the match adds its position plus one. Example: a hidden group of
        // 3 followed by a group holding the friend at position 1 gives 1+3, then 1+1, so
        // posInfo[2] = 6.
        if(type == 0) {
            posInfo[2] = 0;
            for(int i = 0; i < viewCache.size(); i++) {
                ScheduleViewData svd = (ScheduleViewData) viewCache.getAt(i);

                int spos = svd.getResourceIdOf(id);
                if((spos >= 0) && (spos < svd.size())) {
                    posInfo[0] = i;
                    posInfo[1] = spos;
                    posInfo[2] += spos+1;
                    break;
                }

                posInfo[2] += 1;
                if(svd.isHidden()) {
                    posInfo[2] += svd.size();
                }
            }
        }
        else {
            // For a group (type 100), only the group index and the rows before it are filled; the
            // position stays -1.
            posInfo[2] = 0;
            for(int i = 0; i < viewCache.size(); i++) {
                ScheduleViewData svd = (ScheduleViewData) viewCache.getAt(i);
                if(svd.getIndex() == id) {
                    posInfo[0] = i;
                    break;
                }
                else {
                    posInfo[2]++;
                    if(svd.isHidden()) {
                        posInfo[2] += svd.size();
                    }
                }
            }
        }

        // A found friend sets both indexes and a found group sets only the first. This test
        // therefore catches exactly the no-match case.
        if((posInfo[0] < 0) && (posInfo[1] < 0)) {
            posInfo = null;
        }

        return posInfo;
    }

    public SettingItem getFriend(int id) {
        return itemCache.get(id);
    }

    public ScheduleViewData getGroupOf(int friendId) {
        // Returns the first group that holds the friend, or null. A friend in several groups is
        // reported only for the first of them.
        for (int i = 0; i < viewCache.size(); i++) {
            ScheduleViewData svd = (ScheduleViewData) viewCache.getAt(i);
            if (svd.hasItem(friendId)) {
                return svd;
            }
        }

        return null;
    }

    protected SettingItem createFriend(int hashKey) {
        return new SettingItem(hashKey);
    }

    protected void resetFriend(SettingItem si) {
        si.setSelected(false);
    }

    protected ScheduleViewData createGroup(int groupId) {
        return new ScheduleViewData(groupId);
    }

    public boolean containsFriend(int groupId) {
        // This tests the group cache, so it takes a group id.
        return viewCache.containsKey(groupId);
    }

    private HashList<Integer, Boolean> saveExpandedState() {
        // State is recorded by group id, not by position, so restoring after a reorder expands the
        // right groups.
        HashList<Integer, Boolean> oldState = new HashList<Integer, Boolean>();
        for(int i = 0; i < getViewCount(); i++) {
            boolean isExpand = (listView != null) && listView.isGroupExpanded(i);
            oldState.putLast(getViewOf(i).getIndex(), isExpand);
        }

        return oldState;
    }

    private void restoreExpandedState(HashList<Integer, Boolean> oldState) {
        if(listView == null) {
            return;
        }

        for(int i = 0; i < getViewCount(); i++) {
            // Groups with no saved state, such as newly added ones, are collapsed.
            Boolean isExpand = oldState.get(getViewOf(i).getIndex());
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
                        int spid = fmsg.getAddIdSp();
                        int position = fmsg.getAddIdIndex();

                        updateView(position, spid);
                        AppLogger.logDebug("debugTest","FriendListFG, insert friendSp");

                    }
                    break;

                    case 2: {
                        int spid = fmsg.getDelIdSp();

                        removeView(spid);
                        AppLogger.logDebug("debugTest","FriendListFG, delete friendSp");

                    }
                    break;

                    case 10: {
                        int spid = fmsg.getAddIdSp();
                        int newSpid = fmsg.getFriendId();
                        int position = fmsg.getFriendNewPosition();
                        // A friend is only placed into a group that already exists. Otherwise
                        // nothing changes, though the adapter is still notified below.
                        if(viewCache.containsKey(spid)) {
                            putView(spid, position, newSpid);
                        }
                        AppLogger.logDebug("debugTest","FriendListFG, insert friend to friendSp");
                    }
                    break;

                    case 9: {
                        int spid = fmsg.getDelIdFn();

                        findItem(spid);
                        AppLogger.logDebug("debugTest","FriendListFG, remove friend from friendSp");
                    }
                    break;

                    case 6: {
                        int key = ChatTarget.parseId(fmsg.getSpHashKey());

                        int[] fids = fmsg.getOneSpMemberIds();
                        // A null member list returns at once and skips the adapter notice at the
                        // end of the handler.
                        if(fids == null) {
                            return;
                        }

                        for(int i = 0; i < fids.length; i++) {
                            // Each member goes in at its array index, so the group follows the
                            // packet's order.
                            putView(key, i, fids[i]);
                        }
                    }
                    break;

                    case 4: {
                        // 所有好友组及好友成员
                        // 界面基础数据更新
                        HashList<Integer, Boolean> oldState = saveExpandedState();

                        // Expanded states are saved before the caches change, because saving reads
                        // group ids by position.
                        int size = fmsg.getSize();


                        AppLogger.logInfo("debugTest","FriendListFG, refresh all friendSp, size = " + size);

                        // A size of 0 keeps the current groups; only a non-empty list replaces
                        // them all.
                        if(size > 0) {
                            viewCache.clear();

                            for(int i = 0; i < size; i++) {
                                int key = fmsg.getSpId(i);
                                // Each group is refreshed through the cache before it is fetched
                                // and labelled. The sp type is stored as the group's count, and
                                // then its members are put in.
                                refreshView(key);

                                ScheduleViewData svd = (ScheduleViewData)getView(key);
                                svd.setLabel(fmsg.getName(i));
                                svd.setSelected(true);
                                svd.setCount(fmsg.getSpType(i));
                                putFriendViews(key, fmsg.getMemberIds(i));

                                AppLogger.logFatal("debugTest",   "FriendListFG:"+i+" : "+key+", "+fmsg.getName(i)+", "+fmsg.getSpType(i)+", " + (fmsg.getMemberIds(i) == null ? 0 : fmsg.getMemberIds(i).size()));
                            }

                            // Restoring runs after every group is rebuilt, matching states by
                            // group id.
                            restoreExpandedState(oldState);
                        }
                    }
                    break;
                }

                // This redraw runs after every sub-command, including unknown ones; only the early
                // return above skips it.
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
                        // Type 1 puts view 30 into group 500 at position 0, and type 2 passes 30
                        // to findItem. Other types change nothing but still redraw.
                        if(monitorType == 1) {
                            putView(500, 0, 30);
                        }
                        else if(monitorType == 2) {
                            findItem(30);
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
                        // getLevel gives the entry count, and getItemWidth gives the entry kind.
                        // Kind 0 updates a friend item and kind 100 a group; other kinds are
                        // skipped.
                        int size = oimsg.getLevel();
                        for(int i = 0; i < size; i++) {
                            int itemType = oimsg.getItemWidth(i);
                            switch(itemType) {
                                case 0: {
                                    int id = oimsg.getItemHeight(i);

                                    SettingItem si = getItem(id);
                                    si.setLabel(oimsg.getTitle(i));
                                    si.setCustomText(oimsg.getRemark(i));
                                    si.setMemo(oimsg.getIconUrl(i));
                                    si.setPosition(oimsg.getMinCount(i));
                                    si.setHeadUrl(oimsg.getImageUrl(i));
                                    si.setOrder(oimsg.getOrder(i));
                                    si.setCustomized(oimsg.getPrimaryFlag());
                                    si.setVisible(oimsg.isVisible(i));
                                    si.setEnabled(oimsg.isAllowed(i));
                                    si.setSubtitle(oimsg.getSubtitle(i));
                                    // The level code drives both the checked flag, which is true
                                    // only for 1, and the mode.
                                    si.setChecked(oimsg.getLevelCode(i) == 1);
                                    si.setMode(oimsg.getLevelCode(i));
                                    si.setMinValue(oimsg.getSize(i));

                                    // 更新所属分组信息，移除不再包含的分组
                                    HashList<Integer, DayViewData> sfp = si.getDayMap();
                                    // Group membership is only touched when the primary flag is
                                    // set. Each listed group id is removed from the day map before
                                    // getOrCreateDay sets its title. Ids still in the map after
                                    // that loop are passed to hasDay.
                                    if (oimsg.getPrimaryFlag()) {
                                        int num = oimsg.getCapacity(i);
                                        for(int j = 0; j < num; j++) {
                                            int spid = oimsg.getSubValue(i, j);
                                            sfp.remove(spid);
                                            si.getOrCreateDay(spid).setTitle(oimsg.getSubLabel(i, j));
                                        }

                                        for(Integer remainId : sfp.keys()) {
                                            si.hasDay(remainId);
                                        }
                                    }

                                    si.setSelected(true);
                                    // Each updated friend is redrawn by key rather than through a
                                    // full notice.
                                    if(adapter != null) {
                                        adapter.sendHandlerMessage(si.getKey());
                                    }
                                }
                                break;

                                case 100: {
                                    int spid = oimsg.getItemHeight(i);

                                    // The cast assumes every view in the cache is a
                                    // ScheduleViewData, as createGroup builds them.
                                    ScheduleViewData svd = (ScheduleViewData)getView(spid);
                                    svd.setLabel(oimsg.getTitle(i));
                                    svd.setSelected(true);
                                    if(adapter != null) {
                                        adapter.sendHandlerMessage(svd.getKey());
                                    }
                                }
                                break;
                            }
                        }
                    }
                    break;

                    case 4: {
                        int size = oimsg.getLevel();
                        // Friends and groups are removed entry by entry, and a single full notice
                        // follows once all are done.
                        for(int i = 0; i < size; i++) {
                            int itemType = oimsg.getItemWidth(i);
                            switch(itemType) {
                                case 0: {
                                    int id = oimsg.getItemHeight(i);
                                    findItem(id);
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
        // The base class clears first, so the adapter redraws an already empty list.
        super.clearViews();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
