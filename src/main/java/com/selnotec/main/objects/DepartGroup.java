/*
 * Holds one department's entries in a HashList in insertion order, each entry an id with a name, a
 * count and a flag, plus a list of member ids. addEntry fills the entries, refreshNames rewrites
 * their names from ObjectManager account data, and getSortedEntries reorders the same map in place
 * before returning it.
 */
package com.selnotec.main.objects;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.ObjectManager;

/**
 * 部门分组数据, 包含成员id和子项信息
 */
public class DepartGroup {

    private int id = 0;

    /**
     * Passed to getItemName, so names resolve per owner. getOrCreateDepart passes the company id
     * here.
     */
    private int ownerId = -1;

    /**
     * Sort key that CompanyContactData.getOrCreateDepart uses to keep its groups in ascending
     * order.
     */
    private int order = 0;

    /**
     * 部门中的所有成员id名单
     */
    private UniqueList<Integer> memberIds = null;

    /**
     * KEY: 子项id
     * VALUE：子分组或者成员的信息
     */
    private HashList<Integer, DepartEntry> entries = null;


    /**
     * Both collections are created here, so later methods never see them as null.
     */
    public DepartGroup(int ownerId, int id) {
        this.id = id;
        this.ownerId = ownerId;
        entries = new HashList<Integer, DepartEntry>();
        memberIds = new UniqueList<Integer>();
    }

    public void addEntry(int id, String name, int count, boolean baseEntry) {
        DepartEntry entry = new DepartEntry(id);
        entry.setFlag(baseEntry);
        // An empty or null name keeps the entry's default empty string.
        if (!TextUtils.isEmpty(name)) {
            entry.setName(name);
        }
        entry.setCount(count);
        entries.putLast(id, entry);
    }

    public int getMemberCount() {
        return memberIds.size();
    }

    public int getMemberId(int nIndex) {
        return memberIds.get(nIndex);
    }

    public void removeMemberId(int accountId) {
        memberIds.add(accountId);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * 更新所有联系人名字
     */
    public void refreshNames() {
        CoService service = CoService.getInstance();
        int nTotal = entries.size();
        // The logged-in user's id comes from the session's msgKey; that entry takes its name from
        // the loaded login user, and every other entry takes its name from its account.
        int idLogin = service.getSessionState().msgKey;
        ObjectManager mgr = service.getObjectManager();
        for (int i = 0; i < nTotal; i++) {
            DepartEntry dEntry = entries.getAt(i);
            int id = dEntry.getId();
            String strName = "";
            if (id == idLogin) {
                GroupDetail account_FriendEntry = mgr.loadLoginUser(id);
                strName = account_FriendEntry.getDisplayName();
            } else {
                FriendEntry account_FriendEntry = mgr.getAccount(id);
                // A non-empty name from getItemName for this owner wins; otherwise the account's
                // display name is used.
                String strMemberNick = account_FriendEntry.getItemName(ownerId);
                if (!TextUtils.isEmpty(strMemberNick)) {
                    strName = strMemberNick;
                } else {
                    strName = account_FriendEntry.getDisplayName();
                }
            }
            dEntry.setName(strName);
        }
    }

    /**
     * Sorts entries in place and returns the same map, so earlier references also see the new
     * order. With isName, flagged entries come first and each side is ordered by GBK name
     * comparison; otherwise entries run in ascending count, so counts 5, 2, 9 become 2, 5, 9.
     */
    public HashList<Integer, DepartEntry> getSortedEntries(boolean isName) {
        ObjectComparator<DepartEntry> comparator = null;
        if (isName) {
            comparator = new ObjectComparator<DepartEntry>() {
                @Override
                public int compare(DepartEntry o1, DepartEntry o2) {
                    if (o1.isFlag()) {
                        if (o2.isFlag()) {
                            return FriendEntry.compareGbk(o1.getName(), o2.getName());
                        }
                        return -1;
                    }
                    if (o2.isFlag()) {
                        return 1;
                    }
                    return FriendEntry.compareGbk(o1.getName(), o2.getName());
                }
            };
            entries.sortByValue(comparator);
        } else {
            comparator = new ObjectComparator<DepartEntry>() {
                @Override
                public int compare(DepartEntry o1, DepartEntry o2) {
                    return (o1.getCount() - o2.getCount());
                }
            };
            entries.sortByValue(comparator);
        }
        return entries;
    }

    /**
     * As an inner class, each entry holds a reference to its DepartGroup; flag marks the entries
     * that a by-name sort places first.
     */
    public class DepartEntry {
        private int id = 0;
        private int count = 0;
        private boolean flag = false;
        private String name = "";

        DepartEntry(int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }

        String getName() {
            return name;
        }

        void setName(String name) {
            this.name = name;
        }

        public boolean isFlag() {
            return flag;
        }

        void setFlag(boolean flag) {
            this.flag = flag;
        }

        int getCount() {
            return count;
        }

        void setCount(int count) {
            this.count = count;
        }
    }
}
