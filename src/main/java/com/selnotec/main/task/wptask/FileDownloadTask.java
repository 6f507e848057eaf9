/*
 * Downloads one net-disk file from the server into its temp path, resuming from the record's start
 * offset. Each doDownload() call resolves the temp path, settles zero-size files at once, rechecks
 * free space and fetches a link through cacheCloudFile(). It then runs Downloader with a
 * TransferCheck that goes through onProgress(). The offset reached is saved after each attempt, so
 * a retry from handle() continues where the last one stopped.
 */
package com.selnotec.main.task.wptask;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;

import java.io.File;

public class FileDownloadTask extends AbstractDownloadTask {

    public FileDownloadTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr, String keyID) {
        super(service, backgroundMgr, fileMgr, keyID, "file");
    }

    @Override
    protected void doDownload() {
        String tmpPath = resolveFilePath(true, true);
        if (downloadItem.getFileSize() == 0) {
            success = (new File(tmpPath)).exists();
        } else if (!hasEnoughSpace()) {
            resultCode = 2;
        } else {
            String link = cacheCloudFile(downloadItem);
            if (TextUtils.isEmpty(link)) {
                resultCode = 1;
                return;
            }
            Downloader.DownloadParams params = new Downloader.DownloadParams();
            // params carries the resume offset in and the reached offset back out, and that offset
            // is written to the record below.
            params.setDownedSize(downloadItem.getStartOffset());
            params.setFileSize(downloadItem.getFileSize());
            setProgressListener(new ProgressListener() {
                @Override
                public boolean update(long startOffset, long fileSize, long elapsed) {
                    downloadItem.updateSpeed(startOffset - downloadItem.getStartOffset(), elapsed);
                    downloadItem.setStartOffset(startOffset);
                    downloadItem.updatePercent(startOffset, fileSize);
                    backgroundMgr.queueRefresh(downloadItem.getTaskId());
                    return true;
                }
            });
            TransferCheck check = new TransferCheck() {
                @Override
                public boolean shouldContinue(long startOffset, long fileSize) {
                    return onProgress(startOffset, fileSize);
                }
            };
            startTimer();
            try{
                AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onHandle, "
                        + "keyID=" + downloadItem.getTaskId() + ", [" + params.getDownedSize() + "/" + params.getFileSize() + "], tmpPath=" + tmpPath + ", url=" + link);
                // An exception counts as a network failure (code 4); the offset reached is still
                // saved afterwards.
                success = Downloader.download(link, tmpPath, params, check, starter);
            }catch (Exception e){
                resultCode = 4;
            }
            downloadItem.setStartOffset(params.getDownedSize());
            downloadItem.save();
            // A failed transfer gets code 4 only while taskState is 0 or 5. Other states keep
            // their code, e.g. a stop by onProgress() for lack of space keeps code 2.
            if(!success && (taskState == 0 || taskState == 5)){
                resultCode = 4;
            }
        }
    }
}
