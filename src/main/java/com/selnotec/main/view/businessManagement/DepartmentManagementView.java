/*
 * Lists an enterprise's departments in a floating-group expandable list and opens a department's
 * info page on tap. attachActivity creates a DepartmentMgr, registers its message handlers on the
 * host and wraps its department tree in a GroupAdapter, so it must run before onCreateView binds
 * that adapter to the list. onResumeView asks the manager for departments, and the listener
 * installed by loadDepartments redraws the list when the manager reports a change. A tapped child
 * is stored in the selection holder, which DepartmentInfoView reads when it attaches.
 */
package com.selnotec.main.view.businessManagement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.DepartmentManagementActivity;
import com.selnotec.main.adapter.enterprise.GroupAdapter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.organization.DepartmentMgr;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.widget.ConfirmDialogs;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

/**
 * 部门管理页面
 */
public class DepartmentManagementView extends BaseView {
    private DepartmentManagementActivity hostActivity = null;

    /**
     * Holds the department tree the adapter shows; it is created on each attach and released in
     * onReleaseView.
     */
    private DepartmentMgr dataManager = null;
    private GroupAdapter departmentAdapter = null;
    private FloatingGroupExpandableListView listView = null;

    public DepartmentManagementView() {
        setLayoutRes(R.layout.act_department_management);
    }

    public static DepartmentManagementView create(BaseActivity activity) {
        DepartmentManagementView v = new DepartmentManagementView();
        v.attachActivity(activity);
        return v;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        hostActivity = (DepartmentManagementActivity) activity;
        dataManager = new DepartmentMgr();
        dataManager.registerMsgHandlers(hostActivity);
        departmentAdapter = new GroupAdapter(hostActivity, dataManager.getDepartmentTree());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        listView = (FloatingGroupExpandableListView) rootView.findViewById(R.id.glv_list);
        departmentAdapter.setListView(listView);
        // The floating-group list takes a WrapperExpandableListAdapter, so the group adapter is
        // wrapped rather than set directly.
        listView.setAdapter(new WrapperExpandableListAdapter(departmentAdapter));
        loadDepartments();
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Looks the node up by child position alone; groupPosition is not used.
                GroupNode dept = dataManager.findDepartment(childPosition);
                if (dept != null) {
                    // Fills in the parent name only when it is missing and the parent id is a real
                    // one, not -2, -1 or 0. Example: a child with parent id 12 and an empty name
                    // gets error (12, label of department 12) from getOrCreateDepartment.
                    if (TextUtils.isEmpty(dept.getErrorMsg())) {
                        int parentId = dept.getErrorCode();
                        if (parentId != -2
                                && parentId != -1
                                && parentId != 0) {
                            GroupNode parentDep = dataManager.getOrCreateDepartment(parentId);
                            dept.setError(parentId, parentDep.getLabel());
                        }
                    }
                    hostActivity.getMainApp().getSelectionHolder().setDepartmentViewData(dept);
                    ActivitySwitcher.switchToDepartmentInfo(hostActivity);
                }
                // Returns true for every child tap, so the list does no default handling even when
                // no node was found.
                return true;
            }
        });
        return rootView;
    }

    /**
     * Sets which enterprise the manager serves; handleKey and the create menu item both read it
     * back.
     */
    public void setEnterpriseId(int eid) {
        dataManager.setEnterpriseId(eid);
    }

    @Override
    public boolean handleKey(int key) {
        return dataManager.getEnterpriseId() == key;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                hostActivity.onBackClicked();
                break;
            case R.id.item_first:
                // An id of -1 means the enterprise data is missing, so the user is told to exit
                // and retry instead of the create page opening.
                if (dataManager.getEnterpriseId() == -1) {
                    hostActivity.showMessage(hostActivity.getStringRes(R.string.enterprise_data_error_exit_and_try_again));
                } else {
                    StatisticsHelper.reportCount(10017, 0);
                    ActivitySwitcher.switchToCreateDepartment(hostActivity, dataManager.getEnterpriseId());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void loadDepartments() {
        // The "1/" string is passed through as the listener's key. Only onDataChanged is used, to
        // redraw the list; onItemChanged ignores its counts.
        dataManager.setListener("1/", new ConfirmDialogs.DataChangeListener() {
            @Override
            public void onDataChanged(boolean changed) {
                departmentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int added, int updated, String msg) {

            }
        });
    }

    @Override
    public void onResumeView() {
        // Only a reusable view triggers the request; results arrive through the manager's handlers
        // and the listener above.
        if (isReusable()) {
            dataManager.requestDepartments(hostActivity);
        }
        super.onResumeView();
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        hostActivity = null;
        // Adapter and manager are each checked for null, so running this again skips their
        // release.
        if (departmentAdapter != null) {
            departmentAdapter.release();
            departmentAdapter = null;
        }
        if (dataManager != null) {
            dataManager.release();
            dataManager = null;
        }
        listView = null;
    }
}
