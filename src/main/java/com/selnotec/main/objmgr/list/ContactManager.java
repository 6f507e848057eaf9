/*
 * Builds and refreshes a contact list from messages routed through a BaseActivity, and tells
 * ListenerHolder listeners when it changes. On command 39 with subcommand 37, the contacts are
 * rebuilt section by section in message order, along with a table from letter to starting index.
 * Each section also queues an ObjectInfoMessage that lists its items' keys. On command 2 with
 * subcommand 3, the returned per-object URLs are written onto contacts matched by id. TextItem
 * objects come from a cache that outlives rebuilds, so the same uid and self flag always give back
 * the same instance.
 */
package com.selnotec.main.objmgr.list;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupTreeList;
import com.selnotec.main.viewData.ItemWrapper;
import com.selnotec.main.viewData.TextItem;
import com.selnotec.main.viewData.UserViewData;

import java.util.Hashtable;

public class ContactManager extends ListenerHolder {
    private ContactStore store;
    /**
     * Keyed by ChatTarget hash key and filled only by obtainItem; entries are never removed here,
     * so items survive every rebuild of the contact list.
     */
    private Hashtable<String, BaseViewData> contactCache = null;
    /**
     * Stays -1 until setSelectedId is called.
     */
    private int selectedId = -1;

    public ContactManager() {
        this.store = new ContactStore();
        contactCache = new Hashtable<>();
    }

    public ContactStore getStore() {
        return store;
    }

    /**
     * Both handlers finish by calling notifyDataChanged with key "0". That way listeners refresh
     * after the list is rebuilt and again after icon info arrives.
     */
    public void registerHandlers(BaseActivity activity) {
        // Rebuild handler: contacts and letterPositions are cleared and refilled in place, but the
        // sortKeys and searchKeys tables are left as they were.
        activity.registerHandler(39, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                MemberListPM mlpm = MemberListPM.fromBundle(bd);
                switch (mlpm.getSubCMD()) {
                    case 37:
                        ContactStore cs = getStore();
                        HashList<Integer, TextItem> contacts = cs.getContacts();
                        HashList<Integer, String> sortKeys = cs.getSortKeys();
                        HashList<Integer, String> searchKeys = cs.getSearchKeys();
                        HashList<Integer, Integer> letterPositions = cs.getLetterPositions();
                        contacts.clear();
                        letterPositions.clear();
                        int spSize = mlpm.getSectionCount();
                        // '#' always maps to index 0, before any letter is filled in.
                        letterPositions.putLast((int) '#', 0);
                        AppLogger.logVerbose("NetDiskPermissionFG,SUB_GET_MEMBER_FOR_LETTER,SpSize:" + spSize);
                        // prevLetter is the next letter that still needs a position, and prevCount
                        // is the running number of contacts up to and including the current
                        // section.
                        int prevLetter = 'A';
                        int prevCount = 0;
                        MainApp mainApp = activity.getMainApp();
                        int selfUID = -1;
                        // With no current user, selfUID stays -1, so no member gets the self flag.
                        UserViewData self = mainApp.getUserViewData();
                        if(self != null) {
                            selfUID = self.getIndex();
                        }
                        for (int sp = 0; sp < spSize; ++sp) {
                            String key = mlpm.getSectionNameAt(sp);
                            String[] list = mlpm.getSectionNamesAt(sp);
                            int[] members = mlpm.getSectionUidsAt(sp);
                            int countOfSp = mlpm.getSectionSizeAt(sp);
                            int letter = key.charAt(0);
                            prevCount += countOfSp;
                            // Only uppercase A to Z count as letters; any other first character,
                            // including lowercase, puts the section under "#" and adds no letter
                            // entries. Worked example: sections A(3), C(2), then "#"(1) give A→0,
                            // then B→3 and C→3 on the C section, and D to Z→6 after the loop. A
                            // letter with no section of its own points at the next section that
                            // exists.
                            if ('A' <= letter && letter <= 'Z') {
                                // 每个字母映射到本组在contacts中的起始下标
                                for (; prevLetter <= letter; ++prevLetter) {
                                    letterPositions.putLast(prevLetter, prevCount - countOfSp);
                                }
                            } else {
                                key = "#";
                            }
                            // One request per section; its level carries the item count, which the
                            // command-2 handler reads back through getLevel as the number of
                            // entries.
                            ObjectInfoMessage oim = ObjectInfoMessage.create(7);
                            oim.setLevel(countOfSp);
                            for (int i = 0; i < countOfSp; ++i) {
                                // 如果memberList的id与本人ID相同，则视作self对象(obtainItem参数适用于创建ChatTarget的对象)
                                TextItem item = obtainItem(members[i], members[i] == selfUID);
                                item.setLabel(list[i]);
                                item.setText(key);
                                contacts.putLast(members[i], item);

                                String sortKey = sortKeys.get(members[i]);
                                String searchKey = searchKeys.get(members[i]);

                                item.setHeadUrl(sortKey);
                                item.setMemo(searchKey);
                                oim.setItemInfo(i, item.getKey());
                            }
                            // Queued before the next section is read, so there is one task per
                            // section even when a section is empty.
                            activity.addTask(oim);
                        }
                        // Letters after the last lettered section point at the total count, which
                        // also includes items from trailing "#" sections.
                        for (; prevLetter <= 'Z'; ++prevLetter) {
                            letterPositions.putLast(prevLetter, prevCount);
                        }
                        notifyDataChanged(String.valueOf(0));
                        break;
                }
            }
        });
        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bd = msg.getData();
                ObjectInfoMessage oim = ObjectInfoMessage.fromBundle(bd);
                switch (oim.getSubCMD()) {
                    case 3:
                        ObjectInfoMessage info = oim;
                        ContactStore cs = getStore();
                        HashList<Integer, TextItem> contacts = cs.getContacts();
                        int count = info.getLevel();
                        // Returns early without notifying when there is nothing to match against
                        // or nothing to apply.
                        if (contacts == null || contacts.size() == 0 || count == 0) {
                            return;
                        }
                        for (int i = 0; i < count; ++i) {
                            // In this message the item height slot holds the object id and the
                            // width slot holds the type.
                            int objId = info.getItemHeight(i);
                            int type = info.getItemWidth(i);
                            String defaultUrl = info.getUrl(i);
                            String dbUrl = info.getIconUrl(i);
                            Log.e("lalala", "objectID:" + objId + "type:" + type + "default:" + defaultUrl + " url:" + dbUrl);

                            TextItem object = contacts.get(objId);
                            if(object == null) {
                                // An id not in contacts is skipped. Later entries in this
                                // message are still applied.
                                continue;
                            }
                            object.setMemo(info.getUrl(i));
                            object.setMemo(info.getUrl(i));
                            object.setHeadUrl(info.getIconUrl(i));
                        }
                        notifyDataChanged(String.valueOf(0));
                        break;
                }
            }
        });
    }

    /**
     * Returns false only when store is null; otherwise it queues a member-list task and reports
     * true without waiting for a reply.
     */
    public boolean requestMemberList(BaseActivity activity) {
        if(store == null) {
            AppLogger.logError("companyContact~", "CompanyContactsFG(notifyBGRefreshAllDataByLetter) : currentCompany is error");
            return false;
        }
        activity.addTask(MemberListPM.create(34));
        return true;
    }

    /**
    * 获取TextItem对象，如果缓存中存在直接返回，否则创建
    * 新对象并返回。这里的参数均为ChatTarget类中适用的参数。
    * @param selected  是否为本人
    */
    @NonNull
    private TextItem obtainItem(int uid, boolean selected) {
        // The first argument to makeHashKey is 99 for the current user and 0 for everyone else,
        // combined with the uid.
        String hashKey = ChatTarget.makeHashKey(selected ? 99 : 0, uid);
        TextItem item = (TextItem) contactCache.get(hashKey);
        if(item == null) { // 不存在新建然后加入缓存map
            item = new TextItem(hashKey);
            contactCache.put(hashKey, item);
        }
        return item;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }
    public int getSelectedId() {
        return selectedId;
    }

    public boolean isDataReady() {
        return false;
    }

    public HashList<Integer, TextItem> getContactMap() {
        return null;
    }

    /**
     * Inner class tied to its ContactManager; the command-39 handler fills its lists, and the maps
     * are handed out by reference for callers to read or change.
     */
    public class ContactStore {
        private HashList<Integer, TextItem> contacts = null;
         // 为每个字母对应的contact在contacts中的下标位置。其中#被映射到0
        // 这样可以实现快速检索
        private HashList<Integer, Integer> letterPositions = null;

        private GroupTreeList sectionIndex = null;
        private HashList<Integer, HashList<Integer, ItemWrapper>> groupedItems = null;

        private boolean initialized = false;
        private boolean changed = false;
        private HashList<Integer, String> sortKeys = null;
        private HashList<Integer, String> searchKeys = null;

        ContactStore() {
            contacts = new HashList<>();
            letterPositions = new HashList<>();
            sectionIndex = new GroupTreeList(1);
            groupedItems = new HashList<>();
            sortKeys = new HashList<>();
            searchKeys = new HashList<>();
        }

        public HashList<Integer, TextItem> getContacts() {
            return contacts;
        }

        public HashList<Integer, Integer> getLetterPositions() {
            return letterPositions;
        }

        /**
         * Package-private; only looked up by uid during a rebuild and never cleared there.
         */
        HashList<Integer, String> getSortKeys() {
            return sortKeys;
        }

        HashList<Integer, String> getSearchKeys() {
            return searchKeys;
        }
    }
}
