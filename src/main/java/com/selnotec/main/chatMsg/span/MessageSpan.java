/*
 * Clickable span for an image in a chat message or search result; a tap opens an image preview.
 * For chat modes it scans the current list (mode 0) or the temporary list (mode 2) to collect
 * image names, face ids and senders, and finds where the tapped image falls among them. A
 * burn-after-reading image opens a one-image snap preview. A message with a positive start time
 * opens a snap preview of its own images. Anything else opens a gallery preview. Mode 1 opens the
 * memo image preview at the index.
 */
package com.selnotec.main.chatMsg.span;

import android.view.View;

import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.chatMsg.ChatMsgGroupList;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.view.LongChatView.ActionListener;
import com.selnotec.main.viewData.ChatMsgViewData;
import com.selnotec.main.viewData.RankBoard;

import java.util.ArrayList;

public class MessageSpan extends ActionSpan
        implements ActionListener {
    private String content = null; // 内容
    private String msgId = null; // 消息ID
    private int mode = 0; // 模式，0/2会话，1搜索
    private int index = 0; // 索引
    private boolean selected = false; // 由onAction置为true

    /**
     * 会话消息含图片Span
     */
    public MessageSpan(MainApp app, String content, int m) {
        super(app);
        this.content = content;
        this.mode = m;
        setListener(new OnSpanClickListener() {
            @Override
            public void onSpanClick(View view) {
                // msgId, index and selected are read at tap time, so the setters and onAction
                // still take effect after construction.
                openMessage(MessageSpan.this.app, view, mode, msgId, index, selected);
            }
        });
    }

    /**
     * Static, so every value it uses arrives as a parameter.
     */
    public static void openMessage(MainApp app, View view, int mode, String msgId, int index, boolean selected) {
        switch (mode) {
            case 0: // 会话消息
            case 2:
            {
                String chatId = app.getChatMessageManager().getSessionKey();
                String chatName = app.getChatMessageManager()
                        .getChatName();
                ChatMsgGroupList grpList;
                int type = 0;
                // Mode 0 uses the current list with preview type 1; mode 2 uses the temporary list
                // with preview type 6.
                if (mode == 0) {
                    grpList = app.getChatMessageManager().getCurrentMsgList();
                    type = 1;
                } else {
                    grpList = app.getChatMessageManager().getTempMsgList();
                    type = 6;
                }
                // With no list, break leaves the switch and no preview opens.
                if (grpList == null) {
                    break;
                }
                ArrayList<String> filenameList = new ArrayList<String>();
                ArrayList<Integer> senderList = new ArrayList<Integer>();
                ArrayList<Integer> faceIdList = new ArrayList<Integer>();
                int position = 0;
                ChatMsgViewData chatMsg = null;
                String currentFacePath = null;
                int grpCount = grpList.getTotalCountWithHeaders();
                // Null groups are skipped. A group with type id 99999999 ends the scan, and once a
                // snap image path is found, no further group is scanned.
                for (int i = 0; i < grpCount; ++i) {
                    RankBoard curGrp = grpList.getGroup(i);
                    if (curGrp != null) {
                        if (curGrp.getTypeId() == 99999999) {
                            break;
                        } else {
                            if (currentFacePath != null) {
                                break;
                            }
                        }
                        int count = curGrp.getItemCount();
                        for (int t = 0; t < count; ++t) {
                            ChatMsgViewData chatMsgData;
                            chatMsgData = curGrp.getItemAt(t);
                            // Position is the number of images collected so far plus index. With 3
                            // images collected and index 1, it is 4. If several items share msgId,
                            // the last match wins.
                            if (chatMsgData.getMsgId().equals(msgId)) {
                                position = filenameList.size() + index;
                                chatMsg = chatMsgData;
                            }
                            if (currentFacePath != null) {
                                break;
                            }
                            ArrayList<String> faceNameList = chatMsgData.getFaceNames();
                            ArrayList<Integer> faceIds = chatMsgData.getFaceIds();
                            for (int m = 0; m < faceNameList.size(); ++m) {
                                // Skips images of played or unplayed-audio messages, except the
                                // tapped image itself when its message's first span is a
                                // SnapchatSpan.
                                if ((chatMsgData.isPlayed() || chatMsgData.isUnplayedAudio())
                                        && !(chatMsgData == chatMsg && index == m
                                        && chatMsg.getSpanList().get(0).getSpan(app) instanceof SnapchatSpan)) {
                                    continue;
                                }
                                // Only non-snap messages add images. Their sender is -1 for
                                // read-only messages and for types 8 and 14, otherwise the sender
                                // uid.
                                if (!(chatMsgData.getSpanList().get(0).getSpan(app) instanceof SnapchatSpan)) {
                                    if (chatMsgData.isReadOnly() || chatMsgData.getMsgType() == 8
                                            || chatMsgData.getMsgType() == 14) {
                                        senderList.add(-1);
                                    } else {
                                        int senderUid = chatMsgData.getSenderUid();
                                        senderList.add(senderUid);
                                    }
                                    filenameList.add(faceNameList.get(m));
                                    faceIdList.add(faceIds.get(m));
                                }
                                // Until the tapped message is found, no snap check is made.
                                if (chatMsg == null) {
                                    continue;
                                }
                                // For the tapped snap image, records its path, resets the senders
                                // to that message's sender alone, and stops; the item and group
                                // loops then stop too.
                                if (chatMsgData == chatMsg && index == m) {
                                    Object spanLogin = chatMsg.getSpanList().get(0).getSpan(app);
                                    if (spanLogin != null && spanLogin instanceof SnapchatSpan) {
                                        currentFacePath = faceNameList.get(m);
                                        senderList.clear();
                                        if (chatMsgData.isReadOnly() || chatMsgData.getMsgType() == 8
                                                || chatMsgData.getMsgType() == 14) {
                                            senderList.add(-1);
                                        } else {
                                            int senderUid = chatMsgData.getSenderUid();
                                            senderList.add(senderUid);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // A snap message opens a preview holding only its one path, at position 0, with
                // the message's timing.
                if (chatMsg != null) {
                    Object spanLogin = chatMsg.getSpanList().get(0).getSpan(app);
                    if (spanLogin != null && spanLogin instanceof SnapchatSpan) {
                        ArrayList<String> facePathList = new ArrayList<String>();
                        facePathList.add(currentFacePath);
                        ActivitySwitcher.switchToChatPhotoPreviewSnap(app, msgId, chatId, chatName, 0, facePathList,
                                chatMsg.getStartTime(), chatMsg.getDurationSeconds(), senderList, selected);
                        return;
                    }
                }
                // A message with a positive start time opens a snap preview of all its own images,
                // starting at index.
                if (chatMsg != null && chatMsg.getStartTime() > 0) {
                    ActivitySwitcher.switchToChatPhotoPreviewSnap(app, msgId, chatId, chatName, index,
                            chatMsg.getFaceNames(), chatMsg.getStartTime(), chatMsg.getDurationSeconds(), senderList
                            , selected);
                    return;
                }
                // Otherwise, a gallery of every collected image opens at the computed position.
                ActivitySwitcher.switchToChatPhotoPreview(view, app, msgId, chatId, chatName, position, filenameList,
                        faceIdList, type, senderList, selected);
            }
            break;
            case 1: // 搜索-消息记录
                // An index beyond the memo's image list opens nothing.
                if (index < app.getMemorandumController().getCurrentMemo().getImageFnList().size()) {
                    ActivitySwitcher.switchToImagePreviewFromApp(app, index);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // A null content disables taps.
        if (content != null) {
            super.onClick(view);
        }
    }

    public void setMsgId(String id) {
        msgId = id;
    }

    public void setIndex(int i) {
        index = i;
    }

    @Override
    public void onAction() {
        // Once set, selected stays true for this span.
        selected = true;
    }
}
