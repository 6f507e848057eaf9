/*
 * Shows the user's own profile page. onCreate attaches a MyInformationView and, only when the
 * Intent sets is_from_chat, remembers the chat's hashkey and name. onBackClicked chooses the
 * destination from the name of the previous activity on the app's activity stack, and uses the
 * stored chat values to reopen that chat.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.view.MyInformationView;

public class MyInformationActivity extends BaseActivityWithToolBar {
    public static String EXTRA_CHAT_NAME = "chat_name";
    public static String EXTRA_CHAT_HASHKEY = "chat_hashkey";
    public static String EXTRA_IS_FROM_CHAT = "is_from_chat";

    private MyInformationView informationView = null;

    /**
     * The chat fields stay null unless this flag is true, so they are read only under it.
     */
    private boolean isFromChat = false;
    private String chatHashkey = null;
    private String chatName = null;

    @Override
    public boolean hasToolbarMenu() {
        return false;
    }

    @Override
    protected void onBaseStop() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(MyInformationActivity.class);

        super.onCreate(savedInstanceState);
        setReleaseOnSwitchOut(false);

        informationView = MyInformationView.create(this);
        attachView(informationView);

        setTitle(R.string.my_infomation);

        isFromChat = getIntent().getBooleanExtra(EXTRA_IS_FROM_CHAT, false);
        if(isFromChat) {
            chatHashkey = getIntent().getStringExtra(EXTRA_CHAT_HASHKEY);
            chatName = getIntent().getStringExtra(EXTRA_CHAT_NAME);
        }
    }

    @Override
    public void setupMenuItems() {

    }

    @Override
    public void onBackClicked() {
        setReleaseOnSwitchOut(true);
        final String lastClassName = getMainApp().getActivityStackManager().getPreviousActivityName();
        AppLogger.logDebug("MyInformationActivity, onBackActivity, lastClassName= " + lastClassName);
        // There are three outcomes. If the previous activity is ChatActivity and the screen was
        // opened from a chat, that chat is reopened. If it is InitializeActivity, the main page
        // opens with argument 3. Anything else, including ChatActivity without the flag, returns
        // to the previous activity.
        if (ChatActivity.class.getName().equals(lastClassName)) {
            if(isFromChat) {
                ActivitySwitcher.preSwitchToChat(this, chatHashkey, chatName);
            } else {
                switchToLastActivity();
            }
        } else if (InitializeActivity.class.getName().equals(lastClassName)) {
            ActivitySwitcher.switchToMainPage(this, 3);
        } else {
            switchToLastActivity();
        }

        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        informationView = null;
    }
}
