package com.selnotec.main.processPM;

import android.os.Bundle;
import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.segment.MsgData;
import com.selnotec.main.objects.ChatImage;
import com.selnotec.main.viewData.ChatMsgViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Message 7: chat operations and chat messages between the screens and the service.
 * Fields sit in the inherited bundle under their own names, indexed ones as "name/index".
 * Messages travel in groups, one per day key: addIndexedInt (sender) or loadIndexedInt
 * (receiver) selects group i, and the per-message fields that follow (index j) belong to it.
 */
public class ChatRequest extends TypedProcessMessage {

    /** The group that the per-message fields refer to (not part of the bundle). */
    private int group = 0;

    private ChatRequest(int cmd) {
        super(cmd);
    }

    private ChatRequest(Bundle bundle) {
        super(bundle);
    }

    public static ChatRequest newBySubCmd(int subCmd) {
        ChatRequest pm = new ChatRequest(7);
        pm.setSubCMD(subCmd);
        return pm;
    }

    public static ChatRequest fromBundle(Bundle bundle) {
        return new ChatRequest(bundle);
    }

    private static ChatRequest forChat(int subCmd, String hashKey) {
        ChatRequest pm = newBySubCmd(subCmd);
        pm.setPlainText(hashKey);
        return pm;
    }

    // ------------------------------------------------------------------ requests of the screens

    /** Opens a chat: the service answers with its messages (4) and a jump to the last one (3). */
    public static ChatRequest newJumpRequest(String hashKey, boolean clear) {
        ChatRequest pm = forChat(2, hashKey);
        pm.setNeedClear(clear);
        return pm;
    }

    /** Tells the service that the chat screen closes (exiting: for good). */
    public static ChatRequest newCleanRequest(boolean exiting) {
        ChatRequest pm = newBySubCmd(7);
        pm.setRawFlag(exiting);
        return pm;
    }

    /** Tells the service that the chat screen shows the chat of hashKey again (its page is kept). */
    public static ChatRequest newShownRequest(String hashKey) {
        return forChat(7, hashKey);
    }

    /** Sends the message of the view data set with fillFromViewData to the current chat. */
    public static ChatRequest newType9Request() {
        return newBySubCmd(9);
    }

    /** Older messages of a chat, before the oldest one shown. */
    public static ChatRequest newHistoryRequest(String hashKey) {
        return forChat(10, hashKey);
    }

    /** Sends a recorded voice or a file (setAudioPath) to a chat. */
    public static ChatRequest newFileMsgRequest(String hashKey) {
        return forChat(11, hashKey);
    }

    /** The image files of a chat whose addresses are wanted (setImageFnList). */
    public static ChatRequest newType12Request(String hashKey) {
        return forChat(12, hashKey);
    }

    /** Sends the message of the view data to the given chat. */
    public static ChatRequest newType13Request(String hashKey) {
        return forChat(13, hashKey);
    }

    /** A snapchat message was opened. */
    public static ChatRequest newSnapChat(String hashKey, String fingerprint) {
        ChatRequest pm = forChat(14, hashKey);
        pm.setFingerprint(fingerprint);
        return pm;
    }

    /** A snapchat message's time ran out. */
    public static ChatRequest newSnapChatDestruct(String hashKey, String fingerprint) {
        ChatRequest pm = forChat(15, hashKey);
        pm.setFingerprint(fingerprint);
        return pm;
    }

    /** Sends a custom emoticon (its name, address and description) to a chat. */
    public static ChatRequest newEmojiUploadRequest(String hashKey, String name, String url, String description) {
        ChatRequest pm = forChat(16, hashKey);
        pm.setStr(0, name);
        pm.setStr(1, url);
        pm.setStr(2, description);
        return pm;
    }

    /** The messages of a chat from the given one on. */
    public static ChatRequest newFingerprintListRequest(String hashKey, String fingerprint) {
        ChatRequest pm = forChat(17, hashKey);
        pm.setFingerprint(fingerprint);
        return pm;
    }

    /** Sends images (paths) to the current chat. */
    public static ChatRequest newImageBatchRequest(boolean toCurrent, String hashKey, List<String> paths, boolean original) {
        ChatRequest pm = forChat(18, hashKey);
        pm.setRawFlag(toCurrent);
        pm.setImageFnList(new ArrayList<>(paths));
        pm.setUploadOriginal(original);
        return pm;
    }

    /** Sends one image file to a chat (null: no file). */
    public static ChatRequest newSingleImageRequest(String hashKey, String path) {
        if (path == null) {
            return null;
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        return newImageBatchRequest(true, hashKey, paths, false);
    }

    /** Sends an edited image (saved at path, first shown at sourcePath) to a chat. */
    public static ChatRequest newImagePathRequest(String path, String sourcePath, String hashKey) {
        ChatRequest pm = newSingleImageRequest(hashKey, path);
        if (pm != null) {
            pm.setFeedback(sourcePath);
        }
        return pm;
    }

    /** Shares a chat target (a name card) with the chat of key. */
    public static ChatRequest newType30Request(String key) {
        return forChat(30, key);
    }

    /** Sends a failed message again. */
    public static ChatRequest newType31Request(String hashKey, String fingerprint) {
        ChatRequest pm = forChat(31, hashKey);
        pm.setFingerprint(fingerprint);
        return pm;
    }

    /** Saves the selected chat images (setChatImgUrls). */
    public static ChatRequest newType33Request(String hashKey) {
        return forChat(33, hashKey);
    }

    /** Stops saving chat images. */
    public static ChatRequest newType34Request(String hashKey) {
        return forChat(34, hashKey);
    }

    /** An image upload or upload step: signal 4 upload finished, 5 upload started. */
    public static ChatRequest newType35Request(int signal) {
        ChatRequest pm = newBySubCmd(35);
        pm.setChatSignal(signal);
        return pm;
    }

    /** The upload of a message started: the chat shows it at its end. */
    public static ChatRequest newRequestType3() {
        return newBySubCmd(3);
    }

    /** Sends a location to the chat of key. */
    public static ChatRequest newType48Request(String key) {
        return forChat(48, key);
    }

    /** Deletes one message of a chat. */
    public static ChatRequest newType49Request(String hashKey, String fingerprint) {
        ChatRequest pm = forChat(49, hashKey);
        pm.setFingerprint(fingerprint);
        return pm;
    }

    /** The answer to a recall of a message of this chat (setRecallFailReason). */
    public static ChatRequest newByHashKey(String hashKey) {
        return forChat(50, hashKey);
    }

    /** A name card message for the chat with targetId (setMessage, then pack). */
    public static ChatRequest forTarget(String targetId) {
        return forChat(52, targetId);
    }

    /**
     * Hands the chosen members (hash keys and labels) of the @ list to the chat screen's input:
     * a message 7, sub 60, delivered to the live screens.
     */
    public static void dispatchToActivity(BaseActivity activity, ArrayList<String> keys, boolean fromAtView,
                                          boolean multiSelect, ArrayList<String> labels) {
        ChatRequest pm = newBySubCmd(60);
        pm.m_bundle.putStringArrayList("atnames", keys);
        pm.m_bundle.putStringArrayList("atids", labels);
        pm.m_bundle.putBoolean("fromatview", fromAtView);
        pm.m_bundle.putBoolean("multiselect", multiSelect);
        Message msg = Message.obtain(null, pm.getCMD());
        msg.setData(pm.getBundle());
        activity.getMainApp().getActivityStackManager().dispatchMessage(msg);
    }

    // ------------------------------------------------------------------ groups of messages

    private String key(String name, int index) {
        return "g" + group + "/" + name + "/" + index;
    }

    /** Selects group index and writes its day key; the group count follows. */
    public void addIndexedInt(int index, int value) {
        group = index;
        m_bundle.putInt("indexedint/" + index, value);
        if (index + 1 > getRawInt()) {
            m_bundle.putInt("rawint", index + 1);
        }
    }

    /** Selects group index and returns its day key. */
    public int loadIndexedInt(int index) {
        group = index;
        return m_bundle.getInt("indexedint/" + index);
    }

    /** Back to the first group, once a group is written or read. */
    public void resetIndex() {
        group = 0;
    }

    /** The number of groups. */
    public int getRawInt() {
        return m_bundle.getInt("rawint");
    }

    public void setGroupMsgNum(int value) {
        m_bundle.putInt("g" + group + "/groupmsgnum", value);
    }

    public int getGroupMsgNum() {
        return m_bundle.getInt("g" + group + "/groupmsgnum");
    }

    /** Message index of the selected group, from the service's message. */
    public void fillFromChatMessage(int index, ChatMessage msg) {
        MsgData data = msg.getParsedData();
        if (data == null) {
            msg.parseData();
            data = msg.getParsedData();
        }
        m_bundle.putInt(key("intslot", index), msg.getSendId());
        m_bundle.putInt(key("receiveid", index), msg.getPeerId());
        m_bundle.putInt(key("serviceid", index), msg.getSeqNo());
        setStr(index, msg.getFingerprint());
        m_bundle.putString(key("stralt", index), msg.getReplyFingerprint());
        m_bundle.putBoolean(key("groupflaga", index), msg.isSentByMe());
        m_bundle.putBoolean(key("groupflagb", index), msg.getExtraFlag());
        m_bundle.putInt(key("sert", index), msg.getTimestamp());
        m_bundle.putInt(key("sendstatus", index), msg.getSubType());
        setText(index, data == null ? "" : data.getText());
        m_bundle.putByteArray(key("bytes", index), data == null ? null : data.toBytes());
        m_bundle.putBoolean(key("msgread", index), msg.isRead());
        setText(index, msg.getStateA());
        // a file message (its file's summary) is type 5 on the screens (FileMsgHolder), the others their segment kind, its file's key (WebFileParser) in intslot3
        boolean webFile = data != null && !data.getSummary().isEmpty();
        m_bundle.putInt(key("intslot2", index), data == null ? 0 : webFile ? 5 : data.getMaxLength());
        m_bundle.putInt(key("resourcebykey14", index), msg.getQuoteIndex());
        m_bundle.putInt(key("intslot3", index), webFile ? data.getMsgType() : msg.getExtraIdA());
        m_bundle.putInt(key("msgtypewithsms", index), msg.getMediaType());
        m_bundle.putInt(key("sendfailtype", index), msg.getExtraTypeA());
        // the list its pictures open from (ImageMsgHolder hands it to MessageSpan.openMessage as the mode): 0, the chat's own
        m_bundle.putInt(key("msgresource", index), 0);
        m_bundle.putBoolean(key("flag14", index), msg.isAutoSaveEnabled());
        m_bundle.putInt(key("count15", index), msg.getStateA());
        m_bundle.putInt(key("count16", index), msg.getStateB());
        m_bundle.putBoolean(key("flag17", index), msg.isStateFlag());
        // a message to all members (the @all mention, id 5): one its members confirm (MsgLongClickMenu 12, 13)
        m_bundle.putBoolean(key("atall", index), msg.isVisible());
        setConfirmed(index, msg.isPinned());
        setConfirmedMember(index, msg.getExtraValueA());
        setConfirmeTotalMember(index, msg.getExtraValueB());
    }

    /** Message index of the selected group, from a screen's message to send. */
    public void fillFromViewData(int index, ChatMsgViewData data) {
        m_bundle.putInt(key("intslot", index), data.getSenderUid());
        m_bundle.putInt(key("receiveid", index), data.getReceiverUid());
        setStr(index, data.getMsgId());
        m_bundle.putBoolean(key("groupflaga", index), data.isReadOnly());
        m_bundle.putInt(key("sert", index), data.getMsgTime());
        m_bundle.putInt(key("sendstatus", index), data.getSendingState());
        setText(index, data.getPlainText());
        m_bundle.putString(key("percent", index), data.getSenderId());
        m_bundle.putInt(key("msgtypewithsms", index), data.getReadState());
        m_bundle.putBoolean(key("flag14", index), data.isPlaying());
    }

    /** Message index as the view data of a screen reads it (setMessage then pack: one group). */
    public void setMessage(int index, ChatMsgViewData data) {
        fillFromViewData(index, data);
    }

    /** Ends a message built with setMessage: the count of its group is set. */
    public void pack() {
        if (getGroupMsgNum() == 0) {
            setGroupMsgNum(m_bundle.getInt("count"));
        }
    }

    public int getIntSlot(int index) {
        return m_bundle.getInt(key("intslot", index));
    }

    public int getReceiveId(int index) {
        return m_bundle.getInt(key("receiveid", index));
    }

    public int getServiceId(int index) {
        return m_bundle.getInt(key("serviceid", index));
    }

    public void setServiceId(int index, int value) {
        m_bundle.putInt(key("serviceid", index), value);
    }

    public String getStr(int index) {
        return m_bundle.getString(key("str", index));
    }

    public void setStr(int index, String value) {
        m_bundle.putString(key("str", index), value);
    }

    public String getStrAlt(int index) {
        return m_bundle.getString(key("stralt", index), "");
    }

    public boolean isGroupFlagA(int index) {
        return m_bundle.getBoolean(key("groupflaga", index));
    }

    public boolean isGroupFlagB(int index) {
        return m_bundle.getBoolean(key("groupflagb", index));
    }

    /** The message time (seconds). */
    public int getSert(int index) {
        return m_bundle.getInt(key("sert", index));
    }

    public int getSendStatus(int index) {
        return m_bundle.getInt(key("sendstatus", index));
    }

    /** The message text. */
    public String getText(int index) {
        return m_bundle.getString(key("text", index));
    }

    public void setText(int index, String value) {
        m_bundle.putString(key("text", index), value);
    }

    /** The snapchat reading time of the message, as the sender's label of it. */
    public void setText(int index, int delay) {
        m_bundle.putString(key("percent", index), String.valueOf(delay));
    }

    public byte[] getBytes(int index) {
        return m_bundle.getByteArray(key("bytes", index));
    }

    public boolean isMsgRead(int index) {
        return m_bundle.getBoolean(key("msgread", index));
    }

    public String getPercent(int index) {
        return m_bundle.getString(key("percent", index));
    }

    public int getIntSlot2(int index) {
        return m_bundle.getInt(key("intslot2", index));
    }

    public int getResourceByKey14(int index) {
        return m_bundle.getInt(key("resourcebykey14", index));
    }

    public int getIntSlot3(int index) {
        return m_bundle.getInt(key("intslot3", index));
    }

    public int getMsgTypeWithSms(int index) {
        return m_bundle.getInt(key("msgtypewithsms", index));
    }

    public int getSendFailType(int index) {
        return m_bundle.getInt(key("sendfailtype", index));
    }

    public int getMsgResource(int index) {
        return m_bundle.getInt(key("msgresource", index));
    }

    public boolean getFlag14(int index) {
        return m_bundle.getBoolean(key("flag14", index));
    }

    public int getCount15(int index) {
        return m_bundle.getInt(key("count15", index));
    }

    public int getCount16(int index) {
        return m_bundle.getInt(key("count16", index));
    }

    public boolean getFlag17(int index) {
        return m_bundle.getBoolean(key("flag17", index));
    }

    public boolean isAtAll(int index) {
        return m_bundle.getBoolean(key("atall", index));
    }

    public boolean isConfirmed(int index) {
        return m_bundle.getBoolean(key("confirmed", index));
    }

    public void setConfirmed(int index, boolean value) {
        m_bundle.putBoolean(key("confirmed", index), value);
    }

    public int getConfirmedMember(int index) {
        return m_bundle.getInt(key("confirmedmember", index));
    }

    public void setConfirmedMember(int index, int value) {
        m_bundle.putInt(key("confirmedmember", index), value);
    }

    public int getConfirmeTotalMember(int index) {
        return m_bundle.getInt(key("confirmetotalmember", index));
    }

    public void setConfirmeTotalMember(int index, int value) {
        m_bundle.putInt(key("confirmetotalmember", index), value);
    }

    public void setAudioDuration(int index, int value) {
        m_bundle.putInt(key("audioduration", index), value);
    }

    public int getAudioDuration(int index) {
        return m_bundle.getInt(key("audioduration", index));
    }

    /** The send-to uid of a forwarded message. */
    public void setMsgLenIfSms(int index, int value) {
        m_bundle.putInt(key("msglenifsms", index), value);
    }

    public int getMsgLenIfSms(int index) {
        return m_bundle.getInt(key("msglenifsms", index));
    }

    // ------------------------------------------------------------------ plain fields

    /** The chat (hash key) the message is about. */
    public void setPlainText(String value) {
        m_bundle.putString("plaintext", value);
    }

    public String getRawText() {
        return m_bundle.getString("plaintext");
    }

    public boolean isNeedClear() {
        return m_bundle.getBoolean("needclear");
    }

    public void setNeedClear(boolean value) {
        m_bundle.putBoolean("needclear", value);
    }

    public boolean getRawFlag() {
        return m_bundle.getBoolean("rawflag");
    }

    public void setRawFlag(boolean value) {
        m_bundle.putBoolean("rawflag", value);
    }

    public void setFps(ArrayList<String> value) {
        m_bundle.putStringArrayList("fps", value);
    }

    public ArrayList<String> getFps() {
        return m_bundle.getStringArrayList("fps");
    }

    public void setMsgServiceIds(ArrayList<Integer> value) {
        m_bundle.putIntegerArrayList("msgserviceids", value);
    }

    public ArrayList<Integer> getMsgServiceIds() {
        return m_bundle.getIntegerArrayList("msgserviceids");
    }

    /** The chats of a clear (sub 5): their count, then each hash key. */
    public int getHashKeyCount() {
        return m_bundle.getInt("hashkeycount");
    }

    public void setHashkeyCount(int value) {
        m_bundle.putInt("hashkeycount", value);
    }

    public String getTextAt(int index) {
        return m_bundle.getString("transponderhashkey/" + index);
    }

    /** The messages or images forwarded to the targets set with setTransponderHashkey. */
    public void setTransmit(com.selnotec.main.misc.CCTransmit transmit) {
        m_bundle.putSerializable("transmit", transmit);
    }

    public com.selnotec.main.misc.CCTransmit getTransmit() {
        return (com.selnotec.main.misc.CCTransmit) m_bundle.getSerializable("transmit");
    }

    public void setTransponderHashkey(int index, String value) {
        m_bundle.putString("transponderhashkey/" + index, value);
    }

    public void setHashkey(String value) {
        m_bundle.putString("hashkey", value);
    }

    public String getHashkey() {
        return m_bundle.getString("hashkey");
    }

    public String getDeletingHashkey() {
        return m_bundle.getString("deletinghashkey");
    }

    public void setDeletingHashkey(String value) {
        m_bundle.putString("deletinghashkey", value);
    }

    public String getDeletingFingerprint() {
        return m_bundle.getString("deletingfingerprint");
    }

    public void setDeletingFingerprint(String value) {
        m_bundle.putString("deletingfingerprint", value);
    }

    public int getDeletingGroupkey() {
        return m_bundle.getInt("deletinggroupkey");
    }

    public void setDeletingGroupkey(int value) {
        m_bundle.putInt("deletinggroupkey", value);
    }

    public String getNewMsgFingerprint() {
        return m_bundle.getString("newmsgfingerprint");
    }

    public void setNewMsgFingerprint(String value) {
        m_bundle.putString("newmsgfingerprint", value);
    }

    public int getChatSignal() {
        return m_bundle.getInt("chatsignal");
    }

    public void setChatSignal(int value) {
        m_bundle.putInt("chatsignal", value);
    }

    public String getUploadingImageFp() {
        return m_bundle.getString("uploadingimagefp");
    }

    public void setUploadingImageFp(String value) {
        m_bundle.putString("uploadingimagefp", value);
    }

    public boolean isImageUploadFinished() {
        return m_bundle.getBoolean("imageuploadfinished");
    }

    public void setImageUploadFinished(boolean value) {
        m_bundle.putBoolean("imageuploadfinished", value);
    }

    public void setShareFileMsgFps(ArrayList<String> value) {
        m_bundle.putStringArrayList("sharefilemsgfps", value);
    }

    public ArrayList<String> getShareFileMsgFps() {
        return m_bundle.getStringArrayList("sharefilemsgfps");
    }

    /** The messages of a deletion (sub 46): count, then hash key, fingerprint and day key of each. */
    public void setBatchDelChatNum(int value) {
        m_bundle.putInt("batchdelchatnum", value);
    }

    public int getBatchDelChatNum() {
        return m_bundle.getInt("batchdelchatnum");
    }

    public void setBatchDelFp(int index, String value) {
        m_bundle.putString("batchdelfp/" + index, value);
    }

    public String getBatchDelFp(int index) {
        return m_bundle.getString("batchdelfp/" + index);
    }

    public void setBatchDelHk(int index, String value) {
        m_bundle.putString("batchdelhk/" + index, value);
    }

    public String getBatchDelHk(int index) {
        return m_bundle.getString("batchdelhk/" + index);
    }

    public void setBatchDelGroupKey(int index, int value) {
        m_bundle.putInt("batchdelgroupkey/" + index, value);
    }

    public int getBatchDelGroupKey(int index) {
        return m_bundle.getInt("batchdelgroupkey/" + index);
    }

    public void setBatchOriString(String value) {
        m_bundle.putString("batchoristring", value);
    }

    public void setBatchOriString(int value) {
        m_bundle.putInt("batchoristring", value);
    }

    public String getBatchOriString() {
        return m_bundle.getString("batchoristring");
    }

    public void setDeleteMode(int value) {
        m_bundle.putInt("deletemode", value);
    }

    public int getDeleteMode() {
        return m_bundle.getInt("deletemode");
    }

    public String getHistoryEndHint() {
        return m_bundle.getString("historyendhint");
    }

    public void setHistoryEndHint(String value) {
        m_bundle.putString("historyendhint", value);
    }

    public int getTaskId() {
        return m_bundle.getInt("taskid");
    }

    public void setTaskId(int value) {
        m_bundle.putInt("taskid", value);
    }

    public int getTaskIdAt(int index) {
        return m_bundle.getInt("taskidat/" + index);
    }

    public void setTaskIdAt(int index, int value) {
        m_bundle.putInt("taskidat/" + index, value);
    }

    public String getFingerprint() {
        return m_bundle.getString("fingerprint");
    }

    public void setFingerprint(String value) {
        m_bundle.putString("fingerprint", value);
    }

    public void setAudioPath(String value) {
        m_bundle.putString("audiopath", value);
    }

    public String getAudioPath() {
        return m_bundle.getString("audiopath");
    }

    public void setLimit(int value) {
        m_bundle.putInt("limit", value);
    }

    public int getLimit() {
        return m_bundle.getInt("limit");
    }

    public void setChatSeq(int value) {
        m_bundle.putInt("chatseq", value);
    }

    public int getChatSeq() {
        return m_bundle.getInt("chatseq");
    }

    public void setPicIdx(int value) {
        m_bundle.putInt("picidx", value);
    }

    public int getPicIdx() {
        return m_bundle.getInt("picidx");
    }

    public void setListType(byte value) {
        m_bundle.putByte("listtype", value);
    }

    public byte getListType() {
        return m_bundle.getByte("listtype");
    }

    public boolean getFlag18() {
        return m_bundle.getBoolean("flag18");
    }

    public void setFlag18(boolean value) {
        m_bundle.putBoolean("flag18", value);
    }

    public ArrayList<String> getAtNames() {
        return m_bundle.getStringArrayList("atnames");
    }

    public boolean isFromAtView() {
        return m_bundle.getBoolean("fromatview");
    }

    public ArrayList<String> getAtIds() {
        return m_bundle.getStringArrayList("atids");
    }

    public void setDraftPureText(String value) {
        m_bundle.putString("draftpuretext", value);
    }

    public String getDraftPureText() {
        return m_bundle.getString("draftpuretext");
    }

    public void setDraftOriginalText(String value) {
        m_bundle.putString("draftoriginaltext", value);
    }

    public String getDraftOriginalText() {
        return m_bundle.getString("draftoriginaltext");
    }

    public void setDraftEditTime(int value) {
        m_bundle.putInt("draftedittime", value);
    }

    public int getDraftEditTime() {
        return m_bundle.getInt("draftedittime");
    }

    public void setSessionKey(String value) {
        m_bundle.putString("sessionkey", value);
    }

    public String getSessionKey() {
        return m_bundle.getString("sessionkey");
    }

    public void setCount(int value) {
        m_bundle.putInt("count", value);
    }

    public int getCount() {
        return m_bundle.getInt("count");
    }

    public boolean getResult() {
        return m_bundle.getBoolean("result");
    }

    public void setResult(boolean value) {
        m_bundle.putBoolean("result", value);
    }

    public void setSegmentCount(int value) {
        m_bundle.putInt("segmentcount", value);
    }

    public void setFeedback(String value) {
        m_bundle.putString("feedback", value);
    }

    public String getFeedback() {
        return m_bundle.getString("feedback");
    }

    public void setPath(int index, String value) {
        m_bundle.putString("path/" + index, value);
    }

    public String getPath(int index) {
        return m_bundle.getString("path/" + index);
    }

    /** The thumbnail file of image index ("" while it is still to be made). */
    public void setThumbPath(int index, String value) {
        m_bundle.putString("thumbpath/" + index, value);
    }

    public void setUploadOriginal(boolean value) {
        m_bundle.putBoolean("uploadoriginal", value);
    }

    public boolean isUploadOriginal() {
        return m_bundle.getBoolean("uploadoriginal");
    }

    public void setScreenshotUidNum(int value) {
        m_bundle.putInt("screenshotuidnum", value);
    }

    public void setScreenshotUid(int index, int value) {
        m_bundle.putInt("screenshotuid/" + index, value);
    }

    public void setRawCount(int value) {
        m_bundle.putInt("rawcount", value);
    }

    public int getRawCount() {
        return m_bundle.getInt("rawcount");
    }

    public void setUrls(String[] value) {
        m_bundle.putStringArray("urls", value);
    }

    public void setThumbSizes(String[] value) {
        m_bundle.putStringArray("thumbsizes", value);
    }

    public void setOriginalSizes(String[] value) {
        m_bundle.putStringArray("originalsizes", value);
    }

    public String[] getUrls() {
        return m_bundle.getStringArray("urls");
    }

    public String[] getThumbSizes() {
        return m_bundle.getStringArray("thumbsizes");
    }

    public String[] getOriginalSizes() {
        return m_bundle.getStringArray("originalsizes");
    }

    public void setImageFnList(ArrayList<String> value) {
        m_bundle.putStringArrayList("imagefnlist", value);
    }

    public ArrayList<String> getImageFnList() {
        return m_bundle.getStringArrayList("imagefnlist");
    }

    public void setSubMode(int value) {
        m_bundle.putInt("submode", value);
    }

    public void setSubCount(int value) {
        m_bundle.putInt("subcount", value);
    }

    public String getChatImgSuccess() {
        return m_bundle.getString("chatimgsuccess");
    }

    public void setChatImgUrls(ArrayList<String> value) {
        m_bundle.putStringArrayList("chatimgurls", value);
    }

    public ArrayList<String> getChatImgUrls() {
        return m_bundle.getStringArrayList("chatimgurls");
    }

    public void setChatImages(ArrayList<ChatImage> images) {
        m_bundle.putSerializable("chatimages", images);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<ChatImage> getChatImages() {
        return (ArrayList<ChatImage>) m_bundle.getSerializable("chatimages");
    }

    public void setRecallFailReason(String value) {
        m_bundle.putString("recallfailreason", value);
    }

    public String getRecallFailReason() {
        return m_bundle.getString("recallfailreason");
    }

    public void setName(String value) {
        m_bundle.putString("name", value);
    }

    public String getName() {
        return m_bundle.getString("name");
    }

    public void setUnreadIds(List<Integer> ids) {
        m_bundle.putIntegerArrayList("unreadids", new ArrayList<>(ids));
    }

    public void setReadIds(List<Integer> ids) {
        m_bundle.putIntegerArrayList("readids", new ArrayList<>(ids));
    }

    public void setTotalUnreadNum(int value) {
        m_bundle.putInt("totalunreadnum", value);
    }

    public int getTotalUnreadNum() {
        return m_bundle.getInt("totalunreadnum");
    }
}
