/*
 * A settings screen fragment. Each row of the inflated layout is wired to one click handler, which
 * opens the matching sub-screen through ActivitySwitcher, most rows reporting a statistics count
 * first. The exit button instead opens a two-button dialog where both buttons log out, one after
 * clearing history and one after deleting login data. onResumeView recomputes isOwner from the
 * contact-list manager's role and may post a guide bubble over the screenshot row. Two registered
 * command handlers update the about row's red point and the role as messages arrive. An activity
 * must be attached before onCreateView, which reads the app through it.
 */
package com.selnotec.main.view;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SettingActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.StatusInfo;
import com.selnotec.main.objmgr.list.ContactListManager;
import com.selnotec.main.processPM.FileUploadMessage;
import com.selnotec.main.processPM.MonitorSwitchPacket;
import com.selnotec.main.widget.CommonViewRL;
import com.selnotec.main.widget.bubble.BubblePopup;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

@ViewLayoutId(R.layout.setting)
@SuppressLint("ValidFragment")
public class SettingView extends BaseView implements View.OnClickListener {

    /**
     * The same activity as the base class holds, cast to SettingActivity so the ActivitySwitcher
     * calls receive that type.
     */
    private SettingActivity settingActivity = null;

    private CommonViewRL ownedBusinessItem = null;
    private CommonViewRL securityDetailItem = null;
    private CommonViewRL newMsgNotifyItem = null;
    private CommonViewRL commonItem = null;
    private CommonViewRL screenShotItem = null;
    private CommonViewRL aboutItem = null;
    private Button exitLoginButton = null;

    /**
     * Taken from the app in onCreateView, so it is null until the view exists; onResumeView and
     * the command 56 handler both read and write its role.
     */
    private ContactListManager settingsInfo;

    /**
     * True only when the stored role equals 1; the screenshot row passes it to the screen it
     * opens.
     */
    private boolean isOwner ;

    /**
     * Attaches the activity at once, so settingActivity is set before any view is created.
     */
    public static SettingView newInstance(BaseActivity activity) {
        SettingView view = new SettingView();
        view.attachActivity(activity);

        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity){
        // Attaching the same activity again does nothing, so the base attach and the cast run once
        // per distinct activity.
        if(settingActivity == activity){
            return;
        }
        super.attachActivity(activity);

        // Throws ClassCastException when the attached activity is not a SettingActivity.
        settingActivity = (SettingActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call is expected to fill rootView, which every findViewById below dereferences.
        super.onCreateView(inflater, container, savedInstanceState);

        ownedBusinessItem  = (CommonViewRL)rootView.findViewById(R.id.cvOwnedBusiness);
        securityDetailItem = (CommonViewRL)rootView.findViewById(R.id.cvFindSecurityDetail);
        securityDetailItem.setOnClickListener(this);
        newMsgNotifyItem   = (CommonViewRL)rootView.findViewById(R.id.cvNewMsgNotify);
        commonItem         = (CommonViewRL)rootView.findViewById(R.id.cvCommon);
        aboutItem          = (CommonViewRL)rootView.findViewById(R.id.cvAboutZallaRixYun);
        screenShotItem     = (CommonViewRL)rootView.findViewById(R.id.cvScreenShot);
        exitLoginButton    = (Button)rootView.findViewById(R.id.btn_exit_login);

        ownedBusinessItem.setOnClickListener(this);
        newMsgNotifyItem.setOnClickListener(this);
        commonItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        exitLoginButton.setOnClickListener(this);
        screenShotItem.setOnClickListener(this);

        settingsInfo = activity.getMainApp().getContactListManager();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; a click from any other view
        // falls through with no effect.
        if (v == securityDetailItem) {
            ActivitySwitcher.switchToSecurityDetail(activity);
        }
        else if (v == ownedBusinessItem) {
            StatisticsHelper.reportCount(10014, 0);
            ActivitySwitcher.switchToSecurityManagement(settingActivity);
        }
        else if (v == newMsgNotifyItem) {
            StatisticsHelper.reportCount(10013, 0);
            ActivitySwitcher.switchToMsgPromptSetting(settingActivity);
        }
        else if (v == commonItem) {
            StatisticsHelper.reportCount(10012, 0);
            ActivitySwitcher.switchToCommonSetting(settingActivity);
        }
        else if (v == aboutItem) {
            StatisticsHelper.reportCount(10011, 0);
            ActivitySwitcher.switchToAbout(settingActivity);
        }
        else if (v == screenShotItem) {
            // Passes isOwner as last computed, with no statistics count, as the security detail
            // row also does.
            ActivitySwitcher.switchToScreenShotManager(settingActivity, isOwner);
        }
        else if( v == exitLoginButton ) {
            // Cancel type 2 and vertical buttons; each button reports its own count, runs one
            // cleanup step before logout and returns true.
            new CommonDialog.Builder(settingActivity).setCancelType(2).
                    setTitleRes(R.string.login_out).setMessageRes(R.string.logout_not_to_receive_new_msg).
                    setButtonOrientation(ButtonOrientation.VERTICAL).setConfirmButtonResColor(R.string.logout_current_account_without_deleting, R.color.red, new CommonDialog.ButtonClickListener() {
                @Override
                public boolean onClick(CommonDialog dialog) {
                    StatisticsHelper.reportCount(10010, 0);
                    activity.getMainApp().logoutClearHistory();
                    activity.getMainApp().logout(activity);
                    return true;
                }
            }).setCancelButtonResColor(R.string.logout_current_account_with_deleting, R.color.red, new CommonDialog.ButtonClickListener() {
                @Override
                public boolean onClick(CommonDialog dialog) {
                    StatisticsHelper.reportCount(10009, 0);
                    activity.getMainApp().deleteLoginData();
                    activity.getMainApp().logout(activity);
                    return true;
                }
            }).show();
        }
    }

    @Override
    public void onResumeView(){
        // Sets the about row's red point whenever the status info is active at resume; nothing
        // here clears it.
        if(settingActivity.getMainApp().getStatusInfo().isActive()){
            aboutItem.setRedPointText(R.string.new_version);
        }

        // isOwner is refreshed here and when the server pushes a new switch. Until then it stays
        // false, and that value is what the screenshot row passes on.
        if(isReusable()) {
            // refresh runs before getRole, so the role comes from the reloaded data rather than
            // the value held since creation.
            settingsInfo.refresh();
            isOwner = settingsInfo.getRole() == 1;

            // Returns when the manager says guide "8/" need not show; marking it shown below stops
            // later resumes from posting it again.
            if (!MainApp.getInstance().getGuideBubbleManager().isNeedShowGuide(MainApp.getInstance(), "8/")) {
                return;
            }

            // A hidden row has no place to anchor the bubble, so the guide is left unmarked and
            // can still show on a later resume.
            if (screenShotItem.getVisibility() ==  View.GONE) {
                return;
            }

            MainApp.getInstance().getGuideBubbleManager().setShownGuideBubble(MainApp.getInstance(), "8/");

            final Runnable  showBubble = new Runnable() {
                @Override
                public void run() {
                    BubblePopup.createFromResource(activity, R.string.screen_shot_hint,
                            screenShotItem,
                            new BubblePopup.ArrowPointProvider() {
                                @Override
                                public void computeArrowPoint(Rect desViewFrame, Point arrowPoint) {
                                    // The arrow sits 50 px right of the row's left edge at its
                                    // bottom; for left 0 and bottom 120 the point is (50, 120).
                                    arrowPoint.x = desViewFrame.left + 50;
                                    arrowPoint.y = desViewFrame.bottom;
                                }
                            }).setArrowMarginLeft(ScreenInfo.dpToPx(10f, activity)).show();
                }
            } ;

            // Runs the popup 50 ms later on the row's own message queue, after the current resume
            // pass has finished.
            screenShotItem.postDelayed(showBubble, 50);
        }
    }

    @Override
    protected void registerCallbacks() {
        // Command 17 carries a file-upload message: sub-command 0 stores state 1 plus the file
        // path, sub-command 1 stores state 2, and both set the about row's red point; other
        // sub-commands are ignored.
        registerHandler(17,new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                FileUploadMessage cmd = FileUploadMessage.fromBundle(bundle);

                StatusInfo sessionInfo = settingActivity.getMainApp().getStatusInfo();
                switch(cmd.getSubCMD()) {
                    case 0:
                        final String filePath = cmd.getFilePath();
                        sessionInfo.setState(1);
                        sessionInfo.setText(filePath);
                        aboutItem.setRedPointText(R.string.new_version);
                        break;

                    case 1:
                        sessionInfo.setState(2);
                        aboutItem.setRedPointText(R.string.new_version);
                        break;
                }
            }
        });

        // The screenshot switch the server keeps, which the screenshot row opens with from now on.
        registerHandler(56, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                AppLogger.logDebug("SettingView", "onBackGroundMsg: MonitorGroupPM");
                // Stores the pushed switch value as the manager's role, then applies the same
                // equals-1 test that onResumeView uses.
                settingsInfo.setRole(MonitorSwitchPacket.fromBundle(msg.getData()).getSwitcher());
                isOwner = settingsInfo.getRole() == 1;
            }
        });
    }

}
