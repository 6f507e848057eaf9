package com.selnotec.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.selnotec.main.activity.base.BaseActivityAnnouncement;
import com.selnotec.main.processPM.RecentPM;
import com.selnotec.main.view.MainView;

/**
 * The main screen, opened by ActivitySwitcher.switchToMain*: MainView with its four tabs. The
 * "PAGE" extra picks the tab to show (none or -1 keeps the current one).
 */
public class MainActivity extends BaseActivityAnnouncement {

    private MainView mainView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MainActivity.class);
        setReleaseOnSwitchOut(false);
        super.onCreate(savedInstanceState);
        mainView = MainView.create(this);
        showView(mainView);
        selectPage(getIntent());
        // A jump stored by the start screen (a notification, a share) is taken once the main screen is up.
        getMainApp().getJumpInfo().activate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectPage(intent);
    }

    private void selectPage(Intent intent) {
        int page = intent.getIntExtra("PAGE", -1);
        if (page >= 0) {
            mainView.selectPage(page);
        }
    }

    /** The recent chats list hears the service through this screen. */
    @Override
    protected void initViews() {
        getMainApp().getRecentManager().registerMessageHandlers(this);
        // memos and reminders hear the service through this screen too
        getMainApp().getMemorandumController().registerMessageHandler(this);
        getMainApp().getChatObjectManager().registerListeners(this);
        // a conference's members, named by its invitation while the device rings (before its screen is up)
        getMainApp().getRtvStateMgr().registerMsgHandlers(this);
    }

    /** Asks the service for the recent chats again (reload) and shows the current tab anew. */
    public void refresh(boolean reload, boolean show) {
        if (reload) {
            addTask(RecentPM.forSubCmd(2));
        }
        if (show) {
            mainView.onResumeView();
        }
    }

    /** The tab shown: 0 recent chats, 1 contacts, 2 apps, 3 "my". */
    public int getCurrentPage() {
        return mainView.getCurrentPage();
    }

    /** Shows or hides the new-item dots of the "+" menu. */
    public MainView getRedDotHelper() {
        return mainView;
    }

    /** Back leaves the app in the background instead of closing the main screen. */
    @Override
    protected boolean handleBackKey() {
        moveToBackground();
        return true;
    }
}
