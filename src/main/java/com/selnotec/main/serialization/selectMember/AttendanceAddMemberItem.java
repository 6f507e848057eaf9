/*
 * Picks members for one attendance rule and has the server check them before saving. realConfirm
 * keeps a copy of the selection and sends the company id, rule id and member ids. The handler
 * registered on the activity waits for the matching reply. With no failures it writes the
 * selection into the rule's member list and goes back. Otherwise a dialog lists the failed members
 * and lets the user cancel, keep everyone, or keep only those that passed. mSelectedList is the
 * state both halves share, and it stays null until realConfirm has run.
 */
package com.selnotec.main.serialization.selectMember;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.SearchFilter;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.SelectMemberFG;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

public class AttendanceAddMemberItem extends SelectMemberItemBase{
    /**
     * Joins the failed-member lines in the dialog message text.
     */
    private static final String NEW_LINE = "<br>";
    /**
     * Separator between a failed member's number and label, giving lines that start with "1. ".
     */
    private static final String COMMA = ". ";

    private int mRuleId;
    private List<String> mExistMembers;
    private HashList<String, BaseViewData> mSelectedList = null;

    public AttendanceAddMemberItem(int companyIdForSelect, int ruleId, @Nullable List<String> existingList){
        mCompanyIdForSelect = companyIdForSelect;
        mExistMembers = existingList;
        mRuleId = ruleId;
        // Caps new picks so existing plus new members stay within 100000. With 30 existing members
        // the cap is 99970; with a null list it is 100000.
        mMaxSelectSize = 100000 - (mExistMembers == null? 0 : mExistMembers.size());

        mIsAbleSelectGroup = false;
        mIsAbleSelectMySelf = true;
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

        mSearchFilter.mIsAcceptUser = mIsAbleSelectMySelf;
    }

    @Override
    public boolean realConfirm(HashList<String, BaseViewData> selectedList) {
        // The reply arrives later and asynchronously, so the handler works from this copy rather
        // than from the list passed in.
        mSelectedList = selectedList.copy(); // copy for callback

        final AttendancePM attendancePM = AttendancePM.forSubCmd(23);
        attendancePM.setCmd15(mCompanyIdForSelect);
        attendancePM.setCmd42(mRuleId);

        final int selectedNum = selectedList.size();
        attendancePM.setCmd49(selectedNum);
        for (int index = 0; index < selectedNum; ++index) {
            // Each key is parsed to its numeric id, and the ids keep the order of the keys in the
            // selection.
            attendancePM.setIndexedValue51(index, ChatTarget.parseId(selectedList.keyAt(index)));
        }

        mAct.addTask(attendancePM);
        // The member list is not saved here; saving is left to the reply handler.
        return false;
    }

    @Override
    protected void registerBackgroundMsgHandler(final BaseActivity activity) {
        super.registerBackgroundMsgHandler(activity);

        activity.registerHandler(44, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM attendancePM = AttendancePM.fromBundle(msg.getData());
                // The handler ignores replies for other sub-commands, replies that arrive while
                // this activity is not current, and replies that come before any confirm.
                if (attendancePM.getSubCMD() != 23 || !activity.isCurrentActivity() ||  mSelectedList == null) {
                    return;
                }

                int result = attendancePM.getCmd20();
                // A non-zero result is only logged, and processing goes on with the ids and
                // failure count in the reply.
                if (result != 0) {
                    AppLogger.logError("attendance~", "SelectMemberWithoutGroupFG(onBackGroundMsg) : result is failed result = " + result);
                }

                int returnSubCode = attendancePM.getCmd15();
                int returnAtId = attendancePM.getCmd42();
                // Replies for a different company or rule are dropped, so a reply meant for
                // another rule cannot overwrite this one.
                if (returnSubCode != mCompanyIdForSelect || returnAtId != mRuleId) {
                    return;
                }

                int failedNum = attendancePM.getCmd49();
                // With no failures, the whole copied selection is saved.
                if (failedNum == 0) {
                    setSelectingDataToAttendanceFG(activity, mSelectedList.keys());
                    return;
                }

                StringBuilder failedMemberList = new StringBuilder();
                final LinkedList<String> finalSelectedList = mSelectedList.keys();
                for (int index = 0; index < failedNum; ++index) {
                    int failedMemberId = attendancePM.getIndexedValue51(index);
                    // Rebuilds the key for each failed id so it can be looked up in the copied
                    // selection. The current user's own id gets 99 as the first argument and every
                    // other id gets 0.
                    String hashKeyWillRemoved = ChatTarget.makeHashKey(
                            failedMemberId == activity.getMainApp().getUserViewData().getIndex()? 99 : 0,
                            failedMemberId);
                    
                    if (index != 0) {
                        failedMemberList.append(NEW_LINE);
                    }
                    // Lines are numbered from 1. Two failures give "1. " plus the first label,
                    // then NEW_LINE, then "2. " plus the second label.
                    failedMemberList.append(index + 1).append(COMMA).append(mSelectedList.get(hashKeyWillRemoved).getLabel());
                    
                    // After the loop, finalSelectedList holds the selection without the failed
                    // members; the ignore button uses it.
                    finalSelectedList.remove(hashKeyWillRemoved);
                }
                
                // Cancel closes the dialog and saves nothing. The confirm button saves the keys
                // read again from mSelectedList. The neutral button saves only finalSelectedList.
                new CommonDialog.Builder(activity).setCancelType(2)
                        .setTitleRes(R.string.attendance_add_member_notify)
                        .setMessageText(failedMemberList.toString())
                        .setButtonOrientation(ButtonOrientation.VERTICAL)
                        .setCancelButton(new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        })
                        .setConfirmButtonRes(R.string.force_put_staff, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                setSelectingDataToAttendanceFG(activity, AttendanceAddMemberItem.this.mSelectedList.keys());
                                return true;
                            }
                        })
                        .setNeutralButtonRes(R.string.ignore_staff, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                AttendanceAddMemberItem.this.setSelectingDataToAttendanceFG(activity, finalSelectedList);
                                return true;
                            }
                        }).show();
            }
        });
    }

    private void setSelectingDataToAttendanceFG(BaseActivity activity, LinkedList<String> finalSelectedList) {

        // The rule's member list is cleared and refilled in place, so any holder of that same list
        // object sees the new members. getRuleData() is assumed to be non-null here.
        List<String> members = activity.getMainApp().getAttendanceMgr().getRuleData().getMemberList();
        members.clear();
        members.addAll(finalSelectedList);

        // The picker is left through onBackClicked only after the members are stored.
        onBackClicked();
    }
}
