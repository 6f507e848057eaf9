/*
 * Runs the download of one net-disk entry as a task whose state can change from outside. The
 * constructor binds the task to its TaskInfo record and marks it queued. handle() checks free
 * space, the network and fresh file info from the server, then calls the subclass's doDownload()
 * up to four times while taskState stays 0. Subclasses write into a temp path and report progress
 * through onProgress(), which the shared TimeTracker limits to about one report per second. On
 * success the temp file is renamed to its local path, and attach() turns success, taskState and
 * resultCode into the record's final phase, a notification and a state message.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.DownLoadOpt;
import com.selnotec.main.offlinefile.netdisk.GetFileInfoOpt;

import java.io.File;

public abstract class AbstractDownloadTask extends StatefulNetTask {

    /**
     * Outcome code shared with subclasses and saved on the record by attach(): 0 on success, 1
     * when file info or a link could not be fetched, 2 for too little space, 3 for the slice-count
     * check, 4 for the network, 5 as the general fallback, and 6 from CopyDownloadTask.
     */
    int resultCode = 0;
    String tag = "";
    TaskInfo downloadItem = null;
    /**
     * Keyed clocks: "oneDownTime" times a single doDownload() attempt for the log, and "download"
     * paces the progress reports.
     */
    private TimeTracker timer = null;
    int priority = 4;
    /**
     * Set by a subclass before it starts a transfer; onProgress() skips it when null.
     */
    private ProgressListener progressListener = null;

    /**
     * The key is buildKey(keyID, false), e.g. "download_42" for keyID "42", which NetDiskTask then
     * prefixes with "netdisk_". The network is not required up front because checkPrecondition()
     * tests it itself. Unless the record's sub-phase is already 1, it is reset to 0, saved and a
     * list refresh is queued.
     */
    AbstractDownloadTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr, String keyID, String tag) {
        super(buildKey(keyID, false), service, backgroundMgr, fileMgr);
        this.tag = tag;
        timer = new TimeTracker();
        setNetRequired(false);
        downloadItem = backgroundMgr.getOrCreateEntry(keyID);
        downloadItem.setPhase(1);
        if (downloadItem.getSubPhase() != 1) {
            downloadItem.setSubPhase(0);
            downloadItem.save();
            backgroundMgr.queueRefresh(keyID);
        }
        AppLogger.logInfo("netDiskInfo", "TASK_download-" + this.tag + ", onCreate, keyID=" + keyID);
    }

    /**
     * With isNetTask true the result equals the full task name NetDiskTask builds, e.g.
     * "netdisk_download_42"; with false it is the bare tag passed to the constructor.
     */
    public static String buildKey(String keyId, boolean isNetTask) {
        return (isNetTask ? "netdisk_" : "") + "download_" + keyId;
    }

    /**
     * A failed precondition keeps any specific code it set, or else falls back to 5. The sub-phase
     * becomes 1 before the retry loop so that setTaskState() can tell a running record apart.
     */
    @Override
    protected void handle() {
        success = false;
        if (!checkPrecondition()) {
            if (resultCode == 0) {
                resultCode = 5;
            }
            return;
        }
        downloadItem.setSubPhase(1);
        backgroundMgr.queueRefresh(downloadItem.getTaskId());
        int times = 0;
        // At most 4 attempts; the loop ends early on success, or when setTaskState() or
        // onProgress() moves taskState off 0. resultCode is cleared on each pass, so only the last
        // attempt's code remains.
        while (!success && taskState == 0 && times < 4) {
            times++;
            success = false;
            resultCode = 0;

            timer.start("oneDownTime");
            doDownload();
            AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onHandle, "
                    + "times=" + times + ", result=" + success + ", resultRet=" + resultCode + ", timeCost=" + timer.elapsed("oneDownTime") + "ms.");
        }
        if (!success && resultCode == 0) {
            resultCode = 5;
        }
        // Both timer entries are dropped so that a later run starts fresh; onSuccess() moves the
        // temp file only when success is true.
        timer.lap("oneDownTime");
        resetTimer();
        onSuccess();
    }

    /**
     * Success gives phase 2. A failure with taskState 1 or resultCode 2 gives phase 4. Any other
     * failure gives phase 10 for taskState 5, a progress reset with no new phase for taskState 2,
     * and phase 3 otherwise.
     */
    @Override
    public void attach(Context context) {
        if (success) {
            downloadItem.setErrorCount(TimeUtil.getElapsedSeconds());
            downloadItem.setPhase(2);
            downloadItem.setCancelable(false);
            String[] split = FileUtils2.splitExtension(downloadItem.getLocalPath());
            String ext = split[1];
            // Only images and videos trigger media-scanner broadcasts, one for the file and one
            // for the external storage root.
            if (FileUtils2.isImage(ext) || FileUtils2.isVideo(ext)) {
                service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + downloadItem.getLocalPath())));
                service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } else {
            if (taskState != 1 && resultCode != 2) {
                if (taskState == 5) {
                    downloadItem.setPhase(10);
                } else if (taskState == 2) {
                    downloadItem.resetProgress(true);
                } else {
                    downloadItem.setPhase(3);
                }
            } else {
                downloadItem.setPhase(4);
            }
        }
        // A network failure (code 4) stamps the record with the current elapsed seconds from
        // TimeUtil.
        if (resultCode == 4) {
            downloadItem.setWeight(TimeUtil.getElapsedSeconds());
        }
        // Sub-phase -1 marks the run as finished. The record is saved before the notification,
        // which is shown only for phases 2 and 3.
        downloadItem.setSubPhase(-1);
        downloadItem.setAttempts(resultCode);
        downloadItem.save();
        if (downloadItem.getPhase() == 2 || downloadItem.getPhase() == 3) {
            NotifyManager.showDownloadResult(service, downloadItem, success);
        }
        AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onTaskNotify, "
                + "keyID=" + downloadItem.getTaskId() + ", state=" + downloadItem.getPhase() + ", result=" + success + ", resultRet=" + resultCode + ", taskState=" + taskState);
        backgroundMgr.queueRefresh(downloadItem.getTaskId());
        backgroundMgr.sendSetState(downloadItem.getTaskId(), resultCode);
    }

    /**
     * Any non-zero state turns a running record (sub-phase 1) into sub-phase 2 before the field
     * changes; handle() and onProgress() then see the new state and stop.
     */
    @Override
    public void setTaskState(int taskState) {
        if (taskState != 0) {
            if (downloadItem.getSubPhase() == 1) {
                downloadItem.setSubPhase(2);
            }
        }
        super.setTaskState(taskState);
    }

    /**
     * Needs the remaining bytes (file size minus bytes already written, floored at 0) on top of
     * the reserve. Example: a 100 MB file with 30 MB written needs 70 MB, so at least 90 MB must
     * be free.
     */
    boolean hasEnoughSpace() {
        long need = downloadItem.getFileSize() - downloadItem.getStartOffset();
        if (need < 0) {
            need = 0;
        }
        long free = service.getSettingsStore().getAvailableSpace();
        // keep 20 MB of free space in reserve
        return free - 20971520L >= need;
    }

    /**
     * Returns the temp or local path of the record, and creates and saves one when it is missing.
     * A folder (kind other than 0) with no path for the requested mode borrows the other mode's
     * path. Otherwise a unique name is chosen in the U_DOWNLOAD directory, with ".ccTMP" appended
     * only to a file's temp path. With initFile, a missing zero-size file is created empty and a
     * missing folder is created with its parents; a non-empty file is left for the transfer to
     * create.
     */
    String resolveFilePath(boolean isTmpMode, boolean initFile) {
        String path = isTmpMode ? downloadItem.getTempPath() : downloadItem.getLocalPath();
        boolean isFile = downloadItem.getKind() == 0;
        boolean modified = false;
        if (TextUtils.isEmpty(path)) {
            if (!isFile) {
                path = isTmpMode ? downloadItem.getLocalPath() : downloadItem.getTempPath();
            }
            modified = !TextUtils.isEmpty(path);
        }
        if (TextUtils.isEmpty(path)) {
            String dirPath = service.getSettingsStore().getDirPath("U_DOWNLOAD");
            String fileName = FileUtils2.uniqueFileName(dirPath, downloadItem.getFileName() + (isTmpMode && isFile ? ".ccTMP" : ""));
            File saveFile = new File(dirPath, fileName);
            path = saveFile.getAbsolutePath();
            modified = true;
        }

        if (modified) {
            if (isTmpMode) {
                downloadItem.setTempPath(path);
            } else {
                downloadItem.setLocalPath(path);
            }
            downloadItem.save();
        }

        File saveFile = new File(path);
        if (initFile && !saveFile.exists()) {
            if (isFile && downloadItem.getFileSize() == 0) {
                try {
                    saveFile.createNewFile();
                } catch (Exception e) {
                }
            }
            if (!isFile) {
                saveFile.mkdirs();
            }
        }
        return path;
    }

    /**
     * Refreshes the logged-in user for the session's message key, then asks DownLoadOpt for the
     * item. FileDownloadTask uses the returned string as the download link and treats an empty one
     * as failure.
     */
    String cacheCloudFile(TaskInfo item) {
        service.getObjectManager().loadLoginUser(service.getSessionState().msgKey).refresh();
        BaseOpt.FileInfo fileInfo = new BaseOpt.FileInfo(item);
        return DownLoadOpt.execute(service, fileMgr, fileInfo);
    }

    void startTimer() {
        timer.start("download");
    }

    /**
     * Returns -1 until at least 1000 ms have passed since the last accepted reading, so reports in
     * between are skipped. Otherwise it restarts the "download" clock and returns the interval,
     * e.g. 1500.
     */
    private long takeElapsed() {
        long elapsed = timer.elapsed("download");
        if (elapsed < 1000) {
            return -1;
        }
        timer.start("download");
        return elapsed;
    }

    private void resetTimer() {
        timer.lap("download");
    }

    /**
     * The checks run in order: free space (code 2), network type 2 or 3 (code 4), then file info
     * from the server (code 1). The info is merged into the record by convertWpFileSimple, and its
     * slice count then decides the outcome: 3 sets taskState 2 and 1 sets taskState 1, both with
     * code 3.
     */
    boolean checkPrecondition() {
        if (!hasEnoughSpace()) {
            resultCode = 2;
            AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onHandle, keyID=" + downloadItem.getTaskId() + ", not enough space.");
            return false;
        }
        int netType = service.getHandlerRegistry().getCurrentState();
        if (netType != 3 && netType != 2) {
            resultCode = 4;
            AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onHandle, keyID=" + downloadItem.getTaskId() + ", net is not available.");
            return false;
        }
        BaseOpt.FileInfo info = new BaseOpt.FileInfo(downloadItem);
        FileItem item = GetFileInfoOpt.execute(service, fileMgr, info);
        if (item == null) {
            resultCode = 1;
            AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onHandle, keyID=" + downloadItem.getTaskId() + ", fail to getFileInfo.");
            return false;
        }
        convertWpFileSimple(item, downloadItem.getCurrentCode());
        if (downloadItem.getSliceCount() == 3) {
            taskState = 2;
            resultCode = 3;
            AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onHandle, "
                    + "keyID=" + downloadItem.getTaskId() + ", trashFlagCheckFail, flag=" + downloadItem.getSliceCount());
            return false;
        } else if (downloadItem.getSliceCount() == 1) {
            taskState = 1;
            resultCode = 3;
            AppLogger.logInfo("netDiskInfo", "TASK_download-" + tag + ", onHandle, "
                    + "keyID=" + downloadItem.getTaskId() + ", trashFlagCheckFail, flag=" + downloadItem.getSliceCount());
            return false;
        }
        return true;
    }

    void onSuccess() {
        if (success) {
            moveTempFile();
            resultCode = 0;
        }
    }

    /**
     * Clears progress, and clears the local path so that resolveFilePath(false, false) picks a new
     * unique name in the download directory; a folder's local path simply takes over its temp
     * path. For a file, the temp file is renamed onto that name, and if the rename fails the local
     * path points at the temp file instead. The record is saved later, in attach().
     */
    private void moveTempFile() {
        downloadItem.setStartOffset(0);
        downloadItem.updatePercent(0, 0);
        downloadItem.updateSpeed(0, 0);
        downloadItem.setLocalPath(null);
        String tempPath = resolveFilePath(true, false);
        String localPath = resolveFilePath(false, false);
        boolean ok = true;
        if (downloadItem.getKind() == 0) {
            File tmp = new File(tempPath);
            if (!tmp.renameTo(new File(localPath))) {
                ok = false;
            }
        }
        if (!ok) {
            downloadItem.setLocalPath(tempPath);
        }
        downloadItem.setTempPath(null);
    }

    void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Returning false stops the transfer. A non-zero taskState stops it at once, and calls less
     * than a second after the last accepted one return true without a report. Otherwise the
     * listener records progress, and running out of space sets taskState 4 with code 2.
     */
    boolean onProgress(long startOffset, long fileSize) {
        if (taskState != 0) {
            return false;
        }
        long elapsed = takeElapsed();
        if (elapsed <= 0) {
            return true;
        }
        if (progressListener != null) {
            if (!progressListener.update(startOffset, fileSize, elapsed)) {
                return false;
            }
        }
        boolean ok = true;
        if (!hasEnoughSpace()) {
            taskState = 4;
            resultCode = 2;
            ok = false;
        }
        if (taskState != 0) {
            ok = false;
        }
        return ok;
    }

    protected abstract void doDownload();

    /**
     * Gets a throttled report with the milliseconds since the previous one; returning false stops
     * the transfer.
     */
    interface ProgressListener {
        boolean update(long startOffset, long fileSize, long elapsed);
    }

    /**
     * start() sets or resets the start time of a tag, elapsed() reads the time without removing
     * the entry, and lap() reads it and removes it; both return 0 for an empty or unknown tag.
     */
    private static class TimeTracker {
        private HashList<String, Long> startTimes = null;

        TimeTracker() {
            startTimes = new HashList<>();
        }

        void start(String tag) {
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            startTimes.putLast(tag, System.currentTimeMillis());
        }

        long elapsed(String tag) {
            if (TextUtils.isEmpty(tag) || !startTimes.containsKey(tag)) {
                return 0;
            }
            long elapsed = System.currentTimeMillis() - startTimes.get(tag);
            return elapsed;
        }

        long lap(String tag) {
            if (TextUtils.isEmpty(tag) || !startTimes.containsKey(tag)) {
                return 0;
            }
            long elapsed = System.currentTimeMillis() - startTimes.remove(tag);
            return elapsed;
        }
    }
}
