/*
 * Configures the member picker for a work task's members, with groups and friends switched off,
 * selecting oneself allowed, and existing members fixed. Confirming clears the completed marks in
 * the cached header data, then calls unmarkCompleted for each fixed and each newly chosen member.
 * It sends a topic request only when not creating a task, and returns true so the base class goes
 * back.
 */
package com.selnotec.main.serialization.selectMember;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.TopicRequest;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.RemindRepeatData;

import java.util.List;

public class WorkTaskAddMemberItem extends SelectMemberItemBase {
    private boolean mCreatingWorkTask = true;
    private List<String> mExistMembers;
    private transient SelectMemberFG mSelectMemberFG;

    public WorkTaskAddMemberItem(int companyIdForSelect, boolean isCreatingWorkTask, @Nullable List<String> existMembers) {
        mCompanyIdForSelect = companyIdForSelect;

        mCreatingWorkTask  = isCreatingWorkTask;
        mExistMembers = existMembers;

        // With 5 existing members the limit is 100000 - 5 = 99995; a null list leaves the limit at
        // 100000.
        mMaxSelectSize = 100000 - (existMembers == null ? 0 : existMembers.size());
        mIsAbleSelectGroup = false;
        mIsAbleSelectMySelf = true;
        mIsAbleSelectFriend = false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        super.initSelectMemberFG(selectMemberFG);
        // Kept for realConfirm, which reads the fixed members from it; it is transient, so it must
        // be set again after a restore.
        mSelectMemberFG = selectMemberFG;
        selectMemberFG.addFixedMembers(mExistMembers);
    }

    @Override
    protected void initGetMemberFilter()
    {
        // Does not call super, so mDisGroupFilter stays null and getMemberFilter(6) returns null.
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedItem) {

        RemindRepeatData remindRepeatData = mAct.getMainApp().getCacheManager().getHeaderData();

        // Marks are cleared first, then unmarkCompleted is called for every fixed and newly
        // selected key, each parsed with ChatTarget.parseId.
        remindRepeatData.clearCompleted();

        HashList<String, BaseViewData> existItem = mSelectMemberFG.getFixedMembers();
        for (int idx = 0; idx < existItem.size(); idx++) {
            String hashKey = existItem.keyAt(idx);
            remindRepeatData.unmarkCompleted(ChatTarget.parseId(hashKey));
        }

        for (int idx = 0; idx < selectedItem.size(); idx++) {
            String hashKey = selectedItem.keyAt(idx);
            remindRepeatData.unmarkCompleted(ChatTarget.parseId(hashKey));
        }

        // When creating a task, only the cached data is updated here; when editing an existing
        // task, the request is also queued.
        if (!mCreatingWorkTask) {
            TopicRequest topicRequest = TopicRequest.fromTopicItems(remindRepeatData);
            mAct.addTask(topicRequest);
        }
        return true;
    }
}
