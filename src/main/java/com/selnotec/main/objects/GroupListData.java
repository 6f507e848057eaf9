/*
 * Keeps the groups of one owner, kind 105, keyed by group id and held in pinyin name order.
 * addGroup keeps that order by inserting in place, and sortGroups restores it after names change.
 * getName resolves the owner's name from a string resource for id 2 and from the enterprise record
 * otherwise. writeFields sends only the hash key and that name.
 */
package com.selnotec.main.objects;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.processPM.ObjectInfoMessage;

import java.util.ArrayList;
import java.util.List;

public class GroupListData extends ChatTarget {
    private HashList<Integer, GroupInfo2> groups = new HashList<>();

    public GroupListData(CoService service, int id) {
        super(service, 105, id);
    }

    public void addGroup(GroupInfo2 groupInfo2) {
        // A group whose id is already present is ignored. Otherwise it goes before the first group
        // it does not sort after; e.g. with A and C present, B compares greater than A and not
        // greater than C, so it lands at index 1. A new group with an equal name goes ahead of the
        // existing one.
        if (groups.containsKey(groupInfo2.getId()) == false) {
            for (int ii = 0; ii < groups.size(); ++ii) {
                if (groupInfo2.compareWith(groups.getAt(ii)) <= 0) {
                    groups.insert(groupInfo2.getId(), ii, groupInfo2);
                    return;
                }
            }
            // Appended when it sorts after every group, or when the list is empty.
            groups.putLast(groupInfo2.getId(), groupInfo2);
        }
    }

    public void removeGroup(int groupId) {
        groups.remove(groupId);
    }

    public void clearGroups() {
        groups.clear();
    }

    public boolean hasGroup(int groupId) {
        return groups.containsKey(groupId);
    }

    public void sortGroups() {
        // A full re-sort by compareWith, needed when names change after insertion.
        groups.sortByValue(new ObjectComparator<GroupInfo2>() {
            @Override
            public int compare(GroupInfo2 lhsOp, GroupInfo2 rhsOp) {
                return lhsOp.compareWith(rhsOp);
            }
        });
    }

    public List<Integer> getGroupIds() {
        // Returns a new list, so callers may change it without touching groups.
        List<Integer> groupIds = new ArrayList<>();
        for (int index = 0; index < groups.size(); ++index) {
            groupIds.add(groups.keyAt(index));
        }
        return groupIds;
    }

    public int getGroupCount() {
        return groups.size();
    }

    public GroupInfo2 getGroup(int index) {
        return groups.getAt(index);
    }

    @Override
    protected boolean needsSync() {
        return TextUtils.isEmpty(getName());
    }

    @Override
    public String getName() {
        String name;
        // Id 2 takes the localized personal string and any other id takes the enterprise record's
        // name; null becomes empty, which makes needsSync true.
        if (id == 2) {
            name = service.getString(R.string.personal);
        }
        else {
            name = service.getObjectManager().getEnterprise(id).getName();
        }

        return name != null ? name : "";
    }

    @Override
    protected void writeFields(ObjectInfoMessage pm, int idx, boolean partial) {
        // Only the hash key and name are written; the parent's writeFields is not called.
        pm.setItemInfo(idx, hashKey);
        pm.setTitle(idx, getName());
    }

    @Override
    public ObjectInfoMessage flushMessage(boolean partial) {
        // For id 2 the update task is skipped and the message is only built and sent.
        if (getId() != 2) {
            sendUpdateTask(partial);
        }
        return buildAndSend(partial, false);
    }
}
