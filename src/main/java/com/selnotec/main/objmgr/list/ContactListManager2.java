/*
 * Sorts search results into five typed sections, kept in a HashList keyed by section type and
 * shown as a tree. requestContacts stores the search key and queues a SearchPM task. The handler
 * for command 9, subcommand 0, drops replies whose key no longer matches. For a matching reply it
 * refills every section from the shared contacts cache, reorders the sections, and queues a
 * subcommand 20 request carrying the collected UIDs. Command 2, subcommand 3, fills in details for
 * cached entries. It then notifies listeners about the whole list or about one row.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.tree.TreeParent;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.environment.PhoneNumberPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.SearchPM;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.SelectViewData;

import java.util.ArrayList;
import java.util.Hashtable;

public class ContactListManager2 extends ListenerHolder {

    /**
     * Key of the latest request. Replies carrying any other key are ignored, and after resetKey
     * every reply is ignored.
     */
    private String currentKey = null;
    /**
     * View data by object hash key. Nothing here ever clears it, so an entry and the details set
     * on it by the command 2 handler are reused in later searches.
     */
    private Hashtable<String, SelectViewData> contacts = null;
    private HashList<Integer, ContactSection> sections = null;
    private ContactSection disGroupSection = null;
    private ContactSection contactSection = null;
    private ContactSection coGroupLabelSection = null;
    private ContactSection normalGroupSection = null;
    private ContactSection serviceAccSection = null;
    /**
     * UIDs of type 0 entries placed in the contact section by the last accepted reply; they are
     * sent with the subcommand 20 request.
     */
    private ArrayList<Integer> onlineUids=new ArrayList<>();

    public ContactListManager2(BaseActivity activity) {
        super();
        contacts = new Hashtable<>();
        sections = new HashList<>();
        // Sections are built before the handlers are registered, since the handlers use the
        // section fields.
        initSections(activity);
        registerHandlers(activity);
    }

    private void initSections(BaseActivity activity) {
        disGroupSection = new ContactSection(activity, 2);
        contactSection = new ContactSection(activity, 0);
        coGroupLabelSection = new ContactSection(activity, 3);
        normalGroupSection = new ContactSection(activity, 1);
        serviceAccSection = new ContactSection(activity, 4);

        // Initial order by type is 0, 2, 3, 1, 4; refreshSectionVisibility later moves sections 0
        // and 1.
        sections.putLast(0, contactSection);
        sections.putLast(2, disGroupSection);
        sections.putLast(3, coGroupLabelSection);
        sections.putLast(1, normalGroupSection);
        sections.putLast(4, serviceAccSection);
    }

    /**
     * Returns the cached entry for the key, creating and caching one if absent. Selected is always
     * reset to false; only the command 2 handler sets it back to true once details arrive.
     */
    private SelectViewData onMemberDelete(String key) {
        SelectViewData vd = contacts.get(key);
        if (vd == null) {
            vd = new SelectViewData(key);
            contacts.put(key, vd);
        }
        vd.setSelected(false);
        return vd;
    }

    /**
     * An empty type 0 section goes to the end and a non-empty one to the front. Section 1 goes to
     * the end when it and sections 2 and 3 are all empty, which getChildCount can show for 2 and 3
     * because they have no more item. Example: with no results at all, section 0 is put last and
     * then section 1 after it.
     */
    private void refreshSectionVisibility() {
        if (contactSection.contacts.size() == 0 && sections.getLastKey() != 0)
            sections.putLast(0, contactSection);
        else if (contactSection.contacts.size() != 0 && sections.getFirstKey() != 0)
            sections.putFirst(0, contactSection);
        if (normalGroupSection.contacts.size() == 0 && coGroupLabelSection.getChildCount() == 0
                && disGroupSection.getChildCount() == 0 && sections.getLastKey() != 1)
            sections.putLast(1, normalGroupSection);
    }

    /**
     * Empties every section's entries but keeps the sections and the contacts cache.
     */
    private void clearSections() {
        int size = sections.size();
        for (int i = 0; i < size; ++i) {
            sections.getAt(i).clearContacts();
        }
    }

    /**
     * The constructor already sets sections, so the null branch only guards a later null.
     */
    public HashList<Integer, ContactSection> getSections() {
        if (sections == null) {
            sections = new HashList<>();
        }
        return sections;
    }

    /**
     * Uses subcommand 14 when the network monitor state is 3, otherwise 1. currentKey is set
     * before queuing so that the reply can be matched.
     */
    public void requestContacts(final BaseActivity activity, String key) {
        SearchPM myTask = SearchPM.forSubCmd(
                activity.getMainApp().getNetworkMonitor().getState() == 3 ? 14 : 1);
        currentKey = key;
        myTask.setSearchString(key);
        activity.addTask(myTask);
    }

    public void registerHandlers(final BaseActivity activity) {
        activity.registerHandler(9, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                SearchPM myTask = SearchPM.fromBundle(msg.getData());

                int subCmd = myTask.getSubCMD();
                switch (subCmd) {
                    // search result for the current key
                    case 0: {
                        // Cleared before the key check, so a stale reply also empties the UID
                        // list.
                        onlineUids.clear();
                        String key = myTask.getSearchString();
                        // A reply for an older key, or any reply after resetKey, is dropped.
                        if (currentKey == null || !currentKey.equals(key))
                            break;
                        clearSections();
                        int size = myTask.getSize2();
                        for (int i = 0; i < size; ++i) {
                            SelectViewData vd = onMemberDelete(myTask.getObjHashKey(i));
                            vd.setLabel(myTask.getObjName(i));
                            // The entry's type decides its section, except that hidden type 0
                            // entries can go to the service section.
                            switch (vd.getType()) {
                                case 0:
                                    // Since && binds tighter than ||, this reads: index 0, or
                                    // hidden with sort order 1, or hidden with sort order 3.
                                    // Example: sort order 3 and not hidden with index 5 goes to
                                    // the contact section, and UID 5 is collected.
                                    if (vd.getIndex() == 0 || 1 == vd.getSortOrder()
                                            && vd.isHidden() || 3 == vd.getSortOrder()
                                            && vd.isHidden()) {
                                        serviceAccSection.addContact(vd);
                                    } else {
                                        contactSection.addContact(vd);
                                        // Entries whose index is -100 are shown but their UID is
                                        // not collected.
                                        if (vd.getIndex() != -100) {
                                            // 在线状态有无添加
                                            AppLogger.logInfo("666666 UID:" + vd.getIndex());
                                            onlineUids.add(vd.getIndex());
                                        }
                                    }

                                    break;
                                case 1:
                                    normalGroupSection.addContact(vd);
                                    break;
                                case 2:
                                    disGroupSection.addContact(vd);
                                    break;
                                case 3:
                                    coGroupLabelSection.addContact(vd);
                                    break;
                                // Case 4 falls through to default, which only breaks.
                                case 4:
                                    serviceAccSection.addContact(vd);
                                default:
                                    break;
                            }
                        }
                        // Sections are reordered only after all of them are filled; the subcommand
                        // 20 request then carries the collected UIDs with the search string
                        // "data".
                        refreshSectionVisibility();
                        SearchPM searchPM =  SearchPM.forSubCmd(20);
                        searchPM.setResultIds(onlineUids);
                        searchPM.setSearchString("data");
                        activity.addTask(searchPM);
                        break;
                    }
                    case 20: {
                        // The reply JSON is saved to PhoneNumberPrefs before listeners are told,
                        // so they read the new data.
                        PhoneNumberPrefs.getInstance(activity).setSearchUserInfo(myTask.getResultJson());
                        notifyDataChanged("1/");
                        break;
                    }
                    case 21: {
                        notifyDataChanged("1/");
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        activity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                // Only subcommand 3 is handled; getLevel is the entry count and getText(i) is each
                // entry's cache key.
                ObjectInfoMessage oim = ObjectInfoMessage.fromBundle(msg.getData());
                if (oim.getSubCMD() == 3) {
                    int size = oim.getLevel();
                    for (int i = 0; i < size; ++i) {
                        SelectViewData vd = contacts.get(oim.getText(i));
                        // Keys not in the cache are skipped.
                        if (vd != null) {
                            vd.setLabel(oim.getTitle(i));
                            vd.setSubtitle(oim.getUrl(i));
                            vd.setMemo(oim.getImageUrl(i));
                            vd.setTitle(oim.getIconUrl(i));
                            vd.setIndex(oim.getWeight(i));
                            vd.setChecked(oim.isEnabled(i));
                            vd.setHidden(oim.isHidden(i));
                            vd.setSortOrder(oim.getSortOrder(i));
                            vd.setSelected(true);
                            // A hidden sort order 1 entry moves from the contact section to the
                            // service section. The whole list is notified because section contents
                            // changed.
                            if (1 == vd.getSortOrder()
                                    && vd.isHidden() && contactSection.contacts.containsKey(vd.getKey())) {
                                contactSection.contacts.remove(vd.getKey());
                                serviceAccSection.addContact(vd);
                                notifyDataChanged("1/");
                            }
                            // Finds the section position by the entry's type and the row within
                            // it; only that row is notified. A moved entry is no longer in the
                            // contact section, so its row lookup gives -1 and no row is notified.
                            int index = sections.indexOfKey(vd.getType());
                            if (sections.getAt(index) != null
                                    && sections.getAt(index).indexOfKey(vd.getKey()) >= 0)
                                notifyWithRange("1/", index, sections.getAt(index).indexOfKey(vd.getKey()));
                        }
                    }
                }
            }
        });
    }

    /**
     * One flat tree parent per section type, with a title from string resources. Types 0 and 1 add
     * a "more" item as the child at the position equal to the contact count.
     */
    public static class ContactSection implements TreeParent<BaseViewData> {
        private BaseActivity activity = null;
        private int type = 0;
        private String title = "";

        private HashList<String, BaseViewData> contacts = null;
        private BaseViewData moreItem = null;

        /**
         * A type outside 0 to 4 keeps an empty title.
         */
        private ContactSection(BaseActivity activity, int type) {
            this.activity = activity;
            this.type = type;
            switch (this.type) {
                case 0:
                    title = activity.getStringRes(R.string.contact_people);
                    break;
                case 1:
                    title = activity.getStringRes(R.string.cogroup);
                    break;
                case 2:
                    title = activity.getStringRes(R.string.disgroup);
                    break;
                case 3:
                    title = activity.getStringRes(R.string.cogroup_label_name);
                    break;
                case 4:
                    title = activity.getStringRes(R.string.service_acc);
                    break;

            }
            contacts = new HashList<>();
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        private void addContact(BaseViewData vd) {
            contacts.putLast(vd.getKey(), vd);
        }

        private void clearContacts() {
            contacts.clear();
        }

        // only the contact and group sections have a trailing "more" item
        private void ensureMoreItem() {
            if (moreItem != null)
                return;
            switch (type) {
                case 0:
                    moreItem = new BaseViewData(0, -100);
                    moreItem.setLabel(activity.getStringRes(R.string.more_contact_people));
                    moreItem.setSelected(true);
                    break;
                case 1:
                    moreItem = new BaseViewData(1, -100);
                    moreItem.setLabel(activity.getStringRes(R.string.more_normalgroup));
                    moreItem.setSelected(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getChildCount() {
            // Example: 3 entries in a type 0 section give 4 children, with child 3 being the more
            // item.
            int size = contacts.size();
            if (type == 0
                    || type == 1)
                size += 1;
            return size;
        }

        @Override
        public boolean hasChildren() {
            // Always false: sections are flat, and their children are the entries plus the
            // optional more item.
            return false;
        }

        @Override
        public BaseViewData getChild(int position) {
            return getContact(position);
        }

        /**
         * An index equal to the entry count returns the lazily made more item; for types other
         * than 0 and 1 it stays null.
         */
        public BaseViewData getContact(int index) {
            if (index == contacts.size()) {
                ensureMoreItem();
                return moreItem;
            } else
                return contacts.getAt(index);
        }

        /**
         * Linear scan over the keys; gives -1 for a null or absent key.
         */
        public int indexOfKey(String key) {
            if (key != null) {
                int size = contacts.size();
                for (int i = 0; i < size; ++i) {
                    if (key.equals(contacts.keyAt(i)))
                        return i;
                }
            }
            return -1;
        }
    }

    public void resetKey() {
        this.currentKey = null;
    }

    @Override
    public void release() {
        super.release();
    }
}
