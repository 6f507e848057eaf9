/*
 * Screen for typing in new staff entries. Its view moves between states 0, 1 and 2. Back behaviour
 * depends on that state, on the shared add-staff manager's list and on the dataChanged flag.
 * Confirmation dialogs guard leaving with unsaved entries and leaving an edit with changes.
 */
package com.selnotec.main.activity.addStaff;

import android.content.Intent;
import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.view.addStaff.AddStaffByInputView;
import com.selnotec.main.view.addStaff.AddStaffInputUnit;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class AddStaffByInputActivity extends BaseActivityWithToolBar {
    private int enterpriseId = 2;
    private int type;
    /**
     * Set through isOnlineFlag. When true, back from state 0 leaves without the confirmation
     * dialog.
     */
    private boolean dataChanged = false;
    private AddStaffByInputView inputView = null;
    private CommonDialog dialog = null;

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AddStaffByInputActivity.class);
        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);
        type = getIntent().getIntExtra("type", 0);
        enterpriseId = getIntent().getIntExtra("enterprise_id", 2);

        inputView = AddStaffByInputView.create(this);
        attachView(inputView);

        setTitle(R.string.add_staff);
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setItemTitle(0, getString(R.string.done));
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }

    public void showEnterpriseTip(int enterpriseId) {
        if (inputView != null) {
            inputView.selectDepartment(enterpriseId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 answered with result code 1 drops empty entries from the shared staff list and
        // returns the view to state 0.
        if (requestCode == 0 && resultCode == 1) {
            getMainApp().getAddStaffManager().removeEmptyItems();
            inputView.switchState(0);
        }
    }

    @Override
    public void onBackClicked() {
        // This is set on every back press, before the state is checked, even when a dialog then
        // keeps the user on this screen.
        setReleaseOnSwitchOut(true);
        switch (inputView.getCurrentState()) {
            case 0:
                // Example: with dataChanged false and two pending staff, back asks for
                // confirmation. With an empty list, it leaves at once.
                if (!dataChanged && getMainApp().getAddStaffManager().getStaffList().size() > 0) {
                    showLeaveConfirmDialog();
                } else {
                    switchToLastActivity();
                }
                break;
            case 1:
                // State 1 returns to whatever state the view recorded as previous.
                inputView.switchState(inputView.getPreviousState());
                break;
            case 2:
                // In state 2, edit mode asks to save only if the helper reports changes. Search
                // mode leaves the screen, and any other mode goes back to state 0. States other
                // than 0, 1 and 2 do nothing.
                if (inputView.getHelper().getMode() == AddStaffInputUnit.MODE_EDIT) {
                    if (inputView.getHelper().hasChanges()) {
                        showSaveChangesDialog();
                    } else {
                        inputView.switchState(0);
                    }
                } else if (inputView.getHelper().getMode() == AddStaffInputUnit.MODE_SEARCH) {
                    switchToLastActivity();
                } else {
                    inputView.switchState(0);
                }
                break;
        }
    }

    public void isOnlineFlag(boolean onlineFlag) {
        this.dataChanged = onlineFlag;
    }

    public int getType() {
        return type;
    }

    /**
     * 获取企业ID
     */
    public int getEnterpriseId() {
        return enterpriseId;
    }

    /*********************
     * 对话框相关处理
     ******************************/
    /**
     * 保存更改对话框，是否进行保存
     */
    private void showSaveChangesDialog() {
        // Dismisses any dialog shown earlier before a new one replaces the field.
        dismissDialog();
        // Closes the soft keyboard before the dialog appears.
        closeSoftInput(inputView.getHelper().getRootView());
        dialog = new CommonDialog.Builder(this).setCancelType(0)
                .setMessageRes(R.string.staff_info_changed)
                .setConfirmButtonRes(R.string.save, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dlgInstance) {
                        // The edited values are applied first. Only if validation then passes does
                        // the view return to state 0.
                        inputView.getHelper().applyExistingStaff();

                        if (inputView.getHelper().validateInput()) {
                            inputView.switchState(0);
                        }
                        return true;
                    }
                }).setCancelButtonRes(R.string.not_save, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dlgInstance) {
                        inputView.switchState(0);
                        return true;
                    }
                }).show();
    }

    /**
     * 显示离开确认对话框
     */
    private void showLeaveConfirmDialog() {
        dismissDialog();
        dialog = new CommonDialog.Builder(this).setCancelType(0)
                .setMessageRes(R.string.leave_without_saving)
                .setConfirmButtonRes(R.string.leave_now, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dlgInstance) {
                        // Leaves the screen and then empties the shared pending staff list,
                        // discarding the entries.
                        switchToLastActivity();
                        getMainApp().getAddStaffManager().clear();
                        return true;
                    }
                }).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dlgInstance) {
                        return true;
                    }
                }).show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
