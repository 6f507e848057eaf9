/*
 * Selects the parent department for a department being created. A valid starting node id is
 * preselected, and Done writes the first selected id with its name into the shared department
 * GroupNode, then closes.
 */
package com.selnotec.main.serialization.selectDepartment;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.objmgr.organization.SelectDepartmentMgr;
import com.selnotec.main.viewData.GroupNode;

public class SelectCreatingParentDepartItem extends SelectDepartmentItemBase {

    public SelectCreatingParentDepartItem(int enterpriseId, int nodeId) {
        super(enterpriseId);

        // Node ids -2, -1 and 0 are not preselected, so the list starts empty for them.
        if (!CommonUtils.containsValue(nodeId, -2, -1, 0))
            mCurrentSelectedIds.add(nodeId);
    }

    @Override
    public void clickDone(BaseActivity baseActivity, SelectDepartmentMgr dataMgr) {
        // With nothing selected, the screen stays open after the prompt.
        if (mCurrentSelectedIds.size() < 1) {
            baseActivity.showMessageRes(R.string.please_select_depart);
            return;
        }
        GroupNode nodeData = baseActivity.getMainApp().getSelectionHolder().getDepartmentViewData();
        if (nodeData != null) {
            // Only the first id is used, even if more are selected.
            int depart = mCurrentSelectedIds.getFirst();
            nodeData.setError(depart, dataMgr.getDepartmentName(depart));
        } else
            baseActivity.showMessage(baseActivity.getStringRes(R.string.select_depart_fail));

        baseActivity.closeActivity();
    }
}
