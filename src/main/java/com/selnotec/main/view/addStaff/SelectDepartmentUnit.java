/*
 * Shows the department tree held by the application's AddStaffManager as an expandable list with
 * floating group headers, and tracks one checked department. attachActivity must run before
 * createView, because it supplies the tree and builds the adapter that createView wraps and
 * attaches. show(index) resets the manager's member flags, makes menu item 0 visible and restores
 * the check on the department with that index. If no department has that index, it falls back to
 * the manager's selected index and writes that department into the input unit's staff data. Child
 * clicks move the check mark and record the chosen node, which callers read through
 * getSelectedDepartment.
 */
package com.selnotec.main.view.addStaff;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.addStaff.AddStaffByInputActivity;
import com.selnotec.main.adapter.group.SingleGroupExpandableAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.AddStaffManager;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.GroupTreeList;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;

/**
 * 选择员工的部门：
 */
public class SelectDepartmentUnit {
    private AddStaffByInputActivity activity = null;
    private AddStaffByInputView parentView = null;
    private View rootView = null;
    private FloatingGroupExpandableListView departmentList = null;

    //所属部门的相关变量
    private SingleGroupExpandableAdapter adapter;
    private GroupTreeList departmentTree;
    /**
     * Index of the checked node, not a list position; -1 before anything is chosen.
     */
    private int selectedId = -1;
    /**
     * The node chosen by the last click or by the fallback in restoreSelection. show does not
     * clear it.
     */
    private BaseViewData selectedDepartment = null;

    //所需的部门树
    private AddStaffManager staffManager = null;

    private static int LAYOUT_RES = R.layout.select_dapartment_for_staff;

    //-----------------------------------初始化的强依赖设置--------------------------------------------//
    public SelectDepartmentUnit(AddStaffByInputView view) {
        parentView = view;
    }

    //在rootView和activity contentView 被赋值后，再调用
    public void attachActivity(AddStaffByInputActivity activity) {
        this.activity = activity;
        // The manager comes from the application rather than from the constructor, and it supplies
        // the tree the adapter is built on.
        this.staffManager = this.activity.getMainApp().getAddStaffManager();
        //获取部门树
        departmentTree = this.staffManager.getMemberGroup();
        //设置adapter
        adapter = new SingleGroupExpandableAdapter(this.activity, departmentTree);
    }

    //----------------------------------Life Cycle 方法-----------------------------------------------//
    //createView方法
    public void createView(LayoutInflater inflater) {
        rootView = View.inflate(activity, LAYOUT_RES, null);
        //部门树的 ListView
        departmentList = (FloatingGroupExpandableListView) rootView.findViewById(R.id.cogroup_pull_rec);
        adapter.setListView(departmentList);
        // The inner adapter is given the list first, then wrapped so that the floating-group list
        // can show it.
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
        departmentList.setAdapter(wrapperAdapter);
        //----------------------------------------设置listener--------------------------------------//
        //处理选择每个item的页面回送
        departmentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                //更新选择状态
                int index = departmentTree.expandPosition(childPosition);
                GroupNode newChild = departmentTree.getItemAt(index);
                // Nodes whose index is NO_LEVEL cannot be selected; clicks on them, or on a
                // missing node, are only logged.
                if (newChild != null && newChild.getIndex() != GroupNode.NO_LEVEL) {
                    //针对框架进行取消点击效果
                    GroupNode oldChild = departmentTree.getItem(selectedId);
                    if (oldChild != null) {
                        oldChild.setChecked(false);
                    }
                    //新的select item
                    newChild.setChecked(true);
                    selectedId = newChild.getIndex();
                    selectedDepartment = newChild;      //更新新的部门名称
                    adapter.notifyDataSetChanged();
                } else {
                    AppLogger.logError("child click is NULL");
                }
                // Returning true tells the list that the click was handled.
                return true;
            }
        });
        //刷新
        adapter.notifyDataSetChanged();
    }

    //设置状态为拾取部门,[展示通知信息]
    public void show(int index) {
        AppLogger.logInfo("debugTest", "SelectDepartmentView(onShow) : " + index);
        staffManager.resetMemberFlags(); //重置flag值
        activity.getMenuHelper().setItemVisible(0, true);

        // Stored before restoreSelection, which looks the node up by this index.
        selectedId = index;

        restoreSelection();
    }

    /**
     * 切换到该页面，刷新界面
     */
    private void restoreSelection() {
        // If a node exists at selectedId, it is only checked; selectedDepartment and the staff
        // data are left as they are. Otherwise the manager's selected index is used: that node is
        // checked and recorded, set as the source of both the existing and the new staff, and its
        // label is refreshed in the input form.
        GroupNode selectedDep = departmentTree.getItem(selectedId);
        if (selectedDep != null) {
            //初始化当前选择的部分
            selectedDep.setChecked(true);
        } else {
            GroupNode top = departmentTree.getItem(staffManager.getSelectedIndex());
            if (top != null) {
                selectedId = staffManager.getSelectedIndex();
                departmentTree.getItem(selectedId).setChecked(true);
                selectedDepartment = top;
                //更新staff的现有部门和新部门
                if (parentView.getHelper().getExistingStaff() != null) {
                    parentView.getHelper().getExistingStaff().setSource(top);
                }
                parentView.getHelper().getStaffData().setSource(top);
                parentView.getHelper().updateDepartment();
            }
        }
        adapter.notifyDataSetChanged();
    }

    //外部的refresh方法
    public void refresh() {
        // Null guard so that refresh does nothing before attachActivity has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //----------------------------------------------------辅助方法-------------------------------------------//
    public GroupTreeList getDepartmentTree() {
        return departmentTree;
    }

    public View getView() {
        return rootView;
    }

    public BaseViewData getSelectedDepartment() {
        return selectedDepartment;
    }

    public void setSelectedDepartment(BaseViewData selectedDepartment) {
        this.selectedDepartment = selectedDepartment;
    }
}
