/*
 * Builds the member directory of one company. Handler 11 rebuilds the staff list grouped by
 * initial letter, together with a table of start offsets per letter. Handler 9 fills the search
 * results, and handler 2 fills in profile details for staff already known. All three draw
 * DetailViewData objects from one cache keyed by staff id, so the same object can sit in both
 * staffMap and searchResults and a detail update shows in both. setCompanyId must come before the
 * request methods, since the id goes into each request and into every newly created entry.
 */
package com.selnotec.main.objmgr.organization;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.DetailViewData;
import com.selnotec.main.viewData.UserViewData;

import java.util.Hashtable;

public class StaffMgr extends ListenerHolder {
    public StaffMgr() {
        staffCache = new Hashtable<>();
        staffMap = new HashList<>();
        letterOffsets = new HashList<>();
        searchResults = new HashList<>();
    }

    /**
     * Not cleared by any reply, only dropped on release, so entries keep the details they were
     * given across list rebuilds and searches.
     */
    private Hashtable<Integer, DetailViewData> staffCache = null;
    private HashList<Integer, DetailViewData> staffMap = null;
    private HashList<Integer, DetailViewData> searchResults = null;
    /**
     * Maps a character code to the position in staffMap where that letter's members start.
     */
    private HashList<Integer, Integer> letterOffsets = null;
    /**
     * Stays -1 until setCompanyId is called. Requests and newly created entries made earlier carry
     * -1.
     */
    private int companyId = -1;

    public HashList<Integer, DetailViewData> getStaffMap() {
        return staffMap;
    }

    public HashList<Integer, Integer> getLetterOffsets() {
        return letterOffsets;
    }

    public HashList<Integer, DetailViewData> getSearchResults() {
        return searchResults;
    }

    public void clearSearchResults() {
        searchResults.clear();
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void requestCompanyMembers(final BaseActivity activity) {
        ProcessPacket memberPacket = ProcessPacket.createMemberQuery(30);
        memberPacket.setValue44(0, companyId);
        activity.addTask(memberPacket);
    }

    public void searchStaff(final BaseActivity activity, String searchText) {
        SearchPM searchPM = SearchPM.forSubCmd(13);
        searchPM.setSearchString(searchText);
        searchPM.setEnterpriseId(0, companyId);
        activity.addTask(searchPM);
    }

    /**
     * Self entries get hash key type 99 and all others type 0. The company id is stamped only when
     * an entry is first created, and handler 2 later uses it to pick the matching per-enterprise
     * record.
     */
    private DetailViewData getOrCreateStaff(int staffId, boolean isSelf){
        DetailViewData staffViewData = staffCache.get(staffId);
        if(staffViewData == null){
            String hashKey = ChatTarget.makeHashKey(isSelf? 99 : 0, staffId);
            staffViewData = new DetailViewData(hashKey);
            staffViewData.setSelectedIndex(companyId);
            staffCache.put(staffId, staffViewData);
        }
        return staffViewData;
    }

    private void putStaffEntry(int staffId, String realName, String letter, boolean isSelf){
        DetailViewData staffViewData = getOrCreateStaff(staffId, isSelf);
        // The group letter, either an uppercase initial or "#", is stored as the nickname, and the
        // entry is appended to staffMap in reply order.
        staffViewData.setLabel(realName);
        staffViewData.setNickname(letter);
        staffViewData.setNickname(letter);
        staffMap.putLast(staffId, staffViewData);
    }


    @Override
    public void release() {
        staffCache = null;
        staffMap = null;
        letterOffsets = null;
        searchResults = null;
        super.release();
    }

    public void registerMsgHandlers(final BaseActivity activity) {
        activity.registerHandler(11, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                final ProcessPacket response = ProcessPacket.fromBundle(msg.getData());

                switch (response.getSubCMD()) {
                    case 30: {
                        staffMap.clear();
                        letterOffsets.clear();
                        int nameCount = response.getCount16();
                        // Key 'A' - 30 (35) sits below every key from 'A' to 'Z'. It is stored
                        // first with offset 0, ahead of the letter keys.
                        letterOffsets.putLast((int) 'A' - 30, 0);
                        AppLogger.logFatal("debugTest", "StaffMgrFG(onBackGroundMsg, SUB_GET_COMPANY_MEMBER) : " + nameCount);
                        int prevLetterI = 'A';
                        int letterSize = 0;
                        int selfId = -1;
                        UserViewData userViewData = activity.getMainApp().getUserViewData();
                        if (userViewData != null) {
                            selfId = userViewData.getIndex();
                        }
                        // letterSize grows by each group's member count before the offsets are
                        // written. letterSize - maxMember is therefore the start of the current
                        // group.
                        for (int i = 0; i < nameCount; i++) {
                            int[] ids;
                            int maxMember;
                            String name = response.getName15(i);
                            String[] realNames = response.getLetterNames(i);
                            ids = response.getLetterIds(i);
                            maxMember = response.getValue17(i);
                            // Each group name must be non-empty, because its first character
                            // decides the section.
                            char letterC = name.charAt(0);
                            letterSize += maxMember;
                            // For an uppercase initial, every letter from the last written one up
                            // to it gets this group's start. Letters with no group of their own
                            // share the start of the next group. Example: group A with 3 members
                            // and group C with 2 give A = 0, B = 3, C = 3.
                            if ('A' <= letterC && letterC <= 'Z') {
                                while (prevLetterI <= letterC) {
                                    letterOffsets.putLast(prevLetterI, letterSize - maxMember);
                                    prevLetterI++;
                                }
                                for (int memberI = 0; memberI < maxMember; memberI++) {
                                    putStaffEntry(ids[memberI], realNames[memberI], name, (ids[memberI] == selfId));
                                }
                            } else {
                                for (int memberI = 0; memberI < maxMember; memberI++) {
                                    putStaffEntry(ids[memberI], realNames[memberI], "#", (ids[memberI] == selfId));
                                }
                            }
                        }
                        // Fills the remaining letters up to 'Z' with the total count, so once the
                        // loop ends every letter from 'A' to 'Z' has a key. Example: after C the
                        // letters D to Z get 5.
                        while (prevLetterI <= 'Z') {
                            letterOffsets.putLast(prevLetterI, letterSize);
                            prevLetterI++;
                        }
                        notifyDataChanged("notify_contact_list");
                        break;
                    }
                }
            }
        });

        activity.registerHandler(2, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage response = ObjectInfoMessage.fromBundle(msg.getData());
                int resultCount = response.getLevel();
                for (int i = 0; i < resultCount; i++) {
                    int userId = response.getItemHeight(i);
                    // Only staff already cached are updated, and only when the reply's width
                    // matches the entry's type and the item width is 0 or 99.
                    DetailViewData staff = staffCache.get(userId);
                    if (staff == null) {
                        continue;
                    }
                    if(staff.getType() != response.getWidth(i)){
                        continue;
                    }
                    int objectType = response.getItemWidth(i);
                    if(objectType != 0 && objectType != 99){
                        continue;
                    }
                    staff.setLabel(response.getTitle(i));
                    staff.setSubtitle(response.getUrl(i));
                    staff.setHeadUrl(response.getImageUrl(i));
                    staff.setMemo(response.getIconUrl(i));
                    staff.setTitle(response.getNickname(i));
                    // The capacity value is used twice: first as a default rank, then as the count
                    // of per-enterprise sub records.
                    staff.setRank(response.getCapacity(i));
                    staff.setSelected(true);
                    int subCount = response.getCapacity(i);
                    final int enterpriseId = staff.getSelectedIndex();
                    for(int sid = 0; sid < subCount; sid++){
                        int seid = response.getSubValue(i, sid);
                        // Only sub records whose value equals the company stamped on the entry
                        // apply. Tags are cleared only when such a record exists. If several
                        // match, the last one wins.
                        if(seid != enterpriseId){
                            continue;
                        }
                        staff.setDisplayName(response.getSubLabel(i, sid));
                        int sidCount = response.getSubCount(i, sid);
                        staff.clearTags();
                        staff.setRank(response.getSubNumber(i, sid));
                        staff.setAlias(response.getSubTitle(i, sid));
                        for(int tid = 0; tid < sidCount; tid++){
                            staff.addTag(response.getTripleValue(i, sid, tid),
                                    response.getTripleText(i, sid, tid));
                        }
                        staff.setSubtitle3(response.getSubNote(i, sid));
                        staff.setExtraInfo(response.getSubDetail(i, sid));
                    }
                    // The list is told which user changed only when that user is in the directory.
                    // The search list is told once per updated entry, so a reply with n matches
                    // sends n notifications.
                    if (staffMap.containsKey(userId)) {
                        notifyWithText("notify_contact_list", String.valueOf(userId));
                    }
                    notifyDataChanged("notify_search_list", false);
                }
            }
        });

        activity.registerHandler(9, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                SearchPM searchPM = SearchPM.fromBundle(msg.getData());
                // Only replies with sub command 0 and search type 5 are used. Each one replaces
                // the previous results.
                if (searchPM.getSubCMD() != 0 || searchPM.getSearchType() != 5) {
                    return;
                }
                clearSearchResults();
                int size = searchPM.getSize2();
                int selfId = -1;
                UserViewData userViewData = activity.getMainApp().getUserViewData();
                if (userViewData != null) {
                    selfId = userViewData.getIndex();
                }
                for (int i = 0; i < size; i++) {
                    // Results reuse cached entries by id. The search name overwrites the label,
                    // which also changes the label shown in the directory list for that person.
                    int staffId = ChatTarget.parseId(searchPM.getObjHashKey(i));
                    DetailViewData staff = getOrCreateStaff(staffId, (selfId == staffId));
                    staff.setLabel(searchPM.getObjName(i));
                    searchResults.putLast(staffId, staff);
                }
                AppLogger.logFatal("debugTest", "StaffMgrFG(onBackGroundMsg, SUB_SEARCH_RESULT) : " + size);
                notifyDataChanged("notify_search_list");
            }
        });
    }
}
