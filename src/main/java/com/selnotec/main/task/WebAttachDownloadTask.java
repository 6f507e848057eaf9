/*
 * Downloads a web attachment into the download directory, trying the data holder's hosts in order
 * and continuing from the saved done size. The constructor marks the attachment as in progress and
 * saves it. execute runs up to four passes of processDownload, and one progress listener shared by
 * all passes pushes progress about once a second and checks free space. A finished download is
 * written under a temporary name and then renamed. attach maps the result onto the attachment
 * state, saves it and notifies the background manager.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.objects.other.WebAttachment;
import com.selnotec.main.objects.other.WebDataHolder;
import com.selnotec.main.objmgr.background.WebAttachmentMgr;
import com.selnotec.main.task.taskMgr.StateTask;

import java.io.File;

/**
 * Task to download a web attachment, trying each host of the data holder
 * */
public class WebAttachDownloadTask extends StateTask {
    private static final long LIMITATION = 20 * 1024 * 1024;

    private CoService coService = null;

    // 文件ID
    private String fileId = null;
    private String tag = null;
    // 任务结果
    private int resultCode = -1;

    // 相关的数据管理器
    private WebAttachmentMgr attachmentStore = null;
    // 正在下载的Attachment
    private WebAttachment attachment = null;
    // 相关的服务器设置
    private WebDataHolder dataHolder = null;
    // 传输的进度回报
    private TransferCheck progressListener = null;

    private boolean cancelled = false;

    public WebAttachDownloadTask(CoService coService, WebAttachment webAttachment, WebDataHolder dataHolder){
        super(webAttachment.getFileID());
        this.coService = coService;
        fileId = webAttachment.getFileID();
        attachmentStore = this.coService.getBackgroundTaskManager();

        // Sets a process-wide system property that turns off HTTP keep-alive for all later
        // connections, not only this task's.
        System.setProperty("http.keepAlive", "false");
        this.attachment = webAttachment;
        this.dataHolder = dataHolder;

        // State 2 is saved and announced before the task runs; attach later replaces it with 1, 3
        // or 4.
        attachment.setState(2);
        attachmentStore.sendAttachmentInfo(attachment);
        attachmentStore.saveAttachment(attachment);
    }

    @Override
    public void execute() {

        boolean result = false;
        // Starting at -1 allows up to four passes. The loop stops on success, on an inherited
        // state other than 0, or once low space has set cancelled.
        for (int i = -1; !result && state == 0 && i < 3 && !cancelled; ++i) {
            result = processDownload();
        }

        resultCode = (cancelled) ? 5 : resultCode;
        // The final code is 0 after a successful pass and 3 otherwise, whatever cancelled holds.
        resultCode = (!result) ? 3 : 0;
    }

    private boolean processDownload(){
        ensureProgressListener();
        if(state != 0){
            return false;
        }

        if(!hasEnoughSpace()) {
            cancelled = true;
            return false;
        }

        Downloader.DownloadParams params = new Downloader.DownloadParams();
        params.setFileSize(attachment.getFileSize());
        params.setDownedSize(attachment.getDoneSize());

        String tmpFile = resolveFilePath(true, true);

        boolean succeed;
        String url;
        // Hosts are tried in list order, each joined with the same URL suffix. An exception counts
        // as a failure of that host only.
        for(int i = 0;state == 0 && i < dataHolder.m_hosts.size(); ++i){
            url = dataHolder.m_hosts.get(i) + dataHolder.m_urlFix;
            AppLogger.logInfo("webAttach, download, i=" + i + ", " + url);
            try {
                succeed = Downloader.download(url, tmpFile, params, progressListener, starter);
            } catch (Exception e){
                e.printStackTrace();
                AppLogger.logError("errorPoint", "CCDownloadWebAttachTask, processDownload, error=" + e.getMessage());
                succeed = false;
            }
            if(succeed){
                promoteTmpFile();
                attachmentStore.saveAttachment(attachment);
                return true;
            }
            // cache download progress
            attachment.setDoneSize(params.getDownedSize());
            attachmentStore.saveAttachment(attachment);
        }
        return false;
    }

    private void ensureProgressListener(){
        if(progressListener != null){
            return;
        }
        // 用来结果汇报和进度显示的机制
        progressListener = new TransferCheck() {
            // Starts at creation time, so the first progress update comes at least one second
            // after the listener is built.
            private long lastUpdateTime = System.currentTimeMillis();

            @Override
            public boolean shouldContinue(long doneSize, long fileSize) {
                if(throttleElapsed()){
                    attachment.setDoneSize(doneSize);
                    attachmentStore.sendAttachmentInfo(attachment);
                    AppLogger.logTrace("debugTest", "CCDownloadWebAttachTask, onProcess, " + doneSize + " / " + fileSize);
                    if(!hasEnoughSpace()) {
                        return false;
                    }
                }

                // Gives false when space is short at an update or when the inherited state is no
                // longer 0.
                return state == 0;
            }

            boolean throttleElapsed(){
                long current = System.currentTimeMillis();
                if(current - lastUpdateTime < 1000L){
                    return false;
                }
                lastUpdateTime = current;
                return true;
            }
        };
    }

    // create resources for transferring a file
    private String resolveFilePath(boolean tmpPath, boolean shouldCreate){
        String filePath = (tmpPath) ? attachment.getTmpFilePath() : attachment.getFilePath();
        boolean dataChanged = (TextUtils.isEmpty(filePath)) ^ TextUtils.isEmpty(filePath);
        // With no stored path, a unique name is chosen in the download directory, with ".ccTMP"
        // added for the temporary file (e.g. "a.pdf.ccTMP"). That name is stored on the attachment
        // and saved.
        if(TextUtils.isEmpty(filePath)){
            String dir = coService.getSettingsStore().getDirPath("U_DOWNLOAD");
            // ensure file name is unique
            String fileName = FileUtils2.uniqueFileName(dir, attachment.getFileName() + ((tmpPath) ? ".ccTMP" : ""));
            File file = new File(dir, fileName);
            filePath = file.getAbsolutePath();
            dataChanged = true;
        }
        // only save the attachment when the path changed
        if(dataChanged){
            if(tmpPath){
                attachment.setTmpFilePath(filePath);
            } else {
                attachment.setFilePath(filePath);
            }
            attachmentStore.saveAttachment(attachment);
        }

        File file = new File(filePath);
        // An empty file is created only for a missing path whose declared size is 0, and creation
        // errors are ignored.
        if(shouldCreate && !file.exists() && attachment.getFileSize() == 0){
            try{
                file.createNewFile();
            } catch(Exception ignored) { }
        }

        return filePath;
    }

    private void promoteTmpFile(){
        attachment.setDoneSize(0);

        // Clearing the final path makes resolveFilePath pick a fresh unique name. If the rename
        // fails, the final path points at the temporary file.
        attachment.setFilePath(null);
        String pathTmp = resolveFilePath(true, false);

        String path = resolveFilePath(false, false);

        File fileTmp = new File(pathTmp);
        File file    = new File(path);
        if(!fileTmp.renameTo(file)){
            attachment.setFilePath(pathTmp);
        }

        attachment.setTmpFilePath(null);
    }

    @Override
    public void attach(Context ctx) {
        // State 1 on success; otherwise 3 when the inherited state is not 0 and 4 when it is.
        if(resultCode == 0){
            attachment.setState(1);
        } else {
            if(state != 0){
                attachment.setState(3);
            } else {
                attachment.setState(4);
            }
        }
        attachmentStore.saveAttachment(attachment);
        attachmentStore.sendAttachmentInfo(attachment);

        AppLogger.logDebug("debugTest", "CCDownloadWebAttachTask, onTaskFinishNotify, ret=" + resultCode + ", fileID=" + fileId);

        coService.getBackgroundTaskManager().notifyDownloadResult(resultCode, fileId);
    }

    private long remainingBytes(){
        long len = attachment.getFileSize() - attachment.getDoneSize();
        // Clamped, so size 100 with 120 done counts as 0 remaining.
        if(len < 0){
            len = 0;
        }

        return len;
    }

    private boolean hasEnoughSpace(){
        long rest = coService.getSettingsStore().getAvailableSpace() - LIMITATION;
        // Free space must exceed the 20 MiB reserve by more than the remaining bytes. With 25 MiB
        // free and 5 MiB remaining, rest is 5 MiB, which is not enough.
        return rest >= 0 && rest > remainingBytes();
    }
}
