/*
 * Drives the manual add-staff screen as three panels, each in its own RelativeLayout root: the
 * staff entry list (state 0), the department picker (state 1) and the single staff form run by
 * AddStaffInputUnit (state 2). The staff rows live in the application's shared AddStaffManager,
 * which gets the list adapter and form in attachActivity and loses them in onReleaseView. Menu
 * item 0 is the confirm action. In state 1 it writes the picked department back and returns to the
 * previous state; in state 0 it validates the rows and starts submission. Submission runs through
 * command 31 replies: an empty word-filter result (sub 19) triggers the staff request built with
 * subcommand 0, and the sub 2 reply reports per-row results.
 */
package com.selnotec.main.view.addStaff;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.addStaff.AddStaffByInputActivity;
import com.selnotec.main.adapter.staff.InputStaffAdapter;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.list.AddStaffManager;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupNode;
import com.selnotec.main.viewData.ListItemData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.WaitDialog;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;

/**
 * 手动输入员工姓名
 */

public class AddStaffByInputView extends BaseView {
    //ui control
    private RelativeLayout layoutRoot1;
    /**
     * layoutRoot2 holds the department picker and layoutRoot3 the staff form; each case of
     * switchState makes one root visible and sets the other two to GONE.
     */
    private RelativeLayout layoutRoot2;
    private RelativeLayout layoutRoot3;
    private AddStaffEntryUnit panelList;//员工输入界面布局控件
    private SelectDepartmentUnit panelImport;// 选择部门布局控件
    /**
     * Form for a single staff entry; it is also the listener registered on staffManager.
     */
    private AddStaffInputUnit helper;


    //data
    public AddStaffByInputActivity inputActivity;
    private UserViewData staffViewData;
    /**
     * Obtained from the main app, so its staff list outlives this view.
     */
    private AddStaffManager staffManager;

    private WaitDialog addingDialog;
    /**
     * previousState is where state 1 returns to on confirm; both fields take the values 0, 1 and 2
     * handled by switchState.
     */
    private int previousState;
    private int currentState;
    /**
     * This is the staff the department picker serves: a row index in the staff list, or
     * AddStaffInputUnit.NONE for the helper's new staff. It stays -1 until a
     * department is first picked.
     */
    private int selectedDepartmentIndex;


    public AddStaffByInputView() {
        super();

        inputActivity = null;
        layoutRoot1 = null;
        layoutRoot2 = null;
        layoutRoot3 = null;
        panelList = null;
        panelImport = null;
        helper = null;
        staffManager = null;
        selectedDepartmentIndex = -1;

        setLayoutRes(R.layout.add_staff_by_input);
    }

    public static AddStaffByInputView create(BaseActivity activity) {
        AddStaffByInputView view = new AddStaffByInputView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        this.inputActivity = (AddStaffByInputActivity) activity;

        // The three units share one staffManager, and the manager keeps references to panelList's
        // adapter and to helper.
        staffManager = this.inputActivity.getMainApp().getAddStaffManager();
        panelList = new AddStaffEntryUnit(this, staffManager);
        panelImport = new SelectDepartmentUnit(this);
        helper = new AddStaffInputUnit(this.inputActivity, this, staffManager);

        staffManager.setAdapter(panelList.getAdapter());
        staffManager.setListener(helper);
        // the enterprise's departments (4, sub 20) and their names (2) fill the shared manager
        staffManager.registerHandlers(this.inputActivity);

        panelList.attachActivity(this.inputActivity);
        panelImport.attachActivity(this.inputActivity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // 创建ui
        panelList.createView(inflater);
        panelImport.createView(inflater);
        helper.initViews();

        layoutRoot1 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root1);
        layoutRoot2 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root2);
        layoutRoot3 = (RelativeLayout) rootView.findViewById(R.id.layout_main_root3);

        // Each unit's view must already exist, from the createView and initViews calls above,
        // before it is placed in its root.
        layoutRoot1.addView(panelList.getView());
        layoutRoot2.addView(panelImport.getView());
        layoutRoot3.addView(helper.getRootView());

        // Starting with both states at 0 makes the first switchState(0) record 0 as the previous
        // state as well.
        previousState = 0;
        currentState = previousState;
        helper.clearEditingState();


        // The form opens in add mode; the state 2 title changes only in MODE_EDIT.
        helper.setMode(AddStaffInputUnit.MODE_ADD);

        // 初始显示员工输入页面
        switchState(currentState);

        return rootView;
    }

    private void setConfirmVisible(boolean visible) {
        inputActivity.getMenuHelper().setItemVisible(0, visible);
    }

    private void setConfirmText(String text) {
        inputActivity.getMenuHelper().setItemTitle(0, text);
    }

    @Override
    public void onShow() {
        staffViewData = activity.getMainApp().getUserViewData();
    }

    /**
     * previousState takes the old currentState before the switch, so calling with the same state
     * makes both equal. Soft input is closed only in states 0 and 1.
     */
    public void switchState(int state) {
        previousState = currentState;
        currentState = state;
        int titleRes = R.string.add_staff;
        switch (currentState) {
            case 0:// 员工输入列表
                setConfirmText(inputActivity.getString(R.string.done));
                setConfirmVisible(true);
                inputActivity.closeSoftInput(panelList.getView());

                layoutRoot1.setVisibility(View.VISIBLE);
                layoutRoot2.setVisibility(View.GONE);
                layoutRoot3.setVisibility(View.GONE);
                inputActivity.setTitle(R.string.add_staff);

                //刷新员工列表
                panelList.refresh();
                break;
            case 1:// 选择部门
                setConfirmText(inputActivity.getString(R.string.confirm));
                inputActivity.closeSoftInput(panelImport.getView());
                layoutRoot1.setVisibility(View.GONE);
                layoutRoot2.setVisibility(View.VISIBLE);
                layoutRoot3.setVisibility(View.GONE);
                inputActivity.setTitle(R.string.select_department);
                BaseViewData rootData;

                AppLogger.logDebug("debugTest", "AddStaffByInputView(setCurrentView) : m_indexIfSelectDepartment = " + selectedDepartmentIndex);
                // The picker is primed from the department already attached to the target: the
                // list row for a real index, or the form's staff data for NONE. show gets that
                // department's index, or -1 when none is attached yet.
                if (selectedDepartmentIndex != AddStaffInputUnit.NONE) {
                    rootData = staffManager.getStaff(selectedDepartmentIndex).getSource();
                    panelImport.setSelectedDepartment(rootData);
                } else {
                    rootData = helper.getStaffData().getSource();
                    panelImport.setSelectedDepartment(rootData);
                }

                panelImport.show(rootData == null ? -1 : rootData.getIndex());
                break;
            case 2:// 确认员工信息
                setConfirmText(inputActivity.getString(R.string.done));
                // State 2 hides the confirm item; states 0 and 1 show it again.
                setConfirmVisible(false);
                layoutRoot1.setVisibility(View.GONE);
                layoutRoot2.setVisibility(View.GONE);
                layoutRoot3.setVisibility(View.VISIBLE);
                if (helper.getMode() == AddStaffInputUnit.MODE_EDIT) {
                    titleRes = R.string.edit_staff_info;
                }
                inputActivity.setTitle(titleRes);
                helper.bindData();
                break;
        }
    }

    public boolean hasStaffAt(int index) {
        return staffManager.addStaff(index);
    }


    public AddStaffInputUnit getHelper() {
        return helper;
    }

    /**
     * Records which staff the picker serves before showing it, since switchState(1) reads
     * selectedDepartmentIndex.
     */
    public void selectDepartment(int staffIndex) {
        selectedDepartmentIndex = staffIndex;
        switchState(1);
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getPreviousState() {
        return previousState;
    }

    @Override
    protected void registerCallbacks() {
        // Command 31 carries staff-management replies, told apart by subcommand.
        registerHandler(31, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                StaffManageMessage airProcessPM = StaffManageMessage.fromBundle(msg.getData());
                switch (airProcessPM.getSubCMD()) {
                    case 2://添加员工信息返回处理
                        // -1 means the batch was processed, and the count shown is submitted minus
                        // failed; for example, 5 sent with 2 failing shows 3 added. -2 opens a
                        // no-privilege dialog that does not close the screen.
                        int result = airProcessPM.getStaffResult();
                        if (result == -1) {
                            int errorSize = airProcessPM.getErrorStaffSize();
                            int staffSize = airProcessPM.getStaffSize();
                            String text = "已成功添加" + (staffSize - errorSize) + "人";
                            inputActivity.showMessage(text);
                            if (errorSize > 0) {
                                //有错误返回
                                dismissAddingDialog();
                                // Failing rows (nonzero submit result) are looked up by the uid in
                                // the reply and given the server's description as title. They are
                                // gathered first because the list is cleared next and only these
                                // rows are put back for correction; uids with no row are dropped.
                                ArrayList<ListItemData> temByList = new ArrayList<ListItemData>();
                                for (int i = 0; i < staffSize; i++) {
                                    if (airProcessPM.getStaffSubmitResult(i) != 0) {//符合条件的 都复制一份出来显示
                                        int uid = airProcessPM.getStaffUid(i);
                                        ListItemData dataList = staffManager.getStaff(uid);
                                        if (dataList != null) {
                                            dataList.setTitle(airProcessPM.getStaffSubmitDesc(i));// 说明问题 然后加回数据列表
                                            temByList.add(dataList);
                                        }
                                    }
                                }
                                // 重新设置员工列表内容
                                staffManager.getStaffList().clear();
                                for (int i = 0; i < temByList.size(); i++) {
                                    staffManager.addItem(temByList.get(i));
                                }
                                panelList.refresh();

                            } else {
                                dismissAddingDialog();
                                inputActivity.showMessage(inputActivity.getString(R.string.staff_opt_add_success));
                                // All rows succeeded, so the list is emptied. From state 0 the
                                // screen closes. From state 2 the form is reset when
                                // helper.isContinued() holds, and the screen closes otherwise.
                                staffManager.clear();

                                // 添加完成
                                if (currentState == 0) {
                                    inputActivity.isOnlineFlag(true);
                                    inputActivity.onBackClicked();
                                } else if (currentState == 2) {
                                    if (helper.isContinued()) { //注册员工 添加一个确认添加一个
                                        helper.reset();
                                    } else {
                                        inputActivity.isOnlineFlag(true);
                                        inputActivity.onBackClicked();
                                    }
                                }
                            }
                        } else if (result == -2) {
                            showMessageDialog(inputActivity.getString(R.string.add_staff_no_privilege), false);
                        }
                        break;
                    case 1:
                        showNetworkErrorDialog();
                        break;
                    case 19:
                        // Sub 19 answers the word filter; filter type 2 is handled for the staff
                        // list and type 1 for the single form.
                        ArrayList<String> filterWords = airProcessPM.getFilterWords();
                        if (filterWords.size() == 0) {
                            if (airProcessPM.getFilterType() == 2) {
                                // With no filtered words for the list, one request with subcommand
                                // 0 carries every row. Position i holds the name (primary), the
                                // phone (secondary) and the index of the row's department source,
                                // so each row needs a source here.
                                StaffManageMessage aill = StaffManageMessage.ofSubCmd(0);
                                int size = staffManager.getStaffList().size();
                                aill.setStaffSize(size);
                                aill.setStaffType(inputActivity.getType());
                                aill.setCompanyId(inputActivity.getEnterpriseId(), 0);
                                for (int i = 0; i < size; i++) {
                                    ListItemData item = staffManager.getStaffList().get(i);
                                    String name = item.getPrimary();
                                    aill.setStaffName(name, i);
                                    String phone = item.getSecondary();
                                    aill.setStaffPhone(phone, i);
                                    int dePartId = item.getSource().getIndex();
                                    aill.setStaffDep(dePartId, 0, i);
                                }
                                activity.addTask(aill);

                            } else if (airProcessPM.getFilterType() == 1) {
                                // For the form, the original name is cleared before the create
                                // request is sent.
                                helper.setOriginalName(null);
                                helper.sendCreateStaffRequest();
                            }
                        } else {
                            // Filtered words found: the adding dialog closes, and either the
                            // offending rows are marked (type 2) or the first word is stored as
                            // the form's original name (type 1).
                            dismissAddingDialog();
                            activity.showMessageRes(R.string.content_filter_please_input_again);
                            if (airProcessPM.getFilterType() == 2) {
                                staffManager.markSelected(filterWords);
                            } else if (airProcessPM.getFilterType() == 1) {
                                helper.setOriginalName(filterWords.get(0));
                            }
                        }
                        break;
                    case 6:
                        String resultStr = airProcessPM.getResultStr();
                        showMessageDialog(resultStr, false);
                        break;
                }
            }
        });

        // Command 2 carries object updates; matching entries are keyed by their height field as
        // the department node id.
        registerHandler(2, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage objaill = ObjectInfoMessage.fromBundle(
                        msg.getData());
                int level = objaill.getLevel();
                for (int index = 0; index < level; index++) {
                    // 仅对组织机构进行处理
                    if (objaill.getItemWidth(index) == 3) {
                        int id = objaill.getItemHeight(index);
                        switch (objaill.getSubCMD()) {
                            case 3:
                                GroupNode groupNode = panelImport.getDepartmentTree().getItem(id);
                                // A missing node returns from the whole handler, so later entries
                                // in the same message are skipped.
                                if (groupNode == null) {
                                    return;
                                }
                                groupNode.setLabel(objaill.getTitle(index));
                                groupNode.setSubtitle(objaill.getUrl(index));
                                groupNode.setMsgHintFlag(objaill.getWeight(index));
                                groupNode.setViewType(objaill.getStatus(index));
                                groupNode.setLoading(objaill.isEnabled(index));
                                groupNode.setDisabled(objaill.isChecked(index));
                                groupNode.setEnabled(objaill.isRead(index));
                                groupNode.setChildIndex(objaill.getPriority(index));
                                groupNode.setSelected(true);
                                panelImport.refresh();
                                break;
                            // Subcommand 4 removes the node and redraws the picker.
                            case 4:
                                panelImport.getDepartmentTree().removeItem(id);
                                panelImport.refresh();
                                break;
                        }
                    }
                }

            }
        });
    }


    /**
     * When checkEnterpriseAccess returns true, nothing is sent and no dialog opens. Otherwise the
     * names go out first for the word filter, and only its sub 19 reply sends the add itself.
     */
    private void tryAddStaff() {
        if (activity.getMainApp().checkEnterpriseAccess(inputActivity.getEnterpriseId())) {
            return;
        }

        showAddingDialog();
        inputActivity.addTask(StaffManageMessage.ofWords(2, staffManager.getNames()));
    }

    public void showAddingDialog() {
        // Any earlier dialog is dismissed first, so only one is referenced.
        dismissAddingDialog();
        addingDialog = new WaitDialog(inputActivity);
        addingDialog.show(inputActivity.getString(R.string.adding_staff));
    }

    private void dismissAddingDialog() {
        if (addingDialog != null) {
            addingDialog.dismiss();
        }
    }

    private void showNetworkErrorDialog() {
        dismissAddingDialog();
        new CommonDialog.Builder(inputActivity)
                .setCancelType(1)
                .setMessageRes(R.string.add_staff_net_down)
                .setConfirmButtonRes(R.string.retry, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        // Retry repeats the step that was running: the form's name request in
                        // state 2, otherwise the whole list submission.
                        if (currentState == 2) {
                            helper.sendNameRequest();
                        } else {
                            tryAddStaff();
                        }
                        return true;
                    }
                })
                .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        return true;
                    }
                })
                .show();
    }

    /**
     * finishOnConfirm closes the screen after the user confirms; both callers in this class pass
     * false.
     */
    private void showMessageDialog(String message, final boolean finishOnConfirm) {
        dismissAddingDialog();
        new CommonDialog.Builder(inputActivity)
                .setCancelType(1)
                .setMessageText(message)
                .setConfirmButtonRes(R.string.confirm, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        if (finishOnConfirm) {
                            inputActivity.onBackClicked();
                        }
                        return true;
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                inputActivity.onBackClicked();
                break;
            case R.id.item_first:
                // Confirm in state 1 writes the picked department back, then returns to the state
                // it came from.
                if (currentState == 1) {
                    // For a real row index, previousState picks the target: the list row when
                    // coming from state 0, or from state 2 the staff being edited if any, else the
                    // new staff data. These branches skip the write when no department is picked;
                    // the NONE branch writes the pick even when it is null.
                    if (selectedDepartmentIndex != AddStaffInputUnit.NONE) {
                        if (previousState == 0) {
                            ListItemData lid = staffManager.getStaff(selectedDepartmentIndex);
                            if (lid != null && panelImport.getSelectedDepartment() != null) {
                                lid.setSource(panelImport.getSelectedDepartment());
                            }
                        } else if (previousState == 2) {
                            if (panelImport.getSelectedDepartment() != null) {
                                if (helper.getExistingStaff() != null) {
                                    helper.getExistingStaff().setSource(panelImport.getSelectedDepartment());
                                } else {
                                    helper.getStaffData().setSource(panelImport.getSelectedDepartment());
                                }
                            }
                        }
                    } else {
                        helper.getStaffData().setSource(panelImport.getSelectedDepartment());
                    }
                    switchState(previousState);
                } else if (currentState == 0 && staffManager.getStaffList().size() != 0) {
                    switch (staffManager.validateInput(inputActivity)) {
                        case 0://OK
                            tryAddStaff();
                            break;
                        case 1://空电话号码
                            inputActivity.showMessageRes(R.string.please_input_phone_number);
                            break;
                        case 2://没有导入员工部门
                            inputActivity.showMessageRes(R.string.select_member_department);
                            break;
                        case 3://空员工名称
                            inputActivity.showMessageRes(R.string.please_input_staff_name);
                            break;
                    }
                }
                break;
        }

        return true;
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();

        if(staffManager != null) {
            staffManager.setListener((AddStaffInputUnit) null);
            staffManager.setAdapter((InputStaffAdapter) null);
        }
    }
}
