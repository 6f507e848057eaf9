/*
 * Lets the user pick departments for an attendance rule and writes the choice into the attendance
 * manager's rule data. clickDone either clears the rule's department list at once, for an empty
 * selection, or sends sub-command 23 with the selection and waits for the reply. The handler
 * registered for command 44 reads that reply and either writes the selection straight away or asks
 * the user through a dialog. If the dialog needs a member label that is not loaded yet, it first
 * requests it; the handler registered for command 2 fills it in and then shows the dialog. The
 * reply is only acted on if registerBackGroundMsgHandlers has run before clickDone sends its
 * request.
 */
package com.selnotec.main.serialization.selectDepartment;

import android.os.Message;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.organization.SelectDepartmentMgr;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.HeadViewData;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.LinkedList;
import java.util.List;

public class SelectAttendanceDepartItem extends SelectDepartmentItemBase {

    /**
     * Taken from the reply's getCmd48; zero means the selection is written without asking, and a
     * value above 1 adds a count line to the dialog text.
     */
    private int mInOtherRuleNumber;
    /**
     * Built by the command 44 handler and read by the command 2 handler; while it is null, info
     * replies are ignored.
     */
    private HeadViewData mCCViewData;
    /**
     * Ids copied from the reply's indexed value 51 and used when the user picks the ignore button;
     * null means that choice adds no departments.
     */
    private LinkedList<Integer> mFilteredSelectIds;
    /**
     * Replies whose getCmd42 differs from this value are ignored; it stays 0 unless setRuleId is
     * called before clickDone.
     */
    private int mRuleId;

    public SelectAttendanceDepartItem(int enterpriseId, List<Integer> selectedDepartIds) {
        super(enterpriseId, selectedDepartIds);
        mFilteredSelectIds = null;
        // Uses the mode that allows a parent department to be selected along with the others.
        setMaxSelectMode(SELECT_WITH_PARENT);
    }

    public void setRuleId(int ruleId) {
        mRuleId = ruleId;
    }

    @Override
    public void clickDone(BaseActivity baseActivity, SelectDepartmentMgr dataMgr) {
        // With nothing selected, no request is sent: the list returned by getDepartmentList is
        // cleared and the screen closes.
        if (mCurrentSelectedIds.size() == 0) {
            AttendanceRuleData ruleData =  baseActivity.getMainApp().getAttendanceMgr().getRuleData();
            List<Integer> tobeAddedIds = ruleData.getDepartmentList();
            tobeAddedIds.clear();
            baseActivity.closeActivity();
        } else {
            preConfirmSelectingMember(baseActivity);
        }

    }

    private void preConfirmSelectingMember(BaseActivity baseActivity) {
        // The activity stays open here; it closes only once the reply or the dialog choice reaches
        // setDepartmentToAttendance.
        AttendancePM attendancePM = AttendancePM.forSubCmd(23);
        attendancePM.setCmd15(mEnterpriseId);
        attendancePM.setCmd42(mRuleId);
        int index = 0;
        // Ids go out in selection order at indexes 0..n-1, and the count follows; selection [7, 9]
        // sets index 0 to 7, index 1 to 9, then setCmd49(2).
        for (Integer Id : mCurrentSelectedIds) {
            attendancePM.setIndexedValue51(index, Id);
            index++;
        }
        attendancePM.setCmd49(index);
        baseActivity.addTask(attendancePM);
    }

    /**
     * The message is the label, then the count text only when mInOtherRuleNumber exceeds 1, then
     * the notice; with a count of 1 only the label and notice appear.
     */
    private void appendViewDataName(final BaseActivity baseActivity, String viewDataName) {
        StringBuilder builder = new StringBuilder(viewDataName);
        if (mInOtherRuleNumber > 1) {
            builder.append(String.format(baseActivity.getStringRes(R.string.attendance_people_number), mInOtherRuleNumber));
        }
        builder.append(baseActivity.getStringRes(R.string.attendance_add_department_notify));
        new CommonDialog.Builder(baseActivity).setGravity(2).setMessageText(builder.toString()).
                setButtonOrientation(ButtonOrientation.VERTICAL).setCancelButton(new CommonDialog.ButtonClickListener() {
            @Override
            public boolean onClick(CommonDialog d) {
                return true;
            }
        }).setConfirmButtonRes(R.string.force_put_staff, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        setDepartmentToAttendance(baseActivity, true);
                        return true;
                    }
                }).setCancelButtonRes(R.string.ignore_staff, new CommonDialog.ButtonClickListener() {
            @Override
            public boolean onClick(CommonDialog dialog) {
                setDepartmentToAttendance(baseActivity, false);
                return true;
            }
        }).show();
    }

    /**
     * The list is cleared first, so the result never mixes old and new ids; for example, selected
     * [7, 9], filtered [9] and isForce false give [9].
     */
    private void setDepartmentToAttendance(BaseActivity baseActivity, boolean isForce) {
        AttendanceRuleData ruleData =  baseActivity.getMainApp().getAttendanceMgr().getRuleData();
        List<Integer> tobeAddedIds = ruleData.getDepartmentList();
        tobeAddedIds.clear();

        if (isForce) {
            tobeAddedIds.addAll(mCurrentSelectedIds);
        } else if (mFilteredSelectIds != null) {
            tobeAddedIds.addAll(mFilteredSelectIds);
        }
        ruleData.setIsForceSelectDepartment(isForce);

        baseActivity.closeActivity();
    }



        @Override
    public void registerBackGroundMsgHandlers(final BaseActivity baseActivity) {
        baseActivity.registerHandler(44, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AttendancePM cm = AttendancePM.fromBundle(msg.getData());
                if (cm.getSubCMD() == 23){
                    int resultCode = cm.getCmd20();
                    // A failure code is only logged; the reply is still checked and used below.
                    if (resultCode != 0)
                        AppLogger.logError("attendance~", "SelectAttendanceDepartItem : result is failed result = " + resultCode);
                    // Replies for another rule or enterprise are ignored, so stale answers do not
                    // alter this selection.
                    if (cm.getCmd42() == mRuleId && cm.getCmd15() == mEnterpriseId) {
                        mInOtherRuleNumber = cm.getCmd48();
                        // A zero count needs no user choice, so the full selection is written as
                        // forced.
                        if (mInOtherRuleNumber == 0) {
                            setDepartmentToAttendance(baseActivity, true);
                        } else {
                            int size = cm.getCmd49();
                            // The filtered list is replaced by this reply's ids; a reply without
                            // any leaves it null.
                            mFilteredSelectIds = null;
                            if (size > 0) {
                                mFilteredSelectIds = new LinkedList<>();
                                for (int index = 0; index < size; index++) {
                                    mFilteredSelectIds.add(cm.getIndexedValue51(index));
                                }
                            }
                            // name the first member already in another rule; request its info if not loaded yet
                            mCCViewData = new HeadViewData(ChatTarget.makeHashKey(0, cm.getIndexedValue50(0)));
                            // markDirty keeps a second request from going out while one is
                            // pending; the command 2 handler later fills the label and shows the
                            // dialog.
                            if (TextUtils.isEmpty(mCCViewData.getLabel()) && !mCCViewData.isSelected() && !mCCViewData.isDirty()) {
                                mCCViewData.markDirty();
                                baseActivity.addTask(ObjectInfoMessage.createWithText(0, mCCViewData.getKey()));
                            } else {
                                appendViewDataName(baseActivity, mCCViewData.getLabel());
                            }
                        }
                    }
                }
            }
        });
        baseActivity.registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage cm = ObjectInfoMessage.fromBundle(msg.getData());
                int index;
                // getLevel gives the number of entries, and each entry's getText is compared with
                // the stored key; only the first match is copied.
                if (cm.getSubCMD() == 3 && mCCViewData != null) {
                    String hashKey = mCCViewData.getKey();
                    int size = cm.getLevel();
                    boolean stateFound = false;
                    for (index=0;index<size;++index) {
                        if (hashKey.equals(cm.getText(index))) {
                            mCCViewData.setLabel(cm.getTitle(index));
                            mCCViewData.setSubtitle(cm.getUrl(index));
                            mCCViewData.setTitle(cm.getImageUrl(index));
                            mCCViewData.setMemo(cm.getIconUrl(index));
                            // Marks the data as loaded.
                            mCCViewData.setSelected(true);
                            stateFound = true;
                            break;
                        }
                    }
                    // With no matching entry, no dialog appears and the activity stays open.
                    if (stateFound)
                       appendViewDataName(baseActivity, mCCViewData.getLabel());
                }
            }
        });
    }
}
