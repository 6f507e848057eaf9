/*
 * Shows the security settings screen for a SecurityManagementActivity. It has a security-code row
 * whose visibility and enabled/disabled label come from the logged-in account's CcSettingPrefs. It
 * also has account-management and blacklist rows that open other screens. onCreateView wires the
 * fixed rows, and onShow runs on every resume to read the preferences again and set up the
 * security-code row. Each resume then queues two tasks on the activity, after the row has already
 * been drawn from the values stored at that moment.
 */
package com.selnotec.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.SecurityManagementActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.ResultLevelPM;
import com.selnotec.main.processPM.SettingsProcessMessage;
import com.selnotec.main.widget.CommonViewRL;

@ViewLayoutId(R.layout.security_management)
public class SecurityManagementView extends BaseView implements View.OnClickListener {
    private SecurityManagementActivity activity = null;

    private CommonViewRL securityCodeView = null;

    /**
     * Factory that builds the view and binds it to its activity straight away, so the activity
     * field is set before onCreateView or onResumeView run.
     */
    public static SecurityManagementView create(final SecurityManagementActivity parentActivity) {
        final SecurityManagementView result = new SecurityManagementView();
        result.attachActivity(parentActivity);
        return result;
    }

    @Override
    public void attachActivity(final BaseActivity parentActivity) {
        // Rebinding is skipped when the same activity is attached again, so super.attachActivity
        // runs once per distinct activity. Because of the cast, only a SecurityManagementActivity
        // may be passed.
        if (activity != parentActivity) {
            super.attachActivity(parentActivity);
            activity = (SecurityManagementActivity) parentActivity;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The security-code row is kept in a field because onShow changes it on each resume. Its
        // click listener is set in onShow, not here, and only when the function is open.
        securityCodeView = (CommonViewRL) rootView.findViewById(R.id.cvSecurityCode);
        rootView.findViewById(R.id.cvAccountAndManagement).setOnClickListener(this);
        rootView.findViewById(R.id.cvBlackList).setOnClickListener(this);
        return rootView;
    }

    @Override
    protected void registerCallbacks() {

    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        onShow();

        // The row has already been refreshed from the stored preferences; the two requests below
        // are then queued on the activity.
        ResultLevelPM resultLevelPM = ResultLevelPM.forSubCmd(0);
        activity.addTask(resultLevelPM);
        // the pay information (the security code service), which the answer keeps in those preferences
        activity.addTask(SettingsProcessMessage.create(8));
    }

    @Override
    public void onShow() {
        // Both flags default to false, so with no history user or no preferences the security-code
        // row is hidden.
        boolean isSecurityFunctionOpen = false;
        boolean isSecurityCodeOpen = false;
        final HistoryLoginUser user = activity.getMainApp().getHistoryUserData();
        if (user != null) {
            final String accountId = user.getDigitId();
            final CcSettingPrefs pref = CcSettingPrefs.getInstance(activity.getMainApp(), accountId, false);
            if (pref != null) {
                isSecurityFunctionOpen = pref.isSecurityFunctionOpen(false);
                isSecurityCodeOpen = pref.isSecurityCodeOpen(false);
            }
        }
        if (isSecurityFunctionOpen) {
            securityCodeView.setOnClickListener(this);
            securityCodeView.setVisibility(View.VISIBLE);
            // The right-hand text shows the code's own on/off state, which is separate from
            // whether the row is offered at all.
            if (isSecurityCodeOpen) {
                securityCodeView.setRightContentText(R.string.enable);
            } else {
                securityCodeView.setRightContentText(R.string.disable);
            }
        } else {
            securityCodeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.cvSecurityCode:
                ActivitySwitcher.switchToSecurityCode(activity);
                break;
            case R.id.cvAccountAndManagement: {
                // Reports a count under statistics event 10008 before leaving the screen.
                StatisticsHelper.reportCount(10008, 0);
                // opens the account management web page
                ActivitySwitcher.switchToWebBrowserType(activity, 4, false);
                break;
            }
            case R.id.cvBlackList:
                ActivitySwitcher.switchToContactBlackList(activity);
                break;

            case R.id.cvAccountDeviceManagement:
                ActivitySwitcher.switchToAccountAndSecurity(activity);
                break;
        }
    }
}
