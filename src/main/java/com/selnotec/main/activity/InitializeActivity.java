/*
 * Start-up screen that picks where the app goes after launch. onStart reads the last login user.
 * When auto login is on, a foreground login is pending and a password is stored, it queues a user
 * info message, a login packet and two LoginRequest tasks; otherwise it opens the login screen
 * after one second. The handlers registered in initViews react to command 6 and to friend command
 * 3 by moving on to the guide page, the advert guide or the main screen. registerMessageHandlers
 * opens the main screen at most once, guarded by isLaunched, and fixScaledDensity sends a
 * first-time user to the guide page instead.
 */
package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.environment.AppInfoPrefs;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.ShortcutUtil;
import com.selnotec.main.misc.VersionUtil;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.processPM.FriendSpMessage;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.UserInfoMessage;

public class InitializeActivity extends BaseActivity
{

    /**
     * Extras from the launching intent, forwarded unchanged to the main screen.
     */
    private Bundle launchExtras = null;

    /**
     * Set once the main screen has been opened, so later login or refresh messages do not open it
     * again.
     */
    private boolean isLaunched = false;

    /**
     * Looked up in onCreate; startCoService hides the default layout and shows the VIP one.
     */
    private RelativeLayout defaultContent;
    private RelativeLayout vipContent;

    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }

    @Override
    protected boolean handleBackKey()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        isActivityOf(InitializeActivity.class);
        setReleaseOnSwitchOut(true);
        super.onCreate(savedInstanceState);

        setStatusBarColor(R.color.initilize_bg_color);
        setContentView(R.layout.initilize);

        // The two content layouts are looked up only when the base view exists; otherwise they
        // stay null and startCoService does nothing.
        View mainView = baseView.getView();

        if (mainView != null) {
            defaultContent = (RelativeLayout)mainView.findViewById(R.id.rlDefaultContent);
            vipContent = (RelativeLayout)mainView.findViewById(R.id.rlVipContent);
        }

        launchExtras = getIntent().getExtras();
        AppLogger.logTrace("BUILD-TEST", "THIS IS A DEBUG TEST");
    }

    @Override
    protected void initViews()
    {
        // Command 6 carries a LoginRequest bundle. Sub command 0 prepares the user data for the
        // history user and then moves on; sub command 1 only sets the digit id before moving on.
        registerHandler(6, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                LoginRequest loginRequest = LoginRequest.fromBundle(msg.getData());
                int subCMD = loginRequest.getSubCMD();
                AppLogger.logDebug("InitializeActivity SimplePM, cmd= " + subCMD +", loginType=" + loginRequest.getLoginType() + ", className= " + loginRequest.getClassName());
                if (subCMD == 0)
                {
                    HistoryLoginUser mInfo = getMainApp().getHistoryUserData();
                    // The history user is read from storage again if it has not been loaded yet;
                    // if it is still missing, the login screen opens.
                    if (mInfo == null)
                    {
                        getMainApp().readHistoryLoginUserData();
                        mInfo = getMainApp().getHistoryUserData();
                    }
                    if (mInfo == null)
                    {
                        ActivitySwitcher.switchToLogin(InitializeActivity.this);
                        return;
                    }

                    String digitID = mInfo.getDigitId();

                    // Sets up the copy manager for this digit id and marks a background login as
                    // needed, then creates the user data from the id parsed out of the hash key.
                    getMainApp().getChatMessageManager().getCopyManager().initAll(digitID);
                    mInfo.setNeedBGLogin(true);

                    getMainApp().createUserData(ChatTarget.parseId(mInfo.getHashKey()), digitID);
                    // A null or empty digit id leaves the user data manager's id unchanged.
                    if (!TextUtils.isEmpty(digitID)) {
                        getMainApp().getPathConfig().getUserDataManager().setDigitId(digitID);
                    }

                    Intent currIntent = getMainApp().getActivityStackManager().getTopIntent();
                    // Moves on only while this activity tops the stack, so a message that arrives
                    // after another screen has come up does not switch away from that screen.
                    if (currIntent != null && currIntent.getComponent() != null && InitializeActivity.class.getName().equals(currIntent.getComponent().getClassName()))
                    {
                        // A first run goes to the guide page. Otherwise a user who has not marked
                        // the first guide sees the advert guide, and everyone else reaches the
                        // main screen.
                        if (!fixScaledDensity())
                        {
                            if (!AppInfoPrefs.getInstance(getMainApp()).isFirstGuideMarked()) {
                                ActivitySwitcher.switchToAdvertGuide(InitializeActivity.this);
                            } else {
                                registerMessageHandlers();
                            }
                        }
                    }
                } else if (subCMD == 1)
                {
                    HistoryLoginUser hisUser = getMainApp().getHistoryUserData();
                    if (hisUser == null) {
                        getMainApp().readHistoryLoginUserData();
                        hisUser = getMainApp().getHistoryUserData();
                    }
                    // Unlike sub command 0, a missing history user here ends the handler without
                    // opening the login screen.
                    if (hisUser == null) {
                        return;
                    }

                    String digitID = hisUser.getDigitId();

                    if (!TextUtils.isEmpty(digitID)) {
                        getMainApp().getPathConfig().getUserDataManager().setDigitId(digitID);
                    }

                    if (!fixScaledDensity())
                    {
                        if (!AppInfoPrefs.getInstance(getMainApp()).isFirstGuideMarked()) {
                            ActivitySwitcher.switchToAdvertGuide(InitializeActivity.this);
                        } else {
                            registerMessageHandlers();
                        }
                    }
                }
            }
        });
        // Command 3 carries a friend message, and only sub command 4 is handled.
        registerHandler(3, new CmdRouter.CmdListener()
        {
            @Override
            public void onMessage(Message msg)
            {
                FriendSpMessage upm = FriendSpMessage.fromBundle(msg.getData());
                if(upm.getSubCMD() == 4)
                {
                    AppLogger.logDebug("InitializeActivity, FriendSpPM.sub_REFRESH_ALL");
                    boolean isThisActivity = true;
                    Intent currIntent = getMainApp().getActivityStackManager().getTopIntent();
                    if(currIntent != null && currIntent.getComponent() != null)
                    {
                        // With no top intent, or one without a component, this stays true.
                        isThisActivity = (InitializeActivity.class.getName().equals(currIntent.getComponent().getClassName()));
                    }
                    if(!isLaunched)
                    {
                        // Before launch, an empty stack or this screen on top opens the main
                        // screen; if another screen is on top, it is started again from its own
                        // intent instead.
                        if (currIntent == null || isThisActivity)
                        {
                            registerMessageHandlers();
                        } else
                        {
                            ActivitySwitcher.startIntent(InitializeActivity.this, currIntent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Creates the desktop shortcut when needed, before the login checks run.
        showProhibitDialog();

        getMainApp().readHistoryLoginUserData();
        HistoryLoginUser mInfo = getMainApp().getHistoryUserData();
        getMainApp().setInitDone();

        boolean isAutoLogin = true;
        if(mInfo != null)
        {
            // Auto login defaults to true. It is read from the user's settings, keyed by the digit
            // id without its dollar prefix, and stays true when there is no settings object.
            CcSettingPrefs ccSettingPrefs = CcSettingPrefs.getInstance(getMainApp(), HistoryLoginUser.removeDollarPrefix(mInfo.getDigitId()), false);
            if (ccSettingPrefs != null)
            {
                isAutoLogin = ccSettingPrefs.isAutoLogin(true);
            }
        }

        // Without a history user there is no auto login, which also makes mInfo non-null wherever
        // isAutoLogin is true below.
        isAutoLogin = (isAutoLogin && mInfo != null);

        if (mInfo != null) {
            AppLogger.logDebug("InitializeActivity(onStart): isAutoLogin=" + isAutoLogin +
                    ",needFGLogin=" + mInfo.isNeedFGLogin() + ",dataPrepared=" + mInfo.hasPassword());
        }

        if (isAutoLogin && mInfo.isNeedFGLogin() && mInfo.hasPassword())
        {
            if(mInfo.isEncrypted()){
                // An encrypted history user switches the start-up layout to the VIP content.
                startCoService();
            }

            UserInfoMessage upm = UserInfoMessage.create();
            upm.setUserName(mInfo.getName());
            upm.setClassName(InitializeActivity.class.getName());
            String mDigitID = mInfo.getDigitId();
            if(mDigitID == null)
            {
                // A null digit id is sent as an empty string.
                mDigitID = "";
            }
            upm.setDigitId(mDigitID);
            addTask(upm);

            GroupInfoPacket gip = GroupInfoPacket.create();
            gip.setAvatar(getActivityName());
            gip.setAnnouncement(mInfo.getDisplayName());
            gip.setEnabled37(true);
            gip.setDescription(mInfo.getPassword());
            gip.setTag(mInfo.getDigitId());
            // Limit 2 when the user logs in with a dynamic password, otherwise 0; the packet also
            // carries the activity name, display name, stored password and digit id.
            gip.setLimit(mInfo.isDynaPass() ? 2 : 0);
            AppLogger.logVerbose("InitializeActivity, isDynaPass: " + mInfo.isDynaPass());
            addTask(gip);


            // After the user info message and the login packet, this queues LoginRequest 17 and
            // then LoginRequest 13 with its in-recent-view flag set.
            restoreLoginState();
            isOnlineFlag(true);
        }
        else
        {
            // Waits one second, then opens the login screen unless the first-run guide page was
            // opened instead.
            postDelayedOnView(new Runnable() {

                @Override
                public void run() {
                    if (!fixScaledDensity())
                    {
                        ActivitySwitcher.switchToLogin(InitializeActivity.this);
                    }
                }
            }, 1000);



        }
        AppInfoPrefs aip = AppInfoPrefs.getInstance(getMainApp());
        // A pending delete-log request is cleared first, then the old logs are deleted with
        // argument 0.
        if (aip.isDeleteLogEnabled())
        {
            AppInfoPrefs.getInstance(getMainApp()).setDeleteLogEnabled(false);
            getMainApp().getPathConfig().getUserDataManager().deleteOldLogs(0);
        }
    }

    private void startCoService() {

        if (defaultContent != null) {
            defaultContent.setVisibility(View.GONE);

            if (vipContent != null) {
                vipContent.setVisibility(View.VISIBLE);
            }
        }

    }

    // On first start, opens the guide page and returns true.
    private boolean fixScaledDensity()
    {
        // A stored guide version below 0 switches to the guide page and returns true, and it also
        // stores 0 and the current version name as the first guide version. For example, a stored
        // value of -1 switches and returns true; the next start reads 0 and returns false, so the
        // switch happens once.
        AppInfoPrefs aip = new AppInfoPrefs(getMainApp());
        int guidVersion = aip.getGuidePageVersion();

        boolean isSwitched = false;

        if(guidVersion < 0)
        {
            isSwitched = true;
            aip.setGuidePageVersion(0);
            aip.setFirstGuidePageVersion(VersionUtil.getVersionName(getMainApp()));
            ActivitySwitcher.switchToGuidePage(this);
        }

        return isSwitched;
    }

    private void restoreLoginState()
    {
        // Queues a LoginRequest of type 17 with no other fields set.
        LoginRequest loginRequest = LoginRequest.create(17);
        addTask(loginRequest);
    }

    private void isOnlineFlag(boolean yesOrNo)
    {
        LoginRequest loginRequest = LoginRequest.create(13);
        loginRequest.setInRecentView(yesOrNo);
        addTask(loginRequest);
    }

    private void showProhibitDialog()
    {
        AppInfoPrefs aip = new AppInfoPrefs(getMainApp());
        // Returns early once the shortcut flag is set. A shortcut found by app name, by this
        // intent, or any shortcut at all only sets the flag, without creating a new one.
        if (aip.isShortcutCreated())
        {
            AppLogger.logDebug("addDesktopShortcut", "InitializeActivity,initDeskLauncher, is true");
            return;
        }

        if (ShortcutUtil.hasShortcut(getMainApp(), getMainApp().getResources().getString(R.string.app_name)) ||
                ShortcutUtil.hasShortcutForIntent(getMainApp(), getMainApp().getResources().getString(R.string.app_name),getIntent()) ||
                ShortcutUtil.hasAnyShortcut(getMainApp()))
        {
            aip.setShortcutCreated(true);
            AppLogger.logDebug("addDesktopShortcut", "InitializeActivity,initDeskLauncher, is exist");
            return;
        }
        AppLogger.logDebug("addDesktopShortcut", "InitializeActivity,initDeskLauncher, create short");
        // Creates the shortcut and sets the flag, so later starts skip every check.
        ShortcutUtil.createShortcut(getApplication(), getPackageName());
        aip.setShortcutCreated(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void registerMessageHandlers()
    {
        // Checked and set before the switch, so back-to-back messages open the main screen only
        // once.
        if(isLaunched)
        {
            return;
        }

        isLaunched = true;
        ActivitySwitcher.switchToMain(this, launchExtras);
    }

    @Override
    protected void onBasePause() {

    }

    @Override
    protected void onBaseStop() {
    }
}
