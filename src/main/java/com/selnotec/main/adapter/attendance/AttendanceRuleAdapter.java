/*
 * Shows attendance rules from a RuleMgr in a RecyclerView, fetching each rule by position at bind
 * time. Each row builds one-line summaries: a member count, department names, weekdays with shift
 * times, and address names. selectedPosition is shared by all rows. It decides whether the delete
 * button shows and is also sent in the delete request, so setSelectedPosition should be called
 * before rows are bound. Deleting asks for confirmation in a CommonDialog and then queues an
 * AttendancePM task on the activity. Departments whose names are not known yet trigger an info
 * request and are left out of the text.
 */
package com.selnotec.main.adapter.attendance;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objects.attendance.AttendanceAddressData;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objects.attendance.WorkTimeData;
import com.selnotec.main.objmgr.attendance.RuleMgr;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.processPM.ObjectInfoMessage;
import com.selnotec.main.viewData.BaseViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.List;
import java.util.TreeMap;

/**
 * 我的考勤规则或管理规则列表适配器
 */
public class AttendanceRuleAdapter extends ItemClickRecyclerAdapter {

    // 用于权限判断及删除请求的标识
    private int selectedPosition;
    private BaseActivity activity;
    // 数据来源
    private RuleMgr dataSource;

    public AttendanceRuleAdapter(BaseActivity activity, RuleMgr dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RuleViewHolder viewHolder = (RuleViewHolder) holder;
        // If getRule yields null, bind returns early and the holder keeps the rule from its
        // previous bind, including for the delete button.
        viewHolder.bind(dataSource.getRule(position));
    }

    @Override
    public View inflateItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(activity).inflate(R.layout.item_attendance_rule, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View v, int viewType) {
        return new RuleViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // The row count comes from the manager on every call, so the adapter holds no list of its
        // own.
        return dataSource.getRuleCount();
    }

    /**
     * Setting this does not rebind anything; rows already shown keep their delete-button
     * visibility until they are bound again.
     */
    public void setSelectedPosition(int position) {

        this.selectedPosition = position;
    }

    /**
     * 考勤规则列表ViewHolder
     */
    private class RuleViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;        // 规则名
        private ImageView deleteButton;    // 删除考勤规则按钮
        private TextView memberText;    // 考勤规则适用成员
        private TextView departmentText;// 考勤规则适用部门
        private TextView timeText;        // 考勤规则考勤班次
        private TextView locationText;    // 考勤规则考勤地点
        private TextView wifiText;        // 考勤规则考勤wifi
        /**
         * The rule is set in bind and read when the delete button is tapped, so a tap acts on the
         * rule most recently bound to this row.
         */
        private AttendanceRuleData rule;// 考勤规则数据

        private RuleViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.tv_rule_name);
            deleteButton = (ImageView) v.findViewById(R.id.iv_delete);
            memberText = (TextView) v.findViewById(R.id.tv_member);
            departmentText = (TextView) v.findViewById(R.id.tv_department);
            timeText = (TextView) v.findViewById(R.id.tv_time);
            locationText = (TextView) v.findViewById(R.id.tv_location);
            wifiText = (TextView) v.findViewById(R.id.tv_wifi);
            // 删除考勤规则
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rule == null) {
                        return;
                    }
                    UserViewData userViewData = activity.getMainApp().getUserViewData();
                    if (userViewData == null) {
                        return;
                    }
                    // 获取是否有删除权限
                    if (userViewData.hasSetting(selectedPosition) || userViewData.isSelectFlag(selectedPosition)) {
                    } else {
                        return;
                    }
                    new CommonDialog.Builder(activity).setCancelType(1).setTitleRes(R.string.attendance_rule_delete_msg)
                            .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {

                                    return true;
                                }
                            }).setConfirmButtonRes(R.string.continue_delete, new CommonDialog.ButtonClickListener() {
                        @Override
                        public boolean onClick(CommonDialog dialog) {
                            // 发送删除考勤规则请求
                            AttendancePM pm = AttendancePM.forSubCmd(18);
                            pm.setCmd15(selectedPosition);
                            pm.setCmd42(rule.getRuleId());
                            activity.addTask(pm);

                            return true;
                        }
                    }).show();
                }
            });
        }

        // 绑定考勤规则数据
        private void bind(AttendanceRuleData rule) {
            if (rule == null) {
                return;
            }
            this.rule = rule;

            // 考勤规则名称
            nameText.setText(rule.getRuleTitle());

            // 适用成员 成员非空才显示该控件
            memberText.setVisibility(rule.getMemberList().isEmpty() ? View.GONE : View.VISIBLE);
            // The count text is set even when the view is hidden. For a rule with 3 members,
            // n_person is formatted with 3.
            memberText.setText(String.format(activity.getString(R.string.n_person), rule.getMemberList().size()));

            // 适用部门 部门非空才显示该控件
            int ccSize = rule.getDepartmentList().size();
            StringBuilder ccLabel = new StringBuilder();
            boolean noDepartmentAdd = true;
            for (int j = 0; j < ccSize; j++) {
                // Each department id becomes a key through ChatTarget.makeHashKey(3, id), and its
                // view data is fetched through dataSource.onMemberDelete.
                BaseViewData ccViewData = dataSource.onMemberDelete(ChatTarget.makeHashKey(3,
                        (int) rule.getDepartmentList().get(j)));
                // A department with no label that is neither dirty nor selected is marked dirty,
                // has one info request queued, and is skipped. A label-less entry that is already
                // dirty or selected falls through and adds an empty name.
                if (TextUtils.isEmpty(ccViewData.getLabel()) && !ccViewData.isDirty() && !ccViewData.isSelected()) {
                    ccViewData.markDirty();
                    activity.addTask(ObjectInfoMessage.createWithText(0, ccViewData.getKey()));
                    continue;
                }
                // The flag flips only when a name is actually appended, so skipped departments
                // never leave a stray separator. For example, names A and B give "A， B".
                if (noDepartmentAdd) {
                    noDepartmentAdd = false;
                } else {
                    ccLabel.append("， ");
                }
                AppLogger.logFatal("debugTest", "XYZ MyViewHolder(setViewData) : ccViewData.getName() = " + ccViewData
                        .getLabel());
                ccLabel.append(ccViewData.getLabel());
            }
            // Visibility follows the id list, not the built text, so a rule whose departments are
            // all unresolved shows an empty but visible line.
            departmentText.setVisibility(rule.getDepartmentList().isEmpty() ? View.GONE : View.VISIBLE);
            // 适用部门
            departmentText.setText(ccLabel.toString());

            // 考勤班次 显示周几考勤及上班时间、下班时间
            StringBuilder dateTimeString = new StringBuilder(activity.getStringRes(R.string.week));
            dateTimeString.append(TextUtils.join("、", rule.getDateMap().values()));
            dateTimeString.append("  ");
            List<WorkTimeData> workTimeList = rule.getWorkTimeList();
            // Each shift is appended as start "-" end, consecutive shifts a space apart.
            for (int index = 0; index < workTimeList.size(); ++index) {
                if (index > 0) dateTimeString.append(" ");
                // 上班时间
                dateTimeString.append(TimeUtil.formatHourMinute(workTimeList.get(index).getToWorkTime()));
                dateTimeString.append("-");
                // 下班时间
                dateTimeString.append(TimeUtil.formatHourMinute(workTimeList.get(index).getOffWorkTime()));
            }
            // 显示全部班次
            timeText.setText(dateTimeString.toString());

            // 考勤地点
            TreeMap<Integer, AttendanceAddressData> addressDataMap = rule.getAddressDataMap();
            StringBuilder locationString = new StringBuilder();
            boolean isFirst = true;
            for (AttendanceAddressData addressData : addressDataMap.values()) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    locationString.append(";");
                }
                locationString.append(addressData.getAddressName());
            }
            String addressString = locationString.toString();
            // This line hides only when every address name is empty or there are no addresses at
            // all.
            locationText.setVisibility(TextUtils.isEmpty(addressString) ? View.GONE : View.VISIBLE);
            // 显示全部考勤地点
            locationText.setText(addressString);

            // 判断是否拥有删除考勤规则的权限
            UserViewData userViewData = activity.getMainApp().getUserViewData();
            // The button shows under the same condition that the tap handler checks again before
            // opening the dialog.
            boolean canDelete = userViewData != null && (userViewData.hasSetting(selectedPosition) || userViewData
                    .isSelectFlag(selectedPosition));
            deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        }
    }
}
