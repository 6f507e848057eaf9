/*
 * Holds a chosen staff entry and a chosen department node as two settable references that other
 * code reads back. release drops only the staff reference.
 */
package com.selnotec.main.objmgr.organization;

import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.viewData.DetailViewData;
import com.selnotec.main.viewData.GroupNode;

public class SelectionHolder extends ListenerHolder {
    public SelectionHolder(){
    }

    private DetailViewData staffViewData = null;
    private GroupNode departmentViewData = null;

    public DetailViewData getStaffViewData(){
        return staffViewData;
    }

    public void setStaffViewData(DetailViewData userViewData){
        this.staffViewData = userViewData;
    }

    public GroupNode getDepartmentViewData() {
        return departmentViewData;
    }

    public void setDepartmentViewData(GroupNode departmentViewData) {
        this.departmentViewData = departmentViewData;
    }

    @Override
    public void release() {
        // Only the staff reference is cleared here; the department reference keeps whatever was
        // last set.
        staffViewData = null;
        super.release();
    }
}
