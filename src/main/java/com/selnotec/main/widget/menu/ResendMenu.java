/*
 * Single-item menu for a message that failed to send. Its one action either stops a short video
 * download or asks again to send the message in the current session.
 */
package com.selnotec.main.widget.menu;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.ChatMsgGroupList;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.viewData.ChatMsgViewData;

public class ResendMenu extends ButtonsMenu {

    private static final int actionCodes[] = new int[]{0};
    private static final int labelIds[] = new int[] {R.string.resend};
    private ChatMsgViewData message = null;

    private ResendMenu(BaseActivity activity, ChatMsgViewData msg) {
        super(activity);
        message = msg;
        setItems(actionCodes, labelIds);
    }

    public static ResendMenu create(BaseActivity activity, ChatMsgViewData msg) {
        ResendMenu menu = new ResendMenu(activity, msg);
        menu.showMenu();
        return menu;

    }

    @Override
    protected void onMenuItemSelected(int which) {
        switch (which) {
            case 0:
                String ch = activity.getMainApp().getChatMessageManager().getSessionKey();
                // Nothing happens without a message or a session key.
                if (message == null)
                    return;
                if (ch == null)
                    return;

                ChatRequest cr;
                int shortVideoId = -1;
                // A video ID is taken only when the message has exactly one. With IDs [42] and
                // insert index 5, the download of 42 is stopped; with [42, 43] the ID stays -1 and
                // the message is resent.
                if (message.getShortVideoIds().size() == 1) {
                    shortVideoId = message.getShortVideoIds().get(0);
                }
                if (message.getInsertIndex() == 5 && shortVideoId > 0){
                    activity.getMainApp().getShortVideoManager().requestStopDownload(activity, shortVideoId);
                }else {
                    // The message is looked up in the current group list with -1 and the adapter
                    // is refreshed before the type 31 request is queued with the session key and
                    // message ID.
                    ChatMsgGroupList groupList = activity.getMainApp().getChatMessageManager().getCurrentMsgList();
                    if (groupList != null) {
                        groupList.findMsgInGroup(-1, message.getMsgId());
                        activity.getMainApp().getChatMessageManager().refreshAdapter();
                    }
                    cr = ChatRequest.newType31Request(ch, message.getMsgId());
                    activity.addTask(cr);
                }
                break;
        }
    }
}
