/*
 * A folder of app entries for one group, kept in a HashList keyed by item id in insertion order
 * until sortItems reorders it by sort index. countMatchingItems and pushToServer both walk the
 * entries and hide unread totals for roaming users who do not own the group. pushToServer sends
 * every entry in the current list order as one AppBoardMessage with subcommand 0. checkAccess
 * reports whether the group's app data could be loaded locally, and requests it from the server
 * when it could not.
 */
package com.selnotec.main.objects;

import android.support.annotation.NonNull;

import com.selnotec.main.core.CoService;
import com.selnotec.main.database.WebAppDao;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.processPM.AppBoardMessage;
import com.selnotec.main.protocol.GetWebAppMaterialProtocol;

import java.util.Collection;
import java.util.LinkedList;

public class ItemGroup {

    private int groupId = -1;
    /**
     * Keyed by item id, with order kept by insertion through putLast until sortItems reorders the
     * entries.
     */
    private HashList<Integer, ItemEntry> itemsById = new HashList<>();
    private int sortOrder = -1;

    public ItemGroup(int id) {
        groupId = id;
    }

    @NonNull
    public ItemEntry getOrCreateItem(int id) {

        ItemEntry shortcut = itemsById.get(id);

        if (shortcut == null) {
            // New entries get this folder's group id and are appended at the end of the current
            // order.
            shortcut = new ItemEntry(groupId, id);
            itemsById.putLast(id, shortcut);
        }

        return shortcut;
    }

    public int getGroupId() {
        return groupId;
    }

    public LinkedList<ItemEntry> getItems() {
        return itemsById.copy().values();
    }

    public void sortItems() {

        itemsById.sortByValue(new ObjectComparator<ItemEntry>() {
            @Override
            public int compare(ItemEntry item1, ItemEntry item2) {
                // Ascending by sort index, so an unsorted entry (-1) comes first; indexes 3, -1
                // and 1 end up in the order -1, 1, 3.
                int idx1 = item1.getSortIndex();
                int idx2 = item2.getSortIndex();

                if (idx1 > idx2)
                    return 1;

                if (idx1 < idx2)
                    return -1;

                return 0;
            }
        });
    }

    public boolean checkAccess(int accountId) {

        ObjectManager objectMgr = CoService.getInstance().getObjectManager();

        WebAppDao appShare = CoService.getInstance().getDataManager().getWebAppDao(accountId);

        // Returns false when there is no DAO or loading fails, and in that case asks the server
        // for the material, so false means the data is not yet available locally.
        if (appShare == null || !appShare.loadApps(objectMgr)) {

            GetWebAppMaterialProtocol.requestWebAppMaterial(CoService.getInstance(), accountId);
            return false;

        } else
            return true;
    }

    // count unread items of shown entries with the given status
    public int countMatchingItems(int filter) {

        if (itemsById == null)
            return 0;

        GroupDetail self = CoService.getInstance().getCurrentUser();
        boolean isRoamingUser = self.getSequence() == 0 && !self.getVerified() && !self.getMemberSet().contains(groupId);

        Collection<ItemEntry> items = itemsById.values();

        int count = 0;

        for (ItemEntry item : items) {
            // Only entries with flag 1 and a status equal to the filter count; for example, with
            // filter 1, totals 4 (flag 1, status 1) and 2 (flag 1, status 0) sum to 4.
            if (item.getFlag() == 1 && item.getStatus() == filter) {
                // For a roaming user this skips every counted entry whenever the filter is not 1,
                // so the result is 0.
                if (isRoamingUser && item.getStatus() != 1)
                    continue;
                count += item.getTotal();
            }
        }

        return count;
    }

    public void clearItems() {
        if (itemsById != null)
            itemsById.clear();
    }

    public void setSortOrder(int order) {
        sortOrder = order;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void pushToServer() {

        AppBoardMessage appFolder = AppBoardMessage.ofSubCmd(0);
        int total = itemsById.size();

        appFolder.setAppSize(total);
        appFolder.setEnterpriseId(0, groupId);

        GroupDetail self = CoService.getInstance().getCurrentUser();
        boolean isRoamingUser = self.getSequence() == 0 && !self.getVerified() && !self.getMemberSet().contains(groupId);

        ItemEntry item;

        // Entries are sent in getAt order, so sortItems must run first if they should go out in
        // sort-index order.
        for (int i = 0; i < total; i++) {

            item = itemsById.getAt(i);

            appFolder.setAppHashkey(i, item.getInfo().getHashKey());

            appFolder.setAppShow(i, item.getFlag() == 1);
            appFolder.setPersonalApp(i, item.getStatus() == 1);

            appFolder.setAppType(i, item.getInfo().getDisplayOrder());
            appFolder.setAppOrder(i, item.getSortIndex());
            // Every entry gets the folder's own sort order as its dynamic id, whereas
            // ItemEntry.pushUpdate reads it from the share object.
            appFolder.setDynamicId(i, sortOrder);
            appFolder.setGid(i, item.getIndex());
            appFolder.setName(i, item.getInfo().getName());

            // unread number
            if (isRoamingUser && item.getStatus() != 1)
                appFolder.setNotReadNum(i, 0);
            else
                appFolder.setNotReadNum(i, item.getTotal());

            appFolder.setSendId(i, item.getPosition());

            appFolder.setSendDefaultHead(i, item.getImagePath());

            appFolder.setSendSelfHead(i, item.getLabel());

            appFolder.setImageIco(i, item.getInfo().getIconName());
            appFolder.setSelfIconUrl(i, item.getInfo().getAppPath());

            appFolder.setAppIndexInOffice(i, item.getInfo().getGroupIndex());
        }

        CoService.getInstance().sendPmForced(appFolder);
    }
}
