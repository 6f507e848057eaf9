package com.selnotec.main.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.core.ProcessMsgClient;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TextAnalysisUtil;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.processPM.ActivityProcessMessage;
import com.selnotec.main.processPM.GroupInfoPacket;
import com.selnotec.main.processPM.ItemListRequest;
import com.selnotec.main.processPM.LoginRequest;
import com.selnotec.main.processPM.ProcessPMBase;
import com.selnotec.main.processPM.ProcessMessage;
import com.selnotec.main.processPM.StateMessage;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.widget.ConfirmDialogs.ActivityFilter;
import com.selnotec.main.widget.ccenum.BooleanExtended;

/**
 * Base of every screen. It binds CoService and hands the service's Messenger to its
 * ProcessMsgClient, registers itself with the app's ActivityStackManager (which delivers the
 * service's replies to every live screen), and carries the helpers the screens share.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Pid of the UI process, -1 until a screen is created. The crash handler kills it. */
    public static int lastStatus = -1;

    protected BaseView baseView = null;
    /** The raw title text last shown in the toolbar. */
    protected String currentAccount = null;

    private final ProcessMsgClient messengerHolder = new ProcessMsgClient();
    private Class<?> activityClass = null;
    private boolean releaseOnSwitchOut = false;
    private boolean resumed = false;
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messengerHolder.setServiceMessenger(new Messenger(service));
            // Registers this screen's reply Messenger with the service before anything queued.
            messengerHolder.sendToService(ActivityProcessMessage.create(0, Process.myPid(), BaseActivity.this.hashCode(), getActivityName()));
            messengerHolder.resendPending();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messengerHolder.clearServiceMessenger();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastStatus = Process.myPid();
        if (!isStatusBarVisible()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        messengerHolder.attachActivity(this);
        ActivityStackManager stack = getMainApp().getActivityStackManager();
        stack.pushActivity(getClass(), getIntent());
        stack.putActivity(getActivityName(), this);

        Intent service = new Intent(this, CoService.class);
        startService(service);
        bound = bindService(service, connection, Context.BIND_AUTO_CREATE);
        // The service's toasts (LoginRequest 18) show on the screen in front, its close notices (7) on the login screen.
        registerHandler(ProcessPMBase.PM_SIMPLE, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                LoginRequest pm = LoginRequest.fromBundle(msg.getData());
                if (pm.getSubCMD() == 18 && isCurrentActivity()) {
                    showMessage(pm.getToastContent());
                } else if (pm.getSubCMD() == 36) {
                    // the device check's result (true: an emulator) for MainApp.checkSecurityState
                    getMainApp().setSecurityState(pm.getFront());
                } else if (pm.getSubCMD() == 7 && pm.getLoginReturnType() != 0 && isCurrentActivity() && !(BaseActivity.this instanceof LoginActivity)) {
                    // the server's close notice off the login screen: logged out, the login screen shows it (LoginView.onResumeView)
                    getMainApp().getUiManager().setPosition(pm.getLoginReturnType());
                    getMainApp().getUiManager().setQuery(pm.getLoginFailReason());
                    getMainApp().logout(BaseActivity.this);
                }
            }
        });
        // The service's state (0 offline .. 3 logged in) kept for every screen's checks.
        registerHandler(12, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                getMainApp().getNetworkMonitor().setState(StateMessage.fromBundle(msg.getData()).getState());
            }
        });
        // The operate right (message 8 sub 30, asked by UserViewData.checkOperate) kept for the chat's file tools;
        // the customer service account (sub 24) for the help center's feedback.
        registerHandler(8, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ProcessMessage pm = ProcessMessage.fromBundle(msg.getData());
                if (pm.getSubCMD() == 30) {
                    getMainApp().getUserViewData().setCanOperate(pm.getSignState());
                } else if (pm.getSubCMD() == 24 && getMainApp().getUserViewData() != null) {
                    getMainApp().getUserViewData().setShowFriendId(pm.getCodeCount());
                }
            }
        });
        // The application management right in an enterprise (29 sub 13, handed on with its back-stage
        // privileges): the field sign-in settings and the attendance management.
        registerHandler(29, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                ItemListRequest request = ItemListRequest.fromBundle(msg.getData());
                if (request.getSubCMD() == 13 && getMainApp().getUserViewData() != null) {
                    getMainApp().getUserViewData().setSignSettingFlag(request.getMode(), request.getState());
                    getMainApp().getUserViewData().setSelectFlag(request.getMode(), request.getState() == BooleanExtended.TRUE);
                }
            }
        });
        // The call's float button tapped (the service's 22 for a call, 26 for a video call, with the
        // call's type and state): the screen in front brings the call's screen back.
        registerHandler(14, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                com.selnotec.main.processPM.RealTimeVoicePM pm = com.selnotec.main.processPM.RealTimeVoicePM.fromBundle(msg.getData());
                if ((pm.getSubCMD() == 22 || pm.getSubCMD() == 26) && isCurrentActivity()) {
                    if (pm.getPriority() == 0) {
                        ActivitySwitcher.switchToRTVSingle(BaseActivity.this);
                    } else if (pm.getPriority() == 1) {
                        ActivitySwitcher.switchToRTVConferenceCalling(BaseActivity.this);
                    } else if (pm.getPriority() == 2) {
                        ActivitySwitcher.switchToVideoCall(BaseActivity.this, getMainApp().getRtvStateMgr().getChatHashKey());
                    }
                }
            }
        });
        // The user's own data (GroupInfoPacket, after the self info): the current user and its enterprises.
        registerHandler(0, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                GroupInfoPacket self = GroupInfoPacket.fromBundle(msg.getData());
                getMainApp().createUserData(self.getId(), self.getTag());
                getMainApp().getUserViewData().setName(self.getOwnerName());
                java.util.LinkedList<Integer> enterprises = new java.util.LinkedList<>();
                for (int i = 0; i < self.getUnreadCount(); i++) {
                    getMainApp().getUserViewData().getOrCreateDay(self.getSubValue(i)).getDetail().setTitle(self.getNameEntry(i));
                    // the member's status there (its type flag, as message 13 sets it) and the enterprise's freeze (as 12)
                    getMainApp().getUserViewData().setHumanStatus(self.getSubValue(i), self.getFlagAlt(i));
                    getMainApp().getUserViewData().setHumanType(self.getSubValue(i), self.getFlag(i));
                    enterprises.add(self.getSubValue(i));
                }
                // the apps tab's enterprise (the main view slot): kept while the user is in it, else the first one
                getMainApp().setEnterpriseList(enterprises);
                if (!enterprises.isEmpty()) {
                    getMainApp().getUserViewData().setType(getMainApp().getEnterpriseIndex());
                }
            }
        });
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getMainApp().getActivityStackManager().pushActivity(getClass(), intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (checkAppRestart()) {
            AppLogger.logInfo("BaseActivity, restart pending, " + getActivityName());
        }
        getMainApp().onActivityVisibilityChanged(getActivityName(), true, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        getMainApp().checkIsSwitchToSecurityCodeVerifyView(getActivityName(), true, false);
        getMainApp().setCurrentActivityName(getActivityName());
        if (baseView != null) {
            baseView.onResumeView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (baseView != null) {
            baseView.onPauseView();
        }
        onBasePause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMainApp().onActivityVisibilityChanged(getActivityName(), false, this);
        if (baseView != null) {
            baseView.onStop();
        }
        onBaseStop();
        // A screen marked for release is closed once another screen has taken its place.
        if (releaseOnSwitchOut && !isFinishing()) {
            closeActivity();
        }
    }

    @Override
    protected void onDestroy() {
        if (baseView != null) {
            baseView.onReleaseView();
            baseView.onFinish();
        }
        if (bound) {
            messengerHolder.sendToService(ActivityProcessMessage.create(1, Process.myPid(), hashCode(), getActivityName()));
            unbindService(connection);
            bound = false;
        }
        messengerHolder.release();
        getMainApp().getActivityStackManager().removeActivity(this);
        getMainApp().getLifecycleTracker().dispatch("onDestroy", this);
        super.onDestroy();
    }

    /** A layout's android:onClick="onClickView" reaches the screen's view. */
    public void onClickView(View view) {
        baseView.onClickView(view);
    }

    /**
     * The back key goes to handleBackKey first; when it isn't handled there, to onBackClicked. onBackPressed() is the
     * default back handling: the screen finishes (a screen that opens the next one and then calls it ends there).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!handleBackKey()) {
                onBackClicked();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && handleMenuKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ------------------------------------------------------------------ hooks

    /** Called at the end of onCreate, after the service link is prepared. */
    protected abstract void initViews();

    protected boolean isStatusBarVisible() {
        return true;
    }

    /** Returns true when the back key was handled; otherwise onBackClicked runs. */
    protected boolean handleBackKey() {
        return false;
    }

    protected boolean handleMenuKey() {
        return false;
    }

    protected void onBasePause() {
    }

    protected void onBaseStop() {
    }

    /** True when the app must be restarted from the start screen. */
    protected boolean checkAppRestart() {
        return false;
    }

    /** The toolbar's back button and the back key: return to the previous screen. */
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        switchToLastActivity();
    }

    // ------------------------------------------------------------------ identity

    public MainApp getMainApp() {
        return (MainApp) getApplication();
    }

    public ProcessMsgClient getMessengerHolder() {
        return messengerHolder;
    }

    /** Names the screen by the given class (called before super.onCreate). */
    public void isActivityOf(Class<?> cls) {
        activityClass = cls;
    }

    public String getActivityName() {
        return activityClass != null ? activityClass.getName() : getClass().getName();
    }

    public void setReleaseOnSwitchOut(boolean release) {
        releaseOnSwitchOut = release;
    }

    public boolean isReleaseOnSwitchOut() {
        return releaseOnSwitchOut;
    }

    /** Marks that the user was sent to a system settings page to grant a permission. */
    public void setWaitingForPermission(boolean waiting) {
        waitingForPermission = waiting;
    }

    private boolean waitingForPermission = false;

    // ------------------------------------------------------------------ service link

    /** Hands a process message to CoService; it is queued until the service is bound. */
    public void addTask(ProcessPMBase msg) {
        messengerHolder.sendToService(msg);
    }

    /** Runs a task on the app's own task queue (not in the service). */
    public void addTask(com.selnotec.main.task.taskMgr.BaseTask task) {
        getMainApp().getTaskManager().submit(task);
    }

    /** Listens to the service's messages of one command. */
    public void registerHandler(int cmd, CmdRouter.CmdListener listener) {
        messengerHolder.addListener(cmd, listener);
    }

    // ------------------------------------------------------------------ navigation

    public void startSlideActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void startActivityWithAnim(Intent intent, int enterAnim, int exitAnim) {
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    /** Opens the screen growing out of the view that was touched (a photo or video into its player). */
    public void startActivityWithTransition(Intent intent, View from) {
        android.support.v4.app.ActivityOptionsCompat options = android.support.v4.app.ActivityOptionsCompat
                .makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight());
        android.support.v4.app.ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    /** Opens the previous screen of the stack; without one the task goes to the background. */
    public void switchToLastActivity() {
        ActivityStackManager stack = getMainApp().getActivityStackManager();
        if (stack.isTopActivity(this)) {
            stack.popActivity();
        }
        Intent last = stack.getTopIntent();
        if (last == null) {
            moveToBackground();
            return;
        }
        last.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(last);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /** Finishes this screen and drops it from the stack. */
    public void closeActivity() {
        getMainApp().getActivityStackManager().finishAndRemoveActivity(getActivityName());
        if (!isFinishing()) {
            finish();
        }
    }

    public void moveToBackground() {
        moveTaskToBack(true);
    }

    public void bringToForeground(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /** The intent of the screen the user was on: the top of the stack, which the call screens (kept off it) come back to. */
    public Intent getRecentIntent() {
        return getMainApp().getActivityStackManager().getTopIntent();
    }

    /** Closes the screen on top of the stack (the recent one, as in getRecentIntent), which opens the next one in its place. */
    public void clearRecentActivity() {
        String name = getMainApp().getActivityStackManager().getTopActivityName();
        getMainApp().getActivityStackManager().finishAndRemoveActivity(name);
    }

    /** Closes the stacked screens that the filter picks. */
    public void showWidget(ActivityFilter filter) {
        getMainApp().getActivityStackManager().removeActivitiesByFilter(filter);
    }

    /** Android 4.2 only: drops the accessibility delegate a previous screen left on the window. */
    public void resetAccessibilityState() {
        getWindow().getDecorView().setAccessibilityDelegate(null);
    }

    public void applyAutoRotation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    // ------------------------------------------------------------------ content

    /** Shows the layout as this screen's BaseView. */
    @Override
    public void setContentView(int layoutResID) {
        BaseView view = BaseView.create(this, layoutResID);
        super.setContentView(view.getView());
        setBaseView(view);
    }

    /** Shows a page view as the whole screen. */
    public void showView(BaseView view) {
        view.onCreateView(getLayoutInflater(), null, null);
        super.setContentView(view.getView());
        setBaseView(view);
    }

    public void setBaseView(BaseView view) {
        baseView = view;
    }

    public BaseView getBaseView() {
        return baseView;
    }

    public void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getColorRes(colorRes));
        }
    }

    /** The text with its emoticon codes drawn as images. */
    public CharSequence computeHash(String text) {
        return TextAnalysisUtil.spanEmoji(text == null ? "" : text, this);
    }

    public void postDelayedOnView(Runnable action, long delayMillis) {
        getWindow().getDecorView().postDelayed(action, delayMillis);
    }

    // ------------------------------------------------------------------ resources and messages

    public String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    public int getColorRes(int resId) {
        return ContextCompat.getColor(this, resId);
    }

    public Drawable getDrawableRes(int resId) {
        return ContextCompat.getDrawable(this, resId);
    }

    public void showMessage(String message) {
        ToastHelper.showMessage(getMainApp(), message);
    }

    /** A message was added to the memos (the memo's id is logged). */
    public void showMemoSuccessToast(int memoId) {
        AppLogger.logInfo("memo", "added to memos: " + memoId);
        showMessageRes(com.yun.qiao.iminc.R.string.add_memo_success);
    }

    public void showMessageRes(int resId) {
        ToastHelper.showMessageRes(getMainApp(), resId);
    }

    public void showFormattedMessage(int formatRes, Object... args) {
        showMessage(getString(formatRes, args));
    }

    // ------------------------------------------------------------------ state

    /** True when the network is up; otherwise a toast says so. */
    public boolean isNetworkReady() {
        return getMainApp().isNetworkConnected();
    }

    public boolean checkNetwork(boolean displayToast) {
        return getMainApp().checkNetworkConnected(displayToast);
    }

    /** True when this screen is on top of the app's stack. */
    public boolean isCurrentActivity() {
        return getMainApp().getActivityStackManager().isTopActivity(this);
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    // ------------------------------------------------------------------ soft input

    public java.util.List<android.view.inputmethod.InputMethodInfo> getInputMethods() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm == null ? new java.util.ArrayList<android.view.inputmethod.InputMethodInfo>() : imm.getEnabledInputMethodList();
    }

    /** The id of the keyboard the user chose in the system settings. */
    public String getDefaultInputMethod() {
        return android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    public void closeSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
