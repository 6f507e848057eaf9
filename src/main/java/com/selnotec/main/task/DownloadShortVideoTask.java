/*
 * Downloads the file of one short video message into U_VIDEO, reporting progress and the final
 * state to the UI through the task background manager. execute calls downloadVideo at most twice,
 * while the StateTask state stays 0 and no cancel has happened, then maps success and the state to
 * a result code. downloadVideo asks ImDownLoadFileOpt for a download URL, streams into a temp
 * path, moves the file into place and updates the message's fields along the way. One progress
 * listener, shared across attempts, handles progress at most once per second and cancels when free
 * space runs low. attach stores the result in the message and notifies the UI unless the state is
 * 3.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.chatMsg.VideoMessage;
import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtil;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.objmgr.background.ShortVideoListBg;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.ImDownLoadFileOpt;
import com.selnotec.main.task.taskMgr.StateTask;

import java.io.File;
import java.io.IOException;

public class DownloadShortVideoTask extends StateTask {
    private CoService coService = null;
    private ShortVideoListBg notifyMgr = null;
    private OfflineFileMgr fileManager = null;
    private VideoMessage shortVideo = null;
    private TransferCheck progressListener = null;
    /**
     * Bytes credited before the current attempt. It is set from getReceiveTime after a success and
     * added into the progress and failure totals.
     */
    private long downloadedBytes = 0L;
    /**
     * Set by the progress listener when space runs short. It ends the retry loop and makes attach
     * send error code 102.
     */
    private boolean cancelled = false;
    /**
     * -1 until execute sets it: 1 on success, otherwise 3, 4 or 2 for state 0, 1 or 3. Any other
     * state leaves it at -1.
     */
    private int result = -1;

    /**
     * Per-attempt values; downloadVideo reads fileId for logging, fileSize for the download
     * parameters, and retryCount for the URL request.
     */
    private static class VideoParams {
        String fileId;
        String fileName;
        int fileType;
        long fileSize;
        String saveName;
        private int timeout;
        String title;
        int retryCount;

        VideoParams(String fileId, String fileName, int fileType, long fileSize, String saveName, int timeout) {
            this.title = new String("");
            this.retryCount = 0;
            this.fileId = null;
            this.fileName = null;
            this.fileType = 0;
            this.fileSize = 0;
            this.saveName = null;
            this.fileId = fileId;
            this.fileName = fileName;
            this.fileType = fileType;
            this.fileSize = fileSize;
            this.saveName = saveName;
            this.timeout = timeout;
            this.retryCount = timeout;
        }
    }

    public DownloadShortVideoTask(VideoMessage shortVideo) {
        super("downShortVideo_" + shortVideo.getChatId());
        // Sets the process-wide http.keepAlive system property to false, which affects every
        // HttpURLConnection in the app, not only this task.
        System.setProperty("http.keepAlive", "false");
        this.coService = CoService.getInstance();
        this.notifyMgr = this.coService.getObjectManager().getTaskBG();
        this.fileManager = this.coService.getOfflineFileManager();

        this.shortVideo = shortVideo;
        AppLogger.logInfo("shortVideo", "CCDownloadShortVideoTask, nsID= " + shortVideo.getSessionType() + " keyId=" + shortVideo.getChatId() + ", fileType= " + shortVideo.getDurationSec() + ", fileSize= " + shortVideo.getTimestamp() + ", fileDoneSize= " + shortVideo.getReceiveTime());
    }

    @Override
    public void execute() {
        boolean result = false;
        int tryTime = -1;
        // tryTime starts at -1 and is raised before each call, so the loop runs with tryTime 0 and
        // then 1 at most: two attempts.
        while (!result && this.state == 0 && tryTime < 1 && !this.cancelled) {
            tryTime++;
            result = downloadVideo();
            AppLogger.logDebug("shortVideo", "CCDownloadShortVideoTask, onHandle, result=" + result + ", state=" + this.state);
        }
        if (result) {
            this.result = 1;
            return;
        }
        // Reached only on failure: state 0 after the loop (attempts used up or cancelled) gives 3,
        // state 1 gives 4, state 3 gives 2.
        switch (this.state) {
            case 0:
                this.result = 3;
                return;
            case 1:
                this.result = 4;
                return;
            case 3:
                this.result = 2;
                return;
            default:
                return;
        }
    }

    private boolean downloadVideo() {
        boolean down_ret = false;
        // Values come from the video message: getText as file id, getPath as name and save name,
        // getDurationSec as type, and getTimestamp as size.
        VideoParams params = new VideoParams(this.shortVideo.getText(), this.shortVideo.getPath(), this.shortVideo.getDurationSec(), this.shortVideo.getTimestamp(), this.shortVideo.getPath(), 10000);
        // Any state other than 0 ends the attempt before any request is made.
        if (this.state != 0) {
            return false;
        }
        // Created on the first attempt and reused by later ones.
        initProgressListener();
        String now_path = this.coService.getSettingsStore().getDirPath("U_VIDEO");
        String dst_filePath = new StringBuilder(String.valueOf(now_path)).append(this.shortVideo.getPath()).toString();
        // Rejects a message path that resolves outside U_VIDEO before any network call.
        if (!isInsideDir(now_path, dst_filePath)) {
            AppLogger.logInfo("shortVideo", "CCDownloadShortVideoTask, invalid file name, fileID= " + params.fileId);
            return false;
        }
        // Data first lands at a temp path from WebFileDownloadTask.PathUtil and is moved to
        // dst_filePath only after a successful download.
        String tmp_filePath = buildFilePath(this.shortVideo.getPath(), now_path);
        Downloader.DownloadParams dparams = new Downloader.DownloadParams();
        dparams.setFileSize(params.fileSize);
        dparams.setDownedSize(0);
        String serverSite = "";

        AppLogger.logInfo("shortVideo", "CCDownloadShortVideoTask, DOWN_OPT_START,  fileID= " + params.fileId + ", fileSize= " + params.fileSize);
        BaseOpt.FileInfo fileInfo = new BaseOpt.FileInfo(this.shortVideo.getText(), this.shortVideo.getPath(), this.shortVideo.getDurationSec(), this.shortVideo.getTimestamp());
        // An empty answer means no download URL was obtained; the attempt fails without changing
        // the message.
        serverSite = ImDownLoadFileOpt.execute(this.coService, this.fileManager, this.shortVideo.getSessionType(), params.retryCount, "" + this.shortVideo.getSenderType(), 2, fileInfo);
        if (TextUtils.isEmpty(serverSite)) {
            AppLogger.logInfo("shortVideo", "CCDownloadShortVideoTask, DOWN_OPT_END,  fileID= " + params.fileId + ", download fail reason: get download url fail.");
            return false;
        }
        AppLogger.logInfo("shortVideo", "CCDownloadShortVideoTask, getDownloadUrlFromWP, OK. urlLen= " + serverSite.length() + ", downedSize= " + dparams.getDownedSize() + ", fileSize= " + dparams.getFileSize());
        try {
            down_ret = Downloader.download(serverSite, tmp_filePath, dparams, progressListener, this.starter);
            if (down_ret) {
                AppLogger.logInfo("shortVideo", "CCDownloadShortVideoTask, CCHttp Download,OK. fileSize= " + dparams.getFileSize());
                FileUtil.moveFileIfTargetAbsent(tmp_filePath, dst_filePath);
                // Credits the receive count last set by the progress listener as already
                // downloaded.
                this.downloadedBytes = this.shortVideo.getReceiveTime();
                this.shortVideo.setSummary("");
                this.shortVideo.deleteRecord();
                AppLogger.logInfo("shortVideo", "CCDownloadShortVideoTask, CCHttp Download End,  fileID= " + params.fileId + ", OK.");
                Thread.sleep(300);
            } else {
                AppLogger.logInfo("shortVideo", "CCDownloadShortVideoTask, CCHttp Download End,  fileID= " + params.fileId + ", fail. download fail reason : CCHttp Download fail. result= " + this.result);
                // On failure the receive count becomes 10 plus the earlier credited bytes plus
                // what this attempt reported, and deleteRecord is called as after every change
                // here.
                this.shortVideo.setReceiveTime(10 + this.downloadedBytes + dparams.getDownedSize());
                this.shortVideo.deleteRecord();
                return false;
            }
        } catch (Exception e) {
            AppLogger.logErrorWithThrowable("errorPoint", e);
            AppLogger.logInfo("shortVideo", "CCDownloadShortVideoTask, DOWN_OPT_END,  fileID=" + params.fileId + ", fail. download fail reason : Exception_" + e.getMessage());
            this.shortVideo.setReceiveTime(10 + this.downloadedBytes + dparams.getDownedSize());
            this.shortVideo.deleteRecord();
            return false;
        }
        // The final path is stored with setExtra only on success.
        this.shortVideo.setExtra(dst_filePath);
        this.shortVideo.deleteRecord();
        return true;
    }

    private void initProgressListener() {
        if (this.progressListener != null) {
            return;
        }
        // Returning false from shouldContinue stops the running transfer.
        this.progressListener = new TransferCheck() {
            private long lastCheckTime = System.currentTimeMillis();

            @Override
            public boolean shouldContinue(long transfervalue, long totalvalue) {
                if (isIntervalElapsed()) {
                    // The percentage uses getTimestamp as the total. With downloadedBytes 0, 4990
                    // bytes transferred and a total of 10000, it is (100*5000)/10000 = 50; values
                    // above 100 are capped.
                    long totalSize = 10 + DownloadShortVideoTask.this.downloadedBytes + transfervalue;
                    int curPercent = (int) ((100 * totalSize) / DownloadShortVideoTask.this.shortVideo.getTimestamp());
                    if (curPercent >= 100) {
                        curPercent = 100;
                    }
                    AppLogger.logVerbose(new StringBuilder("dev CCDownloadShortVideoTask onProcess curPercent=").append(curPercent).toString());
                    DownloadShortVideoTask.this.shortVideo.setReceiveTime(totalSize);

                    // The UI is messaged only when the whole-number percent changes, though the
                    // receive count and progress are updated on every check.
                    boolean notify = DownloadShortVideoTask.this.shortVideo.getProgress() != curPercent;
                    DownloadShortVideoTask.this.shortVideo.setProgress(curPercent);
                    if (notify) {
                        DownloadShortVideoTask.this.notifyMgr.sendMsgToUi(DownloadShortVideoTask.this.shortVideo);
                    }
                    // Low space sets cancelled and stops the transfer; this check also runs only
                    // once per second.
                    if (!DownloadShortVideoTask.this.hasEnoughSpace()) {
                        DownloadShortVideoTask.this.cancelled = true;
                        return false;
                    }
                }
                // Between once-per-second checks only the state is tested, so a state change stops
                // the transfer at the next callback.
                if (DownloadShortVideoTask.this.state == 0) {
                    return true;
                }
                return false;
            }

            // progress is handled at most once per second
            boolean isIntervalElapsed() {
                long nowTime = System.currentTimeMillis();
                if (nowTime - this.lastCheckTime < 1000) {
                    return false;
                }
                this.lastCheckTime = nowTime;
                return true;
            }
        };
    }

    /**
     * Returns an empty path for a null or empty name. Otherwise it builds the temp path and
     * creates its parent directories.
     */
    private String buildFilePath(String fileName, String saveDirPath) {
        if (fileName == null || fileName.equals("")) {
            return "";
        }
        if (saveDirPath == null) {
            saveDirPath = this.coService.getSettingsStore().getDirPath("U_VIDEO");
        }
        String filePath = WebFileDownloadTask.PathUtil.getTmpFullPath(saveDirPath, fileName);
        new File(filePath.substring(0, filePath.lastIndexOf("/"))).mkdirs();
        return filePath;
    }

    /**
     * Same canonical prefix check as in the other download tasks, except that a null directory is
     * replaced by an empty path instead of throwing.
     */
    private static boolean isInsideDir(String dirPath, String filePath) {
        try {
            String base = new File(dirPath == null ? "" : dirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void attach(Context context) {
        AppLogger.logInfo("shortVideo", "CCDownloadShortVideoTask, onTaskFinishNotify, nsID= " + this.shortVideo.getSessionType() + ", keyId=" + this.shortVideo.getChatId() + ", result= " + this.result + ", state= " + this.shortVideo.getContentType() + ", fileSize= " + this.shortVideo.getTimestamp() + ", fileSizeStr= " + this.shortVideo.getRemoteUrl());
        // The result code from execute is stored as the message's content type before
        // deleteRecord.
        this.shortVideo.setContentType(this.result);
        this.shortVideo.deleteRecord();
        // State 3 suppresses both UI messages. Otherwise the error result carries 102 when low
        // space cancelled the download, and 0 when it did not.
        if (this.state != 3) {
            this.notifyMgr.sendMsgToUi(this.shortVideo);
            this.notifyMgr.sendErrorResult(this.shortVideo, true, this.cancelled ? 102 : 0);
        }
        AppLogger.logFatal("shortVideo", "CCDownloadShortVideoTask, onTaskFinishNotify, notify, shortVideoFile= " + this.shortVideo.getPath() + ", downState= " + this.result);
    }

    /**
     * getTimestamp minus getReceiveTime, floored at 0.
     */
    public long getRemainingBytes() {
        long ret = this.shortVideo.getTimestamp() - this.shortVideo.getReceiveTime();
        return ret < 0 ? 0 : ret;
    }

    // keeps 20MB of storage free beyond the remaining download
    private boolean hasEnoughSpace() {
        long avSpace = this.coService.getSettingsStore().getAvailableSpace();
        // With 100 MB free and 50 MB remaining, 100 - 20 = 80 exceeds 50, so there is enough
        // space. With exactly 80 MB remaining, 80 <= 80 and the check fails.
        if (avSpace - 20971520 < 0 || avSpace - 20971520 <= getRemainingBytes()) {
            return false;
        }
        return true;
    }
}
