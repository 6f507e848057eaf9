/*
 * Uploads an avatar image named by avatarKey and, on success, asks for the avatar information to
 * be updated. execute tries the rotating upload servers and keeps the last reply. attach relies on
 * that reply and passes the second field of a "0" reply, together with avatarKey, to
 * ModifyInfoProtocol. A non-success reply, or no configured server, leaves attach doing nothing.
 */
package com.selnotec.main.task;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.polling.RotatingUrlList;
import com.selnotec.main.net.DownloadConfig;
import com.selnotec.main.net.Downloader;
import com.selnotec.main.net.UploadFileInfo;
import com.selnotec.main.protocol.ModifyInfoProtocol;
import com.selnotec.main.task.taskMgr.BaseTask;

public class UploadSelfHeadTask extends BaseTask {
    private String uploadResult;
    private int uploadType = 0;
    private CoService service;
    private String avatarKey;

    public UploadSelfHeadTask(CoService coService, String avatarKey) {
        super(avatarKey);
        this.service = coService;
        this.avatarKey = avatarKey;
    }

    @Override
    public void execute() {
        // The upload descriptor is built from type 0, the value 2 and avatarKey. The key also
        // names the base task.
        UploadFileInfo uploadFileInfo = new UploadFileInfo(this.uploadType, 2, this.avatarKey);
        RotatingUrlList uploadServers = this.service.getUploadServers();
        int size = uploadServers.size();
        AppLogger.logInfo("CCUploadSelfHeadTask, thread ID = " + Thread.currentThread().getId() + ", priority = " + Thread.currentThread().getPriority() + " , " + size);
        if (size != 0) {
            int maxAttempts = size * 3;
            String current = uploadServers.getCurrent();
            int attempt = 0;
            // Each cached URL is tried up to three times in rotation, so 2 URLs allow 6 attempts.
            // The loop exits early when isStopped() is true or when a reply starts with "0".
            while (!isStopped() && attempt < maxAttempts) {
                // Each attempt passes this task as the task controller so the transfer can be
                // halted. No progress listener is set.
                this.uploadResult = Downloader.download(current, true, uploadFileInfo, DownloadConfig.Builder.create().setBufferSize(4).setTaskController(this.starter).build());
                AppLogger.logInfo("CCUploadSelfHeadTask, upload image ret :" + this.uploadResult);
                if (this.uploadResult != null && "0".equals(this.uploadResult.split(",")[0])) {
                    return;
                }
                uploadServers.advance();
                current = uploadServers.getCurrent();
                attempt++;
            }
        }
    }

    @Override
    public void attach(Context context) {
        // A null reply means either no server was configured or execute has not run, and both are
        // ignored.
        if (this.uploadResult != null) {
            String[] split = this.uploadResult.split(",");
            if ("0".equals(split[0])) {
                ModifyInfoProtocol.modifyAvatarInfo(this.service, split[1], this.avatarKey);
            }
        }
    }
}
