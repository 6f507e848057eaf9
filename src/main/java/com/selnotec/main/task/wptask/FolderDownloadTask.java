/*
 * Downloads a netdisk folder tree one child at a time. Progress is kept in a ChunkTracker that is
 * saved to the dir-download table, so an interrupted run can resume. checkPrecondition gets the
 * tracker from takeElapsed: saved state if there is any, otherwise a fresh full listing of the
 * folder. doDownload walks the tracker's items: it skips entries that are gone or have moved,
 * creates folders and empty files, and downloads the rest to ".ccTMP" work paths. finishChild then
 * moves each file to its final path. On failure the tracker is saved and resultCode tells why.
 * onSuccess finishes the folders only after every file is done, then deletes the saved state.
 */
package com.selnotec.main.task.wptask;

import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.database.NetdiskDirDownTable;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.objects.other.ChunkTracker;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.netdisk.SelectDirAllRequest;

import java.io.File;

public class FolderDownloadTask extends AbstractDownloadTask {
    /**
     * Assigned by takeElapsed; it stays null when neither saved state nor a listing could be
     * loaded.
     */
    private ChunkTracker tracker = null;

    public FolderDownloadTask(CoService service,
                              NetdiskListBackground backgroundMgr,
                              OfflineFileMgr fileMgr, String downId) {
        super(service, backgroundMgr, fileMgr, downId, "folder");
    }

    @Override
    protected boolean checkPrecondition() {
        if (!super.checkPrecondition()) {
            return false;
        }

        // takeElapsed yields 0 when a tracker is ready, 5 for a priority-0 item with no saved
        // state, and 1 when the listing fails.
        resultCode = takeElapsed();
        if (resultCode != 0) {
            AppLogger.logInfo("netDiskInfo",
                    "TASK_download-" + tag + ", onHandle, keyID=" + downloadItem.getTaskId()
                    + ", fail to init dir list. ret=" + resultCode);
            return false;
        }

        AppLogger.logInfo("netDiskInfo",
                "TASK_download-" + tag + ", onHandle, preCheck, " + tracker.describeState());
        return true;
    }

    @Override
    protected void doDownload() {
        // Resolves the root target directory and creates it before any child is processed.
        String _dirPath = resolveFilePath(true, true);
        startTimer();

        // Each pass either advances the tracker, returns, or stops on a nonzero taskState, so the
        // loop cannot spin on one item.
        while (!tracker.isFinished()) {
            if (taskState != 0) {
                return;
            }

            ChunkTracker.ChunkInfo item = tracker.getCurrentItem();
            TaskInfo fileInfo = backgroundMgr.findEntry(item.keyID);
            // A child missing from the cache is skipped with advance(true) instead of failing the
            // whole folder.
            if (null == fileInfo) {
                tracker.advance(true);
                AppLogger.logError("netDiskInfo",
                        "TASK_download-" + tag + ", onHandle, downloadChild, keyID=" + item.keyID
                        + ", file is not in cache.");
                continue;
            }

            // A child whose current parent key differs from the one recorded in the tracker has
            // moved since listing and is skipped.
            if (!fileInfo.getCurrentCode().equals(item.pKey)) {
                tracker.advance(true);
                AppLogger.logError("netDiskInfo",
                        "TASK_download-" + tag + ", onHandle, downloadChild, keyID=" + fileInfo.getTaskId()
                        + ", pKeyID not match. old=" + item.pKey + ", new=" + fileInfo.getCurrentCode());
                continue;
            }

            // bFlag true picks the work path (item.tag); bCreate makes the parent directories, the
            // folder itself, or an empty file for zero-size files.
            String _tagPath = resolveLocalPath(fileInfo, item, _dirPath, true, true);

            // Folders need no transfer: their directory now exists, and renaming or marking them
            // waits for onSuccess.
            if (fileInfo.getKind() != 0) {
                tracker.advance(false);
                tracker.setProgress(0, 0);
                AppLogger.logInfo("netDiskInfo",
                        "TASK_download-" + tag + ", onHandle, downloadChild, keyID=" + fileInfo.getTaskId()
                        + ", create folder.");
                continue;
            }

            // Zero-size files were created by resolveLocalPath; if that file is absent, the run
            // stops with resultCode 4.
            if (fileInfo.getFileSize() == 0) {
                File _tagFile = new File(_tagPath);
                if (_tagFile.exists()) {
                    finishChild(fileInfo, item, _dirPath);
                    tracker.advance(false);
                    tracker.setProgress(0, 0);
                    AppLogger.logInfo("netDiskInfo",
                            "TASK_download-" + tag + ", onHandle, downloadChild, keyID=" + fileInfo.getTaskId()
                            + ", 0L file.");
                    continue;
                } else {
                    resultCode = 4;
                    AppLogger.logError("netDiskInfo",
                            "TASK_download-" + tag + ", onHandle, downloadChild, keyID=" + fileInfo.getTaskId()
                            + ", fail to create 0L file.");
                    return;
                }
            }

            String rawUrl = cacheCloudFile(fileInfo);
            if (TextUtils.isEmpty(rawUrl)) {
                resultCode = 1;
                AppLogger.logError("netDiskInfo",
                        "TASK_download-" + tag + ", onHandle, downloadChild, keyID=" + fileInfo.getTaskId()
                        + ", cannot get wp download url.");
                return;
            }

            Downloader.DownloadParams dp = new Downloader.DownloadParams();
            dp.setFileSize(fileInfo.getFileSize());
            // Resumes the current child from the offset the tracker saved.
            dp.setDownedSize(tracker.getOffsetSize());
            setProgressListener(new ProgressListener() {
                @Override
                public boolean update(long done, long size, long step) {
                    // The change in the tracker's done size, not the child's own size, feeds the
                    // folder item's speed, so speed reflects progress over the whole folder.
                    long oldSize = tracker.getDoneSize();
                    tracker.setProgress(done, step);
                    long newSize = tracker.getDoneSize();
                    downloadItem.updateSpeed(newSize - oldSize, step);
                    backgroundMgr.queueRefresh(downloadItem.getTaskId());
                    return true;
                }
            });

            boolean result = false;
            TransferCheck tf = new TransferCheck() {
                @Override
                public boolean shouldContinue(long done, long size) {
                    return onProgress(done, size);
                }
            };
            try {
                result = Downloader.download(rawUrl, _tagPath, dp, tf, starter);
            } catch (Exception e) {
                resultCode = 4;
                AppLogger.logError("netDiskInfo",
                        "TASK_download-" + tag + ", onHandle, downloadChild, keyID=" + fileInfo.getTaskId()
                        + ", fail to down, error=" + e.getMessage());
            }

            if (result) {
                finishChild(fileInfo, item, _dirPath);
                tracker.advance(false);
                tracker.setProgress(0, 0);
                AppLogger.logInfo("netDiskInfo",
                        "TASK_download-" + tag + ", onHandle, downloadChild, keyID=" + fileInfo.getTaskId()
                        + ", download Success.");
                continue;
            }

            // Stores the bytes received for this child and saves the tracker so a later run
            // resumes mid-file; a code is set here only when none was set and the task is still
            // running.
            tracker.setProgress(dp.getDownedSize(), 0);
            service.getDataManager().getNetdiskDirDownTable().saveEntry(
                    downloadItem.getTaskId(), tracker);
            if (resultCode == 0 && taskState == 0) {
                resultCode = 4;
            }
            AppLogger.logError("netDiskInfo",
                    "TASK_download-" + tag + ", onHandle, downloadChild, keyID=" + fileInfo.getTaskId()
                    + ", fail to download, taskState=" + taskState
                    + ", ret=" + resultCode
                    + ", downInfo=" + tracker.describeState());
            return;
        }

        // Reached only when every tracker item has been processed.
        success = true;
        resultCode = 0;
    }

    @Override
    protected void onSuccess() {
        NetdiskDirDownTable dirTable = service.getDataManager().getNetdiskDirDownTable();
        // Folders are finished only here, after all files inside them have been moved, and the
        // saved state is then removed.
        if (success) {
            String _dirPath = resolveFilePath(true, false);
            HashList<String, ChunkTracker.ChunkInfo> files = tracker.getItems();
            for (int i = 0; i < files.size(); ++i) {
                ChunkTracker.ChunkInfo item = files.getAt(i);
                TaskInfo fileInfo = backgroundMgr.findEntry(item.keyID);
                if (fileInfo == null || fileInfo.getKind() == 0) {
                    continue;
                }
                finishChild(fileInfo, item, _dirPath);
            }
            dirTable.deleteByKeyString(downloadItem.getTaskId());
        } else {
            // On failure the tracker is kept for resuming; a null tracker means loading failed and
            // there is nothing to save.
            if (null != tracker) {
                dirTable.saveEntry(downloadItem.getTaskId(), tracker);
            }
        }
        super.onSuccess();
    }

    private int takeElapsed() {
        NetdiskDirDownTable dirTable = service.getDataManager().getNetdiskDirDownTable();
        tracker = new ChunkTracker(backgroundMgr, downloadItem);
        // Saved state from an earlier run takes priority over fetching a new listing.
        if (dirTable.loadEntry(tracker)) {
            return 0;
        }

        tracker = null;
        // A priority-0 item with no saved state returns 5 without requesting a listing.
        if (downloadItem.getPriority() == 0) {
            return 5;
        }

        HashList<String, TaskInfo> items = convertWpFileListOpt(
                SelectDirAllRequest.selectDirAll(service, fileMgr, downloadItem),
                downloadItem.isAutoStart(), downloadItem.getTaskId());
        if (items == null) {
            return 1;
        }

        tracker = new ChunkTracker(backgroundMgr, downloadItem);
        // Entries pass through a UniqueList before the asynchronous save.
        UniqueList<TaskInfo> filters = new UniqueList<TaskInfo>();
        int size = items.size();
        for (int i = 0; i < size; ++i) {
            filters.add(items.getAt(i));
        }
        service.getObjectManager().saveNetdiskFilesAsync(filters);
        tracker.loadTasks(items);
        return 0;
    }

    /**
     * bFlag true picks the work path (tag) and false picks the final path (tag2). If the chosen
     * one is empty, a folder falls back to the other, but a file does not. Otherwise a unique name
     * is built under the parent item's tag2, or tag, or dirPath. Any newly chosen path is stored
     * on the item and the tracker is saved.
     */
    private String resolveLocalPath(TaskInfo fileInfo,
                                    ChunkTracker.ChunkInfo item, String dirPath,
                                    boolean bFlag, boolean bCreate) {
        String tagPath = bFlag ? item.tag : item.tag2;
        boolean isFile = fileInfo.getKind() == 0;
        boolean bSave = false;
        if (TextUtils.isEmpty(tagPath)) {
            if (!isFile) {
                if (bFlag) {
                    tagPath = item.tag2;
                } else {
                    tagPath = item.tag;
                }
            }

            if (!TextUtils.isEmpty(tagPath)) {
                bSave = true;
            }
        }

        if (TextUtils.isEmpty(tagPath)) {
            String _dirPath = dirPath;
            // The parent's paths are used only when the parent is itself an item in the tracker,
            // not the root task.
            if (!item.pKey.equals(downloadItem.getTaskId())
                    && tracker.getItem(item.pKey) != null) {
                ChunkTracker.ChunkInfo parentItem = tracker.getItem(item.pKey);
                if (!TextUtils.isEmpty(parentItem.tag2)) {
                    _dirPath = parentItem.tag2;
                } else if (!TextUtils.isEmpty(parentItem.tag)) {
                    _dirPath = parentItem.tag;
                }
            }

            // e.g. file "a.txt" gets a unique "a.txt.ccTMP" as its work path and a unique "a.txt"
            // as its final path; folders never get the suffix.
            boolean needTemp = isFile && bFlag;
            String tagName = FileUtils2.uniqueFileName(_dirPath, fileInfo.getFileName()
                    + (needTemp ? ".ccTMP" : ""));
            tagPath = new File(_dirPath, tagName).getAbsolutePath();
            bSave = true;
        }

        if (bSave) {
            if (bFlag) {
                item.tag = tagPath;
            } else {
                item.tag2 = tagPath;
            }
            service.getDataManager().getNetdiskDirDownTable().saveEntry(downloadItem.getTaskId(), tracker);
        }

        File _tagFile = new File(tagPath);
        // Parent directories are created even when bCreate is false, so renaming into the final
        // path has a target directory.
        _tagFile.getParentFile().mkdirs();
        if (bCreate && !_tagFile.exists()) {
            // Only zero-size files are created here; non-empty files are written by Downloader.
            if (isFile && (fileInfo.getFileSize() == 0)) {
                try {
                    _tagFile.createNewFile();
                } catch (Exception e) {}
            }

            if (!isFile) {
                _tagFile.mkdirs();
            }
        }
        return tagPath;
    }

    private void finishChild(TaskInfo fileInfo,
                             ChunkTracker.ChunkInfo item, String dirPath) {
        // Resolves the work path and then the final path; the second call may pick and save a new
        // unique final name.
        String _tmpPath = resolveLocalPath(fileInfo, item, dirPath, true, false);
        String _tagPath = resolveLocalPath(fileInfo, item, dirPath, false, false);

        boolean success = true;
        if (fileInfo.getKind() == 0) {
            File _tmpFile = new File(_tmpPath);
            File _tagFile = new File(_tagPath);
            // Folders count as finished without a rename.
            success = _tmpFile.renameTo(_tagFile);
        }

        // a file that could not be moved stays at its temporary path
        if (!success) {
            item.tag2 = _tmpPath;
        }
        // Clearing the work path means a folder's later lookups fall back to tag2, while a file
        // would get a new work path.
        item.tag = "";

        // Only entries still in phase 0 are moved to phase 2 with tag2 as their local path, then
        // saved and refreshed.
        if (fileInfo.getPhase() == 0) {
            fileInfo.resetProgress(true);
            fileInfo.setPhase(2);
            fileInfo.setLocalPath(item.tag2);
            fileInfo.save();
            backgroundMgr.queueRefresh(fileInfo.getTaskId());
        }
    }
}
