/*
 * Configures the member picker for adding people to a real-time voice conference. People already
 * in the call are fixed, groups and the recent list are off, and only friend filters are used. On
 * confirm it queues a sub-command request with the chosen keys, opens the conference calling
 * screen and removes the picker from the activity stack itself. It then returns false so the base
 * class does not navigate again.
 */
package com.selnotec.main.serialization.selectMember;

import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.RealTimeVoicePM;
import com.selnotec.main.viewData.BaseViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RTVConferenceAddMemberItem extends SelectMemberItemBase {
    private List<String> mExistMembers;

    public RTVConferenceAddMemberItem (@NonNull List<String> existMembers) {
        mExistMembers = existMembers;

        // Caps new picks by how many people are already in the call; with 3 existing members the
        // limit is 9 - 3 + 1 = 7.
        mMaxSelectSize = 9 - existMembers.size() + 1;
        mIsAbleSelectGroup = false;
        mIsDisplayRecently = false;
        mTitleRes = R.string.select_rtv_object;
        mUnableSelectedStringRes = R.string.added;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG) {
        super.initSelectMemberFG(selectMemberFG);

        selectMemberFG.addFixedMembers(mExistMembers);
    }

    @Override
    protected void initGetMemberFilter() {

        // Does not call super, so mDisGroupFilter is never set here and getMemberFilter(6) returns
        // null for this picker.
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedItem) {
        RealTimeVoicePM realTimeVoicePM = RealTimeVoicePM.forSubCmd(6);
        realTimeVoicePM.setMode((byte) 0);
        Collections.reverse(selectedItem.keys());
        realTimeVoicePM.setNameList(new ArrayList<String>(selectedItem.keys()));
        mAct.addTask(realTimeVoicePM);
        ActivitySwitcher.switchToRTVConferenceCalling(mAct);
        mAct.getMainApp().getActivityStackManager().finishAndRemoveActivity(mAct.getActivityName());
        return false;
    }

    @Override
    public void onBackClicked() {
        // States 0 and 2 send the user back to the calling screen and drop this activity; any
        // other state uses the base behaviour of returning to the last activity.
        if (CommonUtils.containsValue(mAct.getMainApp().getRtvStateMgr().getRtvState(), new int[]{0, 2})) {
            mAct.overridePendingTransition(R.anim.fade_in, R.anim.base_slide_right_in);
            ActivitySwitcher.switchToRTVConferenceCalling(mAct);
            mAct.getMainApp().getActivityStackManager().finishAndRemoveActivity(mAct.getActivityName());
        } else {
            super.onBackClicked();
        }
    }
}
