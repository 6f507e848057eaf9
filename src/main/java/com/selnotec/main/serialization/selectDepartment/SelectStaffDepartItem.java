/*
 * Sets a staff member's departments, up to STAFF_DEPARTMENT_MAX_SIZE of them. Done rebuilds the
 * tags on the shared DetailViewData from the selection and sends sub-command 14 with the staff
 * uid, company id and department list; without that view data it shows a failure message instead.
 * In both cases the screen then closes.
 */
package com.selnotec.main.serialization.selectDepartment;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.organization.SelectDepartmentMgr;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.viewData.DetailViewData;

import java.util.List;

public class SelectStaffDepartItem extends SelectDepartmentItemBase {

    /**
     * Passed as the max select mode, so more than 10 departments cannot be chosen.
     */
    private final static int STAFF_DEPARTMENT_MAX_SIZE = 10;

    public SelectStaffDepartItem(int enterpriseId, List<Integer> selectedDepartIds) {
        super(enterpriseId, selectedDepartIds);
        setMaxSelectMode(STAFF_DEPARTMENT_MAX_SIZE);
    }

    @Override
    public void clickDone(BaseActivity baseActivity, SelectDepartmentMgr dataMgr) {
        // If the network is not ready, the screen stays open and nothing is sent.
        if (!baseActivity.isNetworkReady())
            return;

        DetailViewData detailData = baseActivity.getMainApp().getSelectionHolder().getStaffViewData();
        if (detailData == null)
            baseActivity.showMessage(baseActivity.getStringRes(R.string.select_depart_fail));
        else {
            StaffManageMessage cm = StaffManageMessage.ofSubCmd(14);
            cm.setStaffUid(detailData.getIndex(), 0);
            cm.setCompanyId(detailData.getSelectedIndex(), 0);


            int departSize = 0;
            // Tags are cleared and rebuilt in selection order; selection [3, 8] adds two tags,
            // calls setStaffDep(3, 0, 0) and setStaffDep(8, 0, 1), then sets the size to 2.
            detailData.clearTags();
            for(int item: mCurrentSelectedIds) {
                detailData.addTag(item, dataMgr.getDepartmentName(item));
                cm.setStaffDep(item, 0, departSize);
                ++departSize;
            }

            cm.setStaffDepartSize(departSize, 0);
            baseActivity.addTask(cm);
        }

        baseActivity.closeActivity();
    }
}
