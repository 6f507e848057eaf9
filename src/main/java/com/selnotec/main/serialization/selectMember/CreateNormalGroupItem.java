/*
 * Department picker used before creating a normal group. The constructor seeds the current
 * selection with the ids of departments chosen earlier and allows an empty selection. clickDone
 * turns those ids back into department nodes and stores them in the group-creation manager. It
 * then opens the create-group screen and leaves the picker.
 */
package com.selnotec.main.serialization.selectMember;

import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.organization.SelectDepartmentMgr;
import com.selnotec.main.serialization.selectDepartment.SelectDepartmentItemBase;
import com.selnotec.main.viewData.GroupNode;

import java.util.LinkedList;

/**
 * for nothing but for creating normal group
 */
public class CreateNormalGroupItem extends SelectDepartmentItemBase {

    public CreateNormalGroupItem(int companyId, LinkedList<GroupNode> originalSelections) {
        super(companyId);

        // set default
        setMaxSelectMode(-1);
        setAllowSelectNone(true);
        // A null list is treated as empty, so nothing is preselected.
        int selectListSize = originalSelections == null? 0 : originalSelections.size();
        for (int index = 0; index < selectListSize; ++index) {
            mCurrentSelectedIds.add(originalSelections.get(index).getIndex());
        }
    }

    @Override
    public void clickDone(BaseActivity activity, SelectDepartmentMgr mgr) {
        // leave select dep fragment
        LinkedList<GroupNode> departmentList = new LinkedList<>();

        // Ids with no matching department are skipped without a message. A found department with
        // an empty label stops the whole step before anything is stored, and a data-loading
        // message is shown instead.
        for (Integer selectedId : mCurrentSelectedIds) {
            GroupNode selectedNode = mgr.findDepartment(selectedId);
            if (selectedNode != null) {
                if (TextUtils.isEmpty(selectedNode.getLabel())) {// check data valid
                    activity.showMessageRes(R.string.data_is_initing);
                    return;
                } else {
                    departmentList.add(selectedNode);
                }
            }
        }

        // The list is stored in the app-wide manager before the create-group screen is opened.
        activity.getMainApp().getDisGroupCreateManager().setSelectedMembers(departmentList); // store to user data center~

        ActivitySwitcher.switchToCreateNormalGroup(activity);
        activity.onBackPressed();
    }
}
