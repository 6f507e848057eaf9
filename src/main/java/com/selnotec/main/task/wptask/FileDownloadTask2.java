/*
 * Downloads one netdisk file into the download directory through a temporary file that can be
 * resumed. The constructor marks the entry as phase 1, subphase 0. handle runs checkFileState
 * first (network state, fresh remote info, slice-count checks), then calls downloadFile up to four
 * times. downloadFile checks free space, fetches a URL and streams into the temp path from the
 * saved offset. A TransferCheck callback stores progress about once per second and stops the
 * transfer when taskState changes or space runs low. On success the temp file is renamed to a
 * unique final path. attach turns success, taskState and resultRet into the entry's phase, saves
 * it, may show a notification, and reports resultRet.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.DownLoadOpt;
import com.selnotec.main.offlinefile.netdisk.GetFileInfoOpt;

import java.io.File;

public class FileDownloadTask2 extends StatefulNetTask {
    /**
     * Set by checkFileState, downloadFile and the progress callback: 0 after a completed download,
     * 1 when file info or the URL cannot be fetched, 2 when space is short, 3 from the slice-count
     * checks, 4 for network state or exceptions.
     */
    int resultRet = 0;
    /**
     * Entry fetched or created in the constructor; the task and its progress callback both read
     * and update it.
     */
    TaskInfo fileInfo = null;
    public FileDownloadTask2(CoService service, NetdiskListBackground backgroundMgr,
                                OfflineFileMgr fileMgr, String keyId) {
        super(buildTaskKey(keyId, false), service, backgroundMgr, fileMgr);
        setNetRequired(false);
        fileInfo = this.backgroundMgr.getOrCreateEntry(keyId);
        fileInfo.setPhase(1);
        fileInfo.setSubPhase(0);
        this.backgroundMgr.queueRefresh(keyId);
        AppLogger.logInfo("netDiskInfo", "TASK_download, onCreate, keyID=" + keyId);
    }

    /**
     * e.g. cacheId "42" gives "download_42", or "netdisk_download_42" when nd is true.
     */
    public static String buildTaskKey(String cacheId, boolean nd) {
        return (nd ? "netdisk_" : "") + "download_" + cacheId;
    }

    @Override
    protected void handle() {
        int count = 0;
        success = false;
        if (!checkFileState()) {
            return;
        }
        // Subphase 1 is set only once the pre-checks pass; a failed check leaves subphase 0 for
        // attach to handle.
        fileInfo.setSubPhase(1);
        backgroundMgr.queueRefresh(fileInfo.getTaskId());
        // At most four attempts. The loop ends early on success or as soon as taskState leaves 0,
        // whether through the callback or through setTaskState.
        while (!success && taskState == 0 && count < 4) {
            ++count;
            downloadFile();
            AppLogger.logInfo("netDiskInfo",
                "WPDownTask, onHandle, times=" + count + ", result=" + success + ", resultRet=" + resultRet);
        }
    }

    @Override
    public void attach(Context context) {
        // Success stores the elapsed seconds, sets phase 2 and makes the entry non-cancelable.
        if (success) {
            fileInfo.setErrorCount(TimeUtil.getElapsedSeconds());
            fileInfo.setPhase(2);
            fileInfo.setCancelable(false);
        }else if (taskState == 1 || resultRet == 2) {
            fileInfo.setPhase(4);
        } else if (taskState == 2) {
            fileInfo.resetProgress(false);
        } else {
            if (taskState == 3) {
                return;
            }

            fileInfo.setPhase(3);
        }

        fileInfo.setAttempts(resultRet);
        fileInfo.save();

        // A notification is shown only for phase 2 or 3 and never when resultRet is 4, so a
        // phase-4 stop after a space shortage is silent.
        if (resultRet != 4 &&
            (fileInfo.getPhase() == 2
                || fileInfo.getPhase() == 3)) {
            NotifyManager.showDownloadResult(service, fileInfo, success);
        }

        AppLogger.logInfo("netDiskInfo", "TASK_download, onTaskNotify, keyID=" + fileInfo.getTaskId()
            + ", state=" + fileInfo.getPhase() + ", result=" + success
            + ", resultRet=" + resultRet
            + ", taskState=" + taskState);

        fileInfo.setSubPhase(-1);
        backgroundMgr.queueRefresh(fileInfo.getTaskId());

        backgroundMgr.sendSetState(fileInfo.getTaskId(), resultRet);
    }

    boolean checkFileState() {
        int nt = service.getHandlerRegistry().getCurrentState();
        // Only handler states 2 and 3 let the download go ahead; any other state fails fast with
        // resultRet 4.
        if (nt != 3 && nt != 2) {
            resultRet = 4;
            AppLogger.logInfo("netDiskInfo", "TASK_download, onHandle, keyID=" + fileInfo.getTaskId()
                    + ", preCheck, net error.");
            return false;
        }

        BaseOpt.FileInfo op = new BaseOpt.FileInfo(fileInfo);
        FileItem fileItem = GetFileInfoOpt.execute(service, fileMgr, op);
        if(fileItem==null){
            resultRet = 1;
            AppLogger.logInfo("netDiskInfo", "TASK_download, onHandle, keyID=" + fileInfo.getTaskId()
                    + ", fail to getFileInfo.");
            return false;
        }
        // Refreshes the entry from the server reply before the slice-count checks below, so they
        // read current values.
        convertWpFileSimple(fileItem, fileInfo.getCurrentCode());

        // Slice count 3 sets taskState 2 and slice count 1 sets taskState 1, both with resultRet
        // 3; attach then resets progress or sets phase 4 respectively.
        if (fileInfo.getSliceCount() == 3) {
            taskState = 2;
            resultRet = 3;
            AppLogger.logInfo("netDiskInfo", "TASK_download, onHandle, keyID=" + fileInfo.getTaskId()
                + ", trashFlagCheckFail, flag=" + fileInfo.getSliceCount());
            return false;
        } else if (fileInfo.getSliceCount() == 1) {
            taskState = 1;
            resultRet = 3;
            AppLogger.logInfo("netDiskInfo", "TASK_download, onHandle, keyID=" + fileInfo.getTaskId()
                + ", trashFlagCheckFail, flag=" + fileInfo.getSliceCount());
            return false;
        }

        return true;
    }

    void downloadFile() {
        // Cleared on every attempt so an earlier attempt's code cannot carry over into this one.
        success = false;
        resultRet = 0;
        if (!hasEnoughSpace()) {
            resultRet = 2;
            return;
        }
        service.getObjectManager().loadLoginUser(service.getSessionState().msgKey).refresh();
        BaseOpt.FileInfo op = new BaseOpt.FileInfo(fileInfo);
        String rawUrl = DownLoadOpt.execute(service, fileMgr, op);
        if (TextUtils.isEmpty(rawUrl)) {
            resultRet = 1;
            return;
        }

        String tmpFilePath = getTmpPath();
        Downloader.DownloadParams dp = new Downloader.DownloadParams();
        dp.setFileSize(fileInfo.getFileSize());
        // Resumes from the stored offset, which the callback and the failure path keep current.
        dp.setDownedSize(fileInfo.getStartOffset());

        TransferCheck tf = new TransferCheck() {
            private long lastTick = System.currentTimeMillis();

            @Override
            public boolean shouldContinue(long done, long size) {
                if (taskState != 0) {
                    return false;
                }

                long curTick = System.currentTimeMillis();
                // Throttles updates: calls less than 1000 ms after the last update return true
                // without touching the entry.
                if (curTick - lastTick < 1000) {
                    return true;
                }

                // step is the bytes since the last stored offset over the elapsed time, e.g.
                // offset 1,000,000, done 1,500,000 after 1,200 ms passes 500,000 bytes over 1,200
                // ms to updateSpeed.
                long step = done - fileInfo.getStartOffset();
                long offset = lastTick;
                lastTick = curTick;

                fileInfo.setStartOffset(done);
                fileInfo.updateSpeed(step, curTick - offset);
                fileInfo.updatePercent(done, fileInfo.getFileSize());
                backgroundMgr.queueRefresh(fileInfo.getTaskId());
                // Space is checked again after each stored update; a shortage sets taskState 4 and
                // resultRet 2, and returning false stops the transfer.
                if(!hasEnoughSpace()){
                    taskState = 4;
                    resultRet = 2;
                }

                return taskState == 0;
            }
        };

        boolean result = false;
        try {
            AppLogger.logInfo("netDiskInfo", "TASK_download, handle"
                + ", [" + dp.getDownedSize() + "/" + dp.getFileSize() + "]"
                + ", tmpFilePath=" + tmpFilePath
                + ", url=" + rawUrl);
            result = Downloader.download(rawUrl, tmpFilePath, dp, tf, starter);
        } catch (Exception e) {
            // An exception ends the attempt with resultRet 4 without storing the offset reached.
            e.printStackTrace();
            resultRet = 4;
            return;
        }

        if (result) {
            // Clearing both paths makes getFinalPath choose and save a fresh unique name, and
            // makes a later download create a new temp file.
            fileInfo.setLocalPath(null);
            fileInfo.setTempPath(null);
            fileInfo.setStartOffset(0);

            String localPath = getFinalPath();
            File tmpFile = new File(tmpFilePath);
            File localFile = new File(localPath);
            tmpFile.renameTo(localFile);
            success = true;
            resultRet = 0;
        } else {
            // A failed or stopped transfer keeps the bytes received so the next attempt resumes
            // there.
            fileInfo.setStartOffset(dp.getDownedSize());
            fileInfo.save();
            // A code already set (e.g. 2 from the callback) is kept; otherwise it becomes 4 when
            // taskState is 0 or 5, and 5 for any other state.
            if (resultRet == 0) {
                resultRet = taskState == 0 || taskState == 5
                        ? 4 : 5;
            }
        }
    }

    boolean hasEnoughSpace() {
        // Bytes still needed, clamped at 0; 20 MiB must stay free on top, so a 100 MiB file at
        // offset 30 MiB needs at least 90 MiB plus 20 MiB available.
        long leftSize = fileInfo.getFileSize() - fileInfo.getStartOffset();
        if (leftSize < 0) {
            leftSize = 0;
        }

        return (service.getSettingsStore().getAvailableSpace() - 20 * 1024 * 1024) >= leftSize;
    }

    String getTmpPath() {
        String filePath = fileInfo.getTempPath();
        // The temp name is chosen once, unique in the download directory with a ".ccTMP" suffix,
        // and saved so retries and restarts reuse the same partial file.
        if (TextUtils.isEmpty(filePath)) {
            String _path = service.getSettingsStore().getDirPath("U_DOWNLOAD");
            String tmpName = FileUtils2.uniqueFileName(_path, fileInfo.getFileName() + ".ccTMP");
            filePath = new File(_path, tmpName).getAbsolutePath();
            fileInfo.setTempPath(filePath);
            fileInfo.save();
        }
        return filePath;
    }

    String getFinalPath() {
        String filePath = fileInfo.getLocalPath();
        // The final name is chosen once, unique in the download directory, and saved on the entry.
        if (TextUtils.isEmpty(filePath)) {
            String _path = service.getSettingsStore().getDirPath("U_DOWNLOAD");
            String fileName = FileUtils2.uniqueFileName(_path, fileInfo.getFileName());
            filePath = new File(_path, fileName).getAbsolutePath();
            fileInfo.setLocalPath(filePath);
            fileInfo.save();
        }
        return filePath;
    }

    @Override
    public void setTaskState(int nState) {
        // State 1 also marks subphase 2 and queues a refresh before the base class records the
        // state.
        if(nState == 1){
            fileInfo.setSubPhase(2);
            backgroundMgr.queueRefresh(fileInfo.getTaskId());
        }
        super.setTaskState(nState);
    }
}
