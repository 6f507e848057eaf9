package com.selnotec.main.objects;

import com.selnotec.main.widget.ccenum.BooleanExtended;

/**
 * The user's rights in one enterprise (kept by objmgr.StateManager, saved with the user's data):
 * the back-stage privileges (contacts, groups, apps, privileges, privacy and security management),
 * and the enterprise's limits on files and messages.
 */
public class ObjectOptions {

    private final int groupId;
    /** Privileges read from the server or the database; until then the rights are unknown. */
    private boolean known = false;
    private boolean selected = false;
    private boolean expanded = false;
    private boolean pinned = false;
    private boolean hidden = false;
    private boolean locked = false;
    private boolean enabled = false;

    private int pdlLimit = 0;
    private int uploadLimit = 0;
    private int sendLimit = 0;
    private String sendLimitType = "";
    private int uploadPdlFlag = 0;
    private int norGroupLimit = 0;
    private int uploadFlag = 0;
    private int viewPrivilege = 0;
    private int editPrivilege = 0;
    private int deletePrivilege = 0;
    private int addPrivilege = 0;
    private int exportPrivilege = 0;

    public ObjectOptions(int groupId) {
        this.groupId = groupId;
    }

    /** The enterprise these options are for. */
    public int getGroupId() {
        return groupId;
    }

    /** Drops every privilege before the server's new list of them is applied. */
    public void clearPrivileges() {
        known = true;
        selected = expanded = pinned = hidden = locked = false;
    }

    /** Contacts management (privilege 1). */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        known = true;
        this.selected = selected;
    }

    /** Group management (privilege 3). */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        known = true;
        this.expanded = expanded;
    }

    /** Application management (privilege 4). */
    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        known = true;
        this.pinned = pinned;
    }

    /** Privilege management (privilege 5). */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        known = true;
        this.hidden = hidden;
    }

    /** Privacy and security management (privilege 6). */
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        known = true;
        this.locked = locked;
    }

    /** The user is the enterprise's administrator. */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** May create normal groups in the enterprise (group management). */
    public BooleanExtended getStateFour() {
        return !known ? BooleanExtended.UNDEFINE : expanded || enabled ? BooleanExtended.TRUE : BooleanExtended.FALSE;
    }

    /** May change the enterprise's sign-in settings (application management). */
    public BooleanExtended canSetSignSettings() {
        return !known ? BooleanExtended.UNDEFINE : pinned || enabled ? BooleanExtended.TRUE : BooleanExtended.FALSE;
    }

    public int getPdlLimit() {
        return pdlLimit;
    }

    public int getUploadLimit() {
        return uploadLimit;
    }

    public int getSendLimit() {
        return sendLimit;
    }

    public String getSendLimitType() {
        return sendLimitType;
    }

    public int getUploadPdlFlag() {
        return uploadPdlFlag;
    }

    /** May create normal groups (1), may not (0), not known yet (-1): the group management right. */
    public int getNorGroupLimit() {
        return BooleanExtended.getBooleanValue(getStateFour());
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public int getViewPrivilege() {
        return viewPrivilege;
    }

    public int getEditPrivilege() {
        return editPrivilege;
    }

    public int getDeletePrivilege() {
        return deletePrivilege;
    }

    public int getAddPrivilege() {
        return addPrivilege;
    }

    public int getExportPrivilege() {
        return exportPrivilege;
    }
}
