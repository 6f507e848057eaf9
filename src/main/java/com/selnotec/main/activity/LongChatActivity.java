/*
 * Shows one chat message in full, found by the "finger_print" extra in the current session's
 * message list. If no list is loaded, it sets the chat object for the current session and checks
 * again. If the list or the message is still missing, it shows a retry message and finishes. The
 * title is the given chat title, or a fixed own-message title when the message is read-only.
 */
package com.selnotec.main.activity;

import android.os.Bundle;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.base.BaseActivityWithToolBar;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.view.LongChatView;
import com.selnotec.main.viewData.ChatMsgViewData;

public class LongChatActivity extends BaseActivityWithToolBar {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        isActivityOf(LongChatActivity.class);
        super.onCreate(savedInstanceState);

        setReleaseOnSwitchOut(false);
        String fingerPrint = getIntent().getStringExtra("finger_print");
        ChatMsgManager2 msgManager = getMainApp().getChatMessageManager();
        String hashKey = msgManager.getSessionKey();

        if (msgManager.getCurrentMsgList() == null) {
            // Loads the session's message list by setting the chat object from the stored session
            // key and chat name.
            msgManager.setChatObject(hashKey, msgManager.getChatName());
        }

        // Still null after loading, so there is nothing to show and the screen finishes early.
        if (msgManager.getCurrentMsgList() == null) {
            showMessageRes(R.string.data_init_error_try_again);
            finish();
            return;
        }

        ChatMsgViewData msgViewData = msgManager.getCurrentMsgList().findMsg(fingerPrint);
        if (msgViewData == null) {
            showMessageRes(R.string.data_init_error_try_again);
            finish();
            return;
        }
        LongChatView longChatView = LongChatView.create(this, msgViewData);
        attachView(longChatView);

        String title = getIntent().getStringExtra("chat_title");
        // The sender's name is known on this side only once asked for (a single chat's rows don't
        // ask): the chat's name stands for it then.
        if (android.text.TextUtils.isEmpty(title)) {
            title = msgManager.getChatName();
        }
        // Read-only messages take the fixed own-message title in place of any chat title.
        String finalTitle = msgViewData.isReadOnly() ? getString(R.string.my_send_msg) : title;
        setTitleText(finalTitle);
    }

    @Override
    protected void setupMenuItems() {
    }

    @Override
    protected boolean hasToolbarMenu() {
        return false;
    }

    @Override
    public void onBackClicked() {
        // Back always opens the chat screen, passing false.
        ActivitySwitcher.switchToChat(this, false);
    }

    @Override
    protected void initViews() {
    }
}
