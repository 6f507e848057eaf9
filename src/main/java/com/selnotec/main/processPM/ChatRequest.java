package com.selnotec.main.processPM;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Message 7: chat operations and chat messages between the screens and the service.
 * Fields sit in the inherited bundle under their own names, indexed ones as "name/index".
 */
public class ChatRequest extends TypedProcessMessage {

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

    public void setPlainText(String value) {
        m_bundle.putString("plaintext", value);
    }

    public void addIndexedInt(int index, int value) {
        m_bundle.putInt("indexedint/" + index, value);
    }

    public void setGroupMsgNum(int value) {
        m_bundle.putInt("groupmsgnum", value);
    }

    public void setFps(ArrayList<String> value) {
        m_bundle.putStringArrayList("fps", value);
    }

    public void setMsgServiceIds(ArrayList<Integer> value) {
        m_bundle.putIntegerArrayList("msgserviceids", value);
    }

    public String getRawText() {
        return m_bundle.getString("rawtext");
    }

    public boolean isNeedClear() {
        return m_bundle.getBoolean("needclear");
    }

    public int getRawInt() {
        return m_bundle.getInt("rawint");
    }

    public boolean getRawFlag() {
        return m_bundle.getBoolean("rawflag");
    }

    public int getGroupMsgNum() {
        return m_bundle.getInt("groupmsgnum");
    }

    public String getStr(int index) {
        return m_bundle.getString("str/" + index);
    }

    public String getStrAlt(int index) {
        return m_bundle.getString("stralt/" + index);
    }

    public int getHashKeyCount() {
        return m_bundle.getInt("hashkeycount");
    }

    public int getTextAt(int index) {
        return m_bundle.getInt("textat/" + index);
    }

    public boolean isMsgRead(int index) {
        return m_bundle.getBoolean("msgread/" + index);
    }

    public String getDeletingHashkey() {
        return m_bundle.getString("deletinghashkey");
    }

    public String getDeletingFingerprint() {
        return m_bundle.getString("deletingfingerprint");
    }

    public String getDeletingGroupkey() {
        return m_bundle.getString("deletinggroupkey");
    }

    public String getNewMsgFingerprint() {
        return m_bundle.getString("newmsgfingerprint");
    }

    public String getChatSignal() {
        return m_bundle.getString("chatsignal");
    }

    public String getUploadingImageFp() {
        return m_bundle.getString("uploadingimagefp");
    }

    public boolean isImageUploadFinished() {
        return m_bundle.getBoolean("imageuploadfinished");
    }

    public void setShareFileMsgFps(ArrayList<String> value) {
        m_bundle.putStringArrayList("sharefilemsgfps", value);
    }

    public int getDeleteNum() {
        return m_bundle.getInt("deletenum");
    }

    public String getDeleteHashKey(int index) {
        return m_bundle.getString("deletehashkey/" + index);
    }

    public String getDeleteFingerprint(int index) {
        return m_bundle.getString("deletefingerprint/" + index);
    }

    public String getDeleteGroupKey(int index) {
        return m_bundle.getString("deletegroupkey/" + index);
    }

    public String getHistoryEndHint() {
        return m_bundle.getString("historyendhint");
    }

    public int getTaskId() {
        return m_bundle.getInt("taskid");
    }

    public int getTaskIdAt(int index) {
        return m_bundle.getInt("taskidat/" + index);
    }

    public String getFingerprint() {
        return m_bundle.getString("fingerprint");
    }

    public int getSert(int index) {
        return m_bundle.getInt("sert/" + index);
    }

    public boolean isConfirmed(int index) {
        return m_bundle.getBoolean("confirmed/" + index);
    }

    public int getConfirmedMember(int index) {
        return m_bundle.getInt("confirmedmember/" + index);
    }

    public int getConfirmeTotalMember(int index) {
        return m_bundle.getInt("confirmetotalmember/" + index);
    }

    public void setAudioDuration(int index, int value) {
        m_bundle.putInt("audioduration/" + index, value);
    }

    public void setAudioPath(String value) {
        m_bundle.putString("audiopath", value);
    }

    public void setText(int index, int value) {
        m_bundle.putInt("text/" + index, value);
    }

    public void setMsgLenIfSms(int index, int value) {
        m_bundle.putInt("msglenifsms/" + index, value);
    }

    public void setLimit(int value) {
        m_bundle.putInt("limit", value);
    }

    public void setChatSeq(int value) {
        m_bundle.putInt("chatseq", value);
    }

    public void setPicIdx(int value) {
        m_bundle.putInt("picidx", value);
    }

    public void setListType(byte value) {
        m_bundle.putByte("listtype", value);
    }

    public void putTextAt(int index, int value) {
        m_bundle.putInt("textat/" + index, value);
    }

    public int getIntSlot(int index) {
        return m_bundle.getInt("intslot/" + index);
    }

    public int getReceiveId(int index) {
        return m_bundle.getInt("receiveid/" + index);
    }

    public int getServiceId(int index) {
        return m_bundle.getInt("serviceid/" + index);
    }

    public boolean isGroupFlagA(int index) {
        return m_bundle.getBoolean("groupflaga/" + index);
    }

    public boolean isGroupFlagB(int index) {
        return m_bundle.getBoolean("groupflagb/" + index);
    }

    public int getSendStatus(int index) {
        return m_bundle.getInt("sendstatus/" + index);
    }

    public int getText(int index) {
        return m_bundle.getInt("text/" + index);
    }

    public String getBytes(int index) {
        return m_bundle.getString("bytes/" + index);
    }

    public int getPercent(int index) {
        return m_bundle.getInt("percent/" + index);
    }

    public int getIntSlot2(int index) {
        return m_bundle.getInt("intslot2/" + index);
    }

    public String getResourceByKey14(int index) {
        return m_bundle.getString("resourcebykey14/" + index);
    }

    public int getIntSlot3(int index) {
        return m_bundle.getInt("intslot3/" + index);
    }

    public String getMsgTypeWithSms(int index) {
        return m_bundle.getString("msgtypewithsms/" + index);
    }

    public int getSendFailType(int index) {
        return m_bundle.getInt("sendfailtype/" + index);
    }

    public String getMsgResource(int index) {
        return m_bundle.getString("msgresource/" + index);
    }

    public int getFlag14(int index) {
        return m_bundle.getInt("flag14/" + index);
    }

    public String getCount15(int index) {
        return m_bundle.getString("count15/" + index);
    }

    public String getCount16(int index) {
        return m_bundle.getString("count16/" + index);
    }

    public int getFlag17(int index) {
        return m_bundle.getInt("flag17/" + index);
    }

    public boolean isAtAll(int index) {
        return m_bundle.getBoolean("atall/" + index);
    }

    public boolean getFlag18() {
        return m_bundle.getBoolean("flag18");
    }

    public void setBatchOriString(String value) {
        m_bundle.putString("batchoristring", value);
    }

    public void setHashkeyCount(int value) {
        m_bundle.putInt("hashkeycount", value);
    }

    public void setTransponderHashkey(int index, String value) {
        m_bundle.putString("transponderhashkey/" + index, value);
    }

    public void setHashkey(String value) {
        m_bundle.putString("hashkey", value);
    }

    public String getAtNames() {
        return m_bundle.getString("atnames");
    }

    public boolean isFromAtView() {
        return m_bundle.getBoolean("fromatview");
    }

    public int getAtIds() {
        return m_bundle.getInt("atids");
    }

    public void setDraftPureText(String value) {
        m_bundle.putString("draftpuretext", value);
    }

    public void setDraftOriginalText(String value) {
        m_bundle.putString("draftoriginaltext", value);
    }

    public void setDraftEditTime(int value) {
        m_bundle.putInt("draftedittime", value);
    }

    public void setSessionKey(String value) {
        m_bundle.putString("sessionkey", value);
    }

    public void setCount(int value) {
        m_bundle.putInt("count", value);
    }

    public void setRawFlag(boolean value) {
        m_bundle.putBoolean("rawflag", value);
    }

    public void setNeedClear(boolean value) {
        m_bundle.putBoolean("needclear", value);
    }

    public void setBatchDelFp(int index, String value) {
        m_bundle.putString("batchdelfp/" + index, value);
    }

    public void setBatchDelHk(int index, String value) {
        m_bundle.putString("batchdelhk/" + index, value);
    }

    public void setBatchDelGroupKey(int index, String value) {
        m_bundle.putString("batchdelgroupkey/" + index, value);
    }

    public void setBatchDelChatNum(int value) {
        m_bundle.putInt("batchdelchatnum", value);
    }

    public void setBatchOriString(int value) {
        m_bundle.putInt("batchoristring", value);
    }

    public void setDeleteMode(int value) {
        m_bundle.putInt("deletemode", value);
    }

    public boolean getResult() {
        return m_bundle.getBoolean("result");
    }

    public void setSegmentCount(int value) {
        m_bundle.putInt("segmentcount", value);
    }

    public void setFeedback(String value) {
        m_bundle.putString("feedback", value);
    }

    public void setPath(int index, String value) {
        m_bundle.putString("path/" + index, value);
    }

    public void setUploadOriginal(boolean value) {
        m_bundle.putBoolean("uploadoriginal", value);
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

    public void setServiceId(int index, int value) {
        m_bundle.putInt("serviceid/" + index, value);
    }

    public int getBatchDelChatNum() {
        return m_bundle.getInt("batchdelchatnum");
    }

    public String getBatchDelHk(int index) {
        return m_bundle.getString("batchdelhk/" + index);
    }

    public String getBatchDelFp(int index) {
        return m_bundle.getString("batchdelfp/" + index);
    }

    public int getBatchDelGroupKey(int index) {
        return m_bundle.getInt("batchdelgroupkey/" + index);
    }

    public String getUrls() {
        return m_bundle.getString("urls");
    }

    public String getThumbSizes() {
        return m_bundle.getString("thumbsizes");
    }

    public String getOriginalSizes() {
        return m_bundle.getString("originalsizes");
    }

    public void setImageFnList(ArrayList<String> value) {
        m_bundle.putStringArrayList("imagefnlist", value);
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

    public void setStr(int index, String value) {
        m_bundle.putString("str/" + index, value);
    }

    public void setUploadingImageFp(String value) {
        m_bundle.putString("uploadingimagefp", value);
    }

    public void setImageUploadFinished(boolean value) {
        m_bundle.putBoolean("imageuploadfinished", value);
    }

    public void setFingerprint(String value) {
        m_bundle.putString("fingerprint", value);
    }

    public void setResult(boolean value) {
        m_bundle.putBoolean("result", value);
    }

    public void putIndexedText(int index, int value) {
        m_bundle.putInt("indexedtext/" + index, value);
    }

    public void setNewMsgFingerprint(String value) {
        m_bundle.putString("newmsgfingerprint", value);
    }

    public void setRecallFailReason(String value) {
        m_bundle.putString("recallfailreason", value);
    }

    public void setTaskId(int value) {
        m_bundle.putInt("taskid", value);
    }

    public void setTaskIdAt(int index, int value) {
        m_bundle.putInt("taskidat/" + index, value);
    }

    public void setBatchDelGroupKey(int index, int value) {
        m_bundle.putInt("batchdelgroupkey/" + index, value);
    }

    public void setFlag18(boolean value) {
        m_bundle.putBoolean("flag18", value);
    }

    public void setConfirmedMember(int index, int value) {
        m_bundle.putInt("confirmedmember/" + index, value);
    }

    public void setConfirmeTotalMember(int index, int value) {
        m_bundle.putInt("confirmetotalmember/" + index, value);
    }

    public void setConfirmed(int index, boolean value) {
        m_bundle.putBoolean("confirmed/" + index, value);
    }

    public int getTotalUnreadNum() {
        return m_bundle.getInt("totalunreadnum");
    }
}
