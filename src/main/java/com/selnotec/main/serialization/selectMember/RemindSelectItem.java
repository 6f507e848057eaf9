/*
 * Configures the member picker for choosing who a reminder mentions: up to 99 picks, existing keys
 * pre-selected, and discussion groups excluded from selection and from the recent list. Confirming
 * stores the chosen keys as hot keys on the reminder's temporary record and returns true, so the
 * base class then returns to the previous activity.
 */
package com.selnotec.main.serialization.selectMember;

import android.support.annotation.NonNull;

import com.yun.qiao.iminc.R;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.GroupNodeViewData;
import com.selnotec.main.viewData.MemberFreezeViewData;
import com.selnotec.main.viewData.ReminderData;

import java.util.List;

public class RemindSelectItem extends SelectMemberItemBase
{
    private int mRemindId;
    private List<String> mSelectedHashKeys;

    public RemindSelectItem(int reminderId, List<String> selectedHashKeys)
    {
        mTitleRes = R.string.select_reminder;
        mRemindId = reminderId;
        mSelectedHashKeys = selectedHashKeys;
        mIsAbleSelectDisGroup = false;
        // With an empty selection, realConfirm passes an empty list to setHotKeys.
        mIsAbleConfirmNone = true;
        mMaxSelectSize = 99;
    }

    @Override
    public void initSelectMemberFG(@NonNull SelectMemberFG selectMemberFG)
    {
        super.initSelectMemberFG(selectMemberFG);

        selectMemberFG.addSelectedMembers(mSelectedHashKeys);
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedItem)
    {
        UniqueList<String> hotKeys = new UniqueList<>();
        // Walks from the last selected key to the first, so the hot keys come out in reverse of
        // the HashList order.
        for (int idx = selectedItem.size() - 1; idx >= 0; idx--)
            hotKeys.add(selectedItem.keyAt(idx));

        ReminderData reminderData = mAct.getMainApp().getChatObjectManager().getTemp(mRemindId);
        // If no temporary reminder exists, nothing is stored, but the method still returns true.
        if (reminderData != null)
            reminderData.setHotKeys(hotKeys);

        return true;
    }

    @Override
    public boolean checkDataValid(BaseViewData memberData) {
        // Among the shown confirm paths this runs from confirmSingle; confirm uses the list
        // overload, which this class leaves to the base. Type 1 passes only when neither group nor
        // enterprise freeze applies; type 3 passes only when checkFreezeBlocked and canAccess both
        // return false; other types pass.
        switch (memberData.getType()) {
            case 1:
                MemberFreezeViewData member = (MemberFreezeViewData) memberData;
                boolean freeze = member.checkGroupFreeze(mAct);

                return !freeze && !member.checkEnterpriseFreeze(mAct);
            case 3:
                GroupNodeViewData groupMember = (GroupNodeViewData) memberData;
                boolean freezeGroup = groupMember.checkFreezeBlocked(mAct);

                return !freezeGroup && !groupMember.canAccess(mAct);
            default:
                return true;
        }
    }

    @Override
    protected void initGetMemberFilter()
    {
        // super must run first because it creates mRecentFilter, whose flags are then changed
        // here.
        super.initGetMemberFilter();

        mRecentFilter.mIsAcceptDisGroup = false;
        mRecentFilter.mIsAcceptMyDevice = false;

        mSearchFilter = SearchFilter.getSearchFilterRemind();
    }
}
