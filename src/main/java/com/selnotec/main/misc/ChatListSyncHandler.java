/*
 * Answers search and listing requests carried in SearchPM messages by collecting chat targets from
 * the ObjectManager into one result map and sending them back to the service as a SearchPM with
 * sub command 0. The sources are recent conversations, friend lists, company contacts, department
 * groups, normal groups, discussion groups and web apps. handleCommand is the single entry point:
 * it re-reads the cached list references, answers an empty keyword at once, then dispatches on the
 * sub command. Each handler sets the keyword, clears resultMap, fills it through one of the
 * addItem variants (self check, de-duplication by hash key, then keyword matching) and builds the
 * reply from the map's insertion order. The keyword, lowerKeyword and resultMap fields are shared
 * by every handler, so one command must finish before the next one starts, and search() returns
 * that same live map.
 */
package com.selnotec.main.misc;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.CompanyContactData;
import com.selnotec.main.objects.DepartMember;
import com.selnotec.main.objects.DepartTree;
import com.selnotec.main.objects.DiscussionGroup;
import com.selnotec.main.objects.FriendEntry;
import com.selnotec.main.objects.FriendList;
import com.selnotec.main.objects.GroupDetail;
import com.selnotec.main.objects.GroupInfo2;
import com.selnotec.main.objects.GroupListData;
import com.selnotec.main.objects.ObjectOptions;
import com.selnotec.main.objects.ParsedIdPair;
import com.selnotec.main.objects.SettingsTable;
import com.selnotec.main.objects.ContactGroup;
import com.selnotec.main.objects.WebAppObject;
import com.selnotec.main.objmgr.ObjectCache2;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.protocol.GetUserInfoProtocol;

import java.util.ArrayList;

/**
 * One instance holds the list references and the search state, and every handler reuses resultMap,
 * so its contents belong to whichever command ran last.
 */
public class ChatListSyncHandler {
    /**
     * Takes the list references from the ObjectManager once. refresh() re-reads all of them except
     * webApps at the start of each command, so webApps keeps the map fetched here for the life of
     * the handler.
     */
    public ChatListSyncHandler(CoService coService) {
        this.service = coService;
        objectManager = this.service.getObjectManager();
        recentContacts = objectManager.getRecentlyBG().getRecentList();
        friendGroups = objectManager.getFriendSpBG().getFriendSps();
        companyGroups = objectManager.getGroupBG().getDepartGroups();
        normalGroups = objectManager.getGroupBG().getCoGroups();
        disGroups = objectManager.getGroupBG().getPendingJoins();
        webApps = objectManager.getExtraMap();
    }

    /**
     * refresh() runs before the empty-keyword check so that even the empty reply is built against
     * the current list objects. Each sub command leads to at most two replies, and unknown codes
     * send nothing.
     */
    public void handleCommand(SearchPM pm) {
        refresh();

        // For every sub command except 16, an empty keyword clears the results and sends an empty
        // untyped reply. No source is scanned in that case.
        if (handleEmptyKeyword(pm)) {
            return;
        }

        switch (pm.getSubCMD()) {
            case 1:
                loadAllContacts(pm);
                break;
            case 2:
                loadFriendGroups(pm);
                break;
            case 3:
                replyGroupMembers(pm);
                break;
            case 4:
                replyDisGroupDetail(pm);
                break;
            case 5:
                loadAllForSync(pm);
                break;
            case 8:
                replyRecentSearch(pm);
                break;
            // Sub command 19 first sends the combined department and normal group list (search
            // type 9) and then falls through to the chat search of case 9, so the requester gets
            // two replies.
            case 19:
                replyCoGroupsAll(pm);
                // falls through
            case 9:
                service.getObjectManager().getChatBG().search(pm);
                break;
            case 10:
                replyCompanyGroups(pm);
                break;
            case 11:
                replyRecentContacts(pm);
                break;
            case 13:
                replyCompanyGroupsByType(pm);
                break;
            case 14:
                replyFilteredGroups(pm);
                break;
            // Runs the same chat search as case 9, without the group reply that case 19 sends
            // first.
            case 15:
                service.getObjectManager().getChatBG().search(pm);
                break;
            // A null filter sends no reply at all. Because handleEmptyKeyword exempts 16, a
            // filtered search also runs with an empty keyword.
            case 16:
                if (pm.getFilter() == null) {
                    break;
                }
                searchAndReply(pm);
                break;
            // Sub command 17 sends the normal groups with search type 7 and then falls into case
            // 18, which sends the department groups with search type 8.
            case 17:
                replyRecentContactsAll(pm);
                // falls through
            case 18:
                replyCoGroupMembers(pm);
                break;
            // Requests user info for every id and passes flag 1 only with the last request. An
            // empty id list is answered at once with a sub command 21 message instead.
            case 20:
                ArrayList<Integer> ids = pm.getResultIds();
                if (ids.size() > 0) {
                    int index = 0;
                    for (int id : ids) {
                        // index is pre-incremented before the comparison. For ids [5, 7, 9] it
                        // becomes 1, 2 and 3, so only id 9 matches the size 3 and is sent with
                        // flag 1.
                        if (++index == ids.size()) {
                            GetUserInfoProtocol.requestUserInfo(id, 1);
                        } else {
                            GetUserInfoProtocol.requestUserInfo(id, 0);
                        }
                    }
                } else {
                    SearchPM p = SearchPM.forSubCmd(21);
                    service.sendPm(p);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the request has been answered here, which tells handleCommand to stop
     * before the switch.
     */
    private boolean handleEmptyKeyword(SearchPM pm) {
        if(pm.getSubCMD() != 16 && pm.getSearchString().length() <= 0) {
            reset();
            sendResultList();
            return true;
        }
        return false;
    }

    /**
     * Gathers every kind of contact into one reply. resultMap keeps insertion order and keeps a
     * duplicate at its first position, so the order of the sections below is the order of the
     * reply.
     */
    private void loadAllContacts(SearchPM pm) {
        setKeyword(pm.getSearchString());
        resultMap.clear();

        // A null pair stops the scan of the remaining recents instead of skipping one entry.
        // Recent targets are matched at level -1 rather than the default 2, and type 4 targets are
        // left out.
        for (int i = 0; i < recentContacts.size(); i++) {
            ParsedIdPair pair = recentContacts.getAt(i);
            if (pair == null) {
                break;
            }

            if (objectManager.containsObject(pair.getMajor(), pair.getMinor())) {
                ChatTarget chatTarget = objectManager.getObject(pair.getMajor(), pair.getMinor());
                if (chatTarget.getType() == 4) {
                    continue;
                }
                addItemForLevel(chatTarget, -1);
            }
        }

        // Friend lists with status 4, 6 or -1992 are skipped as a whole, including all their
        // members.
        for (int i = 0; i < friendGroups.size(); i++) {
            FriendList friendList = friendGroups.getAt(i);
            if (friendList == null) {
                break;
            }

            int status = friendList.getStatus();
            if (status == 4) {
                continue;
            }
            if (status == 6) {
                continue;
            }
            if (status == -1992) {
                continue;
            }

            int size = friendList.size();
            for (int j = 0; j < size; j++) {
                FriendEntry friendEntry = friendList.getMember(j);
                if (friendEntry != null) {
                    addItem(friendEntry);
                }
            }
        }
        // Walks the selected member ids of every company. The session user's own id is resolved
        // through loadLoginUser when isLoginUser holds, and any other id only when an account
        // exists for it. addItem's self check still applies to both.
        for (CompanyContactData data : objectManager.getPushBG().getAllObjects())
        {
            UniqueList<Integer> memList = data.getSelectedMemberIds();
            int len = memList.size();
            if(len > 0) {
                final int uid = service.getSessionState().msgKey;
                for (int i = 0; i < len; i++) {
                    int id = memList.get(i);
                    if(uid == id){
                        if(objectManager.isLoginUser(uid)) {
                            addItem(objectManager.loadLoginUser(uid));
                        }
                    }else if (objectManager.containsAccount(id)) {
                        addItem(objectManager.getAccount(id));
                    }
                }
            }
        }

        // Each department group row names a type 3 object through getSetting1. A null tree ends
        // the outer scan, and a null row ends only the scan of that tree.
        for (int i = 0; i < companyGroups.size(); i++) {
            DepartTree departTree = companyGroups.getAt(i);
            if (departTree == null) {
                break;
            }

            for (int j = 0; j < departTree.getGroupCount(); j++) {
                SettingsTable table = departTree.getGroup(j);
                if (table == null) {
                    break;
                }
                if (objectManager.containsObject(3, table.getSetting1())) {
                    addItem(objectManager.getObject(3, table.getSetting1()));
                }
            }
        }

        for (int i = 0; i < normalGroups.size(); i++) {
            GroupListData groupListData = normalGroups.getAt(i);
            for (int j = 0; j < groupListData.getGroupCount(); j++) {
                addItem(groupListData.getGroup(j));
            }
        }

        for (int i = 0; i < disGroups.size(); i++) {
            DiscussionGroup discGroup = disGroups.getAt(i);
            if (discGroup != null) {
                addItem(discGroup);
            }
        }

        // Of the web apps, only objects whose getId() is 6 are offered for matching.
        for (int i = 0; i < webApps.size(); i++)
        {
            WebAppObject obj = webApps.getAt(i);
            if(obj != null){
                if(obj.getId() == 6) {
                    addItem(obj);
                }
            }
        }

        sendResultList();
    }

    /**
     * Lists only members of friend lists whose status is 0 or 1. Every other status is skipped.
     */
    private void loadFriendGroups(SearchPM pm) {
        setKeyword(pm.getSearchString());
        resultMap.clear();

        for (int i = 0; i < friendGroups.size(); i++) {
            FriendList friendList = friendGroups.getAt(i);
            if (friendList == null) {
                break;
            }

            int status = friendList.getStatus();
            if (status == 0 || status == 1) {
                int size = friendList.size();
                for (int j = 0; j < size; j++) {
                    FriendEntry friendEntry = friendList.getMember(j);
                    if (friendEntry != null) {
                        addItem(friendEntry);
                    }
                }
            }
        }

        sendResultList();
    }

    /**
     * Searches the members of the co group whose id is parsed from the request's object hash key.
     * The value returned by clearUnreadCount is used as the match level. An unknown group, or one
     * with no member ids, still gets a reply with search type 3, just an empty one.
     */
    private void replyGroupMembers(SearchPM pm) {
        setKeyword(pm.getSearchString());
        int groupHashCode = ChatTarget.parseId(pm.getObjectHashKey());
        resultMap.clear();

        boolean searchByPersonalName = pm.isSearchByPersonalName();

        if (objectManager.containsCoGroup(groupHashCode)) {
            DepartMember group = service.getObjectManager().getCoGroup(groupHashCode);
            int level = group.clearUnreadCount();

            if (group.collectMemberIds() != null) {
                // Each key of the role map is a member id. Its value is stored on the account with
                // setLastSeen and is echoed back below as the member identify.
                HashList<Integer, Integer> memberMap = group.collectMemberRoles();
                int size = memberMap.size();
                for (int i = 0; i < size; i++) {
                    int key = memberMap.keyAt(i);
                    if (objectManager.containsAccount(key)) {
                        FriendEntry entry = objectManager.getAccount(key);
                        entry.setLastSeen(memberMap.get(key));
                        // Searching by personal name matches at the default level 2. Otherwise the
                        // group's own level is passed to matchesSearch.
                        if(searchByPersonalName) {
                            addItem(entry);
                        }else {
                            addItemForLevel(entry, level);
                        }
                    }
                }
            }
        }
        // Built inline rather than through sendResultList because this reply also carries the
        // member identify of each FriendEntry and search type 3.
        SearchPM responsePM = SearchPM.forSubCmd(0);
        int size = resultMap.size();
        responsePM.setSize2(size);
        for (int i = 0; i < size; i++) {
            ChatTarget target = resultMap.getAt(i);
            responsePM.setObjHashKey(i, target.getHashKey());
            responsePM.setObjName(i, target.getName());
            if(target instanceof FriendEntry){
                responsePM.setMemberIdentify(i,((FriendEntry) target).getLastSeen());
            }
        }
        responsePM.setSearchString(this.keyword);
        responsePM.setSearchType(3);
        service.sendPm(responsePM);
    }

    /**
     * Searches the members of a normal group. level stays -1 when the group is unknown, and it is
     * sent back as the co group host id together with an empty list.
     */
    private void replyRecentSearch(SearchPM pm) {
        setKeyword(pm.getSearchString());
        int groupId = ChatTarget.parseId(pm.getObjectHashKey());
        resultMap.clear();

        int level = -1;
        if(objectManager.containsNorGroup(groupId)){
            GroupInfo2 groupInfo2 = service.getObjectManager().getNorGroup(groupId);
            level = groupInfo2.getLevel();
            HashList<Integer, Integer> memberMap = groupInfo2.collectMemberRoles();

            // The group keeps its own nickname per member. That nickname is matched through the
            // settings cache object that getOrCreate returns for it, using the lower-cased
            // keyword.
            HashList<Integer, String> nameMap = groupInfo2.getNicknameMap();
            ObjectCache2 nameSearchCache = service.getObjectManager().getSettings();
            for (int i = 0; i < memberMap.size(); i++) {
                int key = memberMap.keyAt(i);
                if(objectManager.containsAccount(key)){
                    FriendEntry entry = objectManager.getAccount(key);
                    entry.setLastSeen(memberMap.get(key));
                    String name = nameMap.get(key);
                    boolean nicknameMatches = false;
                    if(!TextUtils.isEmpty(name)){
                        if(nameSearchCache.getOrCreate(name).matches(this.lowerKeyword)){
                            nicknameMatches = true;
                        }
                    }
                    // A member is put directly into the results, bypassing the self check, the
                    // duplicate check and matchesSearch, when its account nickname contains the
                    // raw keyword (case-sensitive) or its group nickname matched. Everyone else
                    // goes through addItem. String.valueOf turns a null nickname into the text
                    // "null".
                    if(!String.valueOf(entry.getNickname()).contains(this.keyword)
                            && !nicknameMatches) {
                        addItem(entry);
                    }else{
                        this.resultMap.putLast(entry.getHashKey(),entry);
                    }
                }
            }
        }


        SearchPM responsePM = SearchPM.forSubCmd(0);
        int size = resultMap.size();
        responsePM.setSize2(size);
        for (int i = 0; i < size; i++) {
            ChatTarget target = resultMap.getAt(i);
            responsePM.setObjHashKey(i, target.getHashKey());
            responsePM.setObjName(i, target.getName());
            if(target instanceof FriendEntry){
                responsePM.setMemberIdentify(i,((FriendEntry) target).getLastSeen());
            }
        }

        responsePM.setCoGroupHostId(level);
        responsePM.setSearchString(this.keyword);
        responsePM.setSearchType(2);
        service.sendPm(responsePM);
    }

    /**
     * Lists the members of the discussion group returned by getFriendSp for the parsed id. uid
     * stays -1 while there is no session state, so no member counts as the session user then. A
     * member needs an account entry even when it is the session user.
     */
    private void replyDisGroupDetail(SearchPM pm) {
        setKeyword(pm.getSearchString());
        int disGroupId = ChatTarget.parseId(pm.getObjectHashKey());
        resultMap.clear();

        if (objectManager.containsFriendSp(disGroupId)) {
            DiscussionGroup disGroup = service.getObjectManager().getFriendSp(disGroupId);

                for (int i = 0; i < disGroup.getMemberCount(); i++)
                {
                    int uid = -1;
                    if(service.getSessionState() != null) {
                        uid = service.getSessionState().msgKey;
                    }
                    int id = disGroup.getMember(i);
                    if (objectManager.containsAccount(id)) {
                        ContactGroup friendEntry;
                        if(uid != id) {
                           friendEntry = objectManager.getAccount(id);
                        } else {
                            friendEntry = objectManager.loadLoginUser(uid);
                        }
                        if(friendEntry != null) {
                            addItem(friendEntry);
                        }
                    }
                }

        }

        sendResultList();
    }

    /**
     * Lists the selected members of the company whose id is at index 0 of the request's enterprise
     * ids. That id is passed as the match level, and checkSelf is false here, so the session user
     * can appear. The reply has search type 4 and no member identify.
     */
    private void replyCompanyGroups(SearchPM pm) {
        setKeyword(pm.getSearchString());
        resultMap.clear();
        int enterpriseId = pm.getEnterpriseId(0);

        for(CompanyContactData data : objectManager.getPushBG().getAllObjects()) {
            if(enterpriseId != data.getCompanyId()){
                continue;
            }
            UniqueList<Integer> memIdList = data.getSelectedMemberIds();
            int len = memIdList.size();
            if (len > 0) {
                final int uid = service.getSessionState().msgKey;
                for (int i = 0; i < len; i++) {
                    int id = memIdList.get(i);
                    if (uid == id) {
                        if (objectManager.isLoginUser(uid)) {
                            addItemChecked(objectManager.loadLoginUser(uid), enterpriseId, false);
                        }
                    } else if (objectManager.containsAccount(id)) {
                        FriendEntry friendEntry = objectManager.getAccount(id);
                        addItemChecked(friendEntry, enterpriseId, false);
                    }
                }
            }
        }

            SearchPM searchPM = SearchPM.forSubCmd(0);
            final int size = resultMap.size();
            searchPM.setSize2(size);
            for (int i = 0; i < size; i++) {
                ChatTarget target = resultMap.getAt(i);
                searchPM.setObjHashKey(i, target.getHashKey());
                searchPM.setObjName(i, target.getName());
            }
            searchPM.setSearchString(this.keyword);
            searchPM.setSearchType(4);
            service.sendPm(searchPM);
    }


    /**
     * Same as replyCompanyGroups, except that it walks getMemberIds instead of
     * getSelectedMemberIds and replies with search type 5.
     */
    private void replyCompanyGroupsByType(SearchPM pm) {
        setKeyword(pm.getSearchString());
        resultMap.clear();
        int enterpriseId = pm.getEnterpriseId(0);

        for(CompanyContactData data : objectManager.getPushBG().getAllObjects()) {
            if(enterpriseId != data.getCompanyId()){
                continue;
            }
            UniqueList<Integer> memIdList = data.getMemberIds();
            int len = memIdList.size();
            if (len > 0) {
                final int uid = service.getSessionState().msgKey;
                for (int i = 0; i < len; i++) {
                    int id = memIdList.get(i);
                    if (uid == id) {
                        if (objectManager.isLoginUser(uid)) {
                            addItemChecked(objectManager.loadLoginUser(uid), enterpriseId, false);
                        }
                    } else if (objectManager.containsAccount(id)) {
                        FriendEntry friendEntry = objectManager.getAccount(id);
                        addItemChecked(friendEntry, enterpriseId, false);
                    }
                }
            }
        }

            SearchPM searchPM = SearchPM.forSubCmd(0);
            final int size = resultMap.size();
        searchPM.setSize2(size);
            for (int i = 0; i < size; i++) {
                ChatTarget target = resultMap.getAt(i);
                searchPM.setObjHashKey(i, target.getHashKey());
                searchPM.setObjName(i, target.getName());
            }
            searchPM.setSearchString(this.keyword);
            searchPM.setSearchType(5);
            service.sendPm(searchPM);
    }


    /**
     * Lists normal groups only, which is why the cast to GroupInfo2 below holds for every result.
     * Each entry carries its group id, the user's rank from getRole, an enterprise id from
     * getSelectedIndex2 and the private-chat flag from getHidden. The search type is 1.
     */
    private void replyRecentContacts(SearchPM pm) {
        setKeyword(pm.getSearchString());
        resultMap.clear();

        for (int i = 0; i < normalGroups.size(); i++) {
            GroupListData groupListData = normalGroups.getAt(i);
            for (int j = 0; j < groupListData.getGroupCount(); j++) {
                addItem(groupListData.getGroup(j));
            }
        }

        SearchPM searchPM = SearchPM.forSubCmd(0);
        int size = resultMap.size();
        searchPM.setSize2(size);
        for (int i = 0; i < size; i++) {
            ChatTarget target = resultMap.getAt(i);
            searchPM.setObjName(i, target.getName());
            searchPM.setGroupId(i, target.getId());
            GroupInfo2 groupInfo = (GroupInfo2) target;
            searchPM.setGroupUserRank(i, groupInfo.getRole());
            searchPM.setEnterpriseId(i, groupInfo.getSelectedIndex2());
            searchPM.setAllowPrivateChat(i, groupInfo.getHidden());
        }
        searchPM.setSearchString(this.keyword);
        searchPM.setSearchType(1);
        service.sendPm(searchPM);
    }

    /**
     * Builds the same reply as replyRecentContacts with search type 7. Sub command 17 sends it
     * before falling into the department group reply.
     */
    private void replyRecentContactsAll(SearchPM pm) {
        setKeyword(pm.getSearchString());
        resultMap.clear();

        for (int i = 0; i < normalGroups.size(); i++) {
            GroupListData groupListData = normalGroups.getAt(i);
            for (int j = 0; j < groupListData.getGroupCount(); j++) {
                addItem(groupListData.getGroup(j));
            }
        }

        SearchPM searchPM = SearchPM.forSubCmd(0);
        int size = resultMap.size();
        searchPM.setSize2(size);
        for (int i = 0; i < size; i++) {
            ChatTarget target = resultMap.getAt(i);
            searchPM.setObjName(i, target.getName());
            searchPM.setGroupId(i, target.getId());
            GroupInfo2 groupInfo = (GroupInfo2) target;
            searchPM.setGroupUserRank(i, groupInfo.getRole());
            searchPM.setEnterpriseId(i, groupInfo.getSelectedIndex2());
            searchPM.setAllowPrivateChat(i, groupInfo.getHidden());
        }
        searchPM.setSearchString(this.keyword);
        searchPM.setSearchType(7);
        service.sendPm(searchPM);
    }

    /**
     * Lists department group objects (type 3) with name and group id, using search type 8. A null
     * tree ends the scan, but a null row returns from the method, so no reply is sent in that
     * case.
     */
    private void replyCoGroupMembers(SearchPM pm) {
        setKeyword(pm.getSearchString());
        resultMap.clear();

        for (int i = 0; i < companyGroups.size(); i++) {
            DepartTree departTree = companyGroups.getAt(i);
            if (departTree == null) {
                break;
            }

            for (int j = 0; j < departTree.getGroupCount(); j++) {
                SettingsTable table = departTree.getGroup(j);
                if (table == null) {
                    return;
                }
                if (objectManager.containsObject(3, table.getSetting1())) {
                    addItem(objectManager.getObject(3, table.getSetting1()));
                }
            }
        }

        SearchPM searchPM = SearchPM.forSubCmd(0);
        int size = resultMap.size();
        searchPM.setSize2(size);
        for (int i = 0; i < size; i++) {
            ChatTarget target = resultMap.getAt(i);
            searchPM.setObjName(i, target.getName());
            searchPM.setGroupId(i, target.getId());
        }
        searchPM.setSearchString(this.keyword);
        searchPM.setSearchType(8);
        service.sendPm(searchPM);
    }

    /**
     * Sends department groups followed by normal groups in one reply with search type 9. A null
     * row returns early here too, so no reply is sent and case 19 goes straight on to the chat
     * search.
     */
    private void replyCoGroupsAll(SearchPM pm) {
        setKeyword(pm.getSearchString());
        resultMap.clear();

        for (int i = 0; i < companyGroups.size(); i++) {
            DepartTree departTree = companyGroups.getAt(i);
            if (departTree == null) {
                break;
            }

            for (int j = 0; j < departTree.getGroupCount(); j++) {
                SettingsTable table = departTree.getGroup(j);
                if (table == null) {
                    return;
                }
                if (objectManager.containsObject(3, table.getSetting1())) {
                    addItem(objectManager.getObject(3, table.getSetting1()));
                }
            }
        }

        for (int i = 0; i < normalGroups.size(); i++) {
            GroupListData groupListData = normalGroups.getAt(i);
            for (int j = 0; j < groupListData.getGroupCount(); j++) {
                addItem(groupListData.getGroup(j));
            }
        }

        SearchPM searchPM = SearchPM.forSubCmd(0);
        int size = resultMap.size();
        searchPM.setSize2(size);
        for (int i = 0; i < size; i++) {
            ChatTarget target = resultMap.getAt(i);
            searchPM.setObjName(i, target.getName());
            searchPM.setGroupId(i, target.getId());
        }
        searchPM.setSearchString(this.keyword);
        searchPM.setSearchType(9);
        service.sendPm(searchPM);
    }

    /**
     * Collects targets for the sync list. fromCurrentDevice relaxes the -1992 filter for both the
     * recents and the friend lists.
     */
    private void loadAllForSync(SearchPM pm) {
        setKeyword(pm.getSearchString());
        boolean fromCurrentDevice = pm.isMyDeviceNeed();
        resultMap.clear();

        for (int i = 0; i < recentContacts.size(); i++) {
            ParsedIdPair pair = recentContacts.getAt(i);
            if (pair == null) {
                break;
            }

            if (objectManager.containsObject(pair.getMajor(), pair.getMinor())) {
                ChatTarget chatTarget = objectManager.getObject(pair.getMajor(), pair.getMinor());
                if (chatTarget.getType() == 4) {
                    continue;
                }
                // Recent person entries (type 0) are left out when they are friends, since friend
                // lists add those later, or when their group type is 103. Entries with group type
                // -1992 are left out only when the request is not from the current device.
                if(chatTarget.getType() == 0)
                {
                    FriendEntry entry = (FriendEntry) chatTarget;
                    if(entry.isFriend() || entry.getGroupType() == 103 || ( !fromCurrentDevice && entry.getGroupType() == -1992)){
                        continue;
                    }
                }
                addItem(chatTarget);
            }
        }

        for (int i = 0; i < friendGroups.size(); i++) {
            FriendList friendList = friendGroups.getAt(i);
            if (friendList == null) {
                break;
            }

            int status = friendList.getStatus();
            if (status == 4) {
                continue;
            }
            if (status == 6) {
                continue;
            }
            if (!fromCurrentDevice && status == -1992) {
                continue;
            }

            int size = friendList.size();
            for (int j = 0; j < size; j++) {
                FriendEntry friendEntry = friendList.getMember(j);
                if (friendEntry != null) {
                    addItem(friendEntry);
                }
            }
        }
        // Without the all-co-group flag, only department trees of type 1 are scanned. With it,
        // every key of the ObjectManager's pid map, up to getPidCount entries, is looked up as a
        // type 3 object.
        if (!pm.isAllCogroupIfNeed())
        {
            for (int i = 0; i < companyGroups.size(); i++) {
                DepartTree departTree = companyGroups.getAt(i);
                if (departTree == null) {
                    break;
                }

                int groupType = departTree.getType();
                if(groupType != 1)
                {
                    continue;
                }

                for (int j = 0; j < departTree.getGroupCount(); j++) {
                    SettingsTable table = departTree.getGroup(j);
                    if (table == null) {
                        return;
                    }
                    if (objectManager.containsObject(3, table.getSetting1())) {
                        addItem(objectManager.getObject(3, table.getSetting1()));
                    }
                }
            }
        } else
        {
            int count = objectManager.getPidCount();
            HashList<Integer,Integer> myPidMap = objectManager.getPidMap();
            for(int i = 0; i < count;i++)
            {
                int cogroupId = myPidMap.keyAt(i);
                if(objectManager.containsObject(3, cogroupId)) {
                    addItem(objectManager.getObject(3, cogroupId));
                }
            }
        }

        for (int i = 0; i < normalGroups.size(); i++) {
            GroupListData groupListData = normalGroups.getAt(i);
            for (int j = 0; j < groupListData.getGroupCount(); j++) {
                addItem(groupListData.getGroup(j));
            }
        }

        for (int i = 0; i < disGroups.size(); i++) {
            DiscussionGroup discGroup = disGroups.getAt(i);
            addItem(discGroup);
        }

        sendResultList();
    }

    /**
     * Lists the same sources as loadAllContacts minus company contacts and web apps, with recents
     * matched at level 2. The user counts as unverified only when its sequence is 0 and it is not
     * verified, for example sequence 0 and verified false; sequence 3 takes the unfiltered path.
     * While unverified, each source below is narrowed further.
     */
    private void replyFilteredGroups(SearchPM pm) {
        setKeyword(pm.getSearchString());
        resultMap.clear();


        GroupDetail gp = service.getCurrentUser();
        boolean unverified = gp.getSequence() == 0 && !gp.getVerified();

        for (int i = 0; i < recentContacts.size(); i++) {
            ParsedIdPair pair = recentContacts.getAt(i);
            if (pair == null) {
                break;
            }
            if (objectManager.containsObject(pair.getMajor(), pair.getMinor())) {
                // While unverified, recent entries whose tag is below the service's login time are left
                // out.
                if(unverified && pair.getTag() < service.getLoginTime()){
                    continue;
                }
                ChatTarget chatTarget = objectManager.getObject(pair.getMajor(), pair.getMinor());
                if (chatTarget.getType() == 4) {
                    continue;
                }
                addItem(chatTarget);
            }
        }

        for (int i = 0; i < friendGroups.size(); i++) {
            FriendList friendList = friendGroups.getAt(i);
            if (friendList == null) {
                break;
            }

            int status = friendList.getStatus();
            if (status == 4) {
                continue;
            }
            if (status == 6) {
                continue;
            }
            if (status == -1992) {
                continue;
            }

            int size = friendList.size();
            for (int j = 0; j < size; j++) {
                FriendEntry friendEntry = friendList.getMember(j);
                if (friendEntry != null) {
                    // While unverified, a friend is kept only when isCollapsedSp holds for its id.
                    if(unverified && !service.getObjectManager().getFriendSpBG().isCollapsedSp(friendEntry.getId())){
                        continue;
                    }
                    addItem(friendEntry);
                }
            }
        }

        for (int i = 0; i < companyGroups.size(); i++) {
            DepartTree departTree = companyGroups.getAt(i);
            if (departTree == null) {
                break;
            }

            for (int j = 0; j < departTree.getGroupCount(); j++) {
                SettingsTable table = departTree.getGroup(j);
                if (table == null) {
                    return;
                }
                if (objectManager.containsObject(3, table.getSetting1())) {
                    // While unverified, a department group is kept only when the current user's
                    // member set contains the row's getSetting9 value.
                    if(unverified && !gp.getMemberSet().contains(table.getSetting9())){
                        continue;
                    }
                    addItem(objectManager.getObject(3, table.getSetting1()));
                }
            }
        }

        for (int i = 0; i < normalGroups.size(); i++) {
            GroupListData groupListData = normalGroups.getAt(i);
            for (int j = 0; j < groupListData.getGroupCount(); j++) {
                GroupInfo2 groupInfo2 = groupListData.getGroup(j);
                // While unverified, a normal group is kept only when its id is in the group
                // manager's excluded id set.
                if(unverified && !service.getObjectManager().getGroupBG().getExcludedIds().contains(groupInfo2.getId())){
                    continue;
                }
                addItem(groupInfo2);
            }
        }

        for (int i = 0; i < disGroups.size(); i++) {
            DiscussionGroup discGroup = disGroups.getAt(i);
            if (discGroup != null) {
                addItem(discGroup);
            }
        }

        sendResultList();
    }

    /**
     * A null keyword becomes "". The lower-cased copy is what matching uses, and the raw keyword
     * is what replies echo back.
     */
    private void setKeyword(String keyword){
        this.keyword = keyword == null?"":keyword;
        this.lowerKeyword = this.keyword.toLowerCase();
    }

    /**
     * Default entry point for adding a target: match level 2 with the self check on.
     */
    private void addItem(ChatTarget target){
        addItemCheckSelf(target,true);
    }

    /**
     * Matches at the given level and keeps the self check.
     */
    private void addItemForLevel(ChatTarget target,int level){
        addItemChecked(target,level,true);
    }

    /**
     * Uses level 2 with the self check chosen by the caller. addItem is its only caller here.
     */
    private void addItemCheckSelf(ChatTarget target,boolean checkSelf){
        addItemChecked(target,2,checkSelf);
    }

    /**
     * Applies the self check, then de-duplication, then keyword matching, in that order. A contact
     * present in both the recents and a friend list is added by the recents pass, and the friend
     * pass returns at containsKey, so it keeps its earlier position.
     */
    private void addItemChecked(ChatTarget target,int level,boolean checkSelf){
        if(checkSelf) {
            // the logged-in user is never listed
            if((target.getId() == this.service.getSessionState().msgKey)){
                return;
            }
        }
        if(resultMap.containsKey(target.getHashKey())){
            return;
        }

        if(target.matchesSearch(level,lowerKeyword)) {
            resultMap.putLast(target.getHashKey(), target);
        }
    }

    /**
     * Untyped reply with a hash key and name per result. It is also the empty reply after reset(),
     * with size 0 and keyword "".
     */
    private void sendResultList(){
        SearchPM searchPM = SearchPM.forSubCmd(0);
        int size = resultMap.size();
        searchPM.setSize2(size);
        for (int i = 0; i < size; i++) {
            ChatTarget target = resultMap.getAt(i);
            searchPM.setObjHashKey(i, target.getHashKey());
            searchPM.setObjName(i, target.getName());
        }
        searchPM.setSearchString(this.keyword);
        service.sendPm(searchPM);
    }

    /**
     * searchAndReply passes the request's filter type as searchType and its search type as tag, so
     * the reply echoes both values of the request.
     */
    private void sendResultWithType(int searchType,int tag){
        SearchPM searchPM = SearchPM.forSubCmd(0);
        int size = resultMap.size();
        searchPM.setSize2(size);
        for (int i = 0; i < size; i++) {
            ChatTarget target = resultMap.getAt(i);
            searchPM.setObjHashKey(i, target.getHashKey());
            searchPM.setObjName(i, target.getName());
        }
        searchPM.setSearchString(this.keyword);
        searchPM.setSearchType(tag);
        searchPM.setFilterType(searchType);
        service.sendPm(searchPM);
    }

    /**
     * Rejects targets the filter does not accept before anything else. There is no self check
     * here. Keyword matching applies only to string searches and uses mEnterpriseIdForName as the
     * level, and any other accepted target is added as is.
     */
    private void addItemIfMatches(ChatTarget target, SearchFilter filter){
        if(!target.accepts(filter)){
            return;
        }

        if(resultMap.containsKey(target.getHashKey())){
            return;
        }

        if(!filter.mIsSearchByString || target.matchesSearch(filter.mEnterpriseIdForName,lowerKeyword)) {
            resultMap.putLast(target.getHashKey(), target);
        }
    }

    /**
     * Reached only from sub command 16 with a non-null filter, so an empty keyword is possible
     * here.
     */
    private void searchAndReply(SearchPM pm) {
        search(pm.getFilter(),pm.getSearchString());
        sendResultWithType(pm.getFilterType(),pm.getSearchType());

    }

    /**
     * Each filter flag enables one source, in the fixed order below, and all sources add into the
     * shared resultMap, which is returned as the live map. When mIsSearchByString is false the
     * keyword is not updated, so the reply echoes the keyword of the previous command.
     */
    private HashList<String, ChatTarget> search(SearchFilter filter,String keyword){
        if(filter.mIsSearchByString){
            setKeyword(keyword);
        }
        resultMap.clear();

        int size;
        if(filter.mIsSearchRecent) {
            size = recentContacts.size();
            for (int i = 0; i < size; i++) {
                ParsedIdPair pair = recentContacts.getAt(i);
                if (pair == null) {
                    break;
                }

                // The presence check uses the pair's key, while the object itself is fetched by
                // major and minor.
                if (objectManager.containsObjectKey(pair.getKey())) {
                    addItemIfMatches(objectManager.getObject(pair.getMajor(), pair.getMinor()), filter);
                }
            }
        }

        // Unlike the other handlers, this scan includes friend lists of every status.
        if(filter.mIsSearchFriendSp) {
            size = friendGroups.size();
            for (int i = 0; i < size; i++) {
                FriendList friendList = friendGroups.getAt(i);
                if (friendList == null) {
                    break;
                }

                int friendCount = friendList.size();
                for (int j = 0; j < friendCount; j++) {
                    FriendEntry friendEntry = friendList.getMember(j);
                    if (friendEntry != null) {
                        addItemIfMatches(friendEntry, filter);
                    }
                }
            }
        }

        if(filter.mIsSearchCompanyContact)
        {
            // An id of -1 means every company. A company is skipped when the cache manager has no
            // object for it or that object's group id is 2.
            int cogroupId = filter.mEnterpriseIdForSearch;
            boolean checkCogroup = (cogroupId != -1);
            for(CompanyContactData data : objectManager.getPushBG().getAllObjects()) {
                ObjectOptions oo = service.getCacheManager().getObject(data.getCompanyId());
                if(oo == null || oo.getGroupId() == 2){
                    continue;
                }
                if (checkCogroup && cogroupId != data.getCompanyId()) {
                    continue;
                }

                UniqueList<Integer> memIdList = data.getSelectedMemberIds();
                int len = memIdList.size();
                final int uid = service.getSessionState().msgKey;
                for(int i = 0; i < len; i++){
                    int id = memIdList.get(i);
                    // the logged-in user is looked up under type 99
                    int groupType = (uid == id) ? 99 : 0;
                    if(objectManager.containsObject(groupType, id)) {
                        addItemIfMatches(objectManager.getObject(groupType, id), filter);
                    }
                }
            }
        }

        if(filter.mIsSearchInDisGroup) {
            // The discussion group, normal group and co group member sections all read filter.mId,
            // so if several of these flags are set, the same id is looked up in each kind of
            // group.
            int disGroupId = filter.mId;
            if (objectManager.containsFriendSp(disGroupId)) {
                DiscussionGroup disGroup = service.getObjectManager().getFriendSp(disGroupId);
                final int uid = service.getSessionState().msgKey;
                for(int i = 0; i < disGroup.getMemberCount(); i++){
                    int id = disGroup.getMember(i);
                    int groupType = (uid == id) ? 99 : 0;
                    if(objectManager.containsObject(groupType, id)) {
                        addItemIfMatches(objectManager.getObject(groupType, id), filter);
                    }
                }
            }
        }

        if(filter.mIsSearchInNormalGroup) {
            int norGroupId = filter.mId;
            if(objectManager.containsNorGroup(norGroupId)) {
                GroupInfo2 norGroup = service.getObjectManager().getNorGroup(norGroupId);
                HashList<Integer, Integer> map = norGroup.collectMemberRoles();
                if(map != null){
                    final int uid = service.getSessionState().msgKey;
                    for(int i = 0; i < map.size(); i++){
                        int key = map.keyAt(i);

                        // Each member is looked up as type 99 when it is the session user and as
                        // type 0 otherwise. Only type 0 entries get setLastSeen, taken from the
                        // role map value.
                        int groupType = (uid == key) ? 99 : 0;
                        if(objectManager.containsObject(groupType, key)) {
                            if (objectManager.containsObject(groupType, key)) {
                                ChatTarget target = objectManager.getObject(groupType, key);
                                if (groupType == 0) {
                                    FriendEntry entry = (FriendEntry)target;
                                    entry.setLastSeen(map.get(key));
                                }
                                addItemIfMatches(target, filter);
                            }
                        }
                    }
                }
            }
        }

        if(filter.mIsSearchInCoGroup) {
            int coGroupId = filter.mId;
            if (objectManager.containsCoGroup(coGroupId)) {
                DepartMember coGroup = service.getObjectManager().getCoGroup(coGroupId);
                if (coGroup.collectMemberIds() != null) {
                    // Like replyGroupMembers, the role map is read only when collectMemberIds is
                    // non-null. Its keys are member ids and its values become the lastSeen of each
                    // entry.
                    HashList<Integer, Integer> map = coGroup.collectMemberRoles();                    int mapSize = map.size();
                    final int uid = service.getSessionState().msgKey;
                    for (int i = 0; i < mapSize; i++) {
                        int key = map.keyAt(i);

                        int groupType = (uid == key) ? 99 : 0;
                        if (objectManager.containsObject(groupType, key)) {
                            if (objectManager.containsObject(groupType, key)) {
                                ChatTarget target = objectManager.getObject(groupType, key);
                                if (groupType == 0) {
                                    FriendEntry entry = (FriendEntry)target;
                                    entry.setLastSeen(map.get(key));
                                }
                                addItemIfMatches(target, filter);
                            }
                        }
                    }
                }
            }
        }

        // Same department rows as the other handlers, but here a null row ends only the scan of
        // its tree.
        if(filter.mIsSearchCoGroup) {
            size = companyGroups.size();
            for (int i = 0; i < size; i++) {
                DepartTree departTree = companyGroups.getAt(i);
                if (departTree == null) {
                    break;
                }
                int groupCount = departTree.getGroupCount();
                for (int j = 0; j < groupCount; j++) {
                    SettingsTable table = departTree.getGroup(j);
                    if (table == null) {
                        break;
                    }
                    if (objectManager.containsObject(3, table.getSetting1())) {
                        addItemIfMatches(objectManager.getObject(3, table.getSetting1()),filter);
                    }
                }
            }
        }

        // Looks up every key of the pid map as a type 3 object, regardless of department tree
        // type.
        if(filter.mIsSearchFullCoGroup) {
            int pidCount = objectManager.getPidCount();
            HashList<Integer,Integer> myPidMap = objectManager.getPidMap();
            for(int i = 0; i < pidCount;i++)
            {
                int cogroupId = myPidMap.keyAt(i);
                if(objectManager.containsObject(3, cogroupId)) {
                    addItemIfMatches(objectManager.getObject(3, cogroupId),filter);
                }
            }
        }

        if(filter.mIsSearchNormalGroup) {
            for (int i = 0; i < normalGroups.size(); i++) {
                GroupListData groupListData = normalGroups.getAt(i);
                for (int j = 0; j < groupListData.getGroupCount(); j++) {
                    addItemIfMatches(groupListData.getGroup(j),filter);
                }
            }
        }

        if(filter.mIsSearchDisGroup) {
            for (int i = 0; i < disGroups.size(); i++) {
                DiscussionGroup discGroup = disGroups.getAt(i);
                if (discGroup != null) {
                    addItemIfMatches(discGroup,filter);
                }
            }
        }

        // Unlike loadAllContacts, every web app goes through the filter here, not only id 6.
        if(filter.mIsSearchWebApp) {
            final int size1 = webApps.size();
            for (int i = 0; i < size1; i++) {
                WebAppObject obj = webApps.getAt(i);
                addItemIfMatches(obj,filter);
            }
        }

        // Forced keys still pass through accepts and keyword matching. Keys the ObjectManager does
        // not hold are skipped.
        if(!CollectionUtils.isEmptyCollection(filter.mForceSearchList))
        {
            for(String forcedId : filter.mForceSearchList)
            {
                if(!objectManager.containsObjectKey(forcedId)){
                    continue;
                }
                addItemIfMatches(objectManager.getObjectByKey(forcedId),filter);
            }
        }

        // Walking the top list backwards and moving each hit to the front leaves the results in
        // top-list order. With top list [A, B] and results [X, A, B], the step for B gives [B, X,
        // A] and the step for A gives [A, B, X]. Keys that are not in the results are ignored.
        for(int i = filter.mTopList.size() - 1; i >= 0; i--)
        {
            ChatTarget beTop = resultMap.remove(filter.mTopList.get(i));
            if(beTop != null) {
                resultMap.putFirst(beTop.getHashKey(), beTop);
            }
        }
        return resultMap;
    }
    /**
     * Re-reads the five list references that can be replaced between commands. webApps is not
     * re-read and keeps the map taken in the constructor.
     */
    public void refresh() {
        this.initialized = true;
        recentContacts = objectManager.getRecentlyBG().getRecentList();
        friendGroups = objectManager.getFriendSpBG().getFriendSps();
        companyGroups = objectManager.getGroupBG().getDepartGroups();
        normalGroups = objectManager.getGroupBG().getCoGroups();
        disGroups = objectManager.getGroupBG().getPendingJoins();
    }

    /**
     * Clears the keyword and the results. lowerKeyword keeps its last value.
     */
    private void reset(){
        this.keyword = "";
        resultMap.clear();
    }

    private CoService service;
    private ObjectManager objectManager;
    private HashList<Integer,FriendList> friendGroups;
    private HashList<Integer,DepartTree> companyGroups;
    private HashList<Integer,GroupListData> normalGroups;
    private HashList<Integer,DiscussionGroup> disGroups;
    /**
     * Recent conversations as id pairs. A pair's major and minor values address an object in the
     * ObjectManager.
     */
    private HashList<String,ParsedIdPair> recentContacts;
    private HashList<Integer,WebAppObject> webApps;

    /**
     * Insertion-ordered results keyed by target hash key. Its order is the order of every reply,
     * and search() returns this same instance.
     */
    private HashList<String, ChatTarget> resultMap = new HashList<>();
    private String keyword = "";
    /**
     * Stays null until the first setKeyword. search() calls matchesSearch only for string
     * searches, which set it first.
     */
    private String lowerKeyword = null;
    private boolean initialized = false;


}
