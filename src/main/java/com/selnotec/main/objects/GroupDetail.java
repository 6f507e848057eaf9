/*
 * Holds one contact group of kind 99 together with the login user's own profile fields, and pushes
 * the group to the rest of the app. Members live in two places. The inherited items list is
 * renumbered by removeUser and serialised by pushGroupUpdate. userMap is filled by putUser from
 * the object manager's enterprise records. removeUser ends by calling refreshUsers, which rewrites
 * the enterprise member table inside one database transaction. pushGroupUpdate reads sequence,
 * verified and memberSet to decide which items it sends, so those should be set before it is
 * called.
 */
package com.selnotec.main.objects;

import android.support.annotation.NonNull;

import com.selnotec.main.core.CoService;
import com.selnotec.main.database.CCDatabaseManager;
import com.selnotec.main.database.EnterpriseMemberDB;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.processPM.ProcessMessage;

import java.util.HashSet;

public class GroupDetail extends ContactGroup {
    private String groupName = "";
    private int ownerId = -1;
    private boolean open = false;
    private byte roleA = 0;
    private byte roleB = 0;
    private byte roleC = 0;
    private boolean silent = false;
    private int count = 0;
    /**
     * Starts at -1; pushGroupUpdate filters members only when this is exactly 0 and verified is
     * false.
     */
    private int sequence = -1;
    private boolean subscribed;
    private boolean verified = false;
    private boolean loaded = false;
    private boolean visible = true;
    private boolean pending = false;
    private int limit = 400;
    private boolean enabled = true;
    private int position = 0;
    /**
     * Item ids that pushGroupUpdate lets through in its limited mode; filled one at a time by
     * addMemberId, and the set ignores a repeated id.
     */
    private HashSet<Integer> memberSet = new HashSet<>();
    /**
     * User id to enterprise record, in the order putUser added them; kept apart from the inherited
     * items list that removeUser and pushGroupUpdate use.
     */
    private HashList<Integer, ContactRecord> userMap = new HashList<>();
    /** The login user's own data: mail, online status, account name (the digit id is ContactGroup's). */
    private String email = "";
    private byte status = 1;
    private int gid = 0;
    private String alias = "";
    private String accountName = "";
    /** Last time the user's data was written. */
    private int lastTime = 0;
    private byte roleType = 0;
    /** The user's own profile fields shown on the information screen: phone, gender (0 unset, 1, 2), description. */
    private String phone = "";
    private int gender = 0;
    private String description = "";
    public GroupDetail(CoService service, int id) {
        // Every instance passes the fixed kind 99 to ContactGroup.
        super(service, 99, id);
    }

    public void setEnabled(boolean mf) {
        this.enabled = mf;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return position;
    }

    public boolean getPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public void addMemberId(int id) {
        memberSet.add(id);
    }

    public HashSet<Integer> getMemberSet() {
        return memberSet;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean getSubscribed() {
        return subscribed;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean getSilent() {
        return silent;
    }

    public void putUser(int userId) {
        // Uses the singleton service rather than the inherited field, and stores whatever
        // getEnterprise returns for the id, appended at the end of userMap.
        CoService service = CoService.getInstance();
        ContactRecord user = service.getObjectManager().getEnterprise(userId);
        userMap.putLast(userId, user);
    }

    @NonNull
    public HashList<Integer, ContactRecord> getUserMap() {
        return userMap;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ui) {
        this.ownerId = ui;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) { this.groupName = groupName;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void removeUser(int userId) {
        items.remove(userId);
        // After the key is removed, sort keys are renumbered 0..size-1 in list order so no gap
        // remains; e.g. removing the second of three items leaves keys 0 and 1.
        final int total = items.size();
        for (int ii = 0; ii < total; ++ii) {
            items.getAt(ii).setSortKey(ii);
        }
        refreshUsers();
    }

    public void refreshUsers() {
        CCDatabaseManager dm = service.getDataManager();
        EnterpriseMemberDB db = dm.getEnterpriseMemberDb();
        // The table is cleared and every item of the current user's item list is saved again
        // between beginTransaction and endTransaction; the rows come from getCurrentUser(), not
        // from this object's items.
        dm.beginTransaction(true);
        db.clearTable();
        for (ItemData id : service.getCurrentUser().getItemList()) {
            db.saveMember(id);
        }
        dm.endTransaction();
    }

    public void pushGroupUpdate() {
        // The message first carries the group's identity and display fields; the role type goes
        // into its state field.
        ProcessMessage pm = ProcessMessage.create(0);
        pm.setId(id);
        pm.setName(name);
        pm.setDisplayName(getDisplayName());
        pm.setSortIndex(getSortIndex());
        pm.setGroupName(getGroupName());
        pm.setRemark(getRemark());
        pm.setState(getRoleType());
        pm.setThumbName(getThumbName());
        pm.setAvatarPath(getAvatarPath());

        // Limited mode applies when sequence is 0 and the group is not verified: only items whose
        // item id is in memberSet are sent, otherwise every item is. Example: sequence 0, verified
        // false, memberSet {7} sends just the item whose item id is 7.
        boolean limited = getSequence() == 0 && !getVerified();
        for (int index = 0; index < items.size(); ++index) {
            // addItem receives the list key, while the memberSet test uses getItemId.
            int uid = items.keyAt(index);
            ItemData id = items.getAt(index);
            if (!limited || memberSet.contains(id.getItemId())) {
                pm.addItem(0, uid);
                pm.setInfoName(0, id.getInfoName());
                pm.setInfoUrl(0, id.getInfoUrl());
                pm.setItemName(0, id.getName());
                pm.setItemCount(0, id.getCount());
                pm.setItemPath(0, id.getPath());
                pm.setItemTitle(0, id.getTitle());
                pm.setItemUrl(0, id.getUrl());

                HashList<Integer, String> attributes = id.getAttributes();
                int n = attributes.size();
                // The attribute count is written before the key/value pairs, which are indexed
                // 0..n-1 in the HashList's order.
                pm.setAttributeCount(0, n);
                for (int ii = 0; ii < n; ++ii) {
                    int key = attributes.keyAt(ii);
                    String value = attributes.getAt(ii);
                    pm.setAttributeKey(0, ii, key);
                    pm.setAttributeValue(0, ii, value);
                }
            }
        }
        // List 0 is closed after the loop even when no item passed the filter.
        pm.endList(0);

        service.sendPm(pm);
    }

    /**
     * Checks the inherited items list, not userMap.
     */
    public boolean hasNoUsers() {
        return items.size() == 0;
    }

    @Override
    public boolean accepts(SearchFilter sf) {
        // Acceptance depends only on the filter's user flag, not on the group's contents.
        return sf.mIsAcceptUser;
    }

    public byte getRoleA() {
        return roleA;
    }

    public void setRoleA(byte roleA) {
        this.roleA = roleA;
    }

    public byte getRoleB() {
        return roleB;
    }

    public void setRoleB(byte roleB) {
        this.roleB = roleB;
    }

    public byte getRoleC() {
        return roleC;
    }

    public void setRoleC(byte roleC) {
        this.roleC = roleC;
    }


    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Null is stored as an empty string, so getEmail never returns null; setAccountName,
        // setPhone, setDescription and setAlias do the same.
        this.email = email == null ? "" : email;
    }

    /** Online status from the user-info reply: 1 online, 0 offline (hidden). */
    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    /**
     * Only status 1 counts as online; any other byte reads as offline.
     */
    public boolean isOnline() {
        return status == 1;
    }

    /**
     * Writes only 1 or 0.
     */
    public void setOnline(boolean online) {
        this.status = (byte) (online ? 1 : 0);
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName == null ? "" : accountName;
    }

    public int getLastTime() {
        return lastTime;
    }

    public void setLastTime(int lastTime) {
        this.lastTime = lastTime;
    }

    public byte getRoleType() {
        return roleType;
    }

    public void setRoleType(byte roleType) {
        this.roleType = roleType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone == null ? "" : phone;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** The group the user belongs to (query 1792's second reply) and the user's alias there. */
    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias == null ? "" : alias;
    }
}
