/*
 * Lets the user pick a high, normal or low security level from three views. Each choice is
 * confirmed in a dialog, then either queues a level-change task or sends the user to another
 * screen to verify first. The chosen level stays in securityLevel across that detour, so onResume
 * (on a "from" extra of 0) or the 0x35 handler can finish the save later. A successful 0x34 result
 * stores the level in the per-user prefs as a friend verify mode and leaves the screen. Queueing a
 * task resets securityLevel to 0, which stops either path from sending the same level twice.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SettingSecurityActivity;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.ResultLevelPM;
import com.selnotec.main.processPM.NetChatPasswordPM;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.newDialog.CommonDialog;

@ViewLayoutId(R.layout.setting_security)
@SuppressLint("ValidFragment")
public class SettingSecurityView extends BaseView implements View.OnClickListener {

    /**
     * Typed handle on the host activity, set in attachActivity and used for app state, navigation
     * and task queueing.
     */
    private SettingSecurityActivity settingActivity = null;
    /**
     * Copied from the user data's isAdmin flag on each resume; it decides which route a chosen
     * level takes.
     */
    private boolean isSecurityOpened;
    /**
     * Copied from isFlagR on resume and overwritten by the 0x35 result; when true, medium and low
     * choices go through password verification and level 3 can be saved.
     */
    private boolean isVerified = false;
    /**
     * Level of the last queued task, read by notifySecurityChanged once the 0x34 result reports
     * success.
     */
    private int pendingLevel;
    /**
     * Level picked in the dialog (3 high, 2 medium, 1 low, 0 none pending); it outlives the trip
     * to a verification screen.
     */
    private byte securityLevel;

    public static SettingSecurityView create(BaseActivity ba)
    {
        SettingSecurityView view = new SettingSecurityView();
        view.attachActivity(ba);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity ba)
    {
        // Attaching the same activity again does nothing; otherwise the cast requires the host to
        // be a SettingSecurityActivity.
        if(settingActivity != ba)
        {
            super.attachActivity(ba);
            settingActivity = (SettingSecurityActivity) ba;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no user data the flags keep their previous values.
        UserViewData myPDB = settingActivity.getMainApp().getUserViewData();
        if(myPDB != null)
        {
            isSecurityOpened = myPDB.isAdmin();
            isVerified = myPDB.isFlagR();
        }

        Intent intent = settingActivity.getIntent();
        if (intent.hasExtra("from")) {
            int from = intent.getIntExtra("from", -1);
            settingActivity.getMainApp().getActivityStackManager().getIntentByName(settingActivity.getActivityName()).removeExtra("from");
            // An opened level 3 retries openHighSecurity and an unopened level 1 or 2 retries
            // confirmSecurityLevel; any other mix, including securityLevel 0, does nothing.
            if (from == 0) { // 从验证界面返回
                if (isSecurityOpened && securityLevel == 3) {
                    // 已开启安全设置，并且为高级安全设置
                    openHighSecurity();
                } else if (!isSecurityOpened && securityLevel != 0 && securityLevel != 3) {
                    // 没有开启安全设置，并且为低级或中级安全认证
                    confirmSecurityLevel();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A freshly created view has no pending choice for onResume or the 0x35 handler to finish.
        securityLevel = 0;
        super.onCreateView(inflater, container, savedInstanceState);
        rootView.findViewById(R.id.cvSecurityHigh).setOnClickListener(this);
        rootView.findViewById(R.id.cvSecurityMedium).setOnClickListener(this);
        rootView.findViewById(R.id.cvSecurityLow).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        final View v = view;
        String msg;
        switch (view.getId()) {
            case R.id.cvSecurityHigh:
                // Each view fills the same prompt with its own level word; any other id returns
                // without a dialog.
                msg = settingActivity.getString(R.string.hint_open_security_setting, "高");
                break;
            case R.id.cvSecurityMedium:
                msg = settingActivity.getString(R.string.hint_open_security_setting, "普通");
                break;
            case R.id.cvSecurityLow:
                msg = settingActivity.getString(R.string.hint_open_security_setting, "低");
                break;
            default:
                return;
        }
        CommonDialog.Builder mDialog = new CommonDialog.Builder(settingActivity);
        mDialog.setCancelType(2).setMessageText(msg).setCancelButtonResColor(R.string.cancel, R.color.font_btn_off, null)
                .setConfirmButtonResColor(R.string.ensure, R.color.scan_blue, new CommonDialog.ButtonClickListener() {
                    @Override
                    public boolean onClick(CommonDialog dialog) {
                        // The level is stored before routing, so a later return from verification
                        // can complete it.
                        switch (v.getId()) {
                            case R.id.cvSecurityHigh:
                                securityLevel = 3;
                                // An unopened high level goes to device confirmation first; on
                                // return onResume calls openHighSecurity only if isSecurityOpened
                                // has become true.
                                if (!isSecurityOpened) {
                                    ActivitySwitcher.switchToDeviceConfirm(settingActivity, 0);
                                } else {
                                    openHighSecurity();
                                }
                                break;
                            case R.id.cvSecurityMedium:
                                securityLevel = 2;
                                // Medium and low route the other way round from high: opened goes
                                // to phone verification, unopened goes straight to
                                // confirmSecurityLevel.
                                if (isSecurityOpened) {
                                    ActivitySwitcher.switchToPhoneVerify(settingActivity, false, 0);
                                } else {
                                    confirmSecurityLevel();
                                }
                                break;
                            case R.id.cvSecurityLow:
                                securityLevel = 1;
                                if (isSecurityOpened) {
                                    ActivitySwitcher.switchToPhoneVerify(settingActivity, false, 0);
                                } else {
                                    confirmSecurityLevel();
                                }
                                break;
                        }
                        return true;
                    }
                }).show();
    }

    /**
     * Unverified users go to password setup when a phone number is on file, or to the web browser
     * screen with type 4 otherwise; verified users save level 3 at once.
     */
    private void openHighSecurity() {
        if (!isVerified) {
            UserViewData myPDB = settingActivity.getMainApp().getUserViewData();
            if (myPDB != null && !TextUtils.isEmpty(myPDB.getPhoneNum())) {
                ActivitySwitcher.switchToRoamPasswordSet(settingActivity, 2);
            } else {
                ActivitySwitcher.switchToWebBrowserType(settingActivity, 4, false);
            }

        } else {
            saveSecurityLevel((byte) 3);
        }
    }

    /**
     * Verified users pass a password check first, by code when the app lock state is 5 or more and
     * by the verify-mode screen otherwise; unverified users save the pending level directly.
     */
    private void confirmSecurityLevel() {
        if (isVerified) {
            if (settingActivity.getMainApp().getLockState() >= 5) {
                ActivitySwitcher.switchToRoamPasswordCodeVerifyWay(settingActivity, 3);
            } else {
                ActivitySwitcher.switchToRoamPasswordVerifyMode(activity, 4);
            }
        } else {
            saveSecurityLevel(securityLevel);
        }
    }

    private void saveSecurityLevel(byte l) {
        // Levels 1 and 2 always queue; level 3 queues only when both verified and opened. For
        // example l=3 with isVerified true and isSecurityOpened false sends nothing and leaves
        // securityLevel at 3.
        if (l != 3  || (isVerified && isSecurityOpened)) {
            // Clearing the pending choice before sending stops onResume and the 0x35 handler from
            // queueing the same level again.
            securityLevel = 0;
            pendingLevel = l;
            ResultLevelPM p = ResultLevelPM.forSubCmd(0x01);
            p.setLevel(l);
            settingActivity.addTask(p);
        }
    }

    /**
     * Maps the saved level to a friend verify mode: 1 to 0, 2 to 2, 3 to 3; any other
     * pendingLevel, or missing login history or prefs, changes nothing.
     */
    private void notifySecurityChanged() {
        HistoryLoginUser pIL = settingActivity.getMainApp().getHistoryUserData();
        if(pIL != null)
        {
            CcSettingPrefs disCs = CcSettingPrefs.getInstance(settingActivity.getMainApp(),pIL.getDigitId(),false);
            if(disCs != null)
            {
                switch (pendingLevel)
                {
                    case 1:
                        disCs.setFriendVerifyMode(0);
                        break;
                    case 2:
                        disCs.setFriendVerifyMode(2);
                        break;
                    case 3:
                        disCs.setFriendVerifyMode(3);
                        break;
                }
            }
        }
    }

    @Override
    protected void registerCallbacks() {
        //--------------------------修改安全等级的结果-----------------------------
        registerHandler(0x34,new CmdRouter.CmdListener(){

            @Override
            public void onMessage(Message msg)
            {
                ResultLevelPM result = ResultLevelPM.fromBundle(msg.getData());
                switch (result.getSubCMD())
                {
                    case 0x01:
                        AppLogger.logDebug(" RESULE : = " + result.getResult());
                        // Only result 0 counts as success; a failure keeps the user here with
                        // securityLevel already reset to 0.
                        if(result.getResult() == 0)
                        {
                            settingActivity.showMessage("安全等级设置成功");
                            notifySecurityChanged();
                            settingActivity.onBackClicked();
                        }else
                        {
                            settingActivity.showMessage("安全等级设置失败");
                        }

                        break;
                }

            }
        });

        registerHandler(0x35, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                NetChatPasswordPM result;
                result = NetChatPasswordPM.fromBundle(msg.getData());
                switch (result.getSubCMD()) {
                    case 0x01:
                        if (result.isState()) {
                            // A passwd open state of 1 marks the user verified, and a
                            // still-pending level is retried with the new flag.
                            boolean res = result.getPasswdOpenState() == 1;
                            isVerified = res;
                            if (securityLevel != 0) {
                                saveSecurityLevel(securityLevel);
                            }
                        } else {
                            // The pending level is kept, so a later successful verification can
                            // still complete it.
                            activity.showMessageRes(R.string.sms_verify_code_fail_please_retry);
                        }
                        break;
                }
            }
        });
    }
}
