/*
 * Holds two member lists for a group screen, built from HeadViewData items cached by key. members
 * is a display list of at most six cached members plus an optional extra entry, and checkedMembers
 * is the deduplicated membership from a group info packet. refreshData rebuilds members,
 * updateMembers fills details for cached items and marks them selected, and refreshCoGroupMembers
 * collects checkedMembers and queues an info request for each member that is neither selected nor
 * already marked dirty. createMember and refreshCoGroupMembers dereference activity, so
 * setActivity has to come first, and the adapter, when set, redraws after refreshData and after
 * updateMembers changes an item.
 */
package com.selnotec.main.objmgr.list;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.GroupMemberAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.IndexedViewData2;
import com.selnotec.main.viewData.UserViewData;

public class MemberListManager extends ItemViewCache {
    private UniqueList<HeadViewData> members = null;
    private UniqueList<HeadViewData> checkedMembers = null;

    @Override
    protected Object createItem(int key){
        return createMember(key);
    }

    @Override
    protected void bindItem(Object item){
        onBindMember((HeadViewData)item);
    }

    @Override
    protected IndexedViewData2<HeadViewData> createView(int key){
        // No section views are built for member lists.
        return null;
    }

    private GroupMemberAdapter adapter = null;
    private BaseActivity activity = null;
    private int groupType = 0;
    private int userRank = 0;
    private int groupId = 0;

    public MemberListManager(int groupId) {
        members = new UniqueList<>();
        checkedMembers = new UniqueList<>();
        this.groupId = groupId;
    }

    public void setActivity(BaseActivity activity){
        this.activity = activity;
    }

    protected HeadViewData createMember(int key){
        UserViewData userViewData = activity.getMainApp().getUserViewData();
        // The current user's own item gets index 99 and every other key gets 0; for example, key
        // 42 while the user's index is 42 yields 99.
        int index = userViewData != null && userViewData.getIndex() == key ?99:0;
        return new HeadViewData(index,  key);
    }

    public void refreshData(ProcessPacket processPacket){
        // clearViews is overridden to empty members only, so cached items keep their filled
        // details across refreshes.
        clearViews();
        int[] indexes = processPacket.getIds36();
        int flag = processPacket.getValue26();
        int type = processPacket.getType();
        HeadViewData headViewData;
        // Takes at most the first 6 ids, and a null id array adds none; clearing selected lets
        // refreshCoGroupMembers request those members again unless they are marked dirty.
        for (int i =0; indexes!=null && i < indexes.length && i < 6; i ++){
            headViewData = (HeadViewData) getItem(indexes[i]);
            headViewData.setSelected(false);
            members.add(headViewData);
        }
        // Group type 1 with flag 3 or 4 appends an extra entry with key -1, built outside the item
        // cache and already selected.
        if(type == 1 && ((flag == 3 || flag == 4))){
            headViewData = new HeadViewData(0, -1);
            headViewData.setSelected(true);
            headViewData.isDirty();
            members.add(headViewData);

        }
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    public void updateMembers(ObjectInfoMessage msg){
        int subCmd = msg.getSubCMD();
        boolean flag = false;
        int key, currentIndex;
        HeadViewData headViewData;
        switch (subCmd){
            case 3:{
                // getLevel is the entry count here, and only keys already in itemCache whose type
                // equals the entry's width are filled.
                currentIndex = msg.getLevel();
                for(int i = 0; i < currentIndex; i++){
                    key = msg.getItemHeight(i);
                    if(itemCache.containsKey(key)){
                        headViewData = (HeadViewData) getItem(key);
                        if(headViewData.getType() == msg.getWidth(i)) {
                            headViewData.setLabel(msg.getTitle(i));
                            headViewData.setSubtitle(msg.getUrl(i));
                            headViewData.setTitle(msg.getImageUrl(i));
                            headViewData.setMemo(msg.getIconUrl(i));
                            headViewData.setHeadUrl(msg.getNickname(i));
                            flag = true;
                            headViewData.setSelected(true);
                        }
                    }
                }
            }break;
        }
        if(adapter != null && flag){
            adapter.notifyDataSetChanged();
        }
    }

    protected void onBindMember(HeadViewData headViewData){ }

    public HeadViewData getMember(int position){
        // Returns null past the end instead of indexing.
        if(position >= members.size()) return null;
        return members.get(position);
    }

    public int getMemberCount(){
        return members.size();
    }

    @Override
    public void clearViews(){
        members.clear();
    }

    public void setAdapter(GroupMemberAdapter adapter) {
        this.adapter = adapter;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setUserRank(int userRank){
        this.userRank = userRank;
    }

    public int getUserRank() {
        return userRank;
    }

    public int getGroupId() {
        return groupId;
    }

    public void reset(){
        // userRank and the item cache survive a reset.
        clearViews();
        members.clear();
        groupType = 0;
        checkedMembers.clear();
    }

    public void clearChecked() {
        checkedMembers.clear();
    }

    /*刷新群成员*/
    public void refreshCoGroupMembers(ProcessPacket processPacket) {
        // When flag 7 is false, the packet is only logged and checkedMembers keeps its previous
        // contents.
        int groupType = processPacket.getType();
        StringBuilder stringBuilder = new StringBuilder("handleCoGroupInfoPMForRefreshData, CoGroupInfoMemberListFG, groupType= ");
        stringBuilder.append(groupType);
        stringBuilder.append(", isMemberListGroup= ").append(processPacket.isFlag7());
        stringBuilder.append(", userRank= ").append(processPacket.getValue26());
        if (!processPacket.isFlag7()) {
            AppLogger.logDebug("debugTest", stringBuilder.toString());
            return;
        }
        int groupCount = processPacket.getCount8();
        // Rebuilt from scratch on each call; the contains check below keeps a member listed in
        // several groups only once.
        checkedMembers.clear();

        //refresh data by member ids
        for (int i = 0; i< groupCount ; i++) {
            int[] memberIds = processPacket.getIds11(i);

            for (int memberId : memberIds) {
                HeadViewData memberViewData = (HeadViewData) getItem(memberId);
                if (!checkedMembers.contains(memberViewData)) {
                    checkedMembers.add(memberViewData);

                    //request member info
                    if (!memberViewData.isSelected() && !memberViewData.isDirty()) {
                        // Marking dirty before queuing keeps repeated packets from requesting the
                        // same member again while its details are still unfilled.
                        memberViewData.markDirty();
                        String hashKey = memberViewData.getKey();
                        activity.addTask(ObjectInfoMessage.createWithTextAndFlag(0, hashKey, true));
                    }
                }
            }
        }

        AppLogger.logTrace("CoGroupInfoMemberListFG", "CoGroupInfoMemberListFG size=" + checkedMembers.size());
    }

    public UniqueList<HeadViewData> getCheckedMembers() {
        return checkedMembers;
    }
}
