/*
 * Sends group apply sub-command 6 for the group id set by setNorGroupId, carrying the selected
 * ids, and closes at once without waiting for a reply.
 */
package com.selnotec.main.serialization.selectDepartment;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objmgr.organization.SelectDepartmentMgr;
import com.selnotec.main.processPM.GroupApplyPM;

import java.util.List;

public class SelectNormalGroupMemberAutoItem extends SelectDepartmentItemBase {
    /**
     * Stays 0 unless setNorGroupId is called before clickDone.
     */
    private int mNorGroupId;

    public SelectNormalGroupMemberAutoItem(int enterpriseId, List<Integer> selectedIds) {
        super(enterpriseId, selectedIds);
    }

    public void setNorGroupId(int group_id) {
        mNorGroupId = group_id;
    }

    @Override
    public void clickDone(BaseActivity baseActivity, SelectDepartmentMgr dataMgr) {
        GroupApplyPM cm = GroupApplyPM.create(6);
        cm.setId(mNorGroupId);

        int size = 0;
        // Ids are written at indexes 0..n-1 in selection order, and the count follows; an empty
        // selection sends a count of 0.
        for(int item: mCurrentSelectedIds) {
            cm.setAddAlreadyGroupIdAt(size, item);
            ++size;
        }
        cm.setAddAlreadyGroupSize(size);
        baseActivity.addTask(cm);
        baseActivity.closeActivity();
    }
}
