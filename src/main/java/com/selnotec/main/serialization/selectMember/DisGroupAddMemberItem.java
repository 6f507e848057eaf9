/*
 * Picks friends to add to an existing discussion group. Current members are shown as fixed with
 * the "added" label, so they cannot be picked again. The pick limit is the room left below 50.
 * Confirm logs the request and queues one add-member request with the group's hash key and the
 * selected keys; no reply is handled here.
 */
package com.selnotec.main.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.viewData.BaseViewData;

import java.util.List;

/**
 * class for select member to add to discussion group
 */
public class DisGroupAddMemberItem extends SelectMemberItemBase {
    @Nullable
    private List<String> mExistMembers = null;
    /**
     * Hash key of the group being extended; it is sent with the request.
     */
    private String mDisGroupHashKey;

    public DisGroupAddMemberItem(String groupHashKey, @Nullable List<String> existingList) {
        mDisGroupHashKey = groupHashKey;
        mExistMembers = existingList;

        // Room left below 50. With 12 current members up to 38 can be picked; a null list allows
        // 50.
        mMaxSelectSize = 50 - (mExistMembers == null? 0 : mExistMembers.size());

        // Label resource shown on members that cannot be selected.
        mUnableSelectedStringRes = R.string.added;

        mIsAbleSelectGroup = false;
    }


    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        super.initSelectMemberFG(selectMemberFG);

        selectMemberFG.addFixedMembers(mExistMembers); // set current member non-selectable

        // Uses the same over-limit message as group creation.
        mMaxCountToast = mAct.getStringRes(R.string.create_group_members_greater_than_max);
    }

    @Override
    protected void initGetMemberFilter() {
        // only display user who are friend and who was chatted before
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedList) {
        AppLogger.logFatal("selectMember","DisGroupAddMemberItem realConfirm  mDisGroupHashKey="+mDisGroupHashKey+" selectedList="+StringUtils.listToString(selectedList.keys()));
        // send selected list to server
        CreateGroupProcess createGroupProcess = CreateGroupProcess.ofSubCmdWithHashKey(3,mDisGroupHashKey);
        int length = selectedList.size();
        createGroupProcess.setMemberNum(length);
        for(int index = 0;index < length;++index) {
            // Members are sent by their full hash keys, not by parsed ids as in the create
            // request.
            createGroupProcess.setMemberName(index,selectedList.keyAt(index));
        }

        mAct.addTask(createGroupProcess);

        return true;
    }
}
