/*
 * Completes a net-disk entry by copying an already cached local file instead of downloading it. On
 * top of the base checks, the cache path must name an existing regular file, otherwise code 6. The
 * copy resumes from the record's start offset into the temp path and reports progress through
 * onProgress(). When the copy fails with code 6 while taskState is still 0, attach() hands the
 * entry to a FileDownloadTask2 on the task manager instead of finishing it.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.misc.LongRangeMatcher;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;

import java.io.File;

public class CopyDownloadTask extends AbstractDownloadTask {

    private String cachePath = null;

    public CopyDownloadTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr,
                             String keyID, String cachePath) {
        super(service, backgroundMgr, fileMgr, keyID, "copy");
        this.cachePath = cachePath;
        priority = 1;
    }

    @Override
    protected boolean checkPrecondition() {
        boolean ok = super.checkPrecondition();
        if (!ok) {
            return false;
        }
        if (TextUtils.isEmpty(cachePath)) {
            resultCode = 6;
            AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onHandle, keyID=" + downloadItem.getTaskId() + ", cache filepath is empty.");
            return false;
        }
        File cacheFile = new File(cachePath);
        if (cacheFile.exists() && !cacheFile.isDirectory()) {
            return true;
        }
        resultCode = 6;
        AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onHandle, keyID=" + downloadItem.getTaskId() + ", fail. invalid/inexist filePath.");
        return false;
    }

    @Override
    protected void doDownload() {
        String tmpPath = resolveFilePath(true, true);
        // A zero-size entry needs no copy: resolveFilePath(true, true) has already created the
        // empty temp file or folder, so success is just whether it exists.
        if (downloadItem.getFileSize() != 0) {
            setProgressListener(new ProgressListener() {
                @Override
                public boolean update(long startOffset, long fileSize, long elapsed) {
                    // Speed uses the bytes written since the last report (new offset minus stored
                    // offset) over the elapsed milliseconds, so it must be computed before the
                    // offset is updated.
                    downloadItem.updateSpeed(startOffset - downloadItem.getStartOffset(), elapsed);
                    downloadItem.setStartOffset(startOffset);
                    downloadItem.updatePercent(startOffset, fileSize);
                    backgroundMgr.queueRefresh(downloadItem.getTaskId());
                    return true;
                }
            });
            LongRangeMatcher matcher = new LongRangeMatcher() {
                @Override
                public boolean onCopyProgress(long start, long total) {
                    return onProgress(start, total);
                }
            };
            // Starts the pacing clock, so the first report comes at least a second after the copy
            // begins.
            startTimer();
            success = FileUtil.copyFileWithProgress(cachePath, tmpPath, downloadItem.getStartOffset(), true, matcher);
        } else {
            File tmpFile = new File(tmpPath);
            success = tmpFile.exists();
        }
    }

    @Override
    public void attach(Context context) {
        // The replacement task takes over the record, so none of the base phase, save or notify
        // handling runs for this task.
        if (!success && taskState == 0 && resultCode == 6) {
            //文件不存在，转换为服务器下载任务。
            AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onTaskNotify, keyID=" + downloadItem.getTaskId() + ", no file. add real download task.");
            service.getWpUDTaskMgr().submit(new FileDownloadTask2(service, backgroundMgr, fileMgr, downloadItem.getTaskId()));
            return;
        }
        super.attach(service);
    }
}
