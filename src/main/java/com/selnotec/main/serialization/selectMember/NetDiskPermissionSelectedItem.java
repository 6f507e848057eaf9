/*
 * Picks company members for a net disk permission list. Existing members are preselected, and the
 * cap keeps existing plus new members within 100000. The search filter excludes the user's own
 * entry. Confirm keeps a copy of the selection and queues one member-list request with the company
 * key and each selected member's numeric id.
 */
package com.selnotec.main.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.viewData.BaseViewData;

import java.util.List;

public class NetDiskPermissionSelectedItem extends SelectMemberItemBase{
    private List<String> mExistMembers;
    /**
     * Copy of the last confirmed selection; each confirm replaces it.
     */
    private HashList<String, BaseViewData> mSelectedList;

    public NetDiskPermissionSelectedItem(int companyIdForSelect, @Nullable List<String> existingList) {
        super();

        mCompanyIdForSelect = companyIdForSelect;
        mExistMembers = existingList;
        // With 250 existing members the cap is 99750.
        mMaxSelectSize = 100000 - (mExistMembers == null? 0 : mExistMembers.size());

        mIsAbleSelectGroup = false;
        mIsAbleSelectMySelf = false;
        mIsAbleSelectFriend = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        super.initSelectMemberFG(selectMemberFG);
        selectMemberFG.addSelectedMembers(mExistMembers);
    }


    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();

        // mIsAbleSelectMySelf is false here, so search does not accept the user's own entry.
        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedList) {
        mSelectedList = selectedList.copy(); // copy for callback

        final MemberListPM memberListPM = MemberListPM.create(35);
        final int selectedNum = selectedList.size();
        memberListPM.setCompanyKey(mCompanyIdForSelect);
        memberListPM.setMemberNum(selectedNum);
        for (int index = 0; index < selectedNum; ++index) {
            // Ids are parsed from the keys and keep the selection order.
            memberListPM.setMemberKeyAt(index, ChatTarget.parseId(selectedList.keyAt(index)));
        }
        mAct.addTask(memberListPM);
        return true;
    }

    /**
     * Overridden with an empty body and no super call, so no reply handler is registered for this
     * item through this method.
     */
    @Override
    protected void registerBackgroundMsgHandler(final BaseActivity activity) {
    }
}
