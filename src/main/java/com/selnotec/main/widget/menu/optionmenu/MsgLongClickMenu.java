/*
 * Builds and handles the long-press option list for one chat message. The constructor stores the
 * message, link and read-state permission, then calls buildItems to fill items with keyed labels
 * chosen from the message's flags. It then wraps items in a CommonDialog whose index listener
 * routes the chosen key to onItemSelected. Each key there runs one action: copying to the
 * clipboard, forwarding through the member picker, opening a confirmation dialog, or queuing a
 * task on the activity with addTask. Callers get the menu from create and then call show;
 * getFingerprint exposes the message id.
 */
package com.selnotec.main.widget.menu.optionmenu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.ChatActivity;
import com.selnotec.main.chatMsg.ChatMsgManager2;
import com.selnotec.main.chatMsg.SpanData.BaseSpanData;
import com.selnotec.main.chatMsg.SpanData.FileSpanData;
import com.selnotec.main.chatMsg.SpanData.VideoSpanData;
import com.selnotec.main.misc.CCTransmit;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.CommonUtils;
import com.selnotec.main.misc.MessageCopyHelper;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.audio.AudioPlayer2;
import com.selnotec.main.misc.messaging.ToastHelper;
import com.selnotec.main.processPM.ChatRequest;
import com.selnotec.main.processPM.FileUploadProcess;
import com.selnotec.main.processPM.MemorandumPM;
import com.selnotec.main.processPM.MessageAckPacket;
import com.selnotec.main.serialization.selectMember.transponder.TransponderMsgItem;
import com.selnotec.main.view.BaseView;
import com.selnotec.main.view.ChatView;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.widget.newDialog.ButtonOrientation;
import com.selnotec.main.widget.newDialog.CommonDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Desc: 消息列表长按后弹出的菜单
 */
public class MsgLongClickMenu extends BaseOptionMenu {
    /**
     * Fetched once in the constructor from the activity's clipboard service; the quote, copy and
     * copy-link actions all write through it.
     */
    private ClipboardManager clipboard = null;
    // 需要处理的消息数据
    private ChatMsgViewData message = null;
    /**
     * When non-empty, buildItems offers copy link (key 2) instead of plain copy (key 1).
     */
    private String link = null;

    /**
     * One of several conditions buildItems checks before offering the read-state row (key 8).
     */
    private boolean canViewReadState;

    /**
     * Order matters: buildItems reads message, link and canViewReadState, so they are assigned
     * first, and items must be filled before setListItems hands it to the dialog.
     */
    private MsgLongClickMenu(ChatActivity activity, ChatMsgViewData message, String link, boolean canViewReadState) {
        super(activity);
        this.message = message;
        this.link = link;
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        this.canViewReadState = canViewReadState;
        buildItems();
        dialog = new CommonDialog.Builder(activity)
                .setCancelType(2)
                .setListItems(items)
                .setIndexListener(new CommonDialog.IndexListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        onItemSelected(index);
                    }
                }).create();
    }

    /**
     * The case labels are the keys that buildItems stores with putLast and putFirst, so each
     * action here pairs with the condition that added its label there.
     */
    @Override
    protected void onItemSelected(int index) {
        ChatMsgManager2 chatMsgManager = activity.getMainApp().getChatMessageManager();
        // Read once up front; the forward (3) and memo (7) cases test it.
        int sendingState = message.getSendingState();
        switch (index) {
            case 0: // 引用
                StatisticsHelper.reportCount(10221,0);
                String fingerPrint = message.getMsgId();
                String hashKey = chatMsgManager.getSessionKey();
                String format = message.getPlainText();
                // Elements 0 to 3 of this array are passed to buildQuoteText in that order, after
                // the issuer and the plain text.
                int[] indexArray = message.countSpans();
                int imgIndex = indexArray[0];
                int imgCount = indexArray[1];
                int videoIndex = indexArray[2];
                int videoCount = indexArray[3];
                String issuer = chatMsgManager.getDisplayNameWithFlags(activity, message.getSenderUid(), true, false);
                // The same text, with a trailing newline added, goes to the clipboard and, when a
                // listener is registered, into the input.
                String intent = chatMsgManager.getCopyManager().getQuoteCopyMgr()
                        .buildQuoteText(hashKey, fingerPrint, issuer, 0, format, imgIndex, imgCount, videoIndex, videoCount, 0) + "\n";
                ClipData clip = ClipData.newPlainText(null, intent);
                clipboard.setPrimaryClip(clip);
                ChatMsgManager2.HashKeyListener listener = chatMsgManager.getHashKeyListener();
                // Without a HashKeyListener the quote still lands on the clipboard, but it is not
                // inserted and no toast is shown.
                if (null != listener) {
                    listener.onInsertText(intent);
                    activity.showMessageRes(R.string.the_quoted_msg_has_been_copied_to_clipboard);
                }
                break;
            case 1: // 复制
                StatisticsHelper.reportCount(10222,0);
                String copyText = MessageCopyHelper.getMessageCopyText(activity, message, 0);
                // An empty result means there is no copyable text, for example a message of images
                // only, so the clipboard is left untouched.
                if (copyText.length() == 0) {
                    activity.showMessageRes(R.string.pure_image_msg_cannot_be_copied);
                }else {
                    ClipData clip2 = ClipData.newPlainText(null, copyText);
                    clipboard.setPrimaryClip(clip2);
                    activity.showMessageRes(R.string.the_msg_content_has_been_copied_to_board);
                }
                break;
            case 2: // 复制连接
                // buildItems adds key 2 only for a non-empty link, so this branch only logs.
                if (TextUtils.isEmpty(link)) {
                    AppLogger.logFatal("msgInfo",
                            "MsgLongClickMenu(onButtonClick) :url is null ");
                } else {
                    ClipData clip3 = ClipData.newPlainText(null, link);
                    clipboard.setPrimaryClip(clip3);
                    activity.showMessageRes(R.string.the_link_has_been_copied_to_board);
                }
                break;
            case 3: // 转发
                UserViewData user = activity.getMainApp().getUserViewData();
                // A null user counts as type 0 and passes; types 1, 2 and 3 get the appeal dialog
                // instead of forwarding.
                int type = null== user ? 0 : user.getType();
                if(type==1 || type==2 || type==3){
                    CommonDialog.showAppealDialog(activity);
                    return;
                }
                // Forwarding is refused while the message is in sending state 1 or 3 or is blocked
                // in the manager; return and break both end the method, since nothing follows the
                // switch.
                if(sendingState == 1
                        || sendingState == 3
                        || chatMsgManager.isBlocked(message.getMsgId())){
                    activity.showMessageRes(R.string.operate_fail_please_try_after_uploading_image_successfully);
                    return;
                }
                StatisticsHelper.reportCount(10220,0);
                fingerPrint = message.getMsgId();
                hashKey = chatMsgManager.getSessionKey();
                AppLogger.logDebug("msgInfo",
                        "MsgLongClickMenu, KEY_TRANSMIT, jump fp= " + fingerPrint + ", hk= " + hashKey);
                // The picker receives a one-element list of message ids and no image list.
                ArrayList<String> selectedMessages = new ArrayList<>();
                selectedMessages.add(fingerPrint);
                CCTransmit transmitData = TransponderMsgItem.getMsgTransmit(
                        hashKey, selectedMessages, null, 0);
                TransponderMsgItem transmit = TransponderMsgItem.getTransponderMsgItem(
                        activity, transmitData);
                ActivitySwitcher.switchToSelectMember(activity, transmit);
                break;
            case 6: // 删除
                if (null == message) {
                    break;
                }

                StatisticsHelper.reportCount(10219,0);
                // The confirm button calls showDeleteMenu with false, so only the message is
                // removed; cancel just returns true.
                CommonDialog.Builder builder = new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setTitleRes(R.string.confirm_delete_selected_msg)
                        .setMessageRes(R.string.delete_hint)
                        .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                        .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                if (null != message) {
                                    message.showDeleteMenu(activity, false);
                                }
                                return true;
                            }
                        })
                        .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        });
                // When checkLocalFile is true, a neutral button also removes the downloaded file
                // (showDeleteMenu with true), and the button layout switches from horizontal to
                // vertical.
                if (message.checkLocalFile(activity, false)) {
                    builder.setNeutralButtonRes(R.string.delete_msg_and_loaded_file, new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    if (null != message) {
                                        message.showDeleteMenu(activity, true);
                                    }
                                    return true;
                                }
                            })
                            .setButtonOrientation(ButtonOrientation.VERTICAL);
                }
                builder.show();
                break;
            case 7: // 备忘录
                AppLogger.logTrace("richEditText", "MsgLongClickMenu, add memo, state= " + sendingState
                        + ", isUploadingImage= " + chatMsgManager.isBlocked(message.getMsgId())
                        + ", failType= " + message.getInsertIndex());
                // Refused when the message is in state 1 and blocked, or in state 3 with insert
                // index 3 or 5; for example, state 3 with insert index 4 passes and the memo is
                // queued.
                if ((sendingState == 1 && chatMsgManager.isBlocked(message.getMsgId()))
                        || (sendingState == 3
                        && CommonUtils.containsValue(message.getInsertIndex(),
                        new int[]{3, 5}))) {
                    activity.showMessageRes(R.string.operate_fail_please_try_after_uploading_image_successfully);
                    break;
                }
                StatisticsHelper.reportCount(10217,0);
                // A memo request holding one entry: slot 0 gets the message id and the session
                // key.
                MemorandumPM memo = MemorandumPM.getMemoPM(1);
                memo.setMemoNum(1);
                memo.setFingerPrinter(0, message.getMsgId());
                memo.setHashKey(0, chatMsgManager.getSessionKey());
                memo.setIsNeedToSort(false);
                activity.addTask(memo);
                break;
            case 8: // 查看已读状态
                // Network state 0 stops the read-state screen with a toast and no statistics
                // report.
                if (activity.getMainApp().getNetworkMonitor().getState()
                        == 0) {
                    activity.showMessageRes(R.string.net_error_please_retry_later);
                    return;
                }
                StatisticsHelper.reportCount(10216,0);
                String groupId = chatMsgManager.getSessionKey();
                fingerPrint = message.getMsgId();
                ActivitySwitcher.switchToMsgReadState(activity, groupId, fingerPrint);
                break;
            case 9: // 更多
                // Only acts when the current base view is a ChatView; otherwise selecting this row
                // does nothing.
                BaseView baseView = activity.getBaseView();
                if (baseView instanceof com.selnotec.main.view.ChatView) {
                    ((ChatView) baseView).onSendMsgSuccess(message);
                }
                break;
            case 5: // 撤回
                // With network state 0 no recall request is sent; a one-button dialog explains the
                // failure.
                if (activity.getMainApp().getNetworkMonitor().getState()
                        == 0) {
                    new CommonDialog.Builder(activity)
                            .setCancelType(1)
                            .setTitleRes(R.string.recall_fail_for_no_net)
                            .setConfirmButton(new CommonDialog.ButtonClickListener() {
                                @Override
                                public boolean onClick(CommonDialog dialog) {
                                    return true;
                                }
                            })
                            .show();
                } else {
                    StatisticsHelper.reportCount(10218,0);
                    // The menu is dismissed before the loading indicator appears; if there is no
                    // chat view, the method returns before the recall request is queued.
                    dismiss();
                    ChatView chatView = ((ChatActivity) activity).getChatView();
                    if (null == chatView) {
                        return;
                    }
                    chatView.showLoading(true);
                    hashKey = chatMsgManager.getSessionKey();
                    ChatRequest deleteRequest = ChatRequest.newType49Request(
                            hashKey, message.getMsgId());
                    activity.addTask(deleteRequest);
                }
                break;
            case 4: { // 切换语音播放模式
                // Both branches call changeVoicePlayMode; the label shown for key 4 in buildItems
                // was picked from the same isPhoneMode value.
                if (activity instanceof ChatActivity) {
                    AudioPlayer2 player = activity.getMainApp().getMiscCache();
                    if (player.isPhoneMode()) {
                        player.changeVoicePlayMode();
                    } else {
                        player.changeVoicePlayMode();
                    }
                }
            }
            break;
            case 10: { // 静音播放短视频
                // Uses only the first video span and does nothing when there is none; the final
                // true argument asks for the muted playback that the label names.
                VideoSpanData videoSpanData = message.findFirstVSpan();
                if (videoSpanData != null) {
                    ActivitySwitcher.switchToShortVideoPlay(activity, videoSpanData.getFileUrl(), videoSpanData.getFullPath(), videoSpanData.getDuration(), videoSpanData.getVideoType(), true);
                }
            }
            break;
            case 11: { // 添加到表情
                if (null == message) return;
                // When hasRoom returns false, the toast shows max_add formatted with 100 and
                // nothing is uploaded.
                if (!activity.getMainApp().getStatusManager().hasRoom()) {
                    ToastHelper.showMessage(activity.getMainApp(), String.format(activity.getStringRes(R.string.max_add), 100));
                    return;
                }
                ArrayList<String> imgList = message.getFaceNames();
                if (imgList != null && imgList.size() > 0) {
                    hashKey = chatMsgManager.getSessionKey();
                    // The first face name is URL-encoded to form the key for getImagePath, and the
                    // resulting local path is uploaded as a single image under the current session
                    // key.
                    String imgUrl = URLEncoder.encode(imgList.get(0));
                    String imagePath = activity.getMainApp().getImagePath(imgUrl);
                    AppLogger.logVerbose("MsgLongClickMenu ADD_TO_EMOTICON imagePath =" + imgList.get(0) + ",decode =" + imgUrl + ",imagePath=" + imagePath);
                    FileUploadProcess process = FileUploadProcess.ofSingleImage(hashKey, imagePath);
                    activity.addTask(process);
                }
            }
            break;
            case 12: { // 确认消息
                // A one-entry acknowledgment: slot 0 carries the sender uid, the message sequence
                // and the session key.
                MessageAckPacket ackPacket = MessageAckPacket.create(0);
                hashKey = activity.getMainApp().getChatMessageManager().getSessionKey();
                ackPacket.setSendId(0, message.getSenderUid());
                ackPacket.setChatSeq(0, message.getMsgSeq());
                ackPacket.setHashKeyAt(0, hashKey);
                activity.addTask(ackPacket);
            }
            break;
            case 13: { // 确认成员
                hashKey = activity.getMainApp().getChatMessageManager().getSessionKey();
                ActivitySwitcher.switchToMsgConfirm(activity, hashKey, message.getMsgSeq());
            }
            break;
            case 14: // 彻底删除
                if (null == message) {
                    return;
                }
                // Same confirmation shape as delete but with no neutral button; confirm calls
                // showThoroughDeleteMenu.
                CommonDialog.Builder builder2 = new CommonDialog.Builder(activity)
                        .setCancelType(2)
                        .setTitleRes(R.string.thorough_delete_msg_title)
                        .setMessageRes(R.string.thorough_delete_msg_content)
                        .setButtonOrientation(ButtonOrientation.HORIZONTAL)
                        .setConfirmButtonRes(R.string.delete, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                if (null != message) {
                                    message.showThoroughDeleteMenu(activity);
                                }
                                return true;
                            }
                        })
                        .setCancelButtonRes(R.string.cancel, new CommonDialog.ButtonClickListener() {
                            @Override
                            public boolean onClick(CommonDialog dialog) {
                                return true;
                            }
                        });

                builder2.show();
                break;
        }
    }

    /**
     * items is filled with putLast in the order of the checks below, and keys 12 and 13 with
     * putFirst; at most one of those two is added, since one needs isReadOnly false and the other
     * true.
     */
    @Override
    protected void buildItems() {
        // isUploading is true for any sending state other than -1 and 2, for example 1 or 3, and
        // it blocks the read-state row.
        int sendingState = message.getSendingState();
        boolean isUploading = sendingState != -1 &&
                sendingState != 2;
        UserViewData selfData = activity.getMainApp().getUserViewData();
        AppLogger.logFatal("msgInfo",
                "MsgLongClickMenu(initMenu) : ");

        if (message.hasSingleShortVideo()) {
            items.putLast(10, activity.getStringRes(R.string.mute_play));
        }
        if (message.canCopy() && message.getSenderUid()!= 30) {
            items.putLast(0, activity.getStringRes(R.string.quote));
        }
        // Copy and copy link exclude each other: a non-empty link always gets key 2; otherwise key
        // 1 also needs canCollect.
        if (TextUtils.isEmpty(link)) {
            if (message.canCollect()) {
                items.putLast(1, activity.getStringRes(R.string.copy));
            }
        } else {
            items.putLast(2, activity.getStringRes(R.string.copy_link));
        }

        if (message.getMenuType() != 0) {
            items.putLast(3, activity.getStringRes(R.string.transmit));
        }

        if (message.isQuoteMsg() || message.isTitledMsg()) {
            boolean useCallVolume = activity.getMainApp().getMiscCache().isPhoneMode();
            items.putLast(4, activity.getStringRes(useCallVolume ? R.string.play_mic_mode : R.string.play_earphone_mode));
        }

        // updateActionFlags fills the three flags read below: element 0 gates recall (key 5),
        // element 1 delete (key 6) and element 2 thorough delete (key 14).
        boolean[] deletes = new boolean[3];
        message.updateActionFlags(deletes);
        if (deletes[0]) {
            items.putLast(5, activity.getStringRes(R.string.recall));
        }
        ArrayList<BaseSpanData> spans = message.getSpanList();
        // Key 11 needs a single-image message whose first span is a FileSpanData and whose first
        // face name is accepted by onMemberDelete.
        if (message.isSingleImageMsg() && spans != null && spans.size() > 0) {
            BaseSpanData span = spans.get(0);
            if (span instanceof FileSpanData) {
                ArrayList<String> imgList = message.getFaceNames();
                String imagePath = imgList.get(0);
                if (activity.getMainApp().getStatusManager().onMemberDelete(imagePath)) {
                    items.putLast(11, activity.getStringRes(R.string.add_to_emoticon));
                }
            }
        }
        if (deletes[1] && message.getSenderUid()!= 30) {
            items.putLast(6, activity.getStringRes(R.string.delete));
        }
        if (deletes[2]) {
            items.putLast(14, activity.getStringRes(R.string.thorough_delete));
        }
        if (message.canShare() && message.getSenderUid()!= 30) {
            items.putLast(7, activity.getStringRes(R.string.memo));
        }

        // True when the message time is later than now minus 864000; for example, now 1000000
        // gives a cutoff of 136000, so a message at 200000 qualifies and one at 100000 does not.
        boolean enabled = TimeUtil.getElapsedSeconds() - 864000 < message.getMsgTime();

        // The read-state row needs all of: the time window, canViewReadState, no upload in
        // progress, known user data whose index equals the sender uid, and canReplyTo.
        if (enabled && canViewReadState && !isUploading && null != selfData
                && selfData.getIndex() == message.getSenderUid() && message.canReplyTo()) {
            items.putLast(8, activity.getStringRes(R.string.view_read_state));
        }

        if (message.canForward() && message.getSenderUid()!= 30) {
            items.putLast(9, activity.getStringRes(R.string.more));
        }
        // Keys 12 and 13 go to the top of the list; isReadOnly decides which of the two can
        // appear.
        if (message.isSent() && !message.isReadOnly() && !message.isRead()) {
            items.putFirst(12, activity.getStringRes(R.string.confirm_msg));
        }
        if (message.isSent() && message.isReadOnly()) {
            items.putFirst(13, activity.getStringRes(R.string.confirm_member));
        }
    }

    /**
     * Returns a fully built menu, dialog included, that stays hidden until show is called.
     */
    public static MsgLongClickMenu create(ChatActivity activity,
                                          ChatMsgViewData message, String link, boolean canViewReadState) {
        MsgLongClickMenu menu = new MsgLongClickMenu(activity,
                message, link, canViewReadState);
        return menu;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Reads the field once into a local and returns an empty string when no message is set.
     */
    public String getFingerprint() {
        ChatMsgViewData message = this.message;
        return message != null ? message.getMsgId() : "";
    }
}
