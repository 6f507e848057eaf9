/*
 * Downloads one file into the video directory and hands the outcome to a report callback. The
 * constructor fixes the URL, the target path and the group tag. execute leaves resultCode at 0
 * when the download is refused or fails, 1 when it succeeds and 2 when the file already exists.
 * attach passes whatever code is held to the callback.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.FileUtils;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.task.callback.ReportCallback;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.io.File;
import java.io.IOException;

/**
 * Task to download a file into the video directory
 * */
public class FileDownloadTask extends BaseTask {

    // 任务发起者标识，用于该任务的分发、与attach方法共同作用
    private String groupId = "";
    private String baseName = "";
    private String fileUrl = "";
    private String localPath = "";
    private String videoDir = "";

    private String ownerTag = "";
    // 任务结果
    private int resultCode = 1;
    // 下载的回调对象
    private ReportCallback callback = null;

    public FileDownloadTask(CoService coService, String tag, String name, String url, ReportCallback callback){
        super(name);

        groupId = tag;
        this.callback = callback;
        fileUrl = FileUtils.prepareUrl(url);
        baseName = ThumbImageDownloadTask.stripExtension(name);
        videoDir = coService.getSettingsStore().getDirPath("U_VIDEO");
        // The name is appended with no separator of its own. With a video directory "/v" and name
        // "a.mp4" the path is "/va.mp4", which execute refuses as lying outside the directory.
        localPath = videoDir + name;
    }

    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as "/v2/x" from matching the base "/v".
            // Canonical paths resolve ".." and symbolic links before the comparison, and an
            // IOException counts as outside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void execute() {
        // A task whose result is already 0 is not run again.
        if(resultCode == 0){
            return;
        }
        if(!isInsideDir(videoDir, localPath)){
            resultCode = 0;
            return;
        }
        if((new File(localPath)).exists()){
            resultCode = 2;
            return;
        }
        if(TextUtils.isEmpty(fileUrl.trim())) {
            resultCode = 0;
            return;
        }

        // One retry, with the inherited starter passed as the controller of the transfer.
        DownloadConfig config = DownloadConfig.Builder.create().setRetryCount(1).setTaskController(starter).build();

        boolean bRet = Downloader.download(fileUrl, localPath, config);
        resultCode = bRet ? 1 : 0;
    }

    @Override
    public void attach(Context ctx) {

        if (callback != null) {
            // The always-empty ownerTag goes in the third position and the group tag in the fifth.
            callback.onReport(ctx, resultCode, ownerTag, fileUrl, groupId, baseName);
        }
    }
}
