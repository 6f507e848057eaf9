/*
 * Picks attendance managers within one company. The existing manager list is preselected rather
 * than fixed, so the user can deselect any of it. On confirm, the final key list is written
 * straight into the attendance manager's rule data; no packet is sent.
 */
package com.selnotec.main.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.viewData.BaseViewData;

import java.util.List;

public class AttendanceAddManagerItem extends SelectMemberItemBase{
    private List<String> mManagerList;

    public AttendanceAddManagerItem(int companyIdForSelect, @Nullable List<String> existingList) {
        mCompanyIdForSelect = companyIdForSelect;
        mManagerList = existingList;

        mIsAbleSelectGroup = false;
        mIsAbleSelectMySelf = true;
        mIsAbleSelectFriend = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        super.initSelectMemberFG(selectMemberFG);
        selectMemberFG.addSelectedMembers(mManagerList);
    }

    @Override
    protected void initGetMemberFilter() {
        // super.initGetMemberFilter() is not called, so both filters are set only here. The search
        // filter accepts the user's own entry because mIsAbleSelectMySelf is true.
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();

        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedList) {
        AttendanceRuleData atRuleData = mAct.getMainApp().getAttendanceMgr().getRuleData();
        // When no rule data is loaded, nothing is saved and only an error message is shown; the
        // method returns true in both branches.
        if (atRuleData == null) {
            mAct.showMessageRes(R.string.data_error_back_and_refresh);
        } else {
            atRuleData.setManagerList(selectedList.keys());
        }
        return true;
    }
}
