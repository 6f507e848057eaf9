/*
 * Attendance settings screen for one user id: a list of attendance rules plus two rows that set
 * the reminder value for the start and end of work, where 0 means off. getHeadLoader sets the user
 * id and the editable flag, which decides whether the rule section is shown and whether rules can
 * be opened. On resume the view queues requests through the hosting AttendanceSettingActivity, and
 * replies arriving through the command handler fill in the reminder values. Each reminder change
 * made in a dialog updates the row text and queues the new settings at once.
 */
package com.selnotec.main.view.attendance;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.attendance.AttendanceSettingActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.attendance.AttendanceRuleAdapter;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objects.attendance.AttendanceRuleData;
import com.selnotec.main.objmgr.attendance.RuleMgr;
import com.selnotec.main.processPM.AttendancePM;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class AttendanceSettingView extends BaseView implements View.OnClickListener {
    /**
     * The same activity as the BaseView one, cast once in attachActivity so that tasks can be
     * queued through addTask.
     */
    private AttendanceSettingActivity settingActivity;
    private TextView ruleTitleText;
    private TextView createRuleText;
    private CommonViewRL signToWorkView;
    private CommonViewRL signOffWorkView;
    private RuleMgr ruleManager;
    private AttendanceRuleAdapter ruleAdapter;

    /**
     * Set by getHeadLoader; sent as cmd15 in every request and used to filter replies and keys.
     */
    private int userId;
    /**
     * Each index is both a position in remindOptions and the value sent as cmd46 or cmd47, from 0
     * to 60.
     */
    private int toWorkRemindIndex;
    private int offWorkRemindIndex;
    private String[] remindOptions;
    //操作权限
    private boolean editable = false;

    public AttendanceSettingView() {
        setLayoutRes(R.layout.act_attendance_setting);
    }

    public static AttendanceSettingView newInstance(BaseActivity activity) {
        AttendanceSettingView templateView = new AttendanceSettingView();
        templateView.attachActivity(activity);
        return templateView;
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        // Requests are queued only when isReusable holds. The sub-command 19 request goes out only
        // for an editable user, while sub-command 21 is always queued; registerCallbacks reads the
        // reminder indices from sub-command 21 messages for this user id.
        if (isReusable()) {
            if(editable) {
                AttendancePM pmTmp = AttendancePM.forSubCmd(19);
                pmTmp.setCmd15(userId);
                pmTmp.setCmd42(0);
                settingActivity.addTask(pmTmp);
            }
            AttendancePM pm35 = AttendancePM.forSubCmd(21);
            pm35.setCmd15(userId);
            settingActivity.addTask(pm35);
        }
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // The cast makes this view usable only with AttendanceSettingActivity; any other activity
        // throws ClassCastException here.
        settingActivity = (AttendanceSettingActivity) activity;
        // Manager and adapter are created on each attach and registered with the activity, so they
        // exist before onCreateView binds the list.
        ruleManager = new RuleMgr();
        ruleManager.registerListeners(settingActivity);
        ruleAdapter = new AttendanceRuleAdapter(settingActivity, ruleManager);
        // There are 61 entries so that the index equals the minutes. Entry 0 is the off label, and
        // each i from 1 to 60 becomes i followed by the unit string, so index 15 reads "15" plus
        // that string.
        remindOptions = new String[61];
        remindOptions[0] = settingActivity.getStringRes(R.string.close_remind);
        for (int i = 1; i <= 60; i++) {
            remindOptions[i] = String.valueOf(i) + settingActivity.getStringRes(R.string.voip_remain_time1);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ruleTitleText = (TextView) rootView.findViewById(R.id.tv_setting_rule_title);
        createRuleText = (TextView) rootView.findViewById(R.id.tv_create_rule);
        RecyclerView ruleRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_content);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(settingActivity);
        // 1 is LinearLayoutManager.VERTICAL.
        mLayoutManager.setOrientation(1);
        ruleRecyclerView.setLayoutManager(mLayoutManager);
        ruleRecyclerView.setAdapter(ruleAdapter);
        signToWorkView = (CommonViewRL) rootView.findViewById(R.id.cvSignToWork);
        signOffWorkView = (CommonViewRL) rootView.findViewById(R.id.cvSignOffWork);
        // The rule title, create link and list are only made visible here, so editable must be set
        // by getHeadLoader before the view is created; a later change does not show them.
        if(editable) {
            ruleTitleText.setVisibility(View.VISIBLE);
            createRuleText.setVisibility(View.VISIBLE);
            ruleRecyclerView.setVisibility(View.VISIBLE);
        }
        initListeners();
        return rootView;
    }

    private void initListeners() {
        createRuleText.setOnClickListener(this);
        signToWorkView.setOnClickListener(this);
        signOffWorkView.setOnClickListener(this);
        // Any change reported by the rule manager redraws the whole list.
        ruleManager.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean isSuccess) {
                ruleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(int type, int code, String errMsg) {

            }
        });
        ruleAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AttendanceRuleData ruleData = ruleManager.getRule(position);
                if (ruleData == null) {
                    return;
                }
                UserViewData userViewData = settingActivity.getMainApp().getUserViewData();
                if (userViewData ==null){
                    return;
                }
                // The same permission test as getHeadLoader's editable flag, rechecked on each tap
                // against the current user data.
                if (userViewData.hasSetting(userId) || userViewData.isSelectFlag(userId)) {
                    ActivitySwitcher.switchToAttendanceCreate(settingActivity, userId, ruleData);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_create_rule:
                // A new rule starts as an AttendanceRuleData built with 0 and opens the same
                // editor as an existing one.
                ActivitySwitcher.switchToAttendanceCreate(settingActivity, userId, new AttendanceRuleData( 0));
                break;
            case R.id.cvSignToWork:
                // The dialog preselects the current index. The chosen index then goes through
                // refreshRemind, which relabels both rows and queues both values, not only the
                // changed one.
                new CommonDialog.Builder(settingActivity)
                        .setSingleChoice(new int[]{toWorkRemindIndex}, remindOptions, 0)
                        .setSelectionListener(new CommonDialog.SelectionListener() {
                            @Override
                            public void onSelectionChanged(int[] select) {
                                StatisticsHelper.reportCount(10103, 0);
                                toWorkRemindIndex = select[0];
                                refreshRemind();
                            }
                        })
                        .show();
                break;
            case R.id.cvSignOffWork:
                new CommonDialog.Builder(settingActivity)
                        .setSingleChoice(new int[]{offWorkRemindIndex}, remindOptions, 0)
                        .setSelectionListener(new CommonDialog.SelectionListener() {
                            @Override
                            public void onSelectionChanged(int[] select) {
                                StatisticsHelper.reportCount(10102, 0);
                                offWorkRemindIndex = select[0];
                                refreshRemind();
                            }
                        })
                        .show();
                break;
        }
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(44, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(final Message msg) {
                AttendancePM mPm = AttendancePM.fromBundle(msg.getData());
                int result = mPm.getCmd20();
                // A nonzero cmd20 is only logged; the message is still processed below.
                if (result != 0) {
                    AppLogger.logError("attendance~", "AttendanceSettingView(onBackGroundMsg) : result is failed result = " + result);
                }
                if (mPm.getSubCMD() == 21) {
                    // Replies for another user id are ignored. A match only relabels the rows and
                    // does not queue a send, so reading settings never sends them back.
                    if (mPm.getCmd15() == userId) {
                        toWorkRemindIndex = mPm.getCmd46();
                        offWorkRemindIndex = mPm.getCmd47();
                        updateRemindTexts();
                    }
                }
            }
        });
    }

    /**
     * 设置编号并更新操作权限
     *
     * @param headLoader 编号
     */
    public void getHeadLoader(int headLoader) {
        this.userId = headLoader;
        // The adapter's selected position receives the user id as given.
        ruleAdapter.setSelectedPosition(userId);

        UserViewData userViewData = settingActivity.getMainApp().getUserViewData();
        // With no user data, editable keeps its previous value, false by default.
        if (userViewData == null) {
            return;
        }
        // Editable when the user data reports either hasSetting or isSelectFlag for this id.
        editable = userViewData.hasSetting(userId) || userViewData.isSelectFlag(userId);

    }

    @Override
    public boolean handleKey(int key) {
        // Matches a key to this view by user id.
        return userId == key;
    }

    /**
     * 上下班时间提醒
     */
    private void refreshRemind() {
        updateRemindTexts();
        sendRemindSettings();
    }

    /**
     * 上下班时间提醒设置
     */
    private void sendRemindSettings() {
        // Both reminder values are always sent together: a to-work index of 10 and an off-work
        // index of 0 give cmd46 10 and cmd47 0.
        AttendancePM pmTmp = AttendancePM.forSubCmd(22);
        pmTmp.setCmd15(userId);
        // cmd46 为0表示不提醒，否则为提前提醒分钟数。
        pmTmp.setCmd46(toWorkRemindIndex);
        pmTmp.setCmd47(offWorkRemindIndex);
        settingActivity.addTask(pmTmp);
    }

    /**
     * 更新上下班提醒文字
     */
    private void updateRemindTexts() {
        // Index 0 shows the off label; any other index is formatted into the to-work or off-work
        // template, so 5 fills that template with 5.
        String toWorkRemindText = (toWorkRemindIndex == 0) ? settingActivity.getStringRes(R.string.close_remind)
                : String.format(settingActivity.getStringRes(R.string.notify_time_to_work), toWorkRemindIndex);
        String offWorkRemindText = (offWorkRemindIndex == 0) ? settingActivity.getStringRes(R.string.close_remind)
                : String.format(settingActivity.getStringRes(R.string.notify_time_off_work), offWorkRemindIndex);
        signToWorkView.setRightContentText(toWorkRemindText);
        signOffWorkView.setRightContentText(offWorkRemindText);
    }
}
