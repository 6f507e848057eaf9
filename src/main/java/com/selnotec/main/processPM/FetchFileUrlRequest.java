package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.misc.HashList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Message 21: web file lists and file addresses between the screens and the service.
 * Fields sit in the inherited bundle under their own names, indexed ones as "name/index"; a
 * setter and the getter that reads its value share one name.
 */
public class FetchFileUrlRequest extends TypedProcessMessage {

    private FetchFileUrlRequest(int cmd) {
        super(cmd);
    }

    private FetchFileUrlRequest(Bundle bundle) {
        super(bundle);
    }

    public static FetchFileUrlRequest create(int subCmd) {
        FetchFileUrlRequest pm = new FetchFileUrlRequest(21);
        pm.setSubCMD(subCmd);
        return pm;
    }

    public static FetchFileUrlRequest fromBundle(Bundle bundle) {
        return new FetchFileUrlRequest(bundle);
    }

    /**
     * Sub-command 0: one web file record as the screens show it (WebFileListManager.FileItem).
     */
    public static FetchFileUrlRequest forFile(ChatMessage2 file) {
        FetchFileUrlRequest pm = create(0);
        pm.setKeyId(file.getChatId());
        pm.m_bundle.putString("nameat/0", file.getPath());
        pm.m_bundle.putLong("modifiedtime", file.getFlags());
        pm.m_bundle.putString("sourcename", file.getDesc());
        pm.m_bundle.putString("folderpath", file.getPath());
        pm.m_bundle.putString("sizetext", file.getRemoteUrl());
        pm.m_bundle.putInt("groupid", file.getSessionType());
        pm.m_bundle.putLong("filesize", file.getTimestamp());
        pm.setFileTypeAt(0, file.getFlags());
        pm.m_bundle.putInt("folderflag", file.getDurationSec());
        pm.m_bundle.putInt("permission", file.getProgress());
        pm.m_bundle.putInt("accesstype", file.getSenderType());
        pm.setStatusAt(0, file.getContentType());
        pm.m_bundle.putString("localpath", file.getExtra());
        pm.m_bundle.putInt("progress", file.getEncryptFlag());
        pm.m_bundle.putInt("sizeat/0", (int) file.getReceiveTime());
        pm.setAllowed(file.isEnabled());
        pm.setHashKey(file.getSessionId());
        pm.m_bundle.putInt("downloadstate", file.getContentType());
        pm.m_bundle.putInt("uploadstate", file.getRetryTimes());
        pm.setErrorCode(file.getAckCount());
        pm.m_bundle.putBoolean("cached", file.isVisible());
        pm.setLastSeqAt(0, file.getAckId());
        return pm;
    }

    public void setKeyId(int value) {
        m_bundle.putInt("keyid", value);
    }

    public int getKeyId() {
        return m_bundle.getInt("keyid");
    }

    public void setOldKeyId(int value) {
        m_bundle.putInt("oldkeyid", value);
    }

    public int getOldFileId() {
        return m_bundle.getInt("oldkeyid");
    }

    public void setPaths(String[] value) {
        m_bundle.putStringArray("paths", value);
    }

    public void setFileUrls(String[] value) {
        m_bundle.putStringArray("paths", value);
    }

    public String[] getPaths() {
        return m_bundle.getStringArray("paths");
    }

    public void setUserId(String value) {
        m_bundle.putString("chatkey", value);
    }

    /** The user the chosen videos are sent for (sub command 4). */
    public void setUserId(int uid) {
        m_bundle.putInt("userid", uid);
    }

    public int getUserId() {
        return m_bundle.getInt("userid");
    }

    public String getChatKey() {
        return m_bundle.getString("chatkey");
    }

    public void setAllowed(boolean value) {
        m_bundle.putBoolean("allowed", value);
    }

    public boolean isAllowed() {
        return m_bundle.getBoolean("allowed");
    }

    public void setSaveState(int value) {
        m_bundle.putInt("savestate", value);
    }

    public int getSaveState() {
        return m_bundle.getInt("savestate");
    }

    public void setSaveDays(int value) {
        m_bundle.putInt("savedays", value);
    }

    public int getSaveDays() {
        return m_bundle.getInt("savedays");
    }

    public void setHashKey(String value) {
        m_bundle.putString("hashkey", value);
    }

    public String getHashKey() {
        return m_bundle.getString("hashkey");
    }

    public void setListType(int value) {
        m_bundle.putInt("listtype", value);
    }

    public int getListType() {
        return m_bundle.getInt("listtype");
    }

    public void setRefreshFlag(boolean value) {
        m_bundle.putBoolean("refreshflag", value);
    }

    public boolean getRefreshFlag() {
        return m_bundle.getBoolean("refreshflag");
    }

    public void setTime(int value) {
        m_bundle.putInt("time", value);
    }

    public int getTime() {
        return m_bundle.getInt("time");
    }

    /**
     * The records' key ids in list order; a null list sends none.
     */
    public void setFileList(HashList<Integer, ChatMessage2> files) {
        int count = files == null ? 0 : files.size();
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = files.keyAt(i);
        }
        m_bundle.putIntArray("nsidlist", ids);
    }

    public LinkedList<Integer> getNsIdList() {
        LinkedList<Integer> list = new LinkedList<>();
        int[] ids = m_bundle.getIntArray("nsidlist");
        if (ids != null) {
            for (int id : ids) {
                list.add(id);
            }
        }
        return list;
    }

    public void setPathList(List<String> value) {
        m_bundle.putStringArrayList("targetkeys", new ArrayList<>(value));
    }

    public List<String> getTargetKeys() {
        return m_bundle.getStringArrayList("targetkeys");
    }

    // sub-command 19 from the screens: the files to delete, index by index

    public void setGroupIdAt(int index, int value) {
        m_bundle.putInt("groupidat/" + index, value);
    }

    public int getFileId(int index) {
        return m_bundle.getInt("groupidat/" + index);
    }

    public void setStatusAt(int index, int value) {
        m_bundle.putInt("statusat/" + index, value);
    }

    public int getStatusAt(int index) {
        return m_bundle.getInt("statusat/" + index);
    }

    public int getSenderId(int index) {
        return m_bundle.getInt("statusat/" + index);
    }

    public void setFirstKeyPartAt(int index, int value) {
        m_bundle.putInt("firstkeypartat/" + index, value);
    }

    public int getChatType(int index) {
        return m_bundle.getInt("firstkeypartat/" + index);
    }

    public void setSecondKeyPartAt(int index, int value) {
        m_bundle.putInt("secondkeypartat/" + index, value);
    }

    public int getChatId(int index) {
        return m_bundle.getInt("secondkeypartat/" + index);
    }

    public void setLastSeqAt(int index, int value) {
        m_bundle.putInt("lastseqat/" + index, value);
    }

    public int getLastSeqAt(int index) {
        return m_bundle.getInt("lastseqat/" + index);
    }

    public int getMsgServiceId(int index) {
        return m_bundle.getInt("lastseqat/" + index);
    }

    public void setFileTypeAt(int index, int value) {
        m_bundle.putInt("filetypeat/" + index, value);
    }

    public int getFileTypeAt(int index) {
        return m_bundle.getInt("filetypeat/" + index);
    }

    public int getSendTime(int index) {
        return m_bundle.getInt("filetypeat/" + index);
    }

    public void setLocalPathAt(int index, String value) {
        m_bundle.putString("localpathat/" + index, value);
    }

    public String getLocalPath(int index) {
        return m_bundle.getString("localpathat/" + index);
    }

    public void setLocalOnly(boolean value) {
        m_bundle.putBoolean("localonly", value);
    }

    public boolean isDeleteLocal() {
        return m_bundle.getBoolean("localonly");
    }

    public void setItemCount(int value) {
        m_bundle.putInt("itemcount", value);
    }

    public int getItemCount() {
        return m_bundle.getInt("itemcount");
    }

    // sub-command 19 from the service: the key ids deleted

    public void setDeleteKey(int index, int value) {
        m_bundle.putInt("nsidat/" + index, value);
    }

    public int getNsIdAt(int index) {
        return m_bundle.getInt("nsidat/" + index);
    }

    public void setDeleteCount(int value) {
        m_bundle.putInt("itemcount", value);
    }

    // sub-command 0 fields read by WebFileListManager.FileItem

    public String getNameAt(int index) {
        return m_bundle.getString("nameat/" + index);
    }

    public long getModifiedTime() {
        return m_bundle.getLong("modifiedtime");
    }

    public String getSourceName() {
        return m_bundle.getString("sourcename");
    }

    public String getFolderPath() {
        return m_bundle.getString("folderpath");
    }

    public String getSizeText() {
        return m_bundle.getString("sizetext");
    }

    public int getGroupId() {
        return m_bundle.getInt("groupid");
    }

    public long getFileSize() {
        return m_bundle.getLong("filesize");
    }

    public int getFolderFlag() {
        return m_bundle.getInt("folderflag");
    }

    public int getPermission() {
        return m_bundle.getInt("permission");
    }

    public int getAccessType() {
        return m_bundle.getInt("accesstype");
    }

    public String getLocalPath() {
        return m_bundle.getString("localpath");
    }

    public int getProgress() {
        return m_bundle.getInt("progress");
    }

    public int getSizeAt(int index) {
        return m_bundle.getInt("sizeat/" + index);
    }

    public int getDownloadState() {
        return m_bundle.getInt("downloadstate");
    }

    public int getUploadState() {
        return m_bundle.getInt("uploadstate");
    }

    public boolean isCached() {
        return m_bundle.getBoolean("cached");
    }

    // state replies (sub-commands 1 and 5)

    public void setErrorCode(int value) {
        m_bundle.putInt("errorcode", value);
    }

    public int getRetCode() {
        return m_bundle.getInt("errorcode");
    }

    public void setError(boolean value) {
        m_bundle.putBoolean("error", value);
    }

    public boolean isSaveSuccess() {
        return m_bundle.getBoolean("error");
    }

    public void setErrorFlag(boolean value) {
        m_bundle.putBoolean("errorflag", value);
    }

    public boolean isResumable() {
        return m_bundle.getBoolean("errorflag");
    }

    public void setFileState(int value) {
        m_bundle.putInt("filestate", value);
    }

    // sub-command 18: a file's preview address

    public void setValue(String value) {
        m_bundle.putString("previewurl", value);
    }

    public String getPreviewUrl() {
        return m_bundle.getString("previewurl");
    }
}
