/*
 * Builds the app-wide managers, caches and helpers that screens reach through getInstance(), and
 * holds the signed-in user's record and login history. onCreate sets the static instance and then,
 * in the main process only, creates every manager, so in any other process those fields stay null.
 * After login, createUserData builds the user record and the enterprise selector. The enterprise
 * and network check methods read that record or the connection monitor, and they show a toast or
 * switch screen before returning true. logout sends its requests through the given activity, then
 * logoutAndClearAll releases each manager and drops the record, and the login screen opens last.
 */
package com.selnotec.main.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.tencent.smtt.sdk.QbSdk;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivityStackManager;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.activity.InitializeActivity;
import com.selnotec.main.activity.InputCodeActivity;
import com.selnotec.main.activity.LoginActivity;
import com.selnotec.main.activity.MainActivity;
import com.selnotec.main.activity.SetCodeActivity;
import com.selnotec.main.activity.StartActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.MessageQueue;
import com.selnotec.main.environment.CcSettingPrefs;
import com.selnotec.main.environment.LoginHistoryPrefs;
import com.selnotec.main.environment.PrefsManager;
import com.selnotec.main.environment.SelectedEnterprisePrefs;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.AudioFocusHelper;
import com.selnotec.main.misc.BitmapUtils;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.JumpInfo;
import com.selnotec.main.misc.MemoryBitmapUtils;
import com.selnotec.main.misc.ProcessUtil;
import com.selnotec.main.misc.ProximityWakeUtil;
import com.selnotec.main.misc.ScreenInfo;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.misc.abnormalReporter.ReportManager;
import com.selnotec.main.misc.audio.AudioPlayer2;
import com.selnotec.main.misc.imageEngine.GlideImageLoader;
import com.selnotec.main.misc.imageEngine.ImageEngine;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.misc.polling.PollingUrlPool;
import com.selnotec.main.objmgr.GifManager;
import com.selnotec.main.objmgr.HistoryLoginUser;
import com.selnotec.main.objmgr.PeriodicTaskRunner;
import com.selnotec.main.objmgr.SettingData2;
import com.selnotec.main.objmgr.StatusInfo;
import com.selnotec.main.objmgr.ViewDataMgr;
import com.selnotec.main.objmgr.attendance.AttendanceMgr;
import com.selnotec.main.objmgr.list.SignLocationHolder;
import com.selnotec.main.objmgr.WebBrowserManager;
import com.selnotec.main.objmgr.list.AddStaffManager;
import com.selnotec.main.objmgr.list.AppGuideManager;
import com.selnotec.main.objmgr.list.AppViewData;
import com.selnotec.main.objmgr.list.ChatObjectManager;
import com.selnotec.main.objmgr.list.ConferenceListManager;
import com.selnotec.main.objmgr.list.ContactListManager;
import com.selnotec.main.objmgr.list.DisGroupCreateManager;
import com.selnotec.main.objmgr.list.EnterpriseSearchManager;
import com.selnotec.main.objmgr.list.FriendGroupManager;
import com.selnotec.main.objmgr.list.FriendListManager;
import com.selnotec.main.objmgr.list.GroupListManager;
import com.selnotec.main.objmgr.list.GroupMsgSettingManager;
import com.selnotec.main.objmgr.list.GuideBubbleManager;
import com.selnotec.main.objmgr.list.ImageListManager;
import com.selnotec.main.objmgr.list.ImageSelectState;
import com.selnotec.main.objmgr.list.ItemCache;
import com.selnotec.main.objmgr.list.MemorandumController;
import com.selnotec.main.objmgr.list.NetdiskFileListManager;
import com.selnotec.main.objmgr.list.RecentManager;
import com.selnotec.main.objmgr.list.SelectedEnterpriseManager;
import com.selnotec.main.objmgr.list.SessionState;
import com.selnotec.main.objmgr.list.ShortVideoManager;
import com.selnotec.main.objmgr.list.EmoticonManager;
import com.selnotec.main.objmgr.list.VerifyMemberManager;
import com.selnotec.main.objmgr.list.VerifyNorgroupManager;
import com.selnotec.main.objmgr.list.VideoSelectManager;
import com.selnotec.main.objmgr.list.WebFileListManager;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.objmgr.friend.CloseFriendList;
import com.selnotec.main.objmgr.friend.GroupInviteList;
import com.selnotec.main.objmgr.organization.SelectionHolder;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.push.NotificationChannels;
import com.selnotec.main.realTimeVoice.RTVStateMgr;
import com.selnotec.main.state.ConnectionMonitor;
import com.selnotec.main.task.taskMgr.TaskManager;
import com.selnotec.main.utils.SystemUtil;
import com.selnotec.main.utils.XlogLogger;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.ccenum.BooleanExtended;
import com.selnotec.main.widget.emoticon.EmojiSpanFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.MDC;

/**
 * getInstance returns null until onCreate has stored the instance, so nothing may call it from a
 * static initializer that runs before the Application is created.
 */
public class MainApp extends Application
{

    /**
     * Assigned in onCreate before any manager is built, so managers created later in onCreate can
     * already reach the app through getInstance.
     */
    private static MainApp instance;

    /**
     * Sets the starting values that the rest of the class tests against: -1 for no selected index
     * and no enterprise chosen before login, UNDEFINE for the group and security states until a
     * reply sets them, and null for every manager until onCreate creates it.
     */
    public MainApp()
    {
        selectedIndex = -1;
        activityStack = null;
        networkMonitor = null;
        enterpriseData = null;
        imageEngine = null;
        pathConfig = null;
        historyUserData = null;
        activityStackManager = null;
        viewDataMgr = null;
        gifManager = null;
        periodicTaskRunner = null;
        taskManager = null;
        statusInfo = null;
        prefsManager = null;
        webBrowserManager = null;
        lifecycleTracker = null;
        enterpriseSwitcher = null;
        guideBubbleManager = null;
        recentManager = null;
        friendListManager = null;
        friendGroupManager = null;
        groupListManager = null;
        disGroupCreateManager = null;
        chatObjectManager = null;
        chatMessageManager = null;
        webFileListManager = null;
        imageSelectState = null;
        videoSelectManager = null;
        memorandumController = null;
        cacheManager = null;
        addStaffManager = null;
        verifyMemberManager = null;
        verifyNorgroupManager = null;
        itemCache = null;
        appGuideManager = null;
        pendingList = null;
        proximityWakeUtil = null;
        audioFocusHelper = null;
        imageListManager = null;
        jumpInfo = null;
        groupMsgSettingManager = null;
        netdiskManager = null;
        uiManager = null;
        selectionHolder = null;
        conferenceListManager = null;
        crmMainState = null;
        closeFriendList = null;
        groupInviteList = null;
        sharedPrefManager = null;
        shortVideoManager = null;
        enterpriseSearchManager = null;
        contactListManager = null;
        lastSecurityCheckTime = 0;
        currentActivityName = null;
        initialized = false;
        groupReady = BooleanExtended.UNDEFINE;
        loggingOut = false;
        pendingUserIds = null;
        appFlags = 0;
        debugEnabled = false;
        lockState = 0;
        securityState = BooleanExtended.UNDEFINE;
        initDone = false;
        selectedEnterpriseId = -1;
    }

    public int getLockState() {
        return lockState;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    /**
     * logout calls this so that the next session starts from lock state 0.
     */
    public void resetLockState() {
        lockState = 0;
    }

    /**
     * Always stores the choice. Once a user record exists, it also writes the choice into that
     * record and saves it under the record's digit id. Before login only the field changes, and
     * createUserData later applies the value and saves it.
     */
    public void setSelectedEnterpriseId(int enterpriseId)
    {
        selectedEnterpriseId = enterpriseId;
        if(enterpriseData != null) {
            enterpriseData.setType(selectedEnterpriseId);
            SelectedEnterprisePrefs.getInstance(this).setSelectedEnterprise(enterpriseData.getDigitId(), selectedEnterpriseId);
        }
    }

    /**
     * Returns null before onCreate has run.
     */
    public static MainApp getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        AppLogger.logInfo("MainApp onCreate");
        super.onCreate();
        instance = this;
        // Statistics set-up and logging start in every process, before the main-process test
        // below.
        StatisticsHelper.init(this, 20180502);
        StatisticsHelper.setDebug(false);
        boolean isMainProcess = ProcessUtil.isMainProcess();
        new XlogLogger().init(this);
        // Channels are created unless the manufacturer check matches on API level 26 or higher.
        // deleteChannel runs in every case.
        if(!SystemUtil.isManufacturer("Xiaomi") || Build.VERSION.SDK_INT < 26)
            NotificationChannels.createChannels(this);
        NotificationChannels.deleteChannel(this);
        // Everything below runs only in the main process. Other processes keep every manager field
        // null, so code running there must not use those getters.
        if(isMainProcess)
        {
            AppLogger.logInfo("MainApp onCreate initMainAppData !");
            // Tags this process's log lines with its pid through the SLF4J mapped diagnostic
            // context.
            MDC.put("processID", String.valueOf(android.os.Process.myPid()));
            // Only logged: external storage when its state is "mounted", otherwise the data
            // directory.
            File file = Environment.getExternalStorageState().equals("mounted") ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
            AppLogger.logInfo("MainApp onCreate initMainAppData ! _dir.getPath()=" + file.getPath());
            StatisticsHelper.reportDefaultCountEvent();
            StatisticsHelper.start();
            StatisticsHelper.reportCount(0x2812, 0);
            // The callback only logs the web core's init results. Nothing in this class waits for
            // it.
            com.tencent.smtt.sdk.QbSdk.PreInitCallback cb = new com.tencent.smtt.sdk.QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean finished) {
                    com.selnotec.main.misc.AppLogger.logTrace("mirror_zh", "MainApp:onViewInitFinished:306: 加载x5内核成功 arg0="+finished);
                }

                @Override
                public void onCoreInitFinished() {
                    com.selnotec.main.misc.AppLogger.logTrace("mirror_zh", "MainApp:onCoreInitFinished:312:x5内核初始化结束");
                }
            };
            QbSdk.initX5Environment(getApplicationContext(),  cb);
            // Must run before getBitmapConfig is used, because that getter reads the config
            // without a null check.
            initBitmapUtils();
            jumpInfo = new JumpInfo();
            uiManager = new SessionState(this);
            crmMainState = new CrmMainState();
            // Holds the names of the activities that are visible now. onActivityVisibilityChanged
            // adds and removes entries, and isActivityStackEmpty reads it.
            activityStack = new UniqueList<String>();
            networkMonitor = new ConnectionMonitor();
            imageEngine = new GlideImageLoader(this);
            // pathConfig is created here, before the history code at the end of this block, which
            // reads its directories.
            pathConfig = new FileManager(this);
            activityStackManager = new ActivityStackManager();
            gifManager = new GifManager(this);
            periodicTaskRunner = new PeriodicTaskRunner();
            chatMessageManager = new ChatMsgManager2(this);
            taskManager = new TaskManager(this, 1, "CCFGTaskManager", 10);
            statusInfo = new StatusInfo(this);
            rtvStateMgr = new RTVStateMgr(this);
            prefsManager = new PrefsManager(this);
            recentManager = new RecentManager(this);
            friendListManager = new FriendListManager();
            friendGroupManager = new FriendGroupManager();
            groupListManager = new GroupListManager();
            disGroupCreateManager = new DisGroupCreateManager();
            chatObjectManager = new ChatObjectManager();
            webFileListManager = new WebFileListManager();
            imageSelectState = new ImageSelectState<>();
            videoSelectManager = new VideoSelectManager();
            pendingList = new ArrayList<String>();
            miscCache = new AudioPlayer2();
            audioFocusHelper = new AudioFocusHelper(this);
            memorandumController = new MemorandumController(this);
            cacheManager = new AppViewData(this);
            imageListManager = new ImageListManager();
            addStaffManager = new AddStaffManager();
            verifyMemberManager = new VerifyMemberManager();
            verifyNorgroupManager = new VerifyNorgroupManager();
            closeFriendList = new CloseFriendList();
            groupInviteList = new GroupInviteList();
            proximityWakeUtil = new ProximityWakeUtil(this);
            webBrowserManager = new WebBrowserManager(this);
            netdiskManager = new NetdiskFileListManager(this);
            contactListManager = new ContactListManager(this);
            itemCache = new ItemCache();
            appGuideManager = new AppGuideManager(this);
            groupMsgSettingManager = new GroupMsgSettingManager();
            selectionHolder = new SelectionHolder();
            conferenceListManager = new ConferenceListManager();
            shortVideoManager = new ShortVideoManager();
            guideBubbleManager = new GuideBubbleManager();
            enterpriseSearchManager = new EnterpriseSearchManager();
            // Marks the session as syncing unless StartActivity or InitializeActivity tops the
            // running task. isStartActivityTop also returns false on a missing permission or an
            // unreadable task list, which leaves the session marked as syncing.
            uiManager.setSyncing(!isStartActivityTop());
            viewDataMgr = new ViewDataMgr(this);
            lifecycleTracker = new LifecycleTracker();
            // Loads the saved login history first, because initLoginHistory tests whether it is
            // empty to decide whether to import.
            LoginHistoryPrefs.loadHistory(this, pathConfig);
            initLoginHistory();
            ReportManager.init(this);
            // Toasts are keyed by their hash code. makeToast adds entries, the dismiss callback
            // removes them, and logoutAndClearAll clears them all.
            toastCache = new HashList<Integer, com.e.a.CustomToast>();
            emoticonManager = new EmojiSpanFactory(getAssets());
            statusManager = new EmoticonManager();
            attendanceMgr = new AttendanceMgr();
            locationHolder = new SignLocationHolder();
            sharedPrefManager = new PollingUrlPool();
            pathConfig.getDirPath("LOG_DGW");
        }
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex = index;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        AppLogger.logDebug("MainApp.onConfigurationChanged()");
        super.onConfigurationChanged(configuration);
    }

    /**
     * Runs the memory check in MemoryBitmapUtils before passing the callback on to the framework.
     */
    @Override
    public void onLowMemory()
    {
        AppLogger.logDebug("memoryInfo", "MainApp.onLowMemory()");
        MemoryBitmapUtils.availableMemory(this);
        super.onLowMemory();
    }

    public LifecycleTracker getLifecycleTracker() {
        return lifecycleTracker;
    }

    public SessionState getUiManager() {
        return uiManager;
    }

    public CrmMainState getCrmMainState() {
        return crmMainState;
    }

    public SelectionHolder getSelectionHolder() {
        return selectionHolder;
    }

    public ConferenceListManager getConferenceListManager() {
        return conferenceListManager;
    }

    public ShortVideoManager getShortVideoManager() {
        return shortVideoManager;
    }

    public FileManager getPathConfig() {
        return pathConfig;
    }

    public ConnectionMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public ContactListManager getContactListManager() {
        return contactListManager;
    }

    public EnterpriseSearchManager getEnterpriseSearchManager() {
        return enterpriseSearchManager;
    }

    public GifManager getGifManager() {
        return gifManager;
    }

    public PeriodicTaskRunner getPeriodicTaskRunner() {
        return periodicTaskRunner;
    }

    /**
     * Joins the image directory and the file name with no separator added. For example, a
     * directory "/d/img/" and "a.png" give "/d/img/a.png".
     */
    public String getImagePath(String fileName)
    {
        return pathConfig.getDirPath("U_IMG") + fileName;
    }

    public String getCustomEmoticonPath(String fileName)
    {
        return pathConfig.getDirPath("U_CUSTOM_EMOTICON") + fileName;
    }

    // Looks for the file in its folder ignoring the case of the file name
    public Bitmap loadImageIfExists(String path, float scale)
    {
        // The exact path must exist first. The folder is then scanned, and the first entry whose
        // name is equal ignoring case is decoded, so a sibling with different case that is listed
        // earlier can be picked.
        File file = new File(path);
        if(file.exists())
        {
            File files[] = file.getParentFile().listFiles();
            int count = files.length;
            for(int index = 0; index < count; index++)
            {
                File candidate = files[index];
                if(!candidate.getName().equalsIgnoreCase(file.getName()))
                    continue;
                Bitmap bitmap = BitmapUtils.decodeFile(candidate.getAbsolutePath());
                if(bitmap == null)
                {
                    AppLogger.logError("MainApp(getImageIfFileExists): decoded bitmap failed");
                    // A decode failure returns null at once, without trying later matches.
                    return null;
                }
                float scaledWidth = (float)bitmap.getWidth() * scale;
                // Scales by scale, then shrinks further so the width stays at most
                // ScreenInfo.quarterWidth. For example, width 400, scale 2 and quarterWidth 200
                // give 800 > 200, so the factor is 2 × 200 / 800 = 0.5 and the width becomes 200.
                float finalScale = scale * (scaledWidth > (float)ScreenInfo.quarterWidth ? (float)ScreenInfo.quarterWidth / scaledWidth : 1.0F);
                // Resizing is skipped only when the final factor is exactly 1, for example scale 1
                // on a bitmap no wider than quarterWidth.
                if(finalScale != 1.0F)
                    bitmap = BitmapUtils.scaleBitmap(bitmap, finalScale);
                AppLogger.logInfo("MainApp(getImageIfFileExists): get bitmap ignore case sensitive");
                return bitmap;
            }

        }
        // Reached when the path does not exist or no name in the folder matched.
        AppLogger.logError("MainApp(getImageIfFileExists): no file matched");
        return null;
    }

    public ImageEngine getImageEngine() {
        return imageEngine;
    }

    public void createUserData(int userId, String digitId)
    {
        // A repeat call for the user already held returns early and keeps the existing record,
        // selector and listener.
        if(enterpriseData != null && enterpriseData.getIndex() == userId)
            return;
        int enterpriseId;
        // A choice made before login (not -1) wins and is saved for this digit id. Otherwise the
        // choice saved earlier for the digit id is read back.
        if(selectedEnterpriseId != -1) {
            enterpriseId = selectedEnterpriseId;
            SelectedEnterprisePrefs.getInstance(this).setSelectedEnterprise(digitId, selectedEnterpriseId);
        }
        else
            enterpriseId = SelectedEnterprisePrefs.getInstance(this).getSelectedEnterprise(digitId);  // 所选择的企业ID
        enterpriseData = new UserViewData(userId, enterpriseId);
        enterpriseData.setDigitId(digitId);
        // The chat copy state is initialised per user, keyed by the user id as a string.
        getChatMessageManager().getCopyManager().initAll(String.valueOf(userId));
        enterpriseSwitcher = new SelectedEnterpriseManager(this, userId);
        guideBubbleManager.setUid(userId);
        // Forwards the record's change callback, with its four values, to the selector's
        // exitEnterprise. It is skipped while the selector is null.
        enterpriseData.setListener(new UserViewData.OnUserChangeListener() {

            @Override
            public void onUserChanged(int i, int j, int k, boolean flag)
            {
                if(enterpriseSwitcher != null)
                    enterpriseSwitcher.exitEnterprise(MainApp.this, i, j, k, flag);
            }
        });
    }

    @Nullable
    public UserViewData getUserViewData() {
        return enterpriseData;
    }

    /**
     * Returns true when the caller must stop, after a toast or a switch to the enterprise main
     * screen has already happened. It returns false only when the record holds the enterprise and
     * neither the human type nor the human status is 1. Id 2 goes straight to the enterprise main
     * screen before any record check. The order matters: a personal account lacking the enterprise
     * is redirected rather than shown the not-in-enterprise toast.
     */
    public boolean checkEnterpriseAccess(int enterpriseId)
    {
        if(enterpriseId == 2)
        {
            ActivitySwitcher.switchToEnterpriseMain(activityStackManager.getTopActivity());
            return true;
        }
        if(enterpriseData == null)
        {
            ToastHelper.showMessageRes(this, R.string.data_is_initing);
            return true;
        }
        if(!enterpriseData.containsDay(enterpriseId) && enterpriseData.isPersonalAccount())
        {
            ActivitySwitcher.switchToEnterpriseMain(activityStackManager.getTopActivity());
            return true;
        }
        if(!enterpriseData.containsDay(enterpriseId))
        {
            ToastHelper.showMessageRes(this, R.string.user_not_in_this_enterprise);
            return true;
        }
        if(enterpriseData.getHumanType(enterpriseId) == 1)
        {
            ToastHelper.showMessageRes(this, R.string.fail_this_enterprise_is_freeze);
            return true;
        }
        if(enterpriseData.getHumanStatus(enterpriseId) == 1)
        {
            ToastHelper.showMessageRes(this, R.string.fail_enterprise_admin_unfreeze_you);
            return true;
        }
        return false;
    }

    /**
     * The app's own accounts, which carry the official mark: the office assistant (6), the system
     * notices (7), group and member verification (8, 9), conference records (23) and group
     * invitations (24).
     */
    public boolean isOfficialAccount(int id)
    {
        return id == 6 || id == 7 || id == 8 || id == 9 || id == 23 || id == 24;
    }

    /**
     * What a screen hands to the one it opens (the head to preview, the heads a verify page
     * shows); the opened screen takes it from here.
     */
    public UniqueList<Object> getHeadViewList()
    {
        return headViewList;
    }

    public boolean isEnterpriseBlocked(int enterpriseId)
    {
        // True when no user record exists yet or the record reports isComplete for the enterprise.
        // No toast is shown, unlike the check methods.
        return enterpriseData == null || enterpriseData.isComplete(enterpriseId);
    }

    /**
     * Returns true after a toast when there is no record or the human status is 1. Unlike
     * checkEnterpriseAccess, it does not test membership or human type.
     */
    public boolean checkEnterpriseFrozen(int enterpriseId)
    {
        if(enterpriseData == null)
        {
            ToastHelper.showMessageRes(this, R.string.data_is_initing);
            return true;
        }
        if(enterpriseData.getHumanStatus(enterpriseId) == 1)
        {
            ToastHelper.showMessageRes(this, R.string.fail_enterprise_admin_unfreeze_you);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Returns true when the net disk cannot be used, with the reason already shown. That happens
     * when there is no record, when the account is personal (toast from checkNoEnterprise), or
     * when no enabled index passes netdiskManager.isAbleEid. The loop stops at the first index
     * that passes and returns false. An empty enabled list goes straight to the admin toast.
     */
    public boolean checkNetdiskAvailable()
    {
        if(enterpriseData == null)
        {
            ToastHelper.showMessageRes(this, R.string.data_is_initing);
            return true;
        }
        if(checkNoEnterprise())
            return true;
        Iterator<Integer> iterator = enterpriseData.getEnabledIndexes().iterator();
        Integer integer;
        do
        {
            if(!iterator.hasNext())
            {
                ToastHelper.showMessageRes(this, R.string.unable_use_netdisk_please_call_admin);
                return true;
            }
            integer = iterator.next();
        } while(!netdiskManager.isAbleEid(integer));
        return false;
    }

    public boolean isNetworkConnected()
    {
        // Same as checkNetworkConnected(true), so a toast appears when the check fails.
        return checkNetworkConnected(true);
    }

    public boolean checkNetworkConnected(boolean displayToast)
    {
        // Any monitor state other than 0 counts as connected.
        if(getNetworkMonitor().getState() != 0)
            return true;
        if(displayToast)
            ToastHelper.showMessageRes(this, R.string.net_error_please_check);
        return false;
    }

    public boolean checkNetworkStable(boolean displayToast)
    {
        // Only state 3 passes. On failure the toast separates state 0 (the net_error message) from
        // every other state (the instability message).
        if(getNetworkMonitor().getState() == 3)
            return true;
        if(displayToast)
        {
            if(getNetworkMonitor().getState() == 0)
                ToastHelper.showMessageRes(this, R.string.net_error_please_check);
            else
                ToastHelper.showMessageRes(this, R.string.net_instability_please_check);
        }
        return false;
    }

    public boolean isEnterpriseOwner(int enterpriseId)
    {
        // Index 0 never matches, so an id of 0 always gives false, as does a missing record.
        if(enterpriseData == null)
            return false;
        int index = enterpriseData.getIndex();
        return index != 0 && index == enterpriseId;
    }

    public boolean isEnterpriseSuperAdmin(int enterpriseId)
    {
        // Same rule as isEnterpriseOwner, but on the record's position: 0 or no record gives
        // false.
        if(enterpriseData == null)
            return false;
        int position = enterpriseData.getPosition();
        return position != 0 && position == enterpriseId;
    }

    public int getEnterpriseIndex()
    {
        // Asks the selector for the default id of the record's index. Returns -1 before
        // createUserData, or once logout has nulled the record.
        if(enterpriseSwitcher != null && enterpriseData != null)
            return enterpriseSwitcher.getDefaultId(enterpriseData.getIndex());
        else
            return -1;
    }

    public int findEnterpriseIdByName(String key)
    {
        // Looks up the selector's stored id for this key under the current record's index. Returns
        // -1 while the record or selector is missing.
        if(enterpriseSwitcher != null && enterpriseData != null)
            return enterpriseSwitcher.getSelectedId(enterpriseData.getIndex(), key);
        else
            return -1;
    }

    public void updateEnterpriseSelection(String key, int newEid)
    {
        // Before login, or after logout, nothing is stored and the call is only logged as an
        // error.
        if(enterpriseSwitcher != null && enterpriseData != null)
            enterpriseSwitcher.setSelectedId(this, enterpriseData.getIndex(), key, newEid);
        else
            AppLogger.logError("multipleEnterprise", "MainApp(setSelectedEnterpriseId) : " + key + " , " + newEid);
    }

    public void setEnterpriseList(@NonNull LinkedList<Integer> newIds)
    {
        // Ignores an empty list and any call made before the record and selector exist.
        if(enterpriseSwitcher == null || enterpriseData == null || newIds.size() < 1)
            return;
        else
        {
            enterpriseSwitcher.updateSelected(this, enterpriseData.getIndex(), newIds);
            return;
        }
    }

    public boolean hasNoEnterprise()
    {
        // False when there is no record, so callers checking before login are neither toasted nor
        // redirected.
        return enterpriseData != null && enterpriseData.isPersonalAccount();
    }

    public boolean checkNoEnterprise()
    {
        // Shows the create-or-join toast only when the account is personal, and returns the same
        // answer as hasNoEnterprise.
        boolean hasNoEnterpirse = hasNoEnterprise();
        if(hasNoEnterpirse)
            ToastHelper.showMessageRes(this, R.string.please_create_or_add_enterprise);
        return hasNoEnterpirse;
    }

    public boolean isNoEnterpriseAndRedirect()
    {
        // Like checkNoEnterprise, but opens the enterprise main screen from the top activity
        // instead of showing a toast.
        boolean hasNoEnterpirse = hasNoEnterprise();
        if(hasNoEnterpirse)
            ActivitySwitcher.switchToEnterpriseMain(activityStackManager.getTopActivity());
        return hasNoEnterpirse;
    }

    public ActivityStackManager getActivityStackManager()
    {
        return activityStackManager;
    }

    public void saveHistoryLoginUser(String digitId, String loginInfo, boolean firstFlag, boolean secondFlag)
    {
        // Keeps the held history object only when its digit id matches. A different id starts a
        // fresh HistoryLoginUser, so fields from the earlier account do not carry over. Nothing is
        // written to disk here; saveHistoryLoginUserData does that.
        if(historyUserData == null || !digitId.equals(historyUserData.getDigitId()))
            historyUserData = new HistoryLoginUser();
        historyUserData.setDigitId(digitId);
        historyUserData.setPassword(loginInfo, firstFlag, secondFlag);
    }

    public HistoryLoginUser getHistoryUserData()
    {
        return historyUserData;
    }

    public void setHistoryUserData(HistoryLoginUser historyUser)
    {
        historyUserData = historyUser;
    }

    public void saveHistoryLoginUserData()
    {
        // Loads the history from disk if none is held. It copies key, name, head file and default
        // head from the user record only when the record's digit id or phone number matches the
        // history. It then saves to the user directory in every case, so without a match the
        // history is saved unchanged.
        if(historyUserData == null)
            readHistoryLoginUserData();
        if(historyUserData == null)
            return;
        String digitId = historyUserData.getDigitId();
        String phoneNum = historyUserData.getPhoneNum();
        if(enterpriseData != null && (enterpriseData.getDigitId().equals(digitId) || enterpriseData.getPhoneNum().equals(phoneNum)))
        {
            historyUserData.setHashKey(enterpriseData.getKey());
            historyUserData.setName(enterpriseData.getAccountName());
            // When the head directory is known, the head file is stored as a full path; otherwise
            // it is stored as the bare name.
            String headDir = pathConfig.getDirPath("U_HEAD");
            if(headDir != null)
            {
                historyUserData.setHeadFile(headDir + enterpriseData.getHeadFile());
                AppLogger.logDebug("saveHistoryLoginUserData m_userData.getHeadFile() =" + enterpriseData.getHeadFile());
            } else
            {
                historyUserData.setHeadFile(enterpriseData.getHeadFile());
            }
            historyUserData.setDefaultHead(enterpriseData.getDefaultHead());
        }
        historyUserData.saveToUserDir(pathConfig, true);
    }

    public void readHistoryLoginUserData()
    {
        // A history file whose digit id is missing from LoginHistoryPrefs is treated as stale: the
        // file is deleted from MISC and the held history becomes null. A file that does not load
        // also leaves null.
        HistoryLoginUser historyLoginUser = HistoryLoginUser.load(pathConfig.getDirPath("MISC"));
        if(historyLoginUser != null)
            if(!LoginHistoryPrefs.containsDigitId(historyLoginUser.getDigitId()))
            {
                AppLogger.logFatal("debugTest", "MainApp(readHistoryLoginUserData) : the data is not exsist");
                historyLoginUser = null;
                FileManager.deleteFile(getPathConfig().getDirPath("MISC") + "history.bin");
            }
        historyUserData = historyLoginUser;
    }

    public ChatMsgManager2 getChatMessageManager()
    {
        return chatMessageManager;
    }

    public TaskManager getTaskManager()
    {
        return taskManager;
    }

    public void clearChatMessages()
    {
        // Null-checked so that it can run even where the chat manager was never created.
        if(chatMessageManager != null)
            chatMessageManager.reset();
    }

    private void releaseDownloadManager()
    {
        // Releases the conference list manager and skips the call while it is null.
        if(conferenceListManager != null)
            conferenceListManager.release();
    }

    public RecentManager getRecentManager()
    {
        return recentManager;
    }

    public ImageSelectState getImageSelectState()
    {
        return imageSelectState;
    }

    public EmoticonManager getStatusManager()
    {
        return statusManager;
    }

    public VideoSelectManager getVideoSelectManager()
    {
        return videoSelectManager;
    }

    private void releaseGroupMemberCache()
    {
        imageSelectState.release();
    }

    public void navigateToMain()
    {
        // Opens no screen. It clears the recent list only when no MainActivity is in the stack, or
        // when there is no stack manager, so the list survives while MainActivity is alive.
        if(getActivityStackManager() == null || getActivityStackManager().getActivityByName(MainActivity.class.getName()) == null)
            recentManager.clear();
    }

    public FriendListManager getFriendListManager()
    {
        return friendListManager;
    }

    public void clearFriendListViews()
    {
        friendListManager.clearViews();
    }

    public void clearGroupMsgSettingViews()
    {
        groupMsgSettingManager.clearViews();
    }

    public FriendGroupManager getFriendGroupManager()
    {
        return friendGroupManager;
    }

    public ChatObjectManager getChatObjectManager()
    {
        return chatObjectManager;
    }

    public WebFileListManager getWebFileListManager()
    {
        return webFileListManager;
    }

    public MemorandumController getMemorandumController()
    {
        return memorandumController;
    }

    public AppViewData getCacheManager()
    {
        return cacheManager;
    }

    public ImageListManager getImageListManager()
    {
        return imageListManager;
    }

    public NetdiskFileListManager getNetdiskManager()
    {
        return netdiskManager;
    }

    public GroupListManager getGroupListManager()
    {
        return groupListManager;
    }

    public DisGroupCreateManager getDisGroupCreateManager()
    {
        return disGroupCreateManager;
    }

    public AddStaffManager getAddStaffManager()
    {
        return addStaffManager;
    }

    public VerifyMemberManager getVerifyMemberManager()
    {
        return verifyMemberManager;
    }

    public VerifyNorgroupManager getVerifyNorgroupManager()
    {
        return verifyNorgroupManager;
    }

    public ItemCache getItemCache()
    {
        return itemCache;
    }

    public AppGuideManager getAppGuideManager()
    {
        return appGuideManager;
    }

    public GroupMsgSettingManager getGroupMsgSettingManager()
    {
        return groupMsgSettingManager;
    }

    private void clearPendingList()
    {
        pendingList.clear();
    }

    public void releaseChatObjectManager()
    {
        chatObjectManager.release();
    }

    private void releaseFileManager()
    {
        webFileListManager.release();
    }

    public void releaseFriendGroupManager()
    {
        friendGroupManager.release();
    }

    public void releaseGroupListManager()
    {
        groupListManager.release();
    }

    private void releaseVoiceManager()
    {
        // The real-time voice manager is released only if onCreate created it.
        if(rtvStateMgr != null)
            rtvStateMgr.release();
    }

    public void releaseDisGroupCreateManager()
    {
        disGroupCreateManager.release();
    }

    private void releaseSearchManager()
    {
        memorandumController.release();
    }

    public void resetImageListManager()
    {
        imageListManager.reset();
    }

    public void clearAddStaffManager()
    {
        addStaffManager.clear();
    }

    public void resetVerifyMemberManager()
    {
        verifyMemberManager.reset();
    }

    public void resetVerifyNorgroupManager()
    {
        verifyNorgroupManager.reset();
    }

    public GroupInviteList getGroupInviteList()
    {
        return groupInviteList;
    }

    public CloseFriendList getCloseFriendList()
    {
        return closeFriendList;
    }

    public void clearItemCache()
    {
        itemCache.clear();
    }

    private void resetCrmMainState()
    {
        crmMainState.reset();
    }

    public ProximityWakeUtil getProximityWakeUtil()
    {
        return proximityWakeUtil;
    }

    public WebBrowserManager getWebBrowserManager()
    {
        return webBrowserManager;
    }

    public ViewDataMgr getViewDataMgr()
    {
        return viewDataMgr;
    }

    public GuideBubbleManager getGuideBubbleManager()
    {
        return guideBubbleManager;
    }

    /** The attendance rule (and its address or Wi-Fi entry) being edited across the rule screens. */
    public AttendanceMgr getAttendanceMgr()
    {
        return attendanceMgr;
    }

    /** The place of the field sign-in being made. */
    public SignLocationHolder getLocationHolder()
    {
        return locationHolder;
    }

    /**
     * Tears down per-user state in a fixed order and ends by clearing the pre-login enterprise
     * choice. Most calls here have no null check, so this must run only in the main process after
     * onCreate. loggingOut is cleared partway through, and the user record is set to null only
     * after the managers above have been released.
     */
    public void logoutAndClearAll()
    {
        releaseVoiceManager();
        releaseDownloadManager();
        clearChatMessages();
        navigateToMain();
        clearFriendListViews();
        releaseFriendGroupManager();
        releaseChatObjectManager();
        releaseGroupMemberCache();
        clearPendingList();
        releaseFileManager();
        releaseSearchManager();
        releaseGroupListManager();
        releaseDisGroupCreateManager();
        clearItemCache();
        clearAddStaffManager();
        resetVerifyMemberManager();
        resetVerifyNorgroupManager();
        clearGroupMsgSettingViews();
        viewDataMgr.clearAll();
        netdiskManager.release();
        loggingOut = false;
        resetImageListManager();
        cacheManager.release();
        selectionHolder.release();
        appGuideManager.onRelease();
        enterpriseData = null;
        uiManager.reset();
        resetCrmMainState();
        getActivityStackManager().setCurrentTag("");
        // Toasts still on screen lose their cache entries here. Their later dismiss callbacks then
        // remove keys that are no longer present.
        toastCache.clear();
        guideBubbleManager.clearCache();
        shortVideoManager.release();
        // Empties the emoticon manager's map in place rather than replacing the manager.
        statusManager.getEmoticonMap().clear();
        closeFriendList.release();
        groupInviteList.release();
        contactListManager.release();
        // Going back to -1 makes the next createUserData read the saved choice for that digit id
        // instead.
        selectedEnterpriseId = -1;
    }

    public void refreshCrmMainState()
    {
        // Public entry to the private CRM state reset, for callers outside logout.
        resetCrmMainState();
    }

    public AudioPlayer2 getMiscCache()
    {
        return miscCache;
    }

    public AudioFocusHelper getAudioFocusHelper()
    {
        return audioFocusHelper;
    }

    // Notifies the service when the app goes to or comes back from the background
    public void onActivityVisibilityChanged(String activityName, boolean visible, BaseActivity activity)
    {
        // StartActivity is never counted, so showing or hiding it alone sends nothing.
        if(activityName.equals(StartActivity.class.getName()))
            return;
        boolean wasEmpty = isActivityStackEmpty();
        if(visible)
            activityStack.add(activityName);
        else
            activityStack.remove(activityName);
        // Sends a request only when emptiness flips, tested by XOR of the before and after values.
        // For example, when the first screen appears, wasEmpty is true and the stack is now
        // non-empty, so the XOR is true and front is true. Moving between two visible screens
        // sends nothing.
        if(isActivityStackEmpty() ^ wasEmpty)
        {
            LoginRequest request = LoginRequest.create(10);
            request.setFront(Boolean.valueOf(!isActivityStackEmpty()));
            // Sent through the activity passed in, so that activity must not be null whenever a
            // flip can happen.
            activity.addTask(request);
        }
    }

    public void checkIsSwitchToSecurityCodeVerifyView(String activityName, boolean checkTimeout, boolean forceCheck)
    {
        // Skips when either name is empty, or when either is the start, initialize, code-entry,
        // code-setup or login screen, so the code prompt never lands on top of those screens.
        if(TextUtils.isEmpty(currentActivityName) || TextUtils.isEmpty(activityName))
            return;
        if(currentActivityName.equals(StartActivity.class.getName()) || currentActivityName.equals(InitializeActivity.class.getName())
                || currentActivityName.equals(InputCodeActivity.class.getName()) || currentActivityName.equals(SetCodeActivity.class.getName())
                || currentActivityName.equals(LoginActivity.class.getName()))
            return;
        if(activityName.equals(StartActivity.class.getName()) || activityName.equals(InitializeActivity.class.getName())
                || activityName.equals(InputCodeActivity.class.getName()) || activityName.equals(SetCodeActivity.class.getName())
                || activityName.equals(LoginActivity.class.getName()))
            return;
        if(historyUserData == null)
        {
            AppLogger.logError("mirror_zh", "MainApp:checkIsSwitchToSecurityCodeVerityView:1101: m_historyUserData == null");
            return;
        }
        String digitId = historyUserData.getDigitId();
        boolean securityCodeOn = false;
        CcSettingPrefs setting = CcSettingPrefs.getInstance(this, digitId, false);
        if(setting == null)
        {
            AppLogger.logError("mirror_zh", "MainApp:checkIsSwitchToSecurityCodeVerityView:1106:_sp == null");
            return;
        }
        // For example, a last check at 100 s and now 161 s give 61 > 60, which is a timeout; at
        // 160 s the difference is exactly 60, which is not.
        boolean timeout = TimeUtil.getElapsedSeconds() - lastSecurityCheckTime > 60;
        if(setting.isSecurityFunctionOpen(false) && setting.isSecurityCodeOpen(false))
            securityCodeOn = true;
        boolean sameActivity = activityName.equals(currentActivityName);
        // && binds tighter than ||. The code screen opens when the security feature and code are
        // both on and either forceCheck is set, or checkTimeout is set, the timeout passed and
        // activityName equals the stored current name.
        if(checkTimeout && timeout && securityCodeOn && sameActivity || forceCheck && securityCodeOn)
        {
            BaseActivity activity = activityStackManager.getTopActivity();
            if(activity != null)
                ActivitySwitcher.switchToInputCode(activity);
        }
        // Refreshed on every call that gets past the filters, whether or not the code screen
        // opened, so the 60 seconds count from the latest check.
        lastSecurityCheckTime = TimeUtil.getElapsedSeconds();
    }

    public void setCurrentActivityName(String activityName)
    {
        currentActivityName = activityName;
    }

    public void logoutClearHistory()
    {
        // Clears only the stored password and saves again; the digit id and the other history
        // fields stay.
        if(historyUserData == null)
            readHistoryLoginUserData();
        if(historyUserData == null)
        {
            AppLogger.logInfo("LogoutMenu, 删除当前帐号信息, error=无当前history信息");
            return;
        } else
        {
            historyUserData.clearPassword();
            historyUserData.saveToUserDir(pathConfig, true);
            return;
        }
    }

    public void deleteLoginData()
    {
        // Deletes the MISC history file and the per-user directory named by the digit id, removes
        // the id from LoginHistoryPrefs and drops the held history. The per-user path is skipped
        // when the digit id is empty.
        if(historyUserData == null)
            readHistoryLoginUserData();
        String path;
        if(historyUserData == null)
        {
            AppLogger.logInfo("LogoutMenu, 删除当前帐号信息, error=无当前history信息");
            return;
        } else
        {
            path = pathConfig.getDirPath("MISC") + "history.bin";
            if(!path.equals(""))
            {
                FileManager.deleteFile(path);
                AppLogger.logInfo("LogoutMenu, 删除当前帐号信息, path_1=" + path);
            }
            String digitId = historyUserData.getDigitId();
            if(TextUtils.isEmpty(digitId) == false)
            {
                path = pathConfig.getDirPath("USER") + digitId;
                if(!path.equals(""))
                {
                    FileManager.deleteFile(path);
                    AppLogger.logInfo("LogoutMenu, 删除当前帐号信息, path_2=" + path);
                }
            }
            LoginHistoryPrefs.removeHistory(this, historyUserData.getDigitId());
            setHistoryUserData(null);
            return;
        }
    }

    /**
     * The requests go out before local state is cleared, while the activity and RTV state manager are
     * still usable.
     */
    public void logout(BaseActivity activity)
    {
        selectedIndex = -1;
        resetLockState();
        initialized = true;
        rtvStateMgr.resetState();
        activity.addTask(LoginRequest.create(12));
        activity.addTask(LoginRequest.create(8));
        logoutAndClearAll();
        // With state 0, checkNetworkConnected reports no connection until the monitor's state
        // changes again.
        networkMonitor.setState(0);
        chatMessageManager.releaseCurrent();
        // The stack is cleared before switchToLogin, so the login screen is started from the
        // activity passed in.
        activityStackManager.clearStack();
        ActivitySwitcher.switchToLogin(activity);
    }

    public boolean isActivityStackEmpty()
    {
        // Relies on activityStack, which only the main process creates.
        return activityStack.size() == 0;
    }

    public StatusInfo getStatusInfo()
    {
        return statusInfo;
    }

    public PrefsManager getPrefsManager()
    {
        return prefsManager;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    public void sendChatMessage(ChatMsgViewData msgViewData)
    {
        // The message is marked visible even when no chat screen is on top to receive the request.
        msgViewData.setVisible(true);
        // The open chat screen adds the message to its list from the request (type 13); with no
        // chat screen on top there is nothing to show it in.
        ChatRequest chatRequest = ChatRequest.newType13Request(chatMessageManager.getSessionKey());
        // Slot 0 takes the message time, formatted as yyyy.MM.dd and passed through
        // MessageQueue.parseDigits. Exactly one message is declared, and its fields fill entry 0.
        chatRequest.addIndexedInt(0, MessageQueue.parseDigits(TimeUtil.formatSeconds(msgViewData.getMsgTime(), "yyyy.MM.dd")));
        chatRequest.setGroupMsgNum(1);
        chatRequest.fillFromViewData(0, msgViewData);
        chatRequest.resetIndex();
        BaseActivity baseActivity = activityStackManager.getTopActivity();
        // Compared by exact class, so a subclass of ChatActivity on top does not receive the
        // request.
        if(baseActivity != null && baseActivity.getClass() == ChatActivity.class)
            baseActivity.addTask(chatRequest);
    }

    public void setGroupReady(boolean ready)
    {
        // After any call the state is TRUE or FALSE. Nothing in this class sets it back to
        // UNDEFINE, including logout.
        groupReady = ready ? BooleanExtended.TRUE : BooleanExtended.FALSE;
    }

    public BooleanExtended getGroupReady()
    {
        return groupReady;
    }

    public RTVStateMgr getRtvStateMgr()
    {
        return rtvStateMgr;
    }

    public void setLoggingOut(boolean loggingOut)
    {
        this.loggingOut = loggingOut;
    }

    public boolean isLoggingOut()
    {
        return loggingOut;
    }

    public void checkAdminPermission(BaseActivity baseActivity)
    {
        // Sends the request only when a user record exists and its index is 0. Otherwise nothing
        // is sent.
        if(enterpriseData == null)
            return;
        int index = enterpriseData.getIndex();
        if(index != 0)
            return;
        baseActivity.addTask(ProcessMessage.create(24));
    }

    public void checkSuperAdminPermission(BaseActivity baseActivity)
    {
        // Same rule as checkAdminPermission, applied to the record's position, with its own
        // request type.
        if(enterpriseData == null)
            return;
        int position = enterpriseData.getPosition();
        if(position != 0)
            return;
        baseActivity.addTask(ProcessMessage.create(241));
    }

    public int getPendingUserCount()
    {
        // Reads 0 both before the first add and after clearPendingUserIds has set the list back to
        // null.
        if(pendingUserIds == null)
            return 0;
        else
            return pendingUserIds.size();
    }

    public void addPendingUserId(String value)
    {
        // Empty or null ids are ignored. The list is created on the first real id, and the linear
        // contains check keeps each id once.
        if(TextUtils.isEmpty(value))
            return;
        if(pendingUserIds == null)
            pendingUserIds = new ArrayList<String>();
        if(!pendingUserIds.contains(value))
            pendingUserIds.add(value);
    }

    public void clearPendingUserIds()
    {
        if(pendingUserIds != null)
        {
            pendingUserIds.clear();
            pendingUserIds = null;
        }
    }

    public JumpInfo getJumpInfo()
    {
        return jumpInfo;
    }

    public int getUserSettingFlagZero()
    {
        // Reads the message font size from the settings stored for the history user's digit id.
        // Returns -1 when there is no history, no settings or no stored value.
        int zeroFlagData = -1;
        if(historyUserData != null)
        {
            CcSettingPrefs setting = CcSettingPrefs.getInstance(this, historyUserData.getDigitId(), false);
            if (setting != null)
                zeroFlagData = setting.getMsgFontSize(-1);
        }
        return zeroFlagData;
    }

    public boolean isUserSettingFlagOne()
    {
        // Earphone mode for the history user. False when there is no history, no settings or no
        // stored value.
        boolean oneFlagData = false;
        if(historyUserData != null)
        {
            CcSettingPrefs setting = CcSettingPrefs.getInstance(this, historyUserData.getDigitId(), false);
            if (setting != null)
                oneFlagData = setting.isEarphoneMode(false);
        }
        return oneFlagData;
    }

    public boolean isUserSettingFlagTwo()
    {

        // Image backup for the history user. False when there is no history, no settings or no
        // stored value.
        boolean twoFlagData = false;
        if(historyUserData != null)
        {
            CcSettingPrefs setting = CcSettingPrefs.getInstance(this, historyUserData.getDigitId(), false);
            if (setting != null)
                twoFlagData = setting.isImageBackup(false);
        }
        return twoFlagData;
    }

    public boolean isUserSettingFlagThree()
    {
        // Video backup for the history user. Unlike the flags above, it defaults to true when the
        // history or settings are missing.
        boolean threeFlagData = true;
        if(historyUserData != null)
        {
            CcSettingPrefs setting = CcSettingPrefs.getInstance(this, historyUserData.getDigitId(), false);
            if (setting != null)
                threeFlagData = setting.isVideoBackup(true);
        }
        return threeFlagData;
    }

    public boolean isUserSettingFlagFour()
    {
        // Voice feedback for the history user. It defaults to true when the history or settings
        // are missing.
        boolean fourFlagData = true;
        if(historyUserData != null)
        {
            CcSettingPrefs setting = CcSettingPrefs.getInstance(this, historyUserData.getDigitId(), false);
            if (setting != null)
                fourFlagData = setting.isVoiceFeedback(true);
        }
        return fourFlagData;
    }

    public boolean isUserSettingFlagFive()
    {
        // Video feedback for the history user. It defaults to true when the history or settings
        // are missing.
        boolean fiveFlagData = true;
        if(historyUserData != null)
        {
            CcSettingPrefs setting = CcSettingPrefs.getInstance(this, historyUserData.getDigitId(), false);
            if (setting != null)
                fiveFlagData = setting.isVideoFeedback(true);
        }
        return fiveFlagData;
    }

    public Bitmap loadScaledBitmap(String path, float scale)
    {
        // Always asks for the padded result.
        return loadBitmapFromPath(path, scale, true);
    }

    public Bitmap loadBitmapFromPath(String path, float scale, boolean padded)
    {
        Bitmap bitmap = null;
        if(path != null) {
            // Decodes only when checkAndDeleteEmptyFile returns true. Otherwise the bitmap stays
            // null and is handed on, so padding gives null as well.
            if (FileManager.checkAndDeleteEmptyFile(path)) {
                bitmap = BitmapUtils.decodeFile(path);
                if (bitmap != null) {
                    // ratio first holds the scaled width, then the shrink factor. For example,
                    // width 300, scale 1 and quarterWidth 150 give 300 > 150, so the factor is 150
                    // / 300 = 0.5 and the scale becomes 0.5.
                    float ratio = (float) bitmap.getWidth() * scale;
                    if (ratio > (float) ScreenInfo.quarterWidth)
                        ratio = (float) ScreenInfo.quarterWidth / ratio;
                    else
                        ratio = 1.0F;
                    scale = scale * ratio;
                    if (scale != 1.0F)
                        bitmap = BitmapUtils.scaleBitmap(bitmap, scale);
                } else {
                    AppLogger.logError("errorPoint", (new StringBuilder()).append("MainApp, getImage, path=").append(path).append(", file fail to bitmap").toString());
                    // A decode failure returns null directly, skipping the padding step even when
                    // padded is true.
                    return null;
                }
            } else {
                AppLogger.logError("errorPoint", (new StringBuilder()).append("MainApp, getImage, path=").append(path).append(", file not exist").toString());
            }
        }
        if(padded)
            return padBitmap(bitmap);
        else
            return bitmap;
    }

    /**
     * 将图片变成圆角
     *
     * @param bitmap
     *            需要修改的图片
     * @param pixels
     *            圆角的弧度
     * @return 圆角图片
     */
    public static Bitmap roundBitmapCorners(Bitmap bitmap, float pixels) {

        // The output is a new ARGB_8888 bitmap of the same size. The source is recycled at the
        // end, so callers must not touch the bitmap they passed in afterwards.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setXfermode(null);
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        // The opaque rounded rectangle serves only as coverage. SRC_IN then keeps source pixels
        // only where that shape was painted, leaving the corners transparent.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        return output;
    }
    public synchronized String getResourceString(int resId)
    {
        return getResources().getString(resId);
    }

    public int getResourceColor(int resId)
    {
        return getResources().getColor(resId);
    }

    // Small images get a transparent 5px border
    private Bitmap padBitmap(Bitmap originalBitmap)
    {
        // A null input gives null, which is how a missing file from loadBitmapFromPath comes back
        // as null.
        if(originalBitmap == null)
            return null;
        int originalWidth = originalBitmap.getWidth();
        int originalHeight = originalBitmap.getHeight();
        // Only a side under 20 px grows, by 10, and every side is drawn inset by 5 px. For
        // example, 16×40 becomes 26×40 with the image drawn into (5,5)–(21,35), so the 40 px
        // height is scaled into 30 px.
        int padWidth = originalWidth >= 20 ? originalWidth : originalWidth + 10;
        int padHeight = originalHeight >= 20 ? originalHeight : originalHeight + 10;
        Bitmap paddedBitmap;
        try
        {
            paddedBitmap = Bitmap.createBitmap(padWidth, padHeight, Bitmap.Config.ARGB_8888);
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            // When allocation runs out of memory, the unpadded bitmap is returned instead.
            return originalBitmap;
        }
        if(paddedBitmap == null)
            return originalBitmap;
        Canvas canvas = new Canvas(paddedBitmap);
        Rect rect = new Rect(0, 0, originalWidth, originalHeight);
        Rect paddedRect = new Rect(5, 5, padWidth - 5, padHeight - 5);
        // Clears the new bitmap to fully transparent so the border stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawBitmap(originalBitmap, rect, paddedRect, null);
        return paddedBitmap;
    }

    /**
     * RGB_565 uses two bytes per pixel instead of four and keeps no alpha. The maximum size is
     * capped at the screen size, and auto-rotation is on.
     */
    private void initBitmapUtils()
    {
        bitmapUtils = new com.lidroid.xutils.BitmapUtils(this);
        bitmapConfig = new BitmapDisplayConfig();
        bitmapConfig.setBitmapMaxSize(com.lidroid.xutils.bitmap.BitmapCommonUtils.getScreenSize(this));
        bitmapConfig.setAutoRotation(true);
        bitmapConfig.setBitmapConfig(Bitmap.Config.RGB_565);
    }

    public com.lidroid.xutils.BitmapUtils getBitmapUtils()
    {
        return bitmapUtils;
    }

    public BitmapDisplayConfig getBitmapConfig()
    {
        // Every caller shares one config object. Each get clears its loading drawable, so a
        // drawable set by one caller is removed by the next get.
        bitmapConfig.setLoadingDrawable(null);
        return bitmapConfig;
    }

    public EmojiSpanFactory getEmoticonManager()
    {
        return emoticonManager;
    }

    private void initLoginHistory()
    {
        // Imports the file history only when the prefs history is empty and the MISC setting does
        // not forbid it; a missing setting counts as allowed. The flag is then saved as false in
        // every case, so later launches never import. The method ends by loading the held history
        // user.
        SettingData2 cfg = SettingData2.load(pathConfig.getDirPath("MISC"));
        if(LoginHistoryPrefs.getHistory().size() == 0)
        {
            boolean importHistory = true;
            if(cfg != null && !cfg.allowImportHistory)
                importHistory = false;
            AppLogger.logInfo((new StringBuilder()).append("MainApp, importHistoryDataToSp, setting=").append(cfg != null ? "" + cfg.allowImportHistory : "null").append(", needImport=").append(importHistory).toString());
            if(importHistory)
                LoginHistoryPrefs.importHistory(this, pathConfig);
        }
        if(cfg == null)
            cfg = new SettingData2();
        cfg.allowImportHistory = false;
        cfg.save(pathConfig.getDirPath("MISC"));
        readHistoryLoginUserData();
    }

    public boolean isStartActivityTop() {
        // Looks only at the single top running task. It returns true only when that task belongs
        // to this package and its top is StartActivity or InitializeActivity. A SecurityException,
        // a null list or an empty list gives false.
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks;
        try {
            tasks = am.getRunningTasks(1);
        } catch (SecurityException e) {
            AppLogger.logError("SecurityException:无权限 \n" + e.getMessage());
            return false;
        }
        if (tasks == null) {
            AppLogger.logError("MainApp getActInfo getRunningTasks is NULL");
            return false;
        }
        if (tasks.size() > 0) {
            for (int i = 0; i < tasks.size(); i++) {
                AppLogger.logInfo(tasks.size() + " MainApp getActInfo getRunningTasks is " + i
                        + " , " + tasks.get(i).topActivity.getPackageName()
                        + ":" + tasks.get(i).topActivity.getClassName());
            }
            if (getPackageName().equals(
                    tasks.get(0).topActivity.getPackageName())) {
                String topName = tasks.get(0).topActivity.getClassName();
                if (StartActivity.class.getName().equals(topName)
                        || InitializeActivity.class.getName().equals(topName)) {
                    return true;
                }
            }
        }
        AppLogger.logError("MainApp getActInfo getRunningTasks is invalid");
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public com.e.a.CustomToast makeToast(String text, int duration) {
        // The dismiss callback removes the entry under the key it receives, which must equal the
        // toast's hashCode used below for the entry to go.
        final com.e.a.CustomToast toast = com.e.a.ToastFactory.makeText(this, text, duration,
                new com.e.a.OnToastDismissListener() {
                    @Override
                    public void onDismiss(int key) {
                        toastCache.remove(Integer.valueOf(key));
                    }
                });
        // Toasts are cached by their hash code until the callback removes that key or logout clears
        // the whole cache.
        toastCache.putLast(Integer.valueOf(toast.hashCode()), toast);
        return toast;
    }

    public BooleanExtended checkSecurityState(@Nullable BaseActivity activity) {
        // Returns the cached state. While it is UNDEFINE and an activity is given, each call sends
        // another request, and a later setSecurityState call fills the state in.
        if (securityState == BooleanExtended.UNDEFINE && activity != null)
            activity.addTask(LoginRequest.create(36));
        return securityState;
    }

    public void setSecurityState(boolean state) {
        securityState = state ? BooleanExtended.TRUE : BooleanExtended.FALSE;
    }

    public PollingUrlPool getSharedPrefManager() {
        return sharedPrefManager;
    }

    public boolean isInitDone() {
        // Moves one way only: setInitDone sets it to true, and nothing in this class clears it.
        return initDone;
    }

    public void setInitDone() {
        initDone = true;
    }

    public boolean isFeatureEnabled()
    {
        // Always returns false.
        return false;
    }

    /**
     * Audio player created in onCreate and returned by getMiscCache.
     */
    private AudioPlayer2 miscCache;
    private com.lidroid.xutils.BitmapUtils bitmapUtils;
    private BitmapDisplayConfig bitmapConfig;
    /**
     * Toasts from makeToast, keyed by hash code until dismissal or logout.
     */
    private HashList<Integer, com.e.a.CustomToast> toastCache;
    private EmojiSpanFactory emoticonManager;
    private EmoticonManager statusManager;
    public String dataDir;
    private RTVStateMgr rtvStateMgr;
    /**
     * -1 means nothing is selected; logout sets it back to -1.
     */
    private int selectedIndex;
    /**
     * Visible activity names, excluding StartActivity. Empty means the app is in the background
     * for onActivityVisibilityChanged.
     */
    private UniqueList<String> activityStack;
    private ConnectionMonitor networkMonitor;
    /**
     * The signed-in user's record. It is null before createUserData and after logoutAndClearAll,
     * which the check methods report as data still initializing.
     */
    private UserViewData enterpriseData;
    private ImageEngine imageEngine;
    private FileManager pathConfig;
    /**
     * Login history for the last account. It is loaded from MISC, replaced by saveHistoryLoginUser
     * and nulled by deleteLoginData.
     */
    private HistoryLoginUser historyUserData;
    private ActivityStackManager activityStackManager;
    private ViewDataMgr viewDataMgr;
    private GifManager gifManager;
    private PeriodicTaskRunner periodicTaskRunner;
    private TaskManager taskManager;
    private StatusInfo statusInfo;
    private PrefsManager prefsManager;
    private WebBrowserManager webBrowserManager;
    private LifecycleTracker lifecycleTracker;
    /**
     * Created by createUserData for each user id. The enterprise lookups return -1 or do nothing
     * while it is null.
     */
    private SelectedEnterpriseManager enterpriseSwitcher;
    private GuideBubbleManager guideBubbleManager;
    private RecentManager recentManager;
    private FriendListManager friendListManager;
    private FriendGroupManager friendGroupManager;
    private GroupListManager groupListManager;
    private DisGroupCreateManager disGroupCreateManager;
    private ChatObjectManager chatObjectManager;
    private ChatMsgManager2 chatMessageManager;
    private WebFileListManager webFileListManager;
    private ImageSelectState imageSelectState;
    private VideoSelectManager videoSelectManager;
    private MemorandumController memorandumController;
    private AppViewData cacheManager;
    private AddStaffManager addStaffManager;
    private VerifyMemberManager verifyMemberManager;
    private VerifyNorgroupManager verifyNorgroupManager;
    private ItemCache itemCache;
    private AppGuideManager appGuideManager;
    private ArrayList<String> pendingList;
    private ProximityWakeUtil proximityWakeUtil;
    private AudioFocusHelper audioFocusHelper;
    private ImageListManager imageListManager;
    private JumpInfo jumpInfo;
    private GroupMsgSettingManager groupMsgSettingManager;
    private NetdiskFileListManager netdiskManager;
    private SessionState uiManager;
    private SelectionHolder selectionHolder;
    private ConferenceListManager conferenceListManager;
    private CrmMainState crmMainState;
    private CloseFriendList closeFriendList;
    private GroupInviteList groupInviteList;
    private PollingUrlPool sharedPrefManager;
    private ShortVideoManager shortVideoManager;
    private EnterpriseSearchManager enterpriseSearchManager;
    private ContactListManager contactListManager;
    private AttendanceMgr attendanceMgr;
    private SignLocationHolder locationHolder;

    /**
     * Elapsed seconds at the last security check that got past the screen filters. It starts at 0.
     */
    private int lastSecurityCheckTime;
    private String currentActivityName;//用来存放当前activity界面的名称
    private boolean initialized;
    /**
     * UNDEFINE until setGroupReady is called, then TRUE or FALSE.
     */
    private BooleanExtended groupReady;
    private boolean loggingOut;
    /**
     * Null until the first non-empty id is added; clearPendingUserIds sets it back to null.
     */
    private ArrayList<String> pendingUserIds;

    public byte appFlags;

    public boolean debugEnabled;
    /**
     * 0 at start and after logout; other values come only through setLockState.
     */
    private int lockState;
    /**
     * UNDEFINE until setSecurityState. While it stays UNDEFINE, checkSecurityState keeps sending
     * requests.
     */
    private BooleanExtended securityState;
    private boolean initDone;
    /**
     * -1 means no enterprise was chosen before login; otherwise createUserData applies this value
     * and saves it.
     */
    private int selectedEnterpriseId;
    /**
     * Created with the object, not in onCreate, so it exists in every process.
     */
    private final UniqueList<Object> headViewList = new UniqueList<>();
}
