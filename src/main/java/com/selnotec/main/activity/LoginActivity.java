/*
 * Login screen. It marks its window secure, fills LoginView from the launching intent's extras on
 * create and on each new intent, and handles the update dialog on resume. Back sends the app to
 * the background instead of leaving. isProcessed and hasAutoLoggedIn record whether the screen has
 * stopped and whether the first active resume has happened.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityAnnouncement;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.LoginView;
import com.selnotec.main.widget.newDialog.CommonDialog;

public class LoginActivity extends BaseActivityAnnouncement {

    private LoginView loginView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE , WindowManager.LayoutParams.FLAG_SECURE);
        loginView = LoginView.create(this);
        fixScaledDensity();
        showView(loginView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fixScaledDensity();
    }

    private void fixScaledDensity()
    {
        if (loginView == null)
        {
            AppLogger.logInfo("loginInfo", "LoginActivity, processIntent, view is null.");
            return;
        }

        Bundle bundle = getIntent().getExtras();
        if(bundle == null)
        {
            AppLogger.logInfo("loginInfo", "LoginActivity, processIntent, bundle is null.");
            return;
        }

        // Entrance type 1 keeps the account and password empty. Any other type, including a
        // missing key that reads 0, takes both from the extras, and either may then be null.
        int entranceCode = bundle.getInt("key_entrance_type", 0);
        String loginAccount = "";
        String password = "";
        if(entranceCode != 1)
        {
            loginAccount = bundle.getString("key_phone_pasword");
            password = bundle.getString("key_md5_password");
        }

        loginView.setEntrance(entranceCode, loginAccount, password);
    }

    /** The service terms, asked once before the first login; agreeing goes on with the login. */
    public void showAgreementDialog(CommonDialog.ButtonClickListener onAgree) {
        new CommonDialog.Builder(this).setTitleRes(R.string.service_term)
                .setConfirmButtonRes(R.string.agreed, onAgree)
                .setCancelButtonRes(R.string.cancel, null)
                .show();
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Cleared on every resume and set again in onBaseStop, so startCoService reports whether
        // the screen has stopped since its last resume.
        this.isProcessed = false;

        // The first active resume hides the update dialog after 200 ms and then marks auto login
        // as done; later active resumes show the dialog at once. An inactive status does nothing.
        if(getMainApp().getStatusInfo().isActive() && !hasAutoLoggedIn)
        {
            postDelayedOnView(new Runnable()
            {
                @Override
                public void run()
                {
                    loginView.hideUpdateDialog();
                    hasAutoLoggedIn = true;
                }
            }, delayMillis);
        }
        else if(getMainApp().getStatusInfo().isActive())
        {
            loginView.showUpdateDialog();
        }
    }

    @Override
    protected boolean handleBackKey()
    {
        // Back is consumed after moveToBackground, so this screen is not finished by the back key.
        moveToBackground();
        return true;
    }

    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }

    /**
     * Delay before the update dialog is hidden on the first active resume.
     */
    private final int delayMillis = 200;
    private boolean isProcessed = false;
    /**
     * Set only inside the delayed task, so another resume before that task runs schedules a second
     * hide.
     */
    private boolean hasAutoLoggedIn = false;

    public boolean startCoService()
    {
        return isProcessed;
    }

    @Override
    protected void onBaseStop() {
        this.isProcessed = true;
    }

    @Override
    protected boolean handleMenuKey()
    {
        return true;
    }
}
