/*
 * Keeps contact data for every company the user belongs to and tracks which one is current.
 * initCurrentCompany has to run first, because it fills companyMap and picks the current company,
 * and every later query, click and refresh works on that company. The notifyRefresh and
 * notifySearch methods queue requests through the activity. The handlers installed by
 * registerHandlers rebuild the letter list, the department tree, the member selections and the
 * search results from the replies, then notify listeners by string key: "0" for the letter list,
 * "1" for departments and "3" for search. Contact and department objects come from one itemCache,
 * so an info update applied to a cached object reaches every list that holds it.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.SettingsTable;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.DayViewData;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.viewData.ItemWrapper;
import com.selnotec.main.viewData.TextItem;
import com.selnotec.main.viewData.UserViewData;

import java.util.Hashtable;
import java.util.LinkedList;

public class CompanyContactManager extends ListenerHolder {
    /**
     * Cache of contact and department objects, keyed by ChatTarget.makeHashKey, and shared by all
     * companies and lists. The object-info handler looks up incoming keys here, so only objects
     * already created through obtainContact or obtainDepartment receive updates.
     */
    private Hashtable<String, BaseViewData> itemCache = null;
    private HashList<Integer, CompanyData> companyMap = null;
    private CompanyData currentCompany = null;
    /**
     * Search hits keyed by member index. A single list serves every company, and each search reply
     * clears it and fills it again.
     */
    private HashList<Integer, TextItem> searchResults = null;
    /**
     * Member wrappers for each department, keyed by department index and shared by all companies.
     * The department reply clears and refills the lists for the departments it carries.
     */
    private HashList<Integer, HashList<Integer, ItemWrapper>> memberSelections = null;

    public CompanyContactManager() {
        super();
        itemCache = new Hashtable<>();
        companyMap = new HashList<>();
        searchResults = new HashList<>();
        memberSelections = new HashList<>();
    }

    /**
     * Per-company state: members in letter order keyed by user id, a letter-to-row index, the
     * department tree, and flags recording whether each kind of reply has arrived.
     */
    private class CompanyData {
        private int id;
        private String name;
        private HashList<Integer, TextItem> contactMap = null;
        /**
         * Maps a character code ('#', 'A' to 'Z') to the row where that letter's members start in
         * contactMap.
         */
        private HashList<Integer, Integer> letterIndex = null;
        private GroupTreeList group = null;
        private HashList<Integer, HashList<Integer, ItemWrapper>> selectionMap = null;
        /**
         * Set to true by the reply handlers even when this company is not current, so a later
         * switch can show the data without asking again; nothing here sets them back to false.
         */
        private boolean loaded = false;
        private boolean deptLoaded = false;

        CompanyData(int id) {
            this.id = id;
            contactMap = new HashList<>();
            letterIndex = new HashList<>();
            group = new GroupTreeList(1);
            selectionMap = new HashList<>();
        }

        int getId() {
            return id;
        }

        String getName() { return name; }

        void setName(String name) {this.name = name; }

        /**
         * Type 0 reads this company's letter list. Type 3 reads the manager-wide searchResults,
         * which is shared by all companies; position is the row in the list. Any other
         * type gives null, which openContactItem logs and ignores.
         */
        HeadViewData getItem(int type, int position) {
            switch (type) {
                case 0:
                    return contactMap.getAt(position);

                case 3:
                    return searchResults.getAt(position);
            }

            return null;
        }

        boolean isLoaded() {
            return loaded;
        }
        void setLoaded(boolean yes) { loaded = yes; }

        boolean isDeptLoaded() {
            return deptLoaded;
        }
        void setDeptLoaded(boolean yes) { deptLoaded = yes; }

        HashList<Integer, TextItem> getContacts() {
            return contactMap;
        }

        HashList<Integer, Integer> getLetterIndexMap() {
            return letterIndex;
        }

        GroupTreeList getGroupData() { return group; }
    }

    /**
     * Returns the name of the chosen company, or null if user data is missing or no company
     * qualifies. It creates a CompanyData for every company, blocked ones included, but only
     * companies that are not blocked and whose contacts limit is not 2 can become current.
     */
    @Nullable
    public String initCurrentCompany(MainApp mainApp) {
        UserViewData userViewData = mainApp.getUserViewData();
        if (userViewData == null) {
            AppLogger.logError("companyContact~", "CompanyContactsFG(initCompanyInfo) : userViewData is null");
            return null;
        }

        LinkedList<DayViewData> list = userViewData.getDayValues();
        int selectedId = mainApp.findEnterpriseIdByName("type_company_contact");
        for (DayViewData dayViewData : list) {
            int id = dayViewData.getDayNumber();
            CompanyData companyData = new CompanyData(id);
            companyData.setName(dayViewData.getDetailTitle());
            companyMap.putLast(id, companyData);
            if (mainApp.isEnterpriseBlocked(id))
                continue;

            if (userViewData.getContactsLimit(id) == 2)
                continue;

            // The saved selection wins whenever it qualifies, even after an earlier company was
            // taken as fallback. For example, with companies 5 and 7 both qualifying and 7 saved,
            // 5 is taken first and then replaced by 7.
            if (selectedId == id)
                currentCompany = companyData;

            if (currentCompany == null)
                currentCompany = companyData;
        }

        if (currentCompany == null)
            return null;

        int currentId = currentCompany.getId();
        // Saves the choice when it fell back, so the next start finds it directly.
        if (currentId != selectedId)
            mainApp.updateEnterpriseSelection("type_company_contact", currentId);

        return currentCompany.getName();
    }

    /**
     * Returns true only when the renamed company is the current one, which tells the caller that
     * the displayed title needs refreshing.
     */
    public boolean setCompanyName(int id, String name) {
        CompanyData companyData = companyMap.get(id);
        if (companyData == null)
            return false;

        companyData.setName(name);

        return companyData == currentCompany;
    }

    /**
     * Removes the company from companyMap and reports whether the removed entry was the current
     * company. An unknown id gives false.
     */
    public boolean isCurrentCompany(int id) {
        CompanyData companyData = companyMap.remove(id);
        if (companyData == null)
            return false;

        return companyData == currentCompany;
    }

    public LinkedList<Integer> getCompanyIds() {
        return companyMap.keys();
    }

    public String getCompanyName(int id) {
        CompanyData companyData = companyMap.get(id);
        if (companyData == null)
            return "";

        return companyData.getName();
    }

    /**
     * After this call itemCache, searchResults and memberSelections are null, so the getters and
     * handlers that use them must not run again; companyMap is kept.
     */
    @Override
    public void release() {
        super.release();

        itemCache = null;
        searchResults = null;
        memberSelections = null;
        currentCompany = null;
    }

    /**
     * Switches the current company and returns true only when a switch happened. It returns false
     * without switching when user data is missing (showing a loading message), when the id is
     * unknown or already current, when checkEnterpriseAccess returns true, or when the contacts
     * limit is 2 (showing a closed message).
     */
    public boolean setCurrentCompany(BaseActivity parentActivity, int id) {
        MainApp mainApp = parentActivity.getMainApp();
        UserViewData userViewData = mainApp.getUserViewData();
        if (userViewData == null) {
            parentActivity.showMessage(parentActivity.getStringRes(R.string.msg_loading_please_hold_on));
            AppLogger.logError("companyContact~", "CompanyContactsFG(setCurrentCompany) : userViewData is null");
            return false;
        }

        CompanyData companyData = companyMap.get(id);
        if (companyData == null)
            return false;

        if (currentCompany == companyData)
            return false;

        if (parentActivity.getMainApp().checkEnterpriseAccess(id))
            return false;

        if (userViewData.getContactsLimit(id) == 2) {
            parentActivity.showMessage(parentActivity.getStringRes(R.string.company_contact_is_closed));
            return false;
        }

        // Persists the choice first, then notifies both the letter list ("0") and the department
        // tree ("1"), so views reload from the new company's cached data.
        mainApp.updateEnterpriseSelection("type_company_contact", id);
        currentCompany = companyData;
        notifyDataChanged(String.valueOf(0));
        notifyDataChanged(String.valueOf(1));

        return true;
    }

    public int getCompanyCount() {
        return companyMap.size();
    }

    /**
     * -1 means no company has been chosen yet.
     */
    public int getCurrentCompanyId() {
        if (currentCompany == null)
            return -1;

        return  currentCompany.getId();
    }

    public String getCurrentCompanyName() {
        if (currentCompany == null)
            return null;

        return currentCompany.getName();
    }

    public HashList<Integer, TextItem> getCurrentMembers() {
        if (currentCompany == null)
            return null;

        return currentCompany.getContacts();
    }

    public HashList<Integer, Integer> getCurrentLetterIndex() {
        if (currentCompany == null)
            return null;

        return currentCompany.getLetterIndexMap();
    }

    public HashList<Integer, TextItem> getSearchResults() {
        return searchResults;
    }

    public GroupTreeList getCurrentGroups() {
        if (currentCompany == null)
            return null;

        return currentCompany.getGroupData();
    }

    /**
     * Returns null for a department whose members have not yet arrived in a department reply.
     */
    public HashList<Integer, ItemWrapper> getMemberSelections(int id) {
        return memberSelections.get(id);
    }

    public boolean isCurrentLoaded() {
        return currentCompany != null && currentCompany.isLoaded();
    }

    public boolean isCurrentDeptLoaded() {
        return currentCompany != null && currentCompany.isDeptLoaded();
    }

    /**
     * Queues a member query with sub command 15 carrying the current company id in slot 0. The
     * reply handler reads that slot back to find which company to fill. Returns false when there
     * is no current company.
     */
    public boolean notifyRefreshAllByLetter(BaseActivity parentActivity) {
        if (currentCompany == null) {
            AppLogger.logError("companyContact~", "CompanyContactsFG(notifyBGRefreshAllDataByLetter) : currentCompany is error");
            return false;
        }

        ProcessPacket packet = ProcessPacket.createMemberQuery(15);
        AppLogger.logFatal("companyContact~", "CompanyContactsFG(notifyBGRefreshAllDataByLetter) : " + currentCompany.getId());
        packet.setValue44(0, currentCompany.getId());
        parentActivity.addTask(packet);

        return true;
    }

    /**
     * Same request as the letter refresh, but with sub command 16; the reply rebuilds the
     * department tree and member selections.
     */
    public void notifyRefreshAllByDepartment(BaseActivity parentActivity) {
        if (currentCompany == null) {
            AppLogger.logError("companyContact~", "CompanyContactsFG(notifyBGRefreshAllDataByDepartment) : currentCompany is error");
            return;
        }

        ProcessPacket packet = ProcessPacket.createMemberQuery(16);
        packet.setValue44(0, currentCompany.getId());
        parentActivity.addTask(packet);
    }

    /**
     * Queues a search limited to the current company. Results arrive on command 9 and replace
     * searchResults.
     */
    public void notifySearchCompanyContacts(BaseActivity parentActivity, String keywords) {
        if (currentCompany == null) {
            AppLogger.logError("companyContact~", "CompanyContactsFG(notifyBGSearchCompanyContacts) : currentCompany is error");
            return;
        }

        SearchPM searchPM = SearchPM.forSubCmd(10);
        searchPM.setSearchString(keywords);
        searchPM.setEnterpriseId(0, currentCompany.getId());
        parentActivity.addTask(searchPM);
    }

    /**
     * Returns the one shared TextItem for a user, creating it on first use. The user's own entry
     * is keyed with type 99 and everyone else with type 0, so the two never share an object even
     * with the same index.
     */
    @NonNull
    private TextItem obtainContact(int index, boolean isMe) {
        String key = ChatTarget.makeHashKey(isMe ? 99 : 0, index);
        TextItem item = (TextItem) itemCache.get(key);
        if (item == null) {
            item = new TextItem(key);
            itemCache.put(key, item);
        }
        return item;
    }

    /**
     * Shared department node keyed with type 3, created on first use.
     */
    private GroupNode obtainDepartment(int index) {
        String key = ChatTarget.makeHashKey(3, index);
        GroupNode node = (GroupNode) itemCache.get(key);
        if (node == null) {
            node = new GroupNode(index);
            itemCache.put(key, node);
        }
        return node;
    }

    /**
     * Returns the member list for a department, creating and registering an empty one on first
     * use.
     */
    private HashList<Integer, ItemWrapper> obtainMemberSelections(int index) {
        HashList<Integer, ItemWrapper> selected = memberSelections.get(index);
        if (selected == null) {
            selected = new HashList<>();
            memberSelections.putLast(index, selected);
        }

        return selected;
    }

    /**
     * Resolves the clicked row through CompanyData.getItem; rows the type does not cover give
     * null, which openContactItem logs and ignores.
     */
    public void clickCompanyItem(BaseActivity parentActivity, int viewType, int position) {
        if (currentCompany == null) {
            AppLogger.logError("companyContact~", "CompanyContactsFG(clickItem) : companyContactData is null");
            return;
        }

        HeadViewData headViewData = currentCompany.getItem(viewType, position);
        openContactItem(parentActivity, headViewData);
    }

    public void openContactItem(BaseActivity parentActivity, HeadViewData headViewData) {
        if (headViewData == null) {
            AppLogger.logFatal("companyContact~", "CompanyContactsFG(clickItem) : viewData is null");
            return;
        }

        // Type 99 marks the signed-in user, who opens the own-profile screen instead of a contact
        // detail.
        if (headViewData.getType() == 99) {
            ActivitySwitcher.switchToMyInformation(parentActivity);
        } else {
            ActivitySwitcher.switchToFriendDetail(parentActivity, headViewData.getKey());
        }
    }

    /**
     * Installs three handlers on the activity: command 11 for member and department replies,
     * command 9 for search replies, and command 2 for object-info updates. Each handler mutates
     * the shared state and then notifies listeners.
     */
    public void registerHandlers(BaseActivity parentActivity) {
        parentActivity.registerHandler(11, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessPacket packet = ProcessPacket.fromBundle(msg.getData());
                int subCMD = packet.getSubCMD();

                switch (subCMD) {
                    // Letter reply. It finds the company by the id echoed in slot 0, so replies
                    // for a company that is not current are still stored; an unknown id exits the
                    // handler.
                    case 15:
                        int id = packet.getValue44(0);
                        CompanyData companyData = companyMap.get(id);
                        if (companyData == null) {
                            AppLogger.logFatal("companyContact~", "CompanyContactsFG(onBackGroundMsg, SUB_GET_COMPANY_CONTACT_FOR_LETTER) : companyContactData is null" + id);
                            return;
                        }
                        companyData.setLoaded(true);
                        HashList<Integer, TextItem> memberList = companyData.getContacts();
                        HashList<Integer, Integer> letterList = companyData.getLetterIndexMap();
                        memberList.clear();
                        letterList.clear();

                        // The packet holds one group per header letter. currentIndex sums group
                        // sizes, so currentIndex - group is the first row of the current group.
                        int letter = 'A';
                        int size = packet.getCount16();
                        int currentIndex = 0;
                        // '#' always maps to row 0, wherever '#' groups appear in the packet.
                        letterList.putLast((int) ('#'), currentIndex);
                        AppLogger.logVerbose("CompanyContactsFG,SUB_REFRESH_COMPANY_MEMBER,SpSize:" + size);

                        // self stays -1 when user data is missing, so no member is then keyed as
                        // the user.
                        int self = -1;
                        UserViewData userViewData = parentActivity.getMainApp().getUserViewData();
                        if (userViewData != null)
                            self = userViewData.getIndex();

                        for (int i = 0; i < size; ++i) {
                            String header = packet.getName15(i);
                            String[] userNames = packet.getLetterNames(i);
                            int[] userIds = packet.getLetterIds(i);
                            int group = packet.getValue17(i);
                            char head = header.charAt(0);
                            currentIndex += group;
                            // Headers outside 'A' to 'Z', including lowercase ones such as 'a',
                            // have their members labelled "#" and add no letter entries.
                            if ('A' > head || head > 'Z') {
                                header = "#";
                            } else {
                                // every letter up to this header starts at the header's first member
                                for (; letter <= head; ++letter) {
                                    letterList.putLast(letter, currentIndex - group);
                                }
                            }

                            for (int j = 0; j < group; ++j) {
                                TextItem item = obtainContact(userIds[j], userIds[j] == self);
                                item.setTitle(userNames[j]);
                                item.setText(header);
                                memberList.putLast(userIds[j], item);
                            }
                        }
                        // Letters after the last header point past the end. For example, groups
                        // "A" of 2 and "C" of 3 give A→0, B→2, C→2, and D through Z→5.
                        for (; letter <= 'Z'; ++letter) {
                            letterList.putLast(letter, currentIndex);
                        }

                        // The letter list is notified only for the current company; other
                        // companies keep their data for a later switch.
                        if (currentCompany == companyData) {
                            CompanyContactManager.this.notifyDataChanged(String.valueOf(0));
                        }
                        break;

                    // Department reply. The tree is cleared and rebuilt, while node objects are
                    // reused from itemCache, so views holding a node see the new values.
                    case 16:
                        id = packet.getValue44(0);
                        companyData = companyMap.get(id);
                        if (companyData == null) {
                            AppLogger.logFatal("companyContact~", "CompanyContactsFG(SUB_GET_COMPANY_CONTACT_FOR_DEPART) : companyContactData is null");
                            return;
                        }
                        companyData.setDeptLoaded(true);

                        GroupTreeList groupTreeList = companyData.getGroupData();
                        groupTreeList.clear();
                        userViewData = parentActivity.getMainApp().getUserViewData();
                        self = -1;
                        if (userViewData != null)
                            self = userViewData.getIndex();

                        for (SettingsTable data : packet.deserializeMembers()) {
                            int index = data.getSetting1();
                            GroupNode node = obtainDepartment(index);
                            node.setLevel(data.getSetting4());
                            node.setChildIndex(data.getSetting2());
                            node.setVisibility(data.getSetting5());
                            node.setFlagValue(data.getSetting6());
                            node.setLoading(data.getSetting7() == 1);
                            node.updateChildVisibility(data.getSetting8());
                            groupTreeList.addItem(data.getSetting1(), node);

                            HashList<Integer, ItemWrapper> selectedMembers = obtainMemberSelections(index);
                            selectedMembers.clear();
                            // Member ids and flags are looked up by department index, not by loop
                            // position. When either array is missing or their lengths differ, the
                            // department ends up with an empty member list.
                            int[] memberIds = packet.getLetterIds(index);
                            boolean[] memberSelected = packet.getLetterFlags(index);
                            int count = 0;
                            if (memberIds != null && memberSelected != null
                                    && memberIds.length == memberSelected.length)
                                count = memberIds.length;

                            for (int i = 0; i < count; ++i) {
                                TextItem item = obtainContact(memberIds[i], memberIds[i] == self);
                                ItemWrapper wrapper = new ItemWrapper(item);
                                wrapper.setSelected(memberSelected[i]);
                                selectedMembers.putLast(memberIds[i], wrapper);
                            }
                        }

                        // Notified even when the reply is for a company other than the current
                        // one.
                        CompanyContactManager.this.notifyDataChanged(String.valueOf(1));
                        break;
                }
            }
        });

        parentActivity.registerHandler(9, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                SearchPM packet = SearchPM.fromBundle(msg.getData());
                // Only sub command 0 with search type 4 is handled here; other search replies are
                // ignored.
                if (packet.getSubCMD() != 0)
                    return;

                int type = packet.getSearchType();
                if (type != 4)
                    return;

                searchResults.clear();
                int count = packet.getSize2();
                for (int i = 0; i < count; ++i) {
                    // parseHashKey gives [type, index]. Type 99 marks the user's own entry, which
                    // keeps the same cached object as in the other lists.
                    int[] info = ChatTarget.parseHashKey(packet.getObjHashKey(i));
                    TextItem textItem = CompanyContactManager.this.obtainContact(info[1], info[0] == 99);
                    textItem.setTitle(packet.getObjName(i));
                    searchResults.putLast(info[1], textItem);
                }

                // The second argument tells listeners whether any hit came back.
                notifyDataChanged(String.valueOf(3), count > 0);
            }
        });

        // Object-info updates with sub command 3 refresh cached contacts and department nodes in
        // place, looked up by the key carried in each entry's text.
        parentActivity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage messageWrapper = ObjectInfoMessage.fromBundle(msg.getData());
                if (messageWrapper.getSubCMD() != 3)
                    return;

                int size = messageWrapper.getLevel();
                boolean updated = false;
                for (int i = 0; i < size; ++i) {
                    BaseViewData data = itemCache.get(messageWrapper.getText(i));
                    if (data == null)
                        continue;

                    int id = data.getIndex();
                    // Cases 0 and 99 treat the cached object as a contact and case 3 as a
                    // department node, matching the key types that obtainContact and
                    // obtainDepartment use.
                    switch (messageWrapper.getItemWidth(i)) {
                        case 0:
                        case 99:
                            TextItem textItem = (TextItem) data;

                            textItem.setTitle(messageWrapper.getTitle(i));
                            textItem.setCustomText(messageWrapper.getRemark(i));
                            textItem.setSubtitle(messageWrapper.getUrl(i));
                            textItem.setHeadUrl(messageWrapper.getImageUrl(i));
                            textItem.setMemo(messageWrapper.getIconUrl(i));
                            textItem.setDisplayText(messageWrapper.getNote(i));
                            HashList<Integer, DayViewData> subList = textItem.getDayMap();
                            // With the primary flag set, each listed sub id's day entry gets the
                            // new title and subtitle, and the item is marked selected.
                            if (messageWrapper.getPrimaryFlag()) {
                                int count = messageWrapper.getCapacity(i);
                                for (int j = 0; j < count; ++j) {
                                    int subId = messageWrapper.getSubValue(i, j);
                                    subList.remove(subId);
                                    DayViewData dayViewData = textItem.getOrCreateDay(subId);
                                    dayViewData.setSubtitle(messageWrapper.getSubDetail(i, j));
                                    dayViewData.setTitle(messageWrapper.getSubLabel(i, j));
                                }
                                count = subList.size();
                                for (int j = 0; j < count; ++j) {
                                    textItem.hasDay(subList.keyAt(j));
                                }

                                textItem.setSelected(true);
                            }

                            // Contacts are announced one by one by index. The search view ("3") is
                            // told only when the contact is among the current search hits.
                            notifyWithText(String.valueOf(0), String.valueOf(id));
                            notifyWithText(String.valueOf(2), String.valueOf(id));
                            if (searchResults.containsKey(id)) {
                                notifyWithText(String.valueOf(3), String.valueOf(id));
                            }
                            break;

                        case 3:
                            GroupNode node = (GroupNode) data;

                            node.setLabel(messageWrapper.getTitle(i));
                            node.setSubtitle(messageWrapper.getUrl(i));
                            node.setMsgHintFlag(messageWrapper.getWeight(i));
                            node.setViewType(messageWrapper.getStatus(i));
                            node.setLoading(messageWrapper.isEnabled(i));
                            node.setDisabled(messageWrapper.isChecked(i));
                            node.setEnabled(messageWrapper.isRead(i));
                            node.setChildIndex(messageWrapper.getPriority(i));
                            node.setSelected(true);

                            updated = true;
                            break;
                    }
                }

                // Department changes are gathered into a single tree notification after the whole
                // batch.
                if (updated)
                    CompanyContactManager.this.notifyDataChanged(String.valueOf(1));
            }
        });
    }
}
