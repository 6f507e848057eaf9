/*
 * Caches reminder objects by id and sorts them into two ordered lists. The main list holds items
 * whose isValid() is false, and the secondary list holds valid ones. There is also a separate temp
 * list and a string-keyed table of BaseViewData. Outgoing requests are built as RemindPM tasks and
 * queued on the activity. Incoming messages, handled by the listeners from registerListeners,
 * rebuild, update or drop cached objects, resort both lists and notify listeners on path "1/", or
 * "2/" for named entries. getObject creates objects on demand, so every id that appears in a
 * handled message gets a cached object unless it is then dropped.
 */
package com.selnotec.main.objmgr.list;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.RemindPM;
import com.selnotec.main.processPM.RoamSyncMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.ReminderData;

import java.util.Hashtable;

public class ChatObjectManager extends ListenerHolder {
    /**
     * Never returns null: the first request for an objectId creates an empty ReminderData and
     * caches it. Callers that only want to test existence should use containsObject, which adds
     * nothing.
     */
    public ReminderData getObject(int objectId) {
        ReminderData done = objectsById.get(objectId);
        if (done == null) {
            done = new ReminderData(objectId);
            objectsById.put(objectId, done);
        }
        return done;
    }

    /**
     * Returns null when nothing is stored under tempId; unlike getObject it never creates an
     * entry.
     */
    public ReminderData getTemp(int tempId) {
        return tempList.get(tempId);
    }

    /**
     * pos indexes the main list in its current order, which reflects sortLists only as of the last
     * sort.
     */
    public ReminderData getMain(int pos) {
        return mainList.getAt(pos);
    }

    public ReminderData getSecondary(int pos) {
        return secondaryList.getAt(pos);
    }

    public int mainSize() {
        return mainList.size();
    }

    public int secondarySize() {
        return secondaryList.size();
    }

    public boolean containsObject(int objectId) {
        return objectsById.containsKey(objectId);
    }

    /**
     * Nothing is deleted here: it returns the BaseViewData cached under deleteKey and creates an
     * empty one on first use. The type-2 handler later fills these entries in place when info for
     * the same key arrives.
     */
    public BaseViewData onMemberDelete(String deleteKey) {
        BaseViewData done = namedItems.get(deleteKey);
        if (done == null) {
            done = new BaseViewData(deleteKey);
            namedItems.put(deleteKey, done);
        }
        return done;
    }

    /**
     * listType 0 means main, 1 means secondary, and any other value drops the item from both lists
     * and also from the id cache and temp list. It returns early when the item is already in the
     * target list, so the item keeps its position until the next sort.
     */
    private void updateList(int listType, ReminderData item) {
        if (item == null) {
            return;
        }
        int itemKey = item.getRemindId();
        if (listType == 0 && mainList.containsKey(itemKey)) {
            return;
        }
        if (listType == 1 && secondaryList.containsKey(itemKey)) {
            return;
        }
        // Removing from both lists first keeps an id in at most one of them. For example, an id in
        // main moved with listType 1 is taken out of main before it is appended to secondary.
        mainList.remove(itemKey);
        secondaryList.remove(itemKey);
        switch (listType) {
            case 0:
                mainList.putLast(itemKey, item);
                break;
            case 1:
                secondaryList.putLast(itemKey, item);
                break;
            default:
                // Only this branch forgets the object entirely, so a later getObject for the same
                // id starts from a fresh ReminderData.
                objectsById.remove(itemKey);
                tempList.remove(itemKey);
                break;
        }
    }

    /**
     * Reorders both lists in place. In main, when only one time is 0 the subtraction still
     * applies: times 0 and 30 give -30, so the zero-time item sorts first.
     */
    private void sortLists() {
        mainList.sortByValue(new ObjectComparator<ReminderData>() {
            @Override
            public int compare(ReminderData a, ReminderData b) {
                if (a.getTime() == 0 && b.getTime() == 0) {
                    return b.getLastCheckTime() - a.getLastCheckTime(); // most recent check time first
                }
                return a.getTime() - b.getTime(); // earliest remind time first
            }
        });

        secondaryList.sortByValue(new ObjectComparator<ReminderData>() {
            @Override
            public int compare(ReminderData a, ReminderData b) {
                return b.getTime() - a.getTime(); // most recent remind time first
            }
        });
    }

    /**
     * Becomes true only after a full refresh (sub-command 0) and goes back to false on clearAll or
     * release.
     */
    public boolean isRefreshed() {
        return refreshed;
    }

    public void clearNamed() {
        namedItems.clear();
    }

    /**
     * Lists, id cache and named entries are emptied before the superclass release runs.
     */
    @Override
    public void release() {
        clearAll();
        clearNamed();
        super.release();
    }

    /**
     * Leaves namedItems untouched; clearNamed empties those separately.
     */
    private void clearAll() {
        refreshed = false;
        mainList.clear();
        secondaryList.clear();
        objectsById.clear();
        tempList.clear();
    }

    /**
     * A null item removes tempId instead of storing it. Either way listeners are notified on path
     * "1/" with false as the second argument.
     */
    public void putTemp(int tempId, ReminderData item) {
        if (item == null) {
            tempList.remove(tempId);
        } else {
            tempList.putLast(tempId, item);
        }
        notifyDataChanged("1/", false);
    }

    /**
     * Sub-command 0 is the same value the type-16 listener treats as a full rebuild.
     */
    public void requestSync(BaseActivity baseActivity) {
        baseActivity.addTask(RemindPM.forSubCmd(0));
    }

    /**
     * Open, close, remove and select requests differ only in sub-command (10, 7, 8, 2). Each
     * carries a single id slot holding replyCode at index 0.
     */
    public void requestOpen(BaseActivity baseActivity, int replyCode) {
        RemindPM pm = RemindPM.forSubCmd(10);
        pm.setSize(1);
        pm.setId(0, replyCode);
        baseActivity.addTask(pm);
    }

    public void requestClose(BaseActivity baseActivity, int replyCode) {
        RemindPM pm = RemindPM.forSubCmd(7);
        pm.setSize(1);
        pm.setId(0, replyCode);
        baseActivity.addTask(pm);
    }

    public void requestRemove(BaseActivity baseActivity, int replyCode) {
        RemindPM pm = RemindPM.forSubCmd(8);
        pm.setSize(1);
        pm.setId(0, replyCode);
        baseActivity.addTask(pm);
    }

    public void requestSelect(BaseActivity baseActivity, int replyCode) {
        RemindPM pm = RemindPM.forSubCmd(2);
        pm.setSize(1);
        pm.setId(0, replyCode);
        baseActivity.addTask(pm);
    }

    /**
     * Send and delete copy the whole reminder into slot 0 with fillFromItem instead of sending
     * just an id. Size is set to 1 first, giving the one slot that is written.
     */
    public void requestSend(BaseActivity baseActivity, ReminderData theReminder) {
        RemindPM pm = RemindPM.forSubCmd(1);
        pm.setSize(1);
        pm.fillFromItem(0, theReminder);
        baseActivity.addTask(pm);
    }

    public void requestDelete(BaseActivity baseActivity, ReminderData theReminder) {
        RemindPM pm = RemindPM.forSubCmd(3);
        pm.setSize(1);
        pm.fillFromItem(0, theReminder);
        baseActivity.addTask(pm);
    }

    /**
     * Registers handlers for message types 16, 35 and 2. The main and secondary lists are filled
     * only by these handlers.
     */
    public void registerListeners(final BaseActivity baseActivity) {
        baseActivity.registerHandler(16,
                new CmdRouter.CmdListener() {
                    @Override
                    public void onMessage(Message msg) {
                        RemindPM pm = RemindPM.fromBundle(msg.getData());
                        // Sub-command 4 marks looping main items valid, 1 and 3 load per-slot
                        // results, 0 rebuilds everything, and 2 drops the listed ids.
                        switch (pm.getSubCMD()) {
                            case 4: {
                                for (int i = 0; i < pm.getSize(); i++) {
                                    int remindId = pm.getId(i);
                                    // Only items currently in main with loop type 1 are changed.
                                    // Each match moves to secondary, and both the sort and the
                                    // notification happen once per matching item, inside the loop.
                                    ReminderData item = mainList.get(remindId);
                                    if (item != null &&
                                            item.getLoopType() == 1) {
                                        item.setValid(true);
                                        updateList(1, item);
                                        sortLists();
                                        notifyDataChanged("1/");
                                    }
                                }
                            }
                            break;
                            case 1: {
                                for (int i = 0; i < pm.getSize(); i++) {
                                    // Slots with a nonzero result are skipped. For the rest,
                                    // getObject creates the object if the id is new, loads slot i,
                                    // stamps the check time and files the object by validity.
                                    if (pm.getResult(i) == 0) {
                                        int updateId = pm.getId(i);
                                        ReminderData remind = getObject(updateId);
                                        remind.loadFrom(i, pm);
                                        remind.updateLastCheckTime();
                                        if (remind.isValid()) {
                                            updateList(1, remind);
                                        } else {
                                            updateList(0, remind);
                                        }
                                    }
                                }
                                sortLists();
                                notifyDataChanged("1/");
                            }
                            break;
                            case 0: {
                                // Clearing first makes the reply replace the previous content
                                // instead of merging with it; every object below is therefore
                                // newly created by getObject.
                                clearAll();
                                AppLogger.logInfo("SUB_REFRESH_ALL");
                                for (int i = 0; i < pm.getSize(); i++) {
                                    int updateId = pm.getId(i);
                                    ReminderData remind = getObject(updateId);
                                    // hasText is checked before loadFrom, so it reflects the
                                    // object as created, not the data loaded for this slot.
                                    if (!remind.hasText()) {
                                        remind.updateLastCheckTime();
                                    }
                                    remind.loadFrom(i, pm);
                                    // Appends directly without updateList's early-return checks,
                                    // since both lists were just emptied.
                                    if (remind.isValid())
                                        secondaryList.putLast(remind.getRemindId(), remind);
                                    else
                                        mainList.putLast(remind.getRemindId(), remind);
                                }
                                refreshed = true;
                                sortLists();
                                notifyDataChanged("1/");
                            }
                            break;
                            case 2: {
                                for (int i = 0; i < pm.getSize(); i++) {
                                    int remindId = pm.getId(i);
                                    ReminderData remind = getObject(remindId);
                                    // getObject may create an object for an unknown id only for
                                    // updateList(-1) to remove it again, so the id ends up absent
                                    // from the cache either way.
                                    updateList(-1, remind);
                                }
                                notifyDataChanged("1/");
                            }
                            break;
                            case 3:
                                // Same handling as sub-command 1: successful slots are loaded,
                                // stamped and filed by validity.
                                for (int i = 0; i < pm.getSize(); i++) {
                                    if (pm.getResult(i) == 0) {
                                        ReminderData remind = getObject(pm.getId(i));
                                        remind.loadFrom(i, pm);
                                        remind.updateLastCheckTime();
                                        if (remind.isValid()) {
                                            updateList(1, remind);
                                        } else {
                                            updateList(0, remind);
                                        }
                                    }
                                }
                                sortLists();
                                notifyDataChanged("1/");
                                break;
                            default:
                                break;
                        }
                    }
                });
        baseActivity.registerHandler(35,
                new CmdRouter.CmdListener() {
                    @Override
                    public void onMessage(Message msg) {
                        RoamSyncMessage pm = RoamSyncMessage.fromBundle(msg.getData());
                        // For sub-command 8, an app id found in main moves to secondary unless it
                        // is already there. Its valid flag is not changed, and secondary is not
                        // resorted here. Listeners are notified even when nothing moved.
                        if (pm.getSubCMD() == 8) {
                            int chatId = pm.getAppId();
                            if (mainList.containsKey(chatId)) {
                                ReminderData item = getObject(chatId);
                                mainList.remove(chatId);
                                if (!secondaryList.containsKey(chatId))
                                    secondaryList.putLast(chatId, item);
                            }
                            notifyDataChanged("1/");
                        }
                    }
                });
        baseActivity.registerHandler(2,
                new CmdRouter.CmdListener() {
                    @Override
                    public void onMessage(Message msg) {
                        ObjectInfoMessage oim = ObjectInfoMessage.fromBundle(msg.getData());
                        // Only sub-command 3 is handled; getLevel gives the number of entries.
                        if (oim.getSubCMD() != 3) {
                            return;
                        }
                        int size = oim.getLevel();
                        for (int i = 0; i < size; i++) {
                            String phone = oim.getText(i);
                            // Only keys previously created through onMemberDelete are filled, and
                            // unknown keys are ignored. Each filled entry is marked selected and
                            // sends its own "2/" notification.
                            BaseViewData n = namedItems.get(phone);
                            if (n != null) {
                                n.setLabel(oim.getTitle(i));
                                n.setSubtitle(oim.getUrl(i));
                                n.setTitle(oim.getImageUrl(i));
                                n.setMemo(oim.getIconUrl(i));
                                n.setSelected(true);
                                notifyDataChanged("2/");
                            }
                        }
                    }
                });
    }

    /**
     * objectsById holds every object created by getObject. Main and secondary hold disjoint
     * subsets of it, ordered by sortLists.
     */
    private Hashtable<Integer, ReminderData> objectsById = null;
    private HashList<Integer, ReminderData> mainList = null;
    private HashList<Integer, ReminderData> secondaryList = null;
    private HashList<Integer, ReminderData> tempList = null;
    private Hashtable<String, BaseViewData> namedItems;
    private boolean refreshed = false;

    /**
     * Every collection is created here, so none of them is null after construction.
     */
    public ChatObjectManager() {
        super();
        mainList = new HashList<>();
        secondaryList = new HashList<>();
        objectsById = new Hashtable<>();
        tempList = new HashList<>();
        namedItems = new Hashtable<>();
    }
}
