/*
 * Location detail opened from a chat message. When the top activity in the stack is the chat
 * screen, going back returns to that chat, and the transfer action is enabled and opens a
 * forwarding menu. The setters supply the chat hash key, chat name, message fingerprint and
 * whether the screen came from chat. Each stays null or false unless it is set before
 * onBackActivity or clickTransLocation runs.
 */
package com.selnotec.main.serialization.location;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.objects.AddressData;
import com.selnotec.main.widget.menu.TransmitMenu;

public class MsgDetailLocationItem extends DetailLocationItemBase {
    private boolean mIsFromChat = false;
    private String mChatActivityHashKey = null;
    private String mChatActivityName = null;
    private String mMsgFingerprint = null;

    public MsgDetailLocationItem(AddressData addressData) {
        super(addressData);
    }

    public void setFromChat(boolean fromChat) {
        mIsFromChat = fromChat;
    }

    public void setChatActivityHashKey(String chatActivityHashKey) {
        mChatActivityHashKey = chatActivityHashKey;
    }

    public void setChatActivityName(String chatActivityName) {
        mChatActivityName = chatActivityName;
    }

    public void setMsgFingerprint(String msgFingerprint) {
        mMsgFingerprint = msgFingerprint;
    }

    @Override
    public void onBackActivity(BaseActivity activity) {
        String topActivityName = activity.getMainApp().getActivityStackManager().getTopActivityName();
        // The top name may be null, so it is checked first. Any top activity other than the chat
        // screen falls back to the base behaviour.
        if (topActivityName != null && topActivityName.equals(ChatActivity.class.getName())){
            // A pending scroll is requested only when the screen came from chat. It is set before
            // the chat is prepared and this screen is popped with onBackPressed.
            if (mIsFromChat) activity.getMainApp().getChatMessageManager().setPendingScroll(true);
            ActivitySwitcher.preSwitchToChat(activity, mChatActivityHashKey, mChatActivityName);
            activity.onBackPressed();
        }else {
            super.onBackActivity(activity);
        }

    }

    @Override
    public void clickTransLocation(BaseActivity activity) {
        TransmitMenu.create(activity, mMsgFingerprint, mChatActivityHashKey);
    }

    @Override
    public boolean transLocation() {
        return true;
    }
}
