/*
 * Models one group of kind 1. It holds the members sorted by level, each member's nickname in this
 * group, a plain id list, and many display and notification flags. addMember puts each user into a
 * MemberGroup keyed by level, created on first use and appended in order. hasMember,
 * collectMemberIds and collectMemberRoles walk those groups in that order. The session user's
 * nickname drives getDisplayName, which sendMemberUpdate sends together with sortOrder.
 * writeFields copies the flags onto an ObjectInfoMessage entry after the parent's fields, and also
 * reads the enterprise record chosen by selectedIndex.
 */
package com.selnotec.main.objects;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.SettingsProcessMessage;

import java.util.ArrayList;

public class GroupInfo2 extends ItemEntry2 {
    private int role = 0;
    private boolean quiet = false;
    private boolean memberListUpdated;
    private int level = 0;
    private boolean hidden = false;
    private boolean locked = false;
    /**
     * -1 and 2 mean readSettingType and writeSettingType consult no enterprise record; any other
     * value is used as an enterprise id.
     */
    private int selectedIndex = -1;
    private int sortOrder = -1;
    private int unread = 0;
    private int lastSeq = -1;
    private boolean muteAlert = false;
    private String notice = "";
    private boolean sticky = false;
    private boolean visible = false;
    private int rank = 0;
    private boolean marked = false;
    private boolean enabled = true;
    private byte dataType;
    private String remark = "";
    private boolean favorite = false;
    private boolean blocked = false;
    private boolean archived = false;
    private boolean deleted = false;
    /**
     * Level to MemberGroup, in the order the levels were first added.
     */
    private HashList<Integer, MemberGroup> memberMap = new HashList<>();
    /**
     * User id to that user's nickname in this group; getDisplayName and writeFields read it for
     * the session user.
     */
    private HashList<Integer, String> nicknameMap = new HashList<>();
    /**
     * Plain id list kept apart from memberMap; addMemberId does not check for duplicates.
     */
    private ArrayList<Integer> memberIds = new ArrayList<>();
    public GroupInfo2(CoService service, int groupId) {
        super(service, 1, groupId);
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean mf) {
        this.blocked = mf;
    }

    public boolean getArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setRemark(String s) {
        this.remark = s;
    }

    public String getRemark() {
        return remark;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean getMarked() {
        return marked;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }

    public void addMember(int level, int userId) {
        MemberGroup mg = memberMap.get(level);
        // The first member at a new level creates its MemberGroup and appends it; e.g. adding at
        // levels 2, 1, 2 yields groups in the order [2, 1].
        if (mg == null) {
            mg = new MemberGroup(service, level);
            memberMap.putLast(level, mg);
        }
        mg.addMember(userId);
    }

    // Drops the user's nickname and removes the user from the first member group holding them;
    // a group left empty is removed as well.
    public void removeMember(int userId) {
        nicknameMap.remove(userId);
        int index = 0;
        while (index < memberMap.size()) {
            MemberGroup list = memberMap.getAt(index);
            if (!list.hasMember(userId)) {
                index++;
                continue;
            }
            if (list.size() == 0) {
                memberMap.removeAt(index);
            }
            AppLogger.logInfo("NsCoGroupMemberManager \u4f01\u4e1a\u7fa4\u6210\u5458\u88ab\u79fb\u9664");
            break;
        }
    }

    public boolean hasMember(int userId) {
        // Returns on the first group holding the user, and false when memberMap is empty.
        for (int index = 0; index < memberMap.size(); ++index) {
            if (memberMap.getAt(index).hasMember(userId)) {
                return true;
            }
        }
        return false;
    }

    public void removeMemberGroup(int level) {
        memberMap.remove(level);
    }

    public UniqueList<Integer> collectMemberIds() {
        // Ids come out group by group in memberMap order, then member by member within each group.
        UniqueList<Integer> allIds = new UniqueList<>();
        for (int index = 0; index < memberMap.size(); ++index) {
            MemberGroup list = memberMap.getAt(index);
            for (int ii = 0; ii < list.size(); ++ii) {
                allIds.add(list.getMemberKeyAt(ii));
            }
        }

        return allIds;
    }

    // Members of a level-2 group map to role 3, all others to role 2.
    public HashList<Integer, Integer> collectMemberRoles() {
        HashList<Integer, Integer> roleMap = new HashList<>();
        for (int index = 0; index < memberMap.size(); ++index) {
            MemberGroup list = memberMap.getAt(index);
            // The role resets to 2 for each group, so a level-2 group does not change the role
            // given in later groups.
            int role = 2;
            for (int ii = 0; ii < list.size(); ++ii) {
                if (list.getLevel() == 2) {
                    role = 3;
                }
                roleMap.putLast(list.getMemberKeyAt(ii), role);
            }
        }

        return roleMap;
    }

    public HashList<Integer, MemberGroup> getMemberMap() {
        return memberMap;
    }

    public ArrayList<Integer> getMemberIdList() {
        return memberIds;
    }

    public HashList<Integer, String> getNicknameMap() {
        return nicknameMap;
    }

    public void resolveField(int userId, String dn) {
        nicknameMap.putLast(userId, dn);
    }

    public void clearNicknames() {
        nicknameMap.clear();
    }

    public void clearMemberIds() {
        memberIds.clear();
    }

    public String getNickname(int userId) {
        return nicknameMap.get(userId);
    }

    public void setMemberListUpdated(boolean memberListUpdated) {
        this.memberListUpdated = memberListUpdated;
    }

    public boolean isMemberListUpdated() {
        return memberListUpdated;
    }

    public void setQuiet(boolean quiet) {
        this.quiet = quiet;
    }

    public void setSortOrder(int order) {
        this.sortOrder = order;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void sendMemberUpdate() {
        SettingsProcessMessage pm = SettingsProcessMessage.create(9);
        // Text19 carries this object's hash key and text18 the code string built from sortOrder
        // and the display name.
        pm.setText19(hashKey);
        String newValue = buildCodeString(sortOrder, getDisplayName());
        pm.setText18(newValue);

        service.sendPm(pm);
    }

    public String getDisplayName() {
        // Looks up the nickname stored for the session's msgKey; a null or empty result falls back
        // to the current user's name.
        String fn = getNickname(CoService.getInstance().getSessionState().msgKey);
        if (TextUtils.isEmpty(fn)) {
            fn = CoService.getInstance().getCurrentUser().getName();
        }
        return fn;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }

    public void setRank2(int rank) {
        this.rank = rank;
    }

    public int getRank2() {
        return rank;
    }

    public void setSelectedIndex2(int idx) {
        this.selectedIndex = idx;
    }

    public int getSelectedIndex2() {
        return selectedIndex;
    }

    public void addMemberId(int uid) {
        memberIds.add(uid);
    }

    public void removeMemberId(int uid) {
        // Boxing with Integer.valueOf makes ArrayList remove by value rather than by index, and
        // only the first matching entry is removed.
        memberIds.remove(Integer.valueOf(uid));
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean mf) {
        this.enabled = mf;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

    public int compareWith(GroupInfo2 rhsOp) {
        // Orders by name with StringUtils.comparePinyin; GroupListData uses this for both
        // insertion and sorting.
        return StringUtils.comparePinyin(name, rhsOp.getName());
    }

    public byte getDataType() {
        return dataType;
    }

    public void setDataType(byte tp) {
        this.dataType = tp;
    }

    public void setMuteAlert(boolean muteAlert) {
        this.muteAlert = muteAlert;
    }

    public boolean getMuteAlert() {
        return muteAlert;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public int getUnread() {
        return unread;
    }

    public void setLastSeq(int lastSeq) {
        this.lastSeq = lastSeq;
    }

    public int getLastSeq() {
        return lastSeq;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public void setSticky(boolean managed) {
        this.sticky = managed;
    }

    private byte readSettingType() {
        // Both -1 and 2 yield 0 without touching the object manager.
        if (selectedIndex == -1 || selectedIndex == 2) {
            return 0;
        }
        return service.getObjectManager().getEnterprise(selectedIndex).getStatus();
    }

    public void writeSettingType(byte newValue) {
        // Same guard as readSettingType: for -1 or 2 the value is dropped.
        if (selectedIndex == -1 || selectedIndex == 2) {
            return;
        }
        service.getObjectManager().getEnterprise(selectedIndex).setStatus(newValue);
    }

    @Override
    protected boolean needsSync() {
        // A sync is needed while no name has been set.
        return !isNameSet();
    }

    @Override
    public void writeFields(ObjectInfoMessage pm, int idx, boolean partial) {
        // The parent's fields are written first. Each flag then goes to a message setter whose
        // name differs from the field: quiet to setEnabled, favorite to setLocked, sticky to
        // setBlocked and enabled to setArchived. Keep this pairing as it is when editing.
        super.writeFields(pm, idx, partial);
        pm.setEnabled(idx, quiet);
        pm.setCaption(idx, notice);
        pm.setOwner(idx, remark);
        pm.setLocked(idx, favorite);
        pm.setStatus(idx, rank);
        pm.setChecked(idx, muteAlert);
        pm.setKind(idx, dataType);
        pm.setSelected(idx, hidden);
        pm.setExpanded(idx, locked);
        pm.setPriority(idx, role);
        pm.setStartTime(idx, level);
        pm.setEndTime(idx, unread);
        pm.setSlot(idx, selectedIndex);

        int selfId = CoService.getInstance().getSessionState().msgKey;
        // The tag is the session user's nickname in this group. If that is empty it falls back to
        // the name from loadLoginUser, unlike getDisplayName, which falls back to getCurrentUser.
        String fn = nicknameMap.get(selfId);
        if (TextUtils.isEmpty(fn)) {
            fn = CoService.getInstance().getObjectManager().loadLoginUser(selfId).getName();
        }
        pm.setTag(idx, fn);
        pm.setMode(idx, readSettingType());
        pm.setBlocked(idx, sticky);
        pm.setArchived(idx, enabled);
    }

    @Override
    public boolean matchesSearch(int mode, @NonNull String text) {
        // An exact match on the decimal group id wins before the parent's matching; e.g. text
        // "1234" matches group 1234 whatever the mode.
        if (text.equals(getId() + "")) {
            return true;
        }
        return super.matchesSearch(mode, text);
    }

    @Override
    public boolean accepts(SearchFilter sf) {
        // Accepted only when the filter's normal-group flag is set.
        return sf.mIsAcceptNorGroup;
    }

    public void removeAdmin(int id) {
        if (memberMap != null) {
            MemberGroup adminGroup;
            adminGroup = memberMap.get(2);
            if (adminGroup != null) {
                adminGroup.hasMember(id);
            }
        }
    }
}
