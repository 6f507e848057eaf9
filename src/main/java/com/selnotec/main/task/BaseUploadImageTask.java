/*
 * Shared base for image upload tasks. Subclasses call uploadImage from execute to push a file
 * through the rotating upload server list, then read the outcome in attach through getUploadUrl. A
 * server reply is a comma-separated string: a first field of "0" marks success, and the second
 * field carries the uploaded file's address. The base execute and attach are empty.
 */
package com.selnotec.main.task;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.polling.RotatingUrlList;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.net.UploadFileInfo;
import com.selnotec.main.task.taskMgr.BaseTask;

public class BaseUploadImageTask extends BaseTask {
    CoService service = null;
    /**
     * Holds the last reply from Downloader.download. It stays null when no upload server is
     * configured, and after the retries run out it holds the final non-success reply.
     */
    String uploadResult = null;

    public BaseUploadImageTask(CoService service, String key) {
        super(key);
        this.service = service;
    }

    /**
     * Tries each cached URL in turn for up to three rounds, so 2 URLs allow at most 6 attempts.
     * The loop stops on a reply whose first field is "0" or once isStopped() is true. uploadResult
     * keeps the last reply either way.
     */
    void uploadImage(UploadFileInfo fileInfo, TransferCheck transferCheck) {
        RotatingUrlList uploadServers = this.service.getUploadServers();
        AppLogger.logVerbose("CCBaseUploadImageTask, uploadImage, size:" + uploadServers.size());
        if (uploadServers.size() != 0) {
            String current = uploadServers.getCurrent();
            int i = 0;
            while (!isStopped() && i < uploadServers.size() * 3) {
                this.uploadResult = Downloader.download(current, true, fileInfo, DownloadConfig.Builder.create().setBufferSize(4).setProgressListener(transferCheck).setTaskController(this.starter).build());
                AppLogger.logInfo("CCBaseUploadImageTask, upload image ret :" + this.uploadResult);
                String str = this.uploadResult;
                if (str != null && "0".equals(str.split(",")[0])) {
                    return;
                }
                uploadServers.advance();
                current = uploadServers.getCurrent();
                i++;
            }
        }
    }

    @Override
    public void execute() {
    }

    @Override
    public void attach(Context context) {
    }

    /**
     * Returns the second field only for a success reply. "0,abc" gives "abc", while "1,abc", a
     * bare "0", null or an empty string give null.
     */
    String getUploadUrl() {
        if (TextUtils.isEmpty(this.uploadResult)) {
            return null;
        }
        String[] split = this.uploadResult.split(",");
        if (split.length < 2 || !split[0].equals("0")) {
            return null;
        }
        return split[1];
    }
}
