/*
 * Downloads a single file, or every item of a folder, described by a ChatMessage2 into the
 * download directory, resuming from the offset saved on that message. execute() calls
 * downloadAll() up to four times. Each call builds the item list (web listing first, then NS
 * listing), maps the saved offset to an item and a byte position, fetches each item into a
 * temporary path and renames it to a unique final name. Progress, the per-item temporary path and
 * the main path are kept on the message in receiveTime, encryptFlag, summary and extra, where
 * parseBreakpoint, resolveFilePath and initMainFilePath read them back. attach() turns resultCode
 * into notifications, an optional chat message and a state update.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.net.Downloader.DownloadParams;
import com.selnotec.main.objects.ChatTarget;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.objmgr.background.WebFileListBg;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.parser.binary.FileEntry;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.ImDownLoadFileOpt;
import com.selnotec.main.offlinefile.netdisk.ImSelectDirAllOpt;
import com.selnotec.main.chatMsg.ChatMessage;
import com.selnotec.main.chatMsg.ChatMessage2;
import com.selnotec.main.protocol.SendChatProtocol;
import com.selnotec.main.task.taskMgr.StateTask;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class WebFileDownloadTask extends StateTask {
    private CoService coService = null;
    private WebFileListBg fileObjMgr = null;
    private OfflineFileMgr offlineFileMgr = null;
    private ChatMessage2 webFile = null;
    /**
     * Derived from durationSec == 0; it selects a directory listing over the single-item list and
     * builds local paths under mainFilePath plus each item's subPath.
     */
    private boolean isFolder = false;
    /**
     * Null means not built yet. Both init methods return early once it is set, so retries within
     * one execute() reuse the list; only execute() resets it.
     */
    private LinkedList<FileItem> fileList = null;
    private String mainFilePath = null;
    private TransferCheck progressListener = null;
    /**
     * Offset space: each item occupies fileSize + 10, so item k starts at the sum of (size + 10)
     * over earlier items. The listener adds 10 plus the bytes transferred to this base.
     */
    private long baseOffset = 0L;
    /**
     * Denominator for the percentage, set to the message's timestamp (total size) plus 10 per
     * item, matching the offset space above.
     */
    private long totalSize = 0L;
    /**
     * Set by the progress listener when space runs short; it stops the retry loop and makes
     * attach() send 102.
     */
    private boolean lowStorage = false;
    /**
     * Meaning 1 success, 2 when state is 3, 3 when state is 0, 4 when state is 1; it stays -1 if
     * the final state is anything else.
     */
    private int resultCode = -1;

    public WebFileDownloadTask(CoService coService, OfflineFileMgr offlineFileMgr, ChatMessage2 webFile) {
        super("" + webFile.getChatId());
        // This is a process-wide system property, so it turns off keep-alive for every HTTP
        // connection in the app, not just this task's.
        System.setProperty("http.keepAlive", "false");
        this.coService = coService;
        this.fileObjMgr = this.coService.getObjectManager().getCloudBG();
        this.offlineFileMgr = offlineFileMgr;
        this.webFile = webFile;
        this.isFolder = webFile.getDurationSec() == 0;
        AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, nsID= " + webFile.getSessionType() + ", fileType= " + webFile.getDurationSec() + ", fileSize= " + webFile.getTimestamp() + ", fileSizeStr= " + webFile.getRemoteUrl() + ", fileDoneSize= " + webFile.getReceiveTime());
    }

    @Override
    public void execute() {
        // Forces the item list to be rebuilt once per execute(), while retries inside the loop
        // below reuse it.
        this.fileList = null;

        boolean resultCode = false;
        int i = -1;
        // i starts at -1 and is incremented before each call, so downloadAll() runs at most four
        // times (i = 0..3). The loop stops early on success, when state leaves 0, or when the
        // listener flagged low storage.
        while ((!resultCode) && (this.state == 0) && (i < 3) && (!this.lowStorage)) {
            i++;
            resultCode = downloadAll();
            AppLogger.logDebug("offlineFile", "CCDownloadWebFileTask, onHandle, result=" + resultCode + ", state=" + this.state);
        }
        if (resultCode) {
            this.resultCode = 1;
        } else {
            // Failure is classified by the task state at the end: state 3 maps to 2, state 0
            // (retries exhausted) to 3, and state 1 to 4.
            i = this.state;
            if (i != 3) {
                switch (i) {
                    case 0:
                        this.resultCode = 3;
                        break;
                    case 1:
                        this.resultCode = 4;
                        break;
                }
            } else {
                this.resultCode = 2;
            }
        }
    }

    private boolean downloadAll() {
        // The web listing fails, leaving fileList null, when a folder has extId 0 or its listing
        // throws or returns null; only then is the NS listing tried. For a non-folder both build
        // the same single item.
        if ((!initFileListFromWeb()) &&

                (!initFileListFromNs())) {

            return false;
        }
        // Returns {item index, start offset of that item, bytes already downed in it}; all three
        // are zero when nothing was saved.
        long[] breakpoint = parseBreakpoint();

        int i = (int) breakpoint[0];
        this.baseOffset = breakpoint[1];
        long startOffset = breakpoint[2];

        // Example: two items of 100 and 200 bytes with timestamp 300 give totalSize 300 + 2*10 =
        // 320.
        this.totalSize = (this.webFile.getTimestamp() + this.fileList.size() * 10L);
        initMainFilePath();
        // With the main temporary path gone there is nothing on disk to resume, so downloading
        // restarts at item 0 with no downed bytes.
        if (!new File(this.mainFilePath).exists()) {
            startOffset = 0L;
            i = 0;
        }
        String finalPath = "";

        initProgressListener();

        // The state is checked before every item, so a stop or cancel takes effect at the next
        // item boundary, and the listener also ends a running transfer.
        while (i < this.fileList.size()) {
            if (this.state != 0) {
                return false;
            }
            String localPath = this.coService.getSettingsStore().getDirPath("U_DOWNLOAD");
            FileItem item = this.fileList.get(i);

            // Folder items go under mainFilePath, extended by their subPath when the listing gave
            // one; single files use the download directory.
            if (this.isFolder) {
                if (TextUtils.isEmpty(item.getSubPath())) {
                    localPath = this.mainFilePath;
                } else {
                    localPath = this.mainFilePath + item.getSubPath();

                }
            }
            DownloadParams downloadParams = new DownloadParams();
            downloadParams.setFileSize(item.fileSize);
            downloadParams.setDownedSize(startOffset);

            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, DOWN_OPT_START, SeqID=" + i + ", fileID= " + item.fileId + ", fileSize= " + item.fileSize);
            String filePath;
            // Items with nonzero dirLevel are written straight to their final location. Others go
            // through resolveFilePath, which reuses or creates a temporary path saved in summary.
            if (item.dirLevel != 0) {
                if (TextUtils.isEmpty(item.getSubPath())) {
                    filePath = localPath + item.fileName;

                } else {
                    filePath = localPath;

                }
            } else {
                filePath = resolveFilePath(item.fileName, localPath);

            }
            // A folder item must resolve inside the parent of mainFilePath, and a single file
            // inside the download directory; otherwise the attempt fails before anything is
            // written.
            String basePath = this.isFolder ? new File(this.mainFilePath).getParent() : localPath;
            if (!isWithinDirectory(basePath == null ? "" : basePath, filePath)) {
                AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, DOWN_OPT_END, SeqID= " + i + ", fileID= " + item.fileId + ", download fail reason: invalid local path.");
                return false;
            }

            // Empty files are only created locally; everything else is fetched from the server
            if ((item.fileSize == 0L) || (item.fileSize > 51200L)) {
                // Result [0] true means the item was a zero-size file created locally; [1] true
                // means it still has to be downloaded. An item over 51200 bytes returns {false,
                // true}, so it falls through to a normal download.
                boolean[] emptyResult = processEmptyFile(item, filePath);
                if (emptyResult[0]) {
                    // processEmptyFile already advanced receiveTime by 10, so the next item's base
                    // is taken from it.
                    this.baseOffset = this.webFile.getReceiveTime();
                    finalPath = moveToFinalPath(item.fileName, localPath, filePath);
                    startOffset = 0L;
                    i++;
                    continue;
                }
                // A zero-size item whose file could not be created ends this attempt with false.
                if (!emptyResult[1]) {
                    if ((this.state != 0) || (item.fileSize == 0L)) {
                        return false;
                    }
                    i++;
                    continue;
                }
            }
            BaseOpt.FileInfo fileInfo = new BaseOpt.FileInfo(item.fileId, item.fileName, item.fileType, item.fileSize);


            // The item's retryLimit is passed through here. For web-listed items it holds the
            // listing's item ID; for other items it holds the constructor's last argument.
            String downloadUrl = ImDownLoadFileOpt.execute(this.coService, this.offlineFileMgr, this.webFile.getSessionType(), item.retryLimit, "" + this.webFile.getDirection(), 1, fileInfo);
            if ((downloadUrl == null) || (downloadUrl.equals(""))) {
                AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, DOWN_OPT_END, SeqID= " + i + ", fileID= " + item.fileId + ", download fail reason: get download url fail.");

                return false;
            }
            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, getDownloadUrlFromWP, SeqID= " + i + ", OK. urlLen= " + downloadUrl.length() + ", downedSize= " + downloadParams.getDownedSize() + ", fileSize= " + downloadParams.getFileSize());

            try {
                // downloadParams carries the resume position (startOffset) and file size. Passing
                // the starter lets the transfer follow task control, and the listener can stop it
                // by returning false.
                boolean result = Downloader.download(downloadUrl, filePath, downloadParams, this.progressListener, this.starter);
                if (!result) {
                    AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, CCHttp Download End, SeqID= " + i + ", fileID= " + item.fileId + ", fail. download fail reason : CCHttp Download fail. result= " + this.resultCode);


                    // Saves the position reached. Example: base 110 and 40 bytes downed give 160,
                    // which parseBreakpoint maps back to item 1 with 40 bytes downed.
                    long failOffset = this.baseOffset + 10L + downloadParams.getDownedSize();
                    this.webFile.setReceiveTime(failOffset);
                    this.webFile.deleteRecord();
                    return false;
                }
                AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, CCHttp Download, SeqID= " + i + ", OK. fileSize= " + downloadParams.getFileSize());
                finalPath = moveToFinalPath(item.fileName, localPath, filePath);
                // Advances past this item's slot. Example: base 0 and a 100-byte item give 110,
                // the start of the next item.
                this.baseOffset = this.baseOffset + 10L + item.fileSize;
                this.webFile.setReceiveTime(this.baseOffset);
                // Clearing summary makes resolveFilePath create a fresh temporary path for the
                // next top-level item instead of reusing this one.
                this.webFile.setSummary("");
                this.webFile.deleteRecord();
                AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, CCHttp Download End, SeqID= " + i + ", fileID= " + item.fileId + ", OK.");
                Thread.sleep(300L);
                // Only the first resumed item starts mid-file; every later item starts at byte 0.
                startOffset = 0L;
            } catch (Exception ex) {
                ex.printStackTrace();
                AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, DOWN_OPT_END, SeqID= " + i + ", fileID=" + item.fileId + ", fail. download fail reason : Exception_" + ex.getMessage());


                long failOffset = this.baseOffset + 10L + downloadParams.getDownedSize();
                this.webFile.setReceiveTime(failOffset);
                this.webFile.deleteRecord();

                return false;
            }
            i++;
        }
        // For a single file the main path becomes the renamed final path and is stored in extra,
        // which attach() later uses for the media scan.
        if (!this.isFolder) {
            this.mainFilePath = finalPath;
            this.webFile.setExtra(this.mainFilePath);
            this.webFile.deleteRecord();
        }
        return true;
    }

    /**
     * Builds the item list from the NS service. A single file becomes one item built from the
     * message's own fields; a folder is listed through ImDownLoadFileOpt.executeParse.
     */
    private boolean initFileListFromNs() {
        if (this.fileList != null) {
            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, initDownFileListByNSServer, STEP_1, nsID= " + this.webFile.getSessionType() + ", fileListSize= " + this.fileList.size() + ", OK. already exists.");

            return true;
        }

        this.fileList = new LinkedList<>();
        if (!this.isFolder) {
            // Maps text to fileId, path to fileName and displayName, flags to fileType and
            // timestamp to fileSize, with 10000 as both timeout and retryLimit.
            FileItem singleItem = new FileItem(this.webFile.getText(), this.webFile.getPath(), this.webFile.getFlags(), this.webFile.getTimestamp(), this.webFile.getPath(), 10000);

            this.fileList.add(singleItem);

            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, initDownFileListByNSServer, STEP_1, nsID= " + this.webFile.getSessionType() + ", OK. WebFile is not folder.");

            return true;
        }
        BaseOpt.FileInfo folderInfo = new BaseOpt.FileInfo(this.webFile.getText(), this.webFile.getDirPath(), this.webFile.getFlags(), this.webFile.getSendTime());

        LinkedList<FileEntry> entries = ImDownLoadFileOpt.executeParse(this.coService, this.offlineFileMgr, this.webFile.getSessionType(), 10000, "" + this.webFile.getDirection(), 1, folderInfo);

        if (entries == null) {
            // Resetting to null lets the next attempt list again instead of treating an empty list
            // as built.
            this.fileList = null;


            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, initDownFileListByNSServer, STEP_1, nsID= " + this.webFile.getSessionType() + ", fail. Folder runs getDirFileInfo interface fails.");
            return false;
        }
        for (int i = 0; i < entries.size(); i++) {
            FileEntry entry = entries.get(i);
            // The entry's dirId goes into the timeout slot, so it also becomes this item's
            // retryLimit for ImDownLoadFileOpt.execute.
            FileItem item = new FileItem(entry.fileId, entry.fileName, entry.createTime, entry.fileSize, entry.relativePath, entry.dirId);
            this.fileList.add(item);
        }

        AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, initDownFileListByNSServer, STEP_1, nsID= " + this.webFile.getSessionType() + ", fileListSize=" + this.fileList.size() + ", OK. Folder runs getDirFileInfo interface successfully.");
        return true;
    }

    /**
     * Builds the item list from the web directory listing (ImSelectDirAllOpt) and gives each item
     * a subPath. It returns false with fileList null when the listing cannot be used.
     */
    private boolean initFileListFromWeb() {
        boolean success = true;

        if (this.fileList != null) {
            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, initDownFileListByWebServer, STEP_1, nsID= " + this.webFile.getSessionType() + ", fileListSize= " + this.fileList.size() + ", OK. already exists.");

            return true;
        }

        this.fileList = new LinkedList<>();
        if (!this.isFolder) {
            FileItem singleItem = new FileItem(this.webFile.getText(), this.webFile.getPath(), this.webFile.getFlags(), this.webFile.getTimestamp(), this.webFile.getPath(), 10000);

            this.fileList.add(singleItem);

            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, initDownFileListByWebServer, STEP_1, nsID= " + this.webFile.getSessionType() + ", OK. WebFile is not a folder.");

            return true;
        }
        // Without an extId there is no listing to request, so this returns false and downloadAll()
        // falls back to the NS listing.
        if (this.webFile.getExtId() == 0) {
            this.fileList = null;
            success = false;
        } else {
            List<com.selnotec.main.offlinefile.download.FileItem> dirItems;
            try {
                dirItems = ImSelectDirAllOpt.execute(this.coService, this.offlineFileMgr, this.webFile.getExtId(), String.valueOf(this.webFile.getDirection()), this.webFile.getSessionType());
            } catch (Exception e) {
                this.fileList = null;
                return false;
            }
            if (dirItems == null) {
                this.fileList = null;
                return false;
            }
            // Entries are indexed by owner ID for the path walk below, and all item IDs are
            // collected in uniqueList.
            HashList hashList = new HashList<>();
            UniqueList uniqueList = new UniqueList<>();
            for (com.selnotec.main.offlinefile.download.FileItem dirItem : dirItems) {
                hashList.putLast(dirItem.getOwnerId(), dirItem);
                uniqueList.add(dirItem.getItemId());
            }
            for (int i = 0; i < dirItems.size(); i++) {
                com.selnotec.main.offlinefile.download.FileItem dirItem = dirItems.get(i);
                FileItem netDiskFileItem = new FileItem(dirItem.getPath(), dirItem.getName(), dirItem.getFolderFlag(), dirItem.getFileSize(), "", 10000);

                // The listing's item ID replaces the default retryLimit of 10000 and is later
                // passed to ImDownLoadFileOpt.execute.
                netDiskFileItem.setRetryLimit(dirItem.getItemId());
                StringBuilder pathBuilder = new StringBuilder();
                if ((dirItem.getFileType() != 0) && (uniqueList.equals(dirItem.getOwnerId())))
                    continue;
                // A nonzero fileType becomes dirLevel, so downloadAll() writes the item straight
                // under its folder path instead of through a temporary file.
                netDiskFileItem.dirLevel = dirItem.getFileType();

                // Build the relative folder path by walking up through the parent entries
                while (dirItem != null) {
                    if (dirItem.getFileType() != 0) {
                        pathBuilder.insert(0, dirItem.getName() + File.separator);
                    }
                    // The walk continues until hashList.get returns null; every entry visited with
                    // a nonzero fileType adds its name and a separator to the front of the path.
                    dirItem = (com.selnotec.main.offlinefile.download.FileItem) hashList.get(dirItem.getItemId());

                }

                // An item whose walk added no names keeps subPath "", so downloadAll() places it
                // directly under mainFilePath.
                if (!TextUtils.isEmpty(pathBuilder.toString())) {
                    netDiskFileItem.setSubPath(pathBuilder.toString());
                }
                this.fileList.add(netDiskFileItem);
            }
            AppLogger.logInfo("netDiskInfo", "DOWN_OPT_01_initFileListByWP, nsID=" + this.webFile.getSessionType() + ", fileListSize=" + this.fileList.size() + ", OK. Folder runs getAllDirInfo interface successfully.");
        }
        return success;
    }

    /**
     * Maps receiveTime back to a position. Example with sizes 100 and 200: offset 60 falls in item
     * 0, whose slot ends at 110, giving {0, 0, 50} after removing the 10-unit header. Offset 160
     * passes 110 and gives {1, 110, 40}.
     */
    private long[] parseBreakpoint() {
        long[] breakpoint = new long[3];

        breakpoint[0] = 0L;
        breakpoint[1] = 0L;
        breakpoint[2] = 0L;
        long receivedOffset = this.webFile.getReceiveTime();
        if (receivedOffset == 0L) {
            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, parseBreakpoint, STEP_2, nsID= " + this.webFile.getSessionType() + ", ST. result=[0,0,0].");
        } else {
            int i = 0;
            long fileStart = 0L;
            while (i < this.fileList.size()) {
                long fileEnd = fileStart + this.fileList.get(i).fileSize + 10L;
                if (fileEnd >= receivedOffset) {
                    breakpoint[0] = i;
                    breakpoint[1] = fileStart;
                    breakpoint[2] = (receivedOffset - fileStart);
                    // The first 10 units of each slot are the per-item header, so they are
                    // subtracted only when the offset has passed them.
                    if (breakpoint[2] >= 10L) {
                        breakpoint[2] -= 10L;
                    }
                    AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, parseBreakpoint, STEP_2, nsID= " + this.webFile.getSessionType() + ", MID. result=" + Arrays.toString(breakpoint) + ".");

                    return breakpoint;
                }
                i++;
                fileStart = fileEnd;
            }
            // An offset beyond every slot leaves the array at zeros, so the download restarts from
            // the beginning.
            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, parseBreakpoint, STEP_2, nsID= " + this.webFile.getSessionType() + ", ED. result=" + Arrays.toString(breakpoint) + ".");
        }
        return breakpoint;
    }

    /**
     * Resolution order: the field, then the message's extra, then a new temporary path in the
     * download directory that is saved to extra.
     */
    private void initMainFilePath() {
        if ((this.mainFilePath == null) || (this.mainFilePath.equals(""))) {
            this.mainFilePath = this.webFile.getExtra();
            if ((this.mainFilePath == null) || (this.mainFilePath.equals(""))) {
                AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, initMainFilePath, STEP_3, nsID= " + this.webFile.getSessionType() + ", create packed main path.");

                this.mainFilePath = createMainPath(this.webFile.getPath(), null);

                this.webFile.setExtra(this.mainFilePath);
                // For a single file the same path is put in summary, so resolveFilePath uses it as
                // that item's temporary file.
                if (this.webFile.getDurationSec() != 0) {
                    this.webFile.setSummary(this.mainFilePath);
                }
                this.webFile.deleteRecord();
            } else {
                AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, initMainFilePath, STEP_3, nsID= " + this.webFile.getSessionType() + ", already in webFile param.");
            }
        } else {
            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, initMainFilePath, STEP_3, nsID= " + this.webFile.getSessionType() + ", already exists.");
        }
    }

    private void initProgressListener() {
        if (this.progressListener != null) {
            return;
        }
        // Created once and reused across retries. It reports at most once per second and otherwise
        // only tells the transfer whether the state is still 0.
        this.progressListener = new TransferCheck() {
            private long lastCheckTime = System.currentTimeMillis();

            @Override
            public boolean shouldContinue(long transferred, long total) {
                if (isIntervalElapsed()) {
                    long fileOffset = WebFileDownloadTask.this.baseOffset + 10L + transferred;
                    // Example: base 0, 50 bytes transferred and totalSize 320 give offset 60 and
                    // 6000 / 320 = 18 percent. The cap at 100 covers offsets past the estimated
                    // total.
                    int percent = (int) ((100L * fileOffset) / WebFileDownloadTask.this.totalSize);
                    if (percent >= 100) {
                        percent = 100;
                    }
                    WebFileDownloadTask.this.webFile.setReceiveTime(fileOffset);
                    // An update is dispatched only when the whole percentage changes, not on every
                    // one-second tick.
                    boolean changed = WebFileDownloadTask.this.webFile.getEncryptFlag() != percent;
                    WebFileDownloadTask.this.webFile.setEncryptFlag(percent);
                    if (changed) {
                        WebFileDownloadTask.this.fileObjMgr.dispatchUpdate(WebFileDownloadTask.this.webFile);
                    }
                    // Free space is checked only on reporting ticks; a shortfall both stops this
                    // transfer and ends the retry loop in execute().
                    if (!WebFileDownloadTask.this.hasEnoughSpace()) {
                        WebFileDownloadTask.this.lowStorage = true;
                        return false;
                    }
                }
                return WebFileDownloadTask.this.state == 0;
            }

            boolean isIntervalElapsed() {
                long now = System.currentTimeMillis();
                if (now - this.lastCheckTime < 1000L) {
                    return false;
                }
                this.lastCheckTime = now;
                return true;
            }
        };
    }

    /**
     * Returns "" for an empty name or a path that escapes the base directory. Otherwise it
     * reserves a free temporary name and creates its parent directories.
     */
    private String createMainPath(String fileName, String localPath) {
        if ((fileName == null) || (fileName.equals(""))) {
            return "";
        }
        String result = localPath == null ? this.coService.getSettingsStore().getDirPath("U_DOWNLOAD") : localPath;

        String filePath = PathUtil.getTmpFullPath(result, fileName);
        if (!isWithinDirectory(result, filePath)) {
            return "";
        }

        // Everything up to the last "/" is the parent directory, created so the download can open
        // the file.
        new File(filePath.substring(0, filePath.lastIndexOf("/"))).mkdirs();
        return filePath;
    }

    /**
     * Both paths are canonicalised first, so ".." segments and links are resolved before the
     * comparison. Adding the separator stops "/sd/Download2/x" from matching base "/sd/Download".
     */
    private static boolean isWithinDirectory(String basePath, String path) {
        if ((basePath == null) || (path == null)) {
            return false;
        }
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reusing the path saved in summary lets a resumed item continue in the same temporary file; a
     * newly created path is saved there for later attempts.
     */
    private String resolveFilePath(String fileName, String localPath) {
        if ((fileName == null) || (localPath == null)) {
            return "";
        }
        String filePath = this.webFile.getSummary();
        if ((filePath == null) || (filePath.equals(""))) {
            filePath = createMainPath(fileName, localPath);

            this.webFile.setSummary(filePath);
        }
        return filePath;
    }

    /**
     * Returns {created locally, still needs download}: {true, false} for a created empty file,
     * {false, false} when it could not be created, and {false, true} for any item with a nonzero
     * size.
     */
    private boolean[] processEmptyFile(FileItem fileItem, String filePath) {
        boolean[] result = new boolean[2];

        result[0] = false;
        result[1] = true;
        if (fileItem.fileSize == 0L) {
            AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, processUnDownloadStep, STEP_5, emptyFileProcss, fileID= " + fileItem.fileId);

            touchFile(filePath);
            if (!new File(filePath).exists()) {
                result[1] = false;
                return result;
            }
            // Each empty item still occupies its 10-unit header slot. Example: receiveTime 110 and
            // totalSize 320 give 120 and 12 percent.
            this.webFile.setReceiveTime(this.webFile.getReceiveTime() + 10L);
            this.webFile.setEncryptFlag((int) (this.webFile.getReceiveTime() * 100L / this.totalSize));
            this.webFile.setSummary("");
            this.webFile.deleteRecord();
            this.fileObjMgr.dispatchUpdate(this.webFile);
            result[0] = true;
            result[1] = false;
            return result;
        }
        return result;
    }

    /**
     * Renames a finished temporary file to a unique name in the target directory. A missing file,
     * a directory, or a target outside that directory leaves the temporary path as the result.
     */
    private String moveToFinalPath(String fileName, String localPath, String tempPath) {
        if ((fileName == null) || (fileName.equals("")) || (tempPath == null)) {
            return "";
        }
        File tempFile = new File(tempPath);
        if ((!tempFile.exists()) || (tempFile.isDirectory())) {
            return tempPath;
        }
        String targetDir = localPath == null ? this.coService.getSettingsStore().getDirPath("U_DOWNLOAD") : localPath;

        String finalPath = PathUtil.getUniqueFilePath(targetDir, fileName);
        if (!isWithinDirectory(targetDir, finalPath)) {
            return tempPath;
        }
        tempFile.renameTo(new File(finalPath));
        return finalPath;
    }

    /**
     * A path ending in "/" is made as a directory; any other path becomes an empty file.
     * createNewFile leaves an existing file in place.
     */
    private void touchFile(String filePath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        try {
            if (filePath.endsWith("/")) {
                file.mkdirs();
            } else {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after execute() and reports the outcome. Success shows a notification and may post a
     * chat message; result 3 shows a failure notification; every outcome stores resultCode as the
     * content type.
     */
    @Override
    public void attach(Context context) {
        AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, onTaskFinishNotify, nsID= " + this.webFile.getSessionType() + ", result= " + this.resultCode + ", state= " + this.webFile.getContentType() + ", fileType= " + this.webFile.getDurationSec() + ", fileSize= " + this.webFile.getTimestamp() + ", fileSizeStr= " + this.webFile.getRemoteUrl());
        ChatMessage chatMessage;
        if (this.resultCode == 1) {
            NotifyManager.showFileTransfer(this.coService, this.webFile, true);
            // A chat message is created only when the sender type is neither this session's msgKey
            // nor 5, and ChatTarget.parseType of the session ID is 0.
            if ((this.webFile.getSenderType() != this.coService.getSessionState().msgKey) && (this.webFile.getSenderType() != 5) && (ChatTarget.parseType(this.webFile.getSessionId()) == 0)) {
                chatMessage = this.fileObjMgr.createChatMessage(this.webFile);
                if (chatMessage != null) {
                    this.coService.getChatMsgManager().receiveMsgNow(chatMessage);
                    SendChatProtocol.sendChatMsg(this.coService, this.webFile.getSessionId(), chatMessage);

                    this.coService.getSendingMsgManager().addSendMsg(this.webFile.getSessionId(), chatMessage);
                }
            }
            // For durationSec 2 the media scanner is asked to scan both the downloaded file path
            // and the external storage root.
            if (this.webFile.getDurationSec() == 2) {
                this.coService.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + this.webFile.getExtra())));
                this.coService.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } else if (this.resultCode == 3) {
            NotifyManager.showFileTransfer(this.coService, this.webFile, false);
        }
        this.webFile.setContentType(this.resultCode);
        this.webFile.deleteRecord();
        // No update or state command is sent when the task ended in state 3; otherwise the flag is
        // 102 if storage ran short, else 0.
        if (this.state != 3) {

            this.fileObjMgr.dispatchUpdate(this.webFile);
            fileObjMgr.sendStateCommandFlag(this.webFile, true, this.lowStorage ? 102 : 0);
        }
        AppLogger.logInfo("offlineFile", "CCDownloadWebFileTask, onTaskFinishNotify, notify, webfile= " + this.webFile.getPath() + ", downState= " + this.resultCode);
    }

    /**
     * Estimated bytes still to fetch, clamped at 0 because receiveTime includes the 10-unit header
     * slots and can exceed the total size.
     */
    public long getRemainingSize() {
        long remaining = this.webFile.getTimestamp() - this.webFile.getReceiveTime();
        if (remaining < 0L) {
            remaining = 0L;
        }
        return remaining;
    }

    /**
     * Keeps a 20 MiB reserve. Example: 100 MiB free leaves 80 MiB, which passes only if more than
     * 80 MiB is not still needed.
     */
    private boolean hasEnoughSpace() {
        long freeSpace = this.coService.getSettingsStore().getAvailableSpace();
        long availableSpace = freeSpace - 20L * 1024 * 1024;
        return availableSpace >= 0L && availableSpace > this.getRemainingSize();
    }

    /**
     * One entry of the download list, built from either listing. subPath is the folder path
     * relative to mainFilePath, and dirLevel selects between a direct path and a temporary path.
     */
    private static class FileItem {
        String fileId = null;
        String fileName = null;
        String displayName = null;
        int fileType = 0;
        int timeout = 0;
        long fileSize = 0L;
        int dirLevel = 0;
        String subPath = "";
        int retryLimit = 0;

        FileItem(String fileId, String fileName, int fileType, long fileSize, String displayName, int timeout) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.fileType = fileType;
            this.fileSize = fileSize;
            this.displayName = displayName;
            this.timeout = timeout;
            // retryLimit defaults to the timeout argument; only web-listed items overwrite it with
            // their item ID.
            this.retryLimit = timeout;
        }

        void setSubPath(String subPath) {
            this.subPath = subPath;
        }

        String getSubPath() {
            return this.subPath;
        }

        void setRetryLimit(int value) {
            this.retryLimit = value;
        }
    }

    /**
     * Builds collision-free local paths by inserting "(n)" before the extension.
     */
    public static class PathUtil {
        /**
         * Splits a name into base and suffix. Examples: "a.txt" gives {"a", ".txt"}, "dir/" gives
         * {"dir", "/"} and "readme" gives {"readme", ""}.
         */
        static String[] splitExtension(String name) {

            if ((name == null) || (name.equals(""))) {
                return null;
            }
            boolean isDirectory = (name.endsWith("/")) || (name.endsWith("\\"));
            boolean hasExtension = name.lastIndexOf(".") != -1;

            String baseName;
            String extension;
            if (isDirectory) {
                baseName = name.substring(0, name.length() - 1);
                extension = "/";
            } else if (hasExtension) {
                baseName = name.substring(0, name.lastIndexOf("."));
                extension = name.substring(name.lastIndexOf("."));
            } else {
                baseName = name;
                extension = "";
            }
            return new String[]{baseName, extension};
        }

        /**
         * localPath is concatenated directly, so it must end with a separator. Example: "/d/" and
         * "a.txt" give "/d/a.txt.ccTMP", then "/d/a(1).txt.ccTMP" if that exists. A directory name
         * "sub/" gives "/d/sub/", then "/d/sub(1)/".
         */
        public static String getTmpFullPath(String localPath, String fileName) {
            if ((localPath == null) || (fileName == null)) {
                return null;
            }
            String dirPath = localPath.replaceAll("\\\\", "/");
            fileName = fileName.replaceAll("\\\\", "/");
            boolean isDirectory = fileName.endsWith("/");
            String[] parts = splitExtension(fileName);
            String tmpPath = dirPath + fileName;
            AppLogger.logVerbose("task, getTmpFullPath, fileName=" + fileName + " tmpPath=" + tmpPath);

            if (!fileName.endsWith("/")) {
                tmpPath = tmpPath + ".ccTMP";
            }
            File file = new File(tmpPath);
            if (!file.exists()) {
                return tmpPath;
            }
            // Counts up from 1 and returns the first candidate that does not exist; there is no
            // upper bound.
            for (int i = 1; ; i++) {
                String candidate = dirPath + parts[0] + "(" + i + ")" + parts[1];

                if (!isDirectory) {
                    candidate = candidate + ".ccTMP";
                }
                file = new File(candidate);
                if (!file.exists()) {
                    return candidate;
                }
            }
        }

        /**
         * Same numbering as getTmpFullPath but without the ".ccTMP" suffix. Example: "/d/" and
         * "a.txt" give "/d/a.txt", then "/d/a(1).txt".
         */
        static String getUniqueFilePath(String localPath, String fileName) {
            if ((localPath == null) || (fileName == null)) {
                return null;
            }
            String dirPath = localPath.replaceAll("\\\\", "/");
            fileName = fileName.replaceAll("\\\\", "/");
            String filePath = dirPath + fileName;
            File file = new File(filePath);
            if (!file.exists()) {
                return filePath;
            }
            String[] parts = splitExtension(fileName);

            for (int i = 1; ; i++) {
                String candidate = dirPath + parts[0] + "(" + i + ")" + parts[1];

                file = new File(candidate);
                if (!file.exists()) {
                    return candidate;
                }
            }
        }
    }
}
