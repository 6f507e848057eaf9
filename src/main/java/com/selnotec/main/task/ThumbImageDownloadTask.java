/*
 * Downloads the thumbnail of an image into the image directory and reports the result through a
 * callback. The constructor derives the thumbnail URL and file name from the original. execute
 * first checks for a local copy, then tries the thumbnail URL and, on failure, the same path on
 * each server of the pool for that URL. attach reports the result and, after a failure, submits a
 * fresh task with a higher attempt count until maxRetry is reached. The static helpers map
 * original names and URLs to derived file names.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.core.FileManager;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StatisticsHelper;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UrlUtils;
import com.selnotec.main.misc.polling.RotatingUrlList;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.task.callback.ReportCallback;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;
import java.net.URLEncoder;

public class ThumbImageDownloadTask extends BaseTask {
    /**
     * Result codes are 1 for downloaded and 2 for already on disk, while 0 means failure.
     */
    private final int stateSuccess = 1;
    private final int stateCached = 2;

    /**
     * Static and not final, so one value sets the retry limit for every task.
     */
    private static int maxRetry = 3;

    private CoService coService;
    // 任务发起者标识，用于该任务的分发、与attach方法共同作用
    private String ownerTag = null;
    // 缩略图的下载地址
    private String thumbUrl = null;
    // 原图的链接
    private String originalUrl = null;
    // 本地文件的存放名
    private String localPath = null;
    // 去掉扩展名的原文件名
    private String originalName = null;
    // 含扩展名的原文件名
    private String fullOriginalName = null;
    // 缩略图的文件名
    private String thumbName = null;
    // 任务结果
    private int resultCode = 0;
    // 下载的回调对象
    private ReportCallback callback = null;
    // 下载开始的时间
    private long startTime = -1;
    // 尝试的次数
    private int index;

    public ThumbImageDownloadTask(CoService coService, String ownTag, String originalUrl,
                                  String originalName, ReportCallback reportCallback, int fail) {
        super(originalName);
        this.coService = coService;

        this.originalUrl = originalUrl;
        try{
            String pathTemp = originalUrl.substring(0, originalUrl.lastIndexOf("/"));
            thumbUrl = UrlUtils.normalizeUrl(pathTemp) + "/" + thumbFileName(originalUrl.substring(originalUrl.lastIndexOf("/") + 1, originalUrl.lastIndexOf(".") + 1));
        }catch (Exception e) {
            AppLogger.logError("errorPoint", "ERROR thum url:" + originalUrl);
            thumbUrl = "";
        }
        ownerTag = ownTag;
        this.fullOriginalName = originalName;
        this.originalName = stripExtension(originalName);
        // The local name comes from the given name, not the URL, so "original-abc.png" is stored
        // as "thum-abc.jpg".
        this.thumbName = thumbFileName(originalName);
        this.localPath = coService.getSettingsStore().getDirPath("U_IMG") + thumbName;
        this.callback = reportCallback;
        index = fail;
        AppLogger.logDebug("CCDownloadThumImageTask", "ori-url=" + originalUrl + " -> " + thumbUrl
            + " full-path=" + originalName + " -> " + this.localPath
            + " ori-name=" + this.originalName + " thum-name=" + this.thumbName + " index=" + index);
    }

    /**
     * Drops the extension and a leading "original-" (9 characters), so "original-x.png" becomes
     * "compress-x.jpg".
     */
    public static String compressFileName(String origin) {
        String rst;

        String filename = stripExtension(origin);
        if (filename.startsWith("original-")) {
            filename = filename.substring(9);
        }
        rst = "compress-" + filename + ".jpg";
        return rst;
    }

    public static String thumbFileName(String origin) {
        String rst;

        String filename = stripExtension(origin);
        if (filename.startsWith("original-")) {
            filename = filename.substring(9);
        }
        // Only thumbnail names are URL-encoded, using the platform default charset. So "a b"
        // becomes "a+b" and the name "thum-a+b.jpg".
        filename = URLEncoder.encode(filename);
        rst = "thum-" + filename + ".jpg";
        return rst;
    }

    public static String cropFileName(String origin) {
        String rst;

        String filename = stripExtension(origin);
        rst = "croped-" + filename + ".jpg";
        return rst;
    }

    public static String clipHeadFileName(String origin) {
        String rst;

        String filename = stripExtension(origin);
        rst = "clip_head_" + filename + ".jpg";
        return rst;
    }

    public static String firstFrameGifFileName(String filePath) {
        String rst;

        // The cut happens at the last dot even inside a directory name, so "/a.b/c" gives
        // "first_frame_gif-/a.jpg".
        String filename = stripExtension(filePath);
        rst = "first_frame_gif-" + filename + ".jpg";
        return rst;
    }

    /**
     * Cuts at the last dot only: "a.b.c" gives "a.b", "abc." gives "abc", and a name without a dot
     * is returned unchanged.
     */
    public static String stripExtension(String str) {
        int point = str.lastIndexOf(".");
        if (point != -1) {
            return str.substring(0, point);
        }
        return str;
    }
    //convert ori URL to thumb URL
    public static String toThumbUrl(String str) {
        if(str == null)
        {
            return null;
        }
        String rst;

        String filename = str.substring(str.lastIndexOf("/") + 1, str.lastIndexOf(".") + 1);
        rst = str.substring(0, str.lastIndexOf("/") + 1) + thumbFileName(filename);
        return rst;
    }

    /**
     * 判断下载时是否需要更新
     *
     * @param fullPath 文件地址
     * @param type     消息类型
     * @return boolean
     */
    public static boolean needsDownload(String fullPath, int type) {

        // Returns true only when no local copy is found and the message is not a group type (1, 2
        // or 3) arriving while no chat is open. A missing file of type 2 with an empty current
        // chat key gives false; of type 0 it gives true.
        final CoService chatService = CoService.getInstance();
        String localPath = chatService.getSettingsStore().getDirPath("U_IMG") + fullPath;
        boolean localImageExists = FileManager.checkAndDeleteEmptyFile(localPath);
        //判断是否为群组消息，以及是否已离开消息框
        boolean isGroup = (type == 3 || type == 2 || type == 1);
        boolean isLeaveChatView = TextUtils.isEmpty(CoService.getInstance().getChatMsgManager().getCurrentKey());
        boolean isNotDownloadImage = (localImageExists || isGroup && isLeaveChatView);
        if (!localImageExists) {
            AppLogger.logInfo("mirror_zh", "CCDownloadThumImageTask:isDownloadImage:98:" + ",isGroup=" + isGroup + ",isLeaveChatView=" + isLeaveChatView + ",isNotDownloadImage=" + isNotDownloadImage);
        }
        return !isNotDownloadImage;
    }

    public static String normalizeOriginalName(String originalNameFromUrl) {
        if (TextUtils.isEmpty(originalNameFromUrl)) {
            return "";
        } else if (!originalNameFromUrl.contains("original-")) {
            return originalNameFromUrl;
        }
        // Every "original-" is removed and the extension becomes ".jpg", so "original-abc.png"
        // gives "abc.jpg". A dot at position 0 is left as it is.
        String newName = originalNameFromUrl.replace("original-", "");
        int idx = newName.lastIndexOf(".");
        if (idx > 0) {
            newName = newName.substring(0, idx) + ".jpg";
        }
        return newName;
    }

    public static String imageNameFromUrl(String imageUrl) {
        String fileName = "";
        if (!TextUtils.isEmpty(imageUrl)) {
            fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
            if (imageUrl.contains("?")) {
                fileName = fileName.substring(0, fileName.indexOf("?"));
            }
            fileName = fileName.replace("SD-", "");

            int idx1 = fileName.indexOf("_");
            int idx2 = fileName.lastIndexOf(".");
            if (idx1 > -1 && idx2 > idx1) {
                fileName = fileName.substring(0, idx1) + "==" + fileName.substring(idx2);
            }
        }
        AppLogger.logVerbose("ChatMsgMgrBG getImageFnFromUrl url=" + imageUrl + "\nfn=" + fileName);
        return fileName;
    }

    private void reportResult(boolean succeed, String url, String localPath) {
        // Nothing is reported until execute has recorded a start time. A missing file is reported
        // with size 0.
        if (startTime < 0) {
            return;
        }
        String resultStr;
        if (succeed) {
            resultStr = "download_done";
        } else {
            resultStr = "download_fail";
        }
        File f = new File(localPath);
        long fileSize = 0l;
        if (f.isFile() && f.exists()) {
            fileSize = f.length();
        }
        StatisticsHelper.reportImageTime(url, resultStr, localPath, startTime, TimeUtil.updateElapsedMillis(), fileSize);
    }

    @Override
    public void execute() {
        boolean exists = (new File(localPath)).exists();
        if (!exists) {
            String rootPath = null;
            RotatingUrlList imagePool = null;
            try {
                // The path and server pool come from the first URL before the fallback loop
                // overwrites it. If either cannot be resolved, the fallback is skipped.
                Uri tmpUri = Uri.parse(thumbUrl);
                rootPath = tmpUri.getPath();
                imagePool = coService.getDownloadServers().getPoolFor(thumbUrl);
            } catch (Exception e) {
                AppLogger.logError("CCDownloadThumImageTask(onHandle): uri parse ERROR " + thumbUrl);
            }
            this.startTime = TimeUtil.updateElapsedMillis();
            int oriResult = 0;
            boolean succ;
            DownloadConfig config = DownloadConfig.Builder.create().setRetryCount(1).setTaskController(starter).build();
            succ = Downloader.download(thumbUrl, localPath, config);
            // Only the first attempt is reported with timing statistics.
            reportResult(succ, thumbUrl, localPath);
            if (succ) {
                oriResult = stateSuccess;
            } else if (imagePool != null && rootPath != null) {
                succ = false;
                // Tries each pool server once, joining its current base with the original path,
                // and advances the pool after each failure. reset runs whether or not a server
                // succeeded. thumbUrl ends as the last URL tried, which attach reports.
                for (int i = 0, size = imagePool.size(); i < size; ++i) {
                    thumbUrl = imagePool.getCurrent() + rootPath;

                    succ = Downloader.download(thumbUrl, localPath, config);
                    if (succ) {
                        break;
                    }
                    imagePool.advance();
                }
                imagePool.reset();
                oriResult = succ ? stateSuccess : 0;
            }
            else {
                oriResult = 0;
                AppLogger.logError("debugTest", "CCDownloadThumImageTask,onHandle, imagePool is null," + thumbUrl);
            }
            resultCode = oriResult;
        } else {
            resultCode = stateCached;
        }
    }

    @Override
    public void attach(Context ctx) {
        AppLogger.logTrace("download result", "download result " + resultCode);
        if (callback != null) {
            callback.onReport(ctx, resultCode, thumbName, thumbUrl, ownerTag, originalName);

            // A failure submits a new task built from the original URL and name, so the thumbnail
            // URL is derived again. Starting from count 0, counts 1, 2 and 3 follow and the task
            // with count 3 does not resubmit. Retries happen only when the context is a CoService.
            if (resultCode == 0 && index < maxRetry) {
                index++;

                if (ctx instanceof CoService) {
                    AppLogger.logDebug("CCDownloadThumImageTask(onTaskFinishNotify): RELOAD index="+index);

                    CoService service = (CoService) ctx;
                    ThumbImageDownloadTask taskReload = new ThumbImageDownloadTask(service, ownerTag, originalUrl, fullOriginalName, callback, index);
                    service.getThumbTaskMgr().submit(taskReload);
                }
            }
        }
    }
}
