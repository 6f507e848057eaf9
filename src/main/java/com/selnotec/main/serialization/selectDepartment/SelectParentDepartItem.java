/*
 * Chooses a new parent for an existing department held in the shared GroupNode. Done checks the
 * first selected id against the node's own id and its current getErrorCode value, and only a
 * different id is stored and sent in member query 31.
 */
package com.selnotec.main.serialization.selectDepartment;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.organization.SelectDepartmentMgr;
import com.selnotec.main.processPM.ProcessPacket;
import com.selnotec.main.viewData.GroupNode;

public class SelectParentDepartItem extends SelectDepartmentItemBase {

    public SelectParentDepartItem(int enterpriseId, int parentId) {
        super(enterpriseId);

        // Parent ids -2 and 0 are not preselected.
        if (parentId != -2 && parentId != 0)
            mCurrentSelectedIds.add(parentId);
    }

    @Override
    public void clickDone(BaseActivity baseActivity, SelectDepartmentMgr dataMgr) {
        GroupNode node = baseActivity.getMainApp().getSelectionHolder().getDepartmentViewData();
        if (node == null || mCurrentSelectedIds.size() <= 0) {
            baseActivity.showMessageRes(R.string.select_depart_fail);
            baseActivity.closeActivity();
            return;
        }

        int id = mCurrentSelectedIds.getFirst();
        // Choosing the department itself is refused; choosing the value already in getErrorCode
        // only shows the success message, and sends nothing.
        if (id == node.getIndex())
            baseActivity.showMessageRes(R.string.not_depart_is_parent_depart);
        else if (id == node.getErrorCode())
            baseActivity.showMessageRes(R.string.move_success);
        else {
            node.setError(id, dataMgr.getDepartmentName(id));
            // The request carries the node's extra value, its own id as param1 and the chosen id
            // as value 38.
            ProcessPacket pp = ProcessPacket.createMemberQuery(31);
            pp.setValue44(0, node.getExtra());
            pp.setParam1(node.getIndex());
            pp.setValue38(id);
            baseActivity.addTask(pp);
        }

        baseActivity.closeActivity();

    }
}
