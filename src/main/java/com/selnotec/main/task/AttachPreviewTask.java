/*
 * Resolves a preview URL for one web attachment in the background and reports it through the
 * attachment manager. execute() builds a FileInfo from the held WebDataHolder only when the
 * handler registry's current state is 2 or 3. It then asks PreviewTask.buildUrl for names that
 * FileTypeUtils accepts and ReadViewRequest.fetchPreviewUrl for all others. attach() passes the
 * file ID and that URL to notifyFilePaths; the URL is still null if execute() skipped the lookup.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.util.Log;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileTypeUtils;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.objmgr.background.WebAttachmentMgr;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.PreviewTask;
import com.selnotec.main.offlinefile.netdisk.ReadViewRequest;
import com.selnotec.main.task.taskMgr.BaseTask;

public class AttachPreviewTask extends BaseTask {
    private String previewUrl = null;
    private CoService coService = null;
    private WebAttachmentMgr webDataNotifier = null;
    private OfflineFileMgr offlineFileMgr = null;
    private WebDataHolder webData = null;

    public AttachPreviewTask(CoService coService, WebDataHolder webData) {
        // The task name embeds the file ID, so tasks for different attachments get distinct names.
        super("getAttachPreviewUrl_" + webData.m_fileID);
        this.coService = coService;
        this.webData = webData;
        this.webDataNotifier = this.coService.getBackgroundTaskManager();
        this.offlineFileMgr = this.coService.getOfflineFileManager();
        AppLogger.logInfo("filePreview", "TASK_getAttachFileUrl, onCreate, fileID=" + this.webData.m_fileID);
    }

    @Override
    public void execute() {
        int i = this.coService.getHandlerRegistry().getCurrentState();

        // In any other state previewUrl keeps its null value, and attach() still notifies with
        // null.
        if ((i == 3) || (i == 2)) {
            BaseOpt.FileInfo fileInfo = new BaseOpt.FileInfo(webData.m_fileID, webData.m_fileName, webData.m_createTime, webData.m_fileSize, webData.m_hDirID);
            Log.i("zq01", "onHandle: mWebData.m_hDirID" + webData.m_hDirID);
            // Unlike the other FileInfo values, prevOff and fileFlag are set after construction;
            // fileFlag carries the holder's m_sendID.
            fileInfo.prevOff = true;
            fileInfo.fileFlag = webData.m_sendID;

            if (FileTypeUtils.isPreviewable(webData.m_fileName)) {
                previewUrl = PreviewTask.buildUrl(coService, offlineFileMgr, fileInfo);
            } else {
                previewUrl = ReadViewRequest.fetchPreviewUrl(coService, offlineFileMgr, fileInfo);
            }
        }
    }

    @Override
    public void attach(Context context) {
        webDataNotifier.notifyFilePaths(webData.m_fileID, previewUrl);
        AppLogger.logFatal("filePreview", "lmn TASK_getAttachPreviewUrl, onNotify, mFileID=" + webData.m_fileID + ", url=" + previewUrl);
    }
}
