/*
 * Builds the screen that lists the staff rows being entered. An AddStaffManager holds the rows and
 * an InputStaffAdapter draws them. The constructor adds one empty row to the manager and creates
 * the adapter. attachActivity must then give the activity to both this unit and the adapter, and
 * only after that may createView run, because inflation uses the activity as its context. The
 * bottom add item appends empty rows up to a limit of ten, and the contacts card opens an import
 * screen for the slots that remain.
 */
package com.selnotec.main.view.addStaff;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.addStaff.AddStaffByInputActivity;
import com.selnotec.main.adapter.staff.InputStaffAdapter;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.list.AddStaffManager;
import com.selnotec.main.viewData.ListItemData;

/**
 * 添加员工的列表界面
 */
class AddStaffEntryUnit implements View.OnClickListener {

    private AddStaffByInputActivity activity = null;
    private AddStaffByInputView view = null;                //所属的上层view
    private View rootView = null;
    private AddStaffManager staffManager = null;
    private InputStaffAdapter adapter = null;
    private ListView staffList = null;
    private RelativeLayout addStaffItem = null;          //底部的 + 添加

    /**
     * Layout that createView inflates as this unit's root view.
     */
    private static int LAYOUT_RES = R.layout.input_new_staff;

    //-----------------------------------初始化的强依赖设置--------------------------------------------//
    public AddStaffEntryUnit(AddStaffByInputView view, AddStaffManager staffManager) {
        this.view = view;
        this.staffManager = staffManager;
        //加入一个新的空staff
        addNewStaff();
        // The adapter is created after the first empty row exists, so the list has a row to show
        // when it is first attached.
        this.adapter = new InputStaffAdapter(this.staffManager);
    }

    //attachActivity
    public void attachActivity(AddStaffByInputActivity activity) {
        this.activity = activity;
        this.adapter.setActivity(this.activity);
    }

    //----------------------------------Life Cycle 方法-----------------------------------------------//
    //createView方法
    public void createView(LayoutInflater inflater) {
        // The inflater argument is not used; the layout is inflated with the activity, so
        // attachActivity must already have run or the context is null.
        rootView = View.inflate(activity, LAYOUT_RES, null);
        staffList = (ListView) rootView.findViewById(R.id.add_staff_list);              //员工添加的展示 ListView
        addStaffItem = (RelativeLayout) rootView.findViewById(R.id.rl_add_a_staff_item);// + 添加按钮
        //-------------------------------- 设置ListView的相应------------------------------------------//
        rootView.findViewById(R.id.cvAddStaffFromContacts).setOnClickListener(this);
        addStaffItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ten rows is the limit. With 10 rows already present, a tap adds nothing and
                // shows a message built from two string resources around the literal "10".
                if (staffManager.getStaffList().size() < 10) {
                    addNewStaff();
                    // The adapter must be told about the row the manager just gained, or the list
                    // will not show it.
                    adapter.notifyDataSetChanged();
                } else {
                    activity.showMessage(activity.getString(R.string.max_add_staff) + "10" + activity.getString(R.string.max_add_staff_per));
                }
            }
        });

        staffList.setAdapter(adapter);
        // The adapter keeps a reference to the ListView it now backs.
        adapter.setListView(staffList);
    }

    //外部的refresh方法
    public void refresh() {
        // Null guard so that refresh does nothing if no adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //-------------------------------------------------辅助方法-----------------------------------------------//
    public View getView() {
        return rootView;
    }

    public InputStaffAdapter getAdapter() {
        return adapter;
    }

    //增加一个新的空员工条目
    private void addNewStaff() {
        ListItemData staff = new ListItemData();
        // Each new row takes as its source the manager's detail at the currently selected index,
        // so it starts with the same source as that entry.
        staff.setSource(staffManager.getStaffDetail(staffManager.getSelectedIndex()));
        staffManager.addItem(staff);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cvAddStaffFromContacts) {
            //从通讯录导入
            StatisticsHelper.reportCount(10136, 0);
            // Import is limited to the slots still free. For example, with 3 filled rows the
            // import screen is allowed up to 7 (10 - 3). It opens for a result from the parent
            // view's inputActivity, for the activity's enterprise.
            ActivitySwitcher.switchToAddStaffByImportForResult(view.inputActivity, 10 - staffManager.countFilled(), activity.getEnterpriseId(), 0);
        }
    }
}
