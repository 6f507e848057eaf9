package com.selnotec.main.objmgr.list;

import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.MemberIdLists;
import com.selnotec.main.viewData.FileItemList;
import com.selnotec.main.viewData.GroupTreeList;
import com.selnotec.main.viewData.IndexedViewData;
import com.selnotec.main.viewData.UserViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * The login user's screenshot notice switch (role 1 on, 0 off): as the server keeps it once it has
 * answered the switch (MonitorSwitchPacket), till then on when the user owns the selected
 * enterprise or is its super admin (who manage the notices).
 */
public class ContactListManager extends ListenerHolder {

    private final MainApp app;
    private int role = 0;
    /** The switch the server answered, -1 until it has. */
    private int kept = -1;

    public ContactListManager(MainApp app) {
        this.app = app;
    }

    /** Works the role out again from the login user's enterprise data. */
    public void refresh() {
        UserViewData user = app.getUserViewData();
        int enterpriseId = user == null ? -1 : user.getType();
        role = kept != -1 ? kept : app.isEnterpriseOwner(enterpriseId) || app.isEnterpriseSuperAdmin(enterpriseId) ? 1 : 0;
    }

    public void setRole(int role) {
        kept = this.role = role;
    }

    /** At logout: the next account's switch is not known yet. */
    @Override
    public void release() {
        super.release();
        kept = -1;
    }

    public int getRole() {
        return role;
    }

    /** The screen that picks the groups the screenshot notices go to. */
    public interface ContactCallback {
    }

    private ContactCallback callback;
    /** Departments by enterprise, and the last department search's results. */
    private final HashList<String, GroupTreeList> departments = new HashList<>();
    private final HashList<String, GroupTreeList> departmentResults = new HashList<>();

    public void registerCallback(ContactCallback callback) {
        this.callback = callback;
    }

    /** The login user's normal groups, by section (the group list's own). */
    public HashList<Integer, FileItemList> getGroupList(int userId) {
        return app.getGroupListManager().getNormalGroups();
    }

    /** The groups that the last group search found. */
    public HashList<Integer, FileItemList> getFlatSections() {
        return app.getGroupListManager().getSearchGroups();
    }

    public HashList<String, GroupTreeList> getDepartmentList(int userId) {
        return departments;
    }

    public HashList<String, GroupTreeList> getDepartments() {
        return departmentResults;
    }

    /** Per login user (by index): the groups and friends the screenshot notices go to. */
    private final HashList<Integer, MemberIdLists> groupInfos = new HashList<>();
    /** Per login user: the notice rows shown, each section under a header row of type 0. */
    private final HashList<Integer, List<IndexedViewData>> noticeRows = new HashList<>();
    /** The last notice search's results (search sub-command 19). */
    private final List<IndexedViewData> searchItems = new ArrayList<>();

    public HashList<Integer, MemberIdLists> getGroupInfos() {
        return groupInfos;
    }

    /** The user's notice rows; the list is made on first use, so callers may edit it in place. */
    public List<IndexedViewData> getGroupsOf(int userId) {
        List<IndexedViewData> rows = noticeRows.get(userId);
        if (rows == null) {
            rows = new ArrayList<>();
            noticeRows.putLast(userId, rows);
        }
        return rows;
    }

    public List<IndexedViewData> getAllItems() {
        return searchItems;
    }
}
