/*
 * Picks at least two and at most 49 friends to create a discussion group. The constructors seed an
 * optional preselection, from either one uid or a list. realConfirm sends one create request and
 * sets mWaitForReply, which blocks further sends until the handler sees a reply with the same
 * sub-command. On success the handler opens the new group's chat and closes the picker. On failure
 * it clears the flag and shows the server's error text, so the user can confirm again.
 */
package com.selnotec.main.serialization.selectMember;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.CreateGroupProcess;
import com.selnotec.main.viewData.BaseViewData;

import java.util.LinkedList;
import java.util.List;

/**
 * selecting item for creating discussion group
 */
public class CreateDisGroupItem extends SelectMemberItemBase {
    private static final int MIN_SELECT_SIZE = 2;

    /**
     * Keys to preselect. This stays null when the single-uid constructor gets an empty or null
     * uid.
     */
    private List<String> mSelectedMembers = null;
    /**
     * True from sending a create request until its reply arrives; it stops the same group from
     * being sent twice.
     */
    private boolean mWaitForReply = false;

    public CreateDisGroupItem(String newUid) {
        // An empty or null uid leaves mSelectedMembers null, so nothing is preselected.
        if (!TextUtils.isEmpty(newUid)) {
            mSelectedMembers = new LinkedList<>();
            mSelectedMembers.add(newUid);
        }

        mMaxSelectSize = 49;
        mIsAbleSelectGroup = false;
    }

    public CreateDisGroupItem(@Nullable List<String> existMembers) {
        mSelectedMembers = existMembers;

        mMaxSelectSize = 49;
        mIsAbleSelectGroup = false;
    }

    /**
     * when no extra info passed in, create with no selected members by default
     */
    public CreateDisGroupItem() {
        this(new LinkedList<String>());
    }

    @Override
    public boolean checkDataValid(HashList<String, BaseViewData> selectedList) { // check if the select list valid
        // Validity here is decided by the count check below.
        super.checkDataValid(selectedList);

        int listSize = selectedList.size();
        // With one selected member the message is shown and confirm stops; two or more members
        // pass.
        if (listSize < MIN_SELECT_SIZE) { // discussion group needs at least two members
            mAct.showMessageRes(R.string.metion_member_not_enough);
            return false;
        }

        return true;
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedList) {
        // A second tap while the first request is still pending sends nothing.
        if (mWaitForReply) { // when waiting for reply, can't send new request
            return false;
        }

        // send selected list to server
        CreateGroupProcess createGroupProcess = CreateGroupProcess.ofSubCmd(7);
        int length = selectedList.size();
        createGroupProcess.setMemberNum(length);
        for(int index = 0;index < length;++index) {
            // Each key is parsed to its numeric member id.
            createGroupProcess.setMemberUid(index, ChatTarget.parseId(selectedList.keyAt(index)));
        }

        mAct.addTask(createGroupProcess);
        mWaitForReply = true;

        // Returns false even after sending; the reply handler is what closes the picker.
        return false;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        super.initSelectMemberFG(selectMemberFG);

        // Set here because it needs the activity's string resources.
        mMaxCountToast = mAct.getStringRes(R.string.create_group_members_greater_than_max);

        selectMemberFG.addSelectedMembers(mSelectedMembers);
    }

    @Override
    protected void initGetMemberFilter() {
        // only display user who are friend and who was chatted before
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    protected void registerBackgroundMsgHandler(final BaseActivity activity) {
        // super.registerBackgroundMsgHandler is not called, so this listener is the only one this
        // method adds.
        activity.registerHandler(13, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CreateGroupProcess createGroupProcess = CreateGroupProcess.fromBundle(msg.getData());
                if (createGroupProcess.getSubCMD() != 7) {
                    return;
                }

                // Both branches clear mWaitForReply, so the user can retry after a failure.
                if(createGroupProcess.isResult()) { // create successful
                    // set waiting state to false
                    mWaitForReply = false;

                    String disGroupHashKey = createGroupProcess.getHashKey();
                    String disGroupName = createGroupProcess.getName();

                    // go to chat activity with this group
                    ActivitySwitcher.preSwitchToChat(mAct,disGroupHashKey,disGroupName);
                    // After the chat switch is prepared, the picker activity is removed from the
                    // stack manager and the back press is passed on.
                    mAct.getMainApp().getActivityStackManager().finishAndRemoveActivity(mAct.getActivityName());
                    activity.onBackPressed();
                } else {
                    mWaitForReply = false;
                    activity.showMessage(createGroupProcess.getErrorDesc());
                }
            }
        });
    }
}
