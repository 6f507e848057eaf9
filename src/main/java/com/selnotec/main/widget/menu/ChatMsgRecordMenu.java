/*
 * Builds the long-press action list for one message in the chat record view and shows it as a
 * CommonDialog. buildItems uses the message's own flags to decide which actions appear and in what
 * order, each under a fixed action id. The dialog reports a choice, which is passed to
 * onItemSelected as that id. Depending on the action, the menu queues a request task through the
 * activity (quote, memo), writes to the system clipboard, opens a confirmation dialog that calls
 * back into the message to delete it, or switches to member selection for forwarding.
 */
package com.selnotec.main.widget.menu;

import android.content.Context;
import android.text.ClipboardManager;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.ChatMsgRecordActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CCTransmit;
import com.selnotec.main.misc.MessageCopyHelper;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.misc.audio.AudioPlayer2;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.serialization.selectMember.transponder.TransponderMsgItem;
import com.selnotec.main.view.ChatMsgRecordView;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.menu.optionmenu.BaseOptionMenu;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.util.ArrayList;

public class ChatMsgRecordMenu extends BaseOptionMenu {
    private ClipboardManager clipboard = null;
    private ChatMsgViewData msg = null;
    private ChatMsgRecordView recordView = null;

    private ChatMsgRecordMenu(BaseActivity parent, ChatMsgRecordView view,
                       ChatMsgViewData chatMsg) {
        super(parent);
        msg = chatMsg;
        recordView = view;
        // This is the android.text ClipboardManager, whose setText takes plain text.
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Items must exist before the dialog is built, because the builder takes the filled list.
        buildItems();
        dialog = new CommonDialog.Builder(activity).setCancelType(2)
                .setListItems(items)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        // The dialog's index is passed on unchanged and matched against the action
                        // ids used in buildItems.
                        onItemSelected(index);
                    }
                }).show();
    }

    public static ChatMsgRecordMenu create(BaseActivity parent, ChatMsgRecordView view,
                                           ChatMsgViewData msg) {
        return new ChatMsgRecordMenu(parent, view, msg);
    }

    @Override
    protected void onItemSelected(int itemId) {
        // The manager supplies the chat's last hash key and the quote text builder used below.
        ChatMsgManager2 manager = activity.getMainApp().getChatMessageManager();
        switch (itemId) {
            case 0:
                String fp = msg.getMsgId();
                String hk = manager.getLastHashKey();
                String contentText = msg.getPlainText();
                ChatMsgViewData check = msg;
                // countSpans returns the counts that become the four numeric span arguments of
                // buildQuoteText below.
                int num[] = check.countSpans();
                // Before the quote text is built, a request that carries the message id as its
                // only string is queued on the activity.
                ChatRequest req = ChatRequest.newBySubCmd(69);
                req.setRawCount(1);
                req.setStr(0, fp);
                activity.addTask(req);

                String contentInfo = manager.getCopyManager().getQuoteCopyMgr().buildQuoteText(hk, fp, manager
                        .getDisplayNameWithFlags(activity, msg.getSenderUid(),
                                true, false), 0, contentText, num[0], num[1], num[2], num[3], 2);
                clipboard.setText(contentInfo+"\n");
                activity.showMessage(activity.getStringRes(R.string.the_quoted_msg_has_been_copied_to_clipboard));
                break;
            case 3:
                {
                    String fpt = msg.getMsgId();
                    String hkt = manager.getLastHashKey();
                    AppLogger.logDebug("SearchChatMsg","ChatMsgRecordLongClickMenu, 消息转发测试, jump fp= " +
                            ""+fpt+", hk= "+hkt);
                    ArrayList<String> msgIds = new ArrayList<String>();
                    msgIds.add(fpt);
                    UniqueList<ChatMsgViewData> tempList = new UniqueList<ChatMsgViewData>();
                    tempList.add(msg);
                    // The forward payload covers one message id under the chat's last hash key.
                    CCTransmit transmit = TransponderMsgItem.getMsgTransmit(hkt, msgIds, null, 1);
                    ActivitySwitcher.switchToSelectMember(activity, TransponderMsgItem
                            .getTransponderMsgItem(activity, transmit, msg));
                }
                break;
            case 1:
                {
                    String copyText = MessageCopyHelper.getMessageCopyText(activity, msg, 0);
                    // An empty copy text is treated as an image-only message, which cannot be
                    // copied.
                    if (copyText.length() != 0) {
                        clipboard.setText(copyText);
                        activity.showMessage(activity.getStringRes(R.string.the_msg_content_has_been_copied_to_board));
                    } else {
                        activity.showMessage(activity.getStringRes(R.string.pure_image_msg_cannot_be_copied));
                    }
                }
                break;
            case 6:
                {
                    // Normal deletion first asks for confirmation. The deletion itself is done by
                    // the message through showDeleteMenu.
                    CommonDialog.Builder builder = new CommonDialog.Builder(activity)
                            .setCancelType(2)
                            .setTitleRes(R.string.confirm_delete_selected_msg)
                            .setMessageRes(R.string.delete_hint)
                            .setConfirmButtonRes(R.string.delete,
                                new CommonDialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(CommonDialog dialog) {
                                            if (msg != null) msg.showDeleteMenu(activity, false);
                                            return true;
                                        }
                                    })
                            .setCancelButtonRes(R.string.cancel,
                                 new CommonDialog.ButtonClickListener() {
                                        @Override
                                        public boolean onClick(CommonDialog dialog) {
                                            return true;
                                        }
                                    });
                    // A third button, which also removes the downloaded file, appears only when a
                    // local copy exists. The two delete buttons differ only in the boolean passed
                    // to showDeleteMenu.
                    if (msg.checkLocalFile(activity, false)) {
                        builder.setNeutralButtonRes(R.string.delete_msg_and_loaded_file,
                                new CommonDialog.ButtonClickListener() {
                                    @Override
                                    public boolean onClick(CommonDialog dialog) {
                                        if (msg != null) msg.showDeleteMenu(activity, true);
                                        return true;
                                    }
                                });
                    }
                    builder.show();
                }
                break;
            case 7:
                // fp and hk are the variables declared under case 0. A switch shares one scope, so
                // they are reassigned here.
                fp = msg.getMsgId();
                hk = manager.getLastHashKey();
                // Saves the message to the memo list as one entry, with fingerprint and hash key
                // at index 0, and without re-sorting.
                MemorandumPM memorandumPM = MemorandumPM.getMemoPM(26);
                memorandumPM.setMemoNum(1);
                memorandumPM.setFingerPrinter(0, fp);
                memorandumPM.setHashKey(0, hk);
                memorandumPM.setIsNeedToSort(false);
                activity.addTask(memorandumPM);
                break;
            case 9:
                // Selection mode is offered only when the host is a ChatMsgRecordActivity.
                if (activity instanceof ChatMsgRecordActivity) {
                    recordView.showSelectionMenu(msg);
                }
                break;
            case 14:
                if (msg == null) break;
                // Thorough deletion asks for confirmation with side-by-side buttons before calling
                // showThoroughDeleteMenu.
                new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setTitleRes(R.string.thorough_delete_msg_title)
                        .setMessageRes(R.string.thorough_delete_msg_content)
                        .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                        .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                if (msg != null) msg.showThoroughDeleteMenu(activity);
                                return true;
                            }
                        }).setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        }).show();
                break;
            case 4:
                // Only the record activity toggles the playback mode. Which call is made depends
                // on whether the player is playing at that moment.
                if (activity instanceof ChatMsgRecordActivity) {
                    AudioPlayer2 player = activity.getMainApp().getMiscCache();
                    if (player.isPlaying()) player.resumeChange();
                    else player.changeVoicePlayMode();
                }
                break;
        }
    }

    @Override
    protected void buildItems() {
        // The playback-mode entry is offered for quote messages and titled messages.
        boolean hasAudio = (msg.isQuoteMsg() || msg.isTitledMsg());

        // Entries are added with putLast in this order, each under the action id that
        // onItemSelected switches on.
        if (msg.canCopy()) items.putLast(0,
                activity.getStringRes(R.string.quote));
        if (msg.canCollect())
            items.putLast(1, activity.getStringRes(R.string.copy));
        if (msg.getMenuType() != 0)
            items.putLast(3, activity.getStringRes(R.string.transmit));

        boolean[] deleteFlags = new boolean[3];
        // updateActionFlags fills three flags. Either of the first two enables normal delete, and
        // the third enables thorough delete.
        msg.updateActionFlags(deleteFlags);
        if (deleteFlags[0] || deleteFlags[1])
            items.putLast(6, activity.getStringRes(R.string.delete));
        if (deleteFlags[2])
            items.putLast(14, activity.getStringRes(R.string.thorough_delete));


        if (msg.canShare()) items.putLast(7,
                activity.getStringRes(R.string.memo));

        if (msg.canForward()) items.putLast(9,
                activity.getStringRes(R.string.more));

        if (hasAudio) {
            boolean isMicMode = activity.getMainApp().getMiscCache().isPhoneMode();
            // The label follows the current mode: play_mic_mode when isPhoneMode is true,
            // play_earphone_mode otherwise.
            items.putLast(4,
                    activity.getStringRes(isMicMode ? R.string.play_mic_mode :
                            R.string.play_earphone_mode));
        }

        if (msg.canForward()) items.putLast(9,
                activity.getStringRes(R.string.more));
    }
}
