/*
 * Picks up to eight friends for a real-time video call. The recent list is hidden and the first
 * friend group is expanded. Confirm reverses the selected keys, starts the calling screen with a
 * copy of them and removes the picker from the activity stack. Back either returns to chat or
 * falls back to the activity's own back handling, depending on the current call state.
 */
package com.selnotec.main.serialization.selectMember;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.viewData.BaseViewData;

import java.util.ArrayList;
import java.util.Collections;

/**
 * To do realtime video conference
 */
public class CreateRTVConferenceItem extends SelectMemberItemBase {
    public CreateRTVConferenceItem() {
        mTitleRes = R.string.select_rtv_object;

        mMaxSelectSize = 8;
        mIsAbleSelectGroup = false;
        mIsDisplayRecently = false;

        isExpandFirstFriendGroup = true;
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedList) {
        // The reverse acts on the list returned by keys(). The ArrayList passed to the calling
        // screen is then built from keys() again, so it holds the keys as they are at that moment.
        Collections.reverse(selectedList.keys());

        // start the conference with the selected members
        ActivitySwitcher.switchToConferenceCalling(mAct, new ArrayList<String>(selectedList.keys()));

        mAct.getMainApp().getActivityStackManager().finishAndRemoveActivity(mAct.getActivityName());

        return false;
    }

    @Override
    protected void initGetMemberFilter() {
        mRecentFilter = SearchFilter.getFilterGetRecentFriend();
        mSearchFilter = SearchFilter.getSearchFilterFriend();
    }

    @Override
    public void onBackClicked() {
        int currentState = mAct.getMainApp().getRtvStateMgr().getRtvState();
        // For call states 0 and 2 the picker switches to chat with a fade animation and removes
        // itself. Any other state uses the activity's normal back behaviour.
        if (CommonUtils.containsValue(currentState,
                new int[]{0, 2})) {
            mAct.overridePendingTransition(R.anim.fade_in, R.anim.base_slide_right_in);
            ActivitySwitcher.switchToChat(mAct, false);

            mAct.getMainApp().getActivityStackManager().finishAndRemoveActivity(mAct.getActivityName());
        } else {
            mAct.onBackClicked();
        }
    }
}
