/*
 * Shows one staff member's details, taken from the selection holder where the staff list stored it
 * before opening this screen, and lets the user open editors for avatar, staff name, gender,
 * department, job, phone and email, or delete the staff after a confirm dialog. On resume a
 * reusable view queues a refresh request chosen by the record's type. Replies come through
 * handlers for command ids 2 and 8, which copy fields into the shared DetailViewData and then call
 * refreshViews. Handler 31 reports staff-management results and closes the screen on sub-command
 * 18, which is the sub-command the delete action sends. onReleaseView empties the selection
 * holder.
 */
package com.selnotec.main.view.businessManagement;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.businessManagement.StaffInfoActivity;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.processPM.StaffManageMessage;
import com.selnotec.main.serialization.selectDepartment.SelectStaffDepartItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.DetailViewData;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.dialog.WaitDialogManager;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class StaffInfoView extends BaseView implements View.OnClickListener {
    /**
     * Created lazily the first time a delete is confirmed and reused on later confirms.
     */
    private WaitDialogManager progressDialog = null;
    private ImageView avatarView = null;
    private CommonViewRL nickNameRow = null;
    private CommonViewRL staffNameRow = null;
    private CommonViewRL zallaRixYunIdRow = null;
    private CommonViewRL departmentRow = null;
    private CommonViewRL jobRow = null;
    private CommonViewRL genderRow = null;
    private CommonViewRL workingPhoneRow = null;
    private CommonViewRL workingEmailRow = null;

    /**
     * This is the same object held by the selection holder, so the handlers below change the
     * shared record in place; it is null before onCreateView and after release.
     */
    private DetailViewData staff = null;
    private StaffInfoActivity hostActivity = null;

    public StaffInfoView() {
        setLayoutRes(R.layout.act_staff_info);
    }

    public static StaffInfoView create(StaffInfoActivity activity) {
        StaffInfoView view = new StaffInfoView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        // Attaching the same activity again is a no-op, so the base attach and the cast run only
        // once per host.
        if (hostActivity != activity) {
            super.attachActivity(activity);
            // The cast throws ClassCastException if any other activity type is attached.
            hostActivity = (StaffInfoActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInst) {
        super.onCreateView(inflater, container, savedInst);

        // rootView is set by super.onCreateView, so every lookup has to come after that call.
        avatarView = (ImageView)rootView.findViewById(R.id.iv_head);
        nickNameRow = (CommonViewRL)rootView.findViewById(R.id.cvNickName);
        staffNameRow = (CommonViewRL)rootView.findViewById(R.id.cvStaffName);
        zallaRixYunIdRow = (CommonViewRL)rootView.findViewById(R.id.cvZallaRixYunId);
        genderRow = (CommonViewRL)rootView.findViewById(R.id.cvGender);
        departmentRow = (CommonViewRL)rootView.findViewById(R.id.cvDepartment);
        jobRow = (CommonViewRL)rootView.findViewById(R.id.cvJob);
        workingPhoneRow = (CommonViewRL)rootView.findViewById(R.id.cvWorkingPhone);
        workingEmailRow = (CommonViewRL)rootView.findViewById(R.id.cvWorkingEmail);

        // May be null if nothing was stored; refreshViews, onResumeView and the handlers check for
        // null before using it.
        staff = hostActivity.getMainApp().getSelectionHolder().getStaffViewData();

        // nickNameRow and zallaRixYunIdRow get no listener, so those two rows only display values.
        avatarView.setOnClickListener(this);
        staffNameRow.setOnClickListener(this);
        genderRow.setOnClickListener(this);
        departmentRow.setOnClickListener(this);
        jobRow.setOnClickListener(this);
        workingPhoneRow.setOnClickListener(this);
        workingEmailRow.setOnClickListener(this);

        return rootView;
    }

    @Override
    public boolean handleKey(int key) {
        // Matches when the key equals the staff's selected index, the same value sent as the
        // company id when deleting; a null staff never matches.
        return staff != null && staff.getSelectedIndex() == key;
    }

    @Override
    public void onClick(View view) {
        if (view == avatarView) {
            // 打开头像编辑模式
            ActivitySwitcher.switchToHeadPhotoPreview(hostActivity, staff);
        } else if (view == staffNameRow) {
            // The integer argument differs per row (1 for staff name, 4 for working phone, 5 for
            // working email) and the row's current value is passed as the starting text.
            ActivitySwitcher.switchToModifyNickName(hostActivity,
                1,
                staff.getDisplayName());
        } else if (view == genderRow) {
            ActivitySwitcher.switchToModifyGenderWithUid(hostActivity, staff.getIndex(), staff.getRank());
        } else if (view == departmentRow) {
            // The picker receives the selected index and the keys of the tag map, which hold the
            // department ids added through addTag.
            ActivitySwitcher.switchToSelectDepartment(hostActivity,
                new SelectStaffDepartItem(staff.getSelectedIndex(),
                    staff.getTagMap().keys()));
        } else if (view == jobRow) {
            // Only the constant 1 is passed; the current job is not sent to the picker.
            ActivitySwitcher.switchToSelectJob(hostActivity, 1);
        } else if (view == workingPhoneRow) {
            ActivitySwitcher.switchToModifyNickName(hostActivity,
                4,
                staff.getSubtitle3());
        } else if (view == workingEmailRow) {
            ActivitySwitcher.switchToModifyNickName(hostActivity,
                5,
                staff.getExtraInfo());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            hostActivity.closeActivity();
        } else if (id == R.id.item_first) {
            new CommonDialog.Builder(hostActivity)
                .setCancelType(0)
                .setTitleRes(R.string.confirm_delete_this_staff)
                .setMessageRes(R.string.delete_staff_hint)
                .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        // A network state of 0 only shows an error and sends nothing; both
                        // branches return true from the confirm listener.
                        if(hostActivity.getMainApp().getNetworkMonitor().getState() == 0) {
                            hostActivity.showMessage(hostActivity.getString(R.string.net_error_please_check));
                        }else{
                            // One staff entry: slot 0 of the uid list gets the staff index and
                            // slot 0 of the company list gets the selected index. The reply
                            // arrives in handler 31, case 18.
                            StaffManageMessage msg = StaffManageMessage.ofSubCmd(18);
                            msg.setStaffSize(1);
                            msg.setStaffUid(staff.getIndex(), 0);
                            msg.setCompanyId(staff.getSelectedIndex(), 0);
                            hostActivity.addTask(msg);
                            if (progressDialog == null) progressDialog = new WaitDialogManager(hostActivity);
                            // Cancelling the wait dialog closes the whole screen instead of just
                            // hiding the dialog, and returns true so the cancel goes through.
                            progressDialog.showCancelable(hostActivity.getStringRes(R.string.please_wait), new WaitDialogManager.CancelGuard() {
                                @Override
                                public boolean canCancel() {
                                    hostActivity.closeActivity();

                                    return true;
                                }
                            });
                        }
                        return true;
                    }
                })
                .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        return true;
                    }
                })
                .show();

        }

        return true;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Type 0 queues an ObjectInfoMessage keyed by the staff key, type 99 queues
        // ProcessMessage.create(0), and any other type sends nothing; refreshViews still runs so
        // cached values show at once.
        if (isReusable() && staff != null) {
            // 更新员工的状态.
            if (staff.getType() == 0) {
                hostActivity.addTask(
                    ObjectInfoMessage.createWithTextAndFlag(
                        5,
                        staff.getKey(), true));
            } else if (staff.getType() == 99) {
                hostActivity.addTask(ProcessMessage.create(0));
            }
        }
        refreshViews();
    }

    private void refreshViews() {
        // Nothing is drawn until the record is marked selected, which both info handlers do after
        // filling it, so an unmarked record leaves the layout's defaults on screen.
        if (staff != null && staff.isSelected()) {
            avatarView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            staff.loadImage(hostActivity, avatarView);
            nickNameRow.setRightContentText(staff.getTitle());
            staffNameRow.setRightContentText(staff.getDisplayName());

            int gender_hint;
            // For example, rank 1 shows gender_man, rank 2 shows gender_woman, and 0 or any other
            // value shows the line string.
            switch (staff.getRank()) {
                case 1:
                    gender_hint = R.string.gender_man;
                    break;
                case 2:
                    gender_hint = R.string.gender_woman;
                    break;
                default:
                    gender_hint = R.string.line;
                    break;
            }
            genderRow.setRightContentText(gender_hint);
            zallaRixYunIdRow.setRightContentText(String.valueOf(staff.getIndex()));
            jobRow.setRightContentText(staff.getAlias());
            // The department row shows the record's tags joined into one string.
            departmentRow.setRightContentText(staff.joinTags());
            workingPhoneRow.setRightContentText(staff.getSubtitle3());
            workingEmailRow.setRightContentText(staff.getExtraInfo());
        }
    }

    @Override
    protected void registerCallbacks() {
        // Only sub-command 3 is handled, and the handler scans getLevel() entries for the one
        // whose text equals the staff key; with count 3 and a match at i = 1, only entry 1 is
        // copied.
        registerHandler(2, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ObjectInfoMessage staffInfo = ObjectInfoMessage.fromBundle(msg.getData());

                if (staffInfo.getSubCMD() == 3 &&
                    staff != null) {
                    boolean updated = false;
                    int count = staffInfo.getLevel();
                    String objId = staff.getKey();
                    for (int i = 0; i < count; i++) {
                        if (objId.equals(staffInfo.getText(i))) {
                            staff.setTitle(staffInfo.getNickname(i));
                            staff.setSubtitle(staffInfo.getUrl(i));
                            staff.setPlaceholderId(staffInfo.getBadgeCount(i));
                            staff.setHeadUrl(staffInfo.getImageUrl(i));
                            staff.setMobile(staffInfo.getCaption(i));
                            staff.setUserFlags(String.valueOf(staffInfo.getSourceId(i)));

                            // 读取组.
                            int groupCount = staffInfo.getCapacity(i);
                            // Inside the matching entry, only the group whose sub-value equals the
                            // selected index fills the company-specific fields; tags are cleared
                            // before being rebuilt, so repeated replies do not pile up duplicates.
                            for (int j = 0; j < groupCount; j++) {
                                if (staff.getSelectedIndex()  == staffInfo.getSubValue(i, j)) {
                                    staff.setDisplayName(staffInfo.getSubLabel(i,  j));
                                    int fCount = staffInfo.getSubCount(i, j);
                                    staff.clearTags();
                                    staff.setAlias(staffInfo.getSubTitle(i, j));
                                    staff.setSubtitle3(staffInfo.getSubNote(i, j));
                                    for (int k = 0; k < fCount; k++) {
                                        staff.addTag(staffInfo.getTripleValue(i, j, k),
                                            staffInfo.getTripleText(i,j, k));
                                    }
                                    staff.setExtraInfo(staffInfo.getSubDetail(i, j));
                                    staff.setRank(staffInfo.getSubNumber(i, j));
                                }
                            }
                            // Set even when no group matched, so the per-user fields update while
                            // the group fields keep their old values.
                            staff.setSelected(true);
                            updated = true;
                        }
                    }
                    // The view redraws only if at least one entry matched the key.
                    if (updated) refreshViews();
                }
            }
        });

        registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessMessage staffInfo = ProcessMessage.fromBundle(msg.getData());
                // Applies only to sub-command 0 when the reply's user id equals the staff index,
                // then fills the record the same way as handler 2, matching the department id
                // against the selected index.
                if (staffInfo.getSubCMD() == 0 &&
                    staff != null && staff.getIndex() == staffInfo.getUserId()) {
                    staff.setTitle(staffInfo.getNickName());
                    staff.setMobile(staffInfo.getMobile());
                    staff.setSubtitle(staffInfo.getSignature());
                    staff.setPlaceholderId(staffInfo.getHeadType());
                    staff.setHeadUrl(staffInfo.getHeadUrl());
                    staff.setUserFlags(staffInfo.getUserFlags());
                    int count = staffInfo.getDepartmentCount();
                    for (int i = 0; i < count; i++) {
                        if (staff.getSelectedIndex() == staffInfo.getDepartmentId(i)) {
                            staff.setDisplayName(staffInfo.getStaffName(i));
                            int fCount = staffInfo.getPathCount(i);
                            staff.clearTags();
                            staff.setAlias(staffInfo.getJob(i));
                            staff.setSubtitle3(staffInfo.getWorkingPhone(i));
                            for (int k = 0; k < fCount; k++) {
                                staff.addTag(staffInfo.getPathItemId(i, k), staffInfo.getPathItemName(i, k));
                            }
                            staff.setExtraInfo(staffInfo.getWorkingEmail(i));
                            staff.setRank(staffInfo.getStaffGender(i));
                        }
                    }
                    // Unlike handler 2, the record is marked selected and redrawn whenever the
                    // user id matches, even if no department matched.
                    staff.setSelected(true);
                    refreshViews();
                }
            }
        });

        registerHandler(31, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                StaffManageMessage staffMsg = StaffManageMessage.fromBundle(msg.getData());
                switch (staffMsg.getSubCMD()) {
                    // Sub-command 11 shows its result text only when it is non-empty.
                    case 11:
                        String tip = staffMsg.getResultStr();
                        if (!TextUtils.isEmpty(tip)) {
                            hostActivity.showMessage(tip);
                        }

                        break;

                    // Sub-command 18 shows the result and closes the screen whatever the text
                    // says.
                    case 18:
                        hostActivity.showMessage(staffMsg.getResultStr());
                        hostActivity.closeActivity();
                        break;
                }
            }
        });
    }

    @Override
    public void onReleaseView() {
        super.onReleaseView();
        // Clearing the holder keeps the next opening of this screen from reading a stale record.
        hostActivity.getMainApp().getSelectionHolder().setStaffViewData(null);
        avatarView = null;
        nickNameRow = null;
        zallaRixYunIdRow = null;
        departmentRow = null;
        jobRow = null;
        genderRow = null;
        staff = null;
    }
}
