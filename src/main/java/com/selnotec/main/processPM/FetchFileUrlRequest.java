package com.selnotec.main.processPM;

import android.os.Bundle;

import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.misc.HashList;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Message 21: web file lists and file addresses between the screens and the service.
 * Fields sit in the inherited bundle under their own names, indexed ones as "name/index".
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

    public void setFileUrls(String[] value) {
        m_bundle.putStringArray("fileurls", value);
    }

    public void setPaths(String[] value) {
        m_bundle.putStringArray("paths", value);
    }

    public int getItemCount() {
        return m_bundle.getInt("itemcount");
    }

    public int getNsIdAt(int index) {
        return m_bundle.getInt("nsidat/" + index);
    }

    public void setNsIdAt(int index, int nsId) {
        m_bundle.putInt("nsidat/" + index, nsId);
    }

    public int getId() {
        return m_bundle.getInt("id");
    }

    public String getHashKey() {
        return m_bundle.getString("hashkey");
    }

    public boolean getRefreshFlag() {
        return m_bundle.getBoolean("refreshflag");
    }

    public int getListType() {
        return m_bundle.getInt("listtype");
    }

    /** The ids of a list page, in order (empty when none were put). */
    public java.util.LinkedList<Integer> getNsIdList() {
        java.util.LinkedList<Integer> list = new java.util.LinkedList<>();
        int[] ids = m_bundle.getIntArray("nsidlist");
        if (ids != null) {
            for (int id : ids) {
                list.add(id);
            }
        }
        return list;
    }

    public void setNsIdList(java.util.List<Integer> ids) {
        int[] a = new int[ids == null ? 0 : ids.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ids.get(i);
        }
        m_bundle.putIntArray("nsidlist", a);
    }

    /** The local files chosen for a folder (sub command 15); read back with getPaths. */
    public void setPathList(java.util.List<String> paths) {
        m_bundle.putStringArray("paths", paths == null ? new String[0] : paths.toArray(new String[0]));
    }

    /** The user the chosen videos are sent for (sub command 4). */
    public void setUserId(int uid) {
        m_bundle.putInt("userid", uid);
    }

    public int getUserId() {
        return m_bundle.getInt("userid");
    }

    public void setId(int value) {
        m_bundle.putInt("id", value);
    }

    public void setAllowed(boolean value) {
        m_bundle.putBoolean("allowed", value);
    }

    public void setFilePaths(String[] value) {
        m_bundle.putStringArray("filepaths", value);
    }

    public void setRecHashKey(String value) {
        m_bundle.putString("rechashkey", value);
    }

    public void setSaveState(int value) {
        m_bundle.putInt("savestate", value);
    }

    public void setSaveDays(int value) {
        m_bundle.putInt("savedays", value);
    }

    public void setListType(int value) {
        m_bundle.putInt("listtype", value);
    }

    public void setRefreshFlag(boolean value) {
        m_bundle.putBoolean("refreshflag", value);
    }

    public void setTime(int value) {
        m_bundle.putInt("time", value);
    }

    public void setStatusAt(int index, int value) {
        m_bundle.putInt("statusat/" + index, value);
    }

    public void setHashKey(String value) {
        m_bundle.putString("hashkey", value);
    }

    public void setGroupIdAt(int index, int value) {
        m_bundle.putInt("groupidat/" + index, value);
    }

    public void setFirstKeyPartAt(int index, int value) {
        m_bundle.putInt("firstkeypartat/" + index, value);
    }

    public void setSecondKeyPartAt(int index, int value) {
        m_bundle.putInt("secondkeypartat/" + index, value);
    }

    public void setLastSeqAt(int index, int value) {
        m_bundle.putInt("lastseqat/" + index, value);
    }

    public void setFileTypeAt(int index, int value) {
        m_bundle.putInt("filetypeat/" + index, value);
    }

    public void setLocalPathAt(int index, String value) {
        m_bundle.putString("localpathat/" + index, value);
    }

    public void setLocalOnly(boolean value) {
        m_bundle.putBoolean("localonly", value);
    }

    public void setItemCount(int value) {
        m_bundle.putInt("itemcount", value);
    }

    public String getNameAt(int index) {
        return m_bundle.getString("nameat/" + index);
    }

    public int getModifiedTime() {
        return m_bundle.getInt("modifiedtime");
    }

    public String getSourceName() {
        return m_bundle.getString("sourcename");
    }

    public String getFolderPath() {
        return m_bundle.getString("folderpath");
    }

    public String getFileUrl() {
        return m_bundle.getString("fileurl");
    }

    public int getGroupId() {
        return m_bundle.getInt("groupid");
    }

    public int getFileSize() {
        return m_bundle.getInt("filesize");
    }

    public int getFileTypeAt(int index) {
        return m_bundle.getInt("filetypeat/" + index);
    }

    public int getFolderFlag() {
        return m_bundle.getInt("folderflag");
    }

    public int getPermission() {
        return m_bundle.getInt("permission");
    }

    public void setPermission(int value) {
        m_bundle.putInt("permission", value);
    }

    public int getAccessType() {
        return m_bundle.getInt("accesstype");
    }

    public int getStatusAt(int index) {
        return m_bundle.getInt("statusat/" + index);
    }

    public String getLocalPath() {
        return m_bundle.getString("localpath");
    }

    public int getProgress() {
        return m_bundle.getInt("progress");
    }

    public void setProgress(int value) {
        m_bundle.putInt("progress", value);
    }

    public int getSizeAt(int index) {
        return m_bundle.getInt("sizeat/" + index);
    }

    public void setSizeAt(int index, int value) {
        m_bundle.putInt("sizeat/" + index, value);
    }

    public boolean isAllowed() {
        return m_bundle.getBoolean("allowed");
    }

    public int getDownloadState() {
        return m_bundle.getInt("downloadstate");
    }

    public int getUploadState() {
        return m_bundle.getInt("uploadstate");
    }

    public int getErrorCode() {
        return m_bundle.getInt("errorcode");
    }

    public boolean isCached() {
        return m_bundle.getBoolean("cached");
    }

    public int getLastSeqAt(int index) {
        return m_bundle.getInt("lastseqat/" + index);
    }

    public int getKeyId() {
        return m_bundle.getInt("keyid");
    }

    public boolean isSyncRequired() {
        return m_bundle.getBoolean("syncrequired");
    }

    public String getChatKey() {
        return m_bundle.getString("chatkey");
    }

    public String[] getPaths() {
        return m_bundle.getStringArray("paths");
    }

    public String getAction() {
        return m_bundle.getString("action");
    }

    public String getGid() {
        return m_bundle.getString("gid");
    }

    public String getSessionKey() {
        return m_bundle.getString("sessionkey");
    }

    public String getTimeStamp() {
        return m_bundle.getString("timestamp");
    }

    public boolean isRequestMore() {
        return m_bundle.getBoolean("requestmore");
    }

    public int getFileAmount() {
        return m_bundle.getInt("fileamount");
    }

    public String getValueAt(int index) {
        return m_bundle.getString("valueat/" + index);
    }

    public String getTargetKeys() {
        return m_bundle.getString("targetkeys");
    }

    public void setKeyId(int value) {
        m_bundle.putInt("keyid", value);
    }

    public void setValue(String value) {
        m_bundle.putString("value", value);
    }

    public void setError(boolean value) {
        m_bundle.putBoolean("error", value);
    }

    public void setErrorCode(int value) {
        m_bundle.putInt("errorcode", value);
    }

    public void setErrorFlag(boolean value) {
        m_bundle.putBoolean("errorflag", value);
    }

    public void setFileState(int value) {
        m_bundle.putInt("filestate", value);
    }

    public void setOldKeyId(int value) {
        m_bundle.putInt("oldkeyid", value);
    }

    public void setSessionKey(String value) {
        m_bundle.putString("sessionkey", value);
    }

    public void setFileAmount(int value) {
        m_bundle.putInt("fileamount", value);
    }

    public void setRequestMore(boolean value) {
        m_bundle.putBoolean("requestmore", value);
    }

    public void setDeleteKey(int index, int value) {
        m_bundle.putInt("deletekey/" + index, value);
    }

    public void setDeleteCount(int value) {
        m_bundle.putInt("deletecount", value);
    }

    public int getFileId() {
        return m_bundle.getInt("fileid");
    }

    public String getStringAt(int index) {
        return m_bundle.getString("stringat/" + index);
    }

    public int getTargetId() {
        return m_bundle.getInt("targetid");
    }

    public int getResultCode() {
        return m_bundle.getInt("resultcode");
    }

    public boolean isSuccess() {
        return m_bundle.getBoolean("success");
    }

    public void setFileId(int value) {
        m_bundle.putInt("fileid", value);
    }

    public int getRetCode() {
        return m_bundle.getInt("retcode");
    }

    public boolean isSaveSuccess() {
        return m_bundle.getBoolean("savesuccess");
    }

    public boolean isResumable() {
        return m_bundle.getBoolean("resumable");
    }

    public int getOldFileId() {
        return m_bundle.getInt("oldfileid");
    }

    public String getPreviewUrl() {
        return m_bundle.getString("previewurl");
    }

    public int getFileType() {
        return m_bundle.getInt("filetype");
    }

    public int getCount() {
        return m_bundle.getInt("count");
    }

    public boolean isDeleteLocal() {
        return m_bundle.getBoolean("deletelocal");
    }

    public int getSenderId(int index) {
        return m_bundle.getInt("senderid/" + index);
    }

    public int getChatType(int index) {
        return m_bundle.getInt("chattype/" + index);
    }

    public int getChatId(int index) {
        return m_bundle.getInt("chatid/" + index);
    }

    public int getFileId(int index) {
        return m_bundle.getInt("fileid/" + index);
    }

    public int getMsgServiceId(int index) {
        return m_bundle.getInt("msgserviceid/" + index);
    }

    public int getSendTime(int index) {
        return m_bundle.getInt("sendtime/" + index);
    }

    public String getLocalPath(int index) {
        return m_bundle.getString("localpath/" + index);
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

    public int getSaveState() {
        return m_bundle.getInt("savestate");
    }

    public int getSaveDays() {
        return m_bundle.getInt("savedays");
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

    public String getSizeText() {
        return m_bundle.getString("sizetext");
    }
}
