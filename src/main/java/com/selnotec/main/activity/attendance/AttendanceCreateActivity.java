/*
 * Creates or edits an attendance rule. onCreate reads an AttendanceRuleData from the
 * "attendance_data" extra and builds one with 0 when that extra is absent. A rule id of 0 is
 * treated as a new rule: the signed-in user's index becomes its creator, and the title reads
 * create instead of edit. The rule and the "enterprise_id" extra are then handed to an
 * AttendanceCreateView, which is attached.
 */
package com.selnotec.main.activity.attendance;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.view.attendance.AttendanceCreateView;
import com.selnotec.main.viewData.UserViewData;

/**
 * Package: com.selnotec.main.activity.attendance
 * Description: 创建考勤规则
 **/
public class AttendanceCreateActivity extends BaseActivityWithToolBar {

    @Override
    protected void initViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(AttendanceCreateActivity.class);

        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);

        Bundle attendanceData = getIntent().getExtras();
        // With no extras at all, onCreate stops here after release-on-switch-out has been turned
        // off but before any view is attached or title set.
        if (attendanceData == null) {
            return;
        }

        AttendanceRuleData attendanceRuleData = (AttendanceRuleData) attendanceData.getSerializable("attendance_data");

        AttendanceCreateView attendanceCreateView = AttendanceCreateView.create(this);
        if (attendanceRuleData == null) {
            attendanceRuleData = new AttendanceRuleData(0);
        }
        // 如果当前规则为新建，设置创建者ID
        int ruleID = attendanceRuleData.getRuleId();
        if (ruleID == 0) {
            // 设置创建者ID
            UserViewData userViewData = getMainApp().getUserViewData();
            // Without a signed-in user, the creator id is left as the rule data already holds it.
            if (userViewData != null) {
                attendanceRuleData.setCreatorId(userViewData.getIndex());
            }
        }

        // "enterprise_id" falls back to -1 when missing.
        attendanceCreateView.setRuleData(getIntent().getIntExtra("enterprise_id", -1), attendanceRuleData);
        attachView(attendanceCreateView);

        // Example: a rule id of 0 gives attendance_create_rule, while any other id, such as 12,
        // gives attendance_edit_rule.
        setTitle(ruleID == 0 ? R.string.attendance_create_rule : R.string.attendance_edit_rule);
    }

    @Override
    public void setupMenuItems() {
        menuHelper.setShowAsAction(0, 2);
        menuHelper.setItem(0, false, R.string.save);
    }

    @Override
    public void onBackClicked() {
        // Back calls onNavigateUp, then re-enables release before switching away.
        super.onNavigateUp();
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    @Override
    public boolean hasToolbarMenu() {
        return true;
    }
}
