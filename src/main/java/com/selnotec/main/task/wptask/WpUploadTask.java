package com.selnotec.main.task.wptask;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.net.TransferCheck;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;

import java.io.File;

/**
 * Uploads the local file of an entry into the folder the entry points at. Phases: 5 uploading,
 * 6 paused, 7 failed, 8 uploaded, 11 waiting for a usable network. On success the new server file
 * joins its folder's index.
 */
public class WpUploadTask extends StatefulNetTask {

    private TaskInfo uploadItem = null;
    private TaskInfo uploadedEntry = null;
    private int resultCode = 0;
    private long lastTime = 0;

    public WpUploadTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr, String keyID) {
        super(buildTaskKey(keyID, false), service, backgroundMgr, fileMgr);
        uploadItem = backgroundMgr.getOrCreateEntry(keyID);
        uploadItem.setPhase(5);
        uploadItem.setSubPhase(0);
        uploadItem.save();
        backgroundMgr.queueRefresh(keyID);
        AppLogger.logInfo("netDiskInfo", "TASK_upload, onCreate, keyID=" + keyID);
    }

    /**
     * Example: buildTaskKey("42", true) gives "netdisk_upload_42", as the manager knows the task.
     */
    public static String buildTaskKey(String keyId, boolean isNetTask) {
        return (isNetTask ? "netdisk_" : "") + "upload_" + keyId;
    }

    @Override
    protected void handle() {
        success = false;
        String path = uploadItem.getLocalPath();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            resultCode = 103;
            return;
        }
        uploadItem.setSubPhase(1);
        backgroundMgr.queueRefresh(uploadItem.getTaskId());

        OfflineFileMgr.UploadRequest request = new OfflineFileMgr.UploadRequest();
        request.setTerminalType(0);
        request.setFileSize(new File(path).length());
        // The parent folder's dir id travels as the request's chunk size (pDirId).
        request.setChunkSize(uploadItem.getState());
        request.setEncrypted(uploadItem.isAutoStart());
        request.setUploadMode(uploadItem.getOrder());
        lastTime = System.currentTimeMillis();
        TransferCheck check = new TransferCheck() {
            @Override
            public boolean shouldContinue(long current, long total) {
                long now = System.currentTimeMillis();
                uploadItem.updateSpeed(current - uploadItem.getStartOffset(), now - lastTime);
                lastTime = now;
                uploadItem.setStartOffset(current);
                uploadItem.updatePercent(current, total);
                backgroundMgr.queueRefresh(uploadItem.getTaskId());
                return taskState == 0;
            }
        };
        Object[] ret = fileMgr.uploadLocalFile(path, request, check, starter);
        resultCode = (Integer) ret[3];
        success = (Boolean) ret[0];
        if (success) {
            uploadedEntry = convertWpFileOpt((FileItem) ret[2], uploadItem.isAutoStart(), uploadItem.getCurrentCode());
            success = uploadedEntry != null;
        }
        AppLogger.logInfo("netDiskInfo", "TASK_upload, onHandle, keyID=" + uploadItem.getTaskId() + ", result=" + success + ", code=" + resultCode);
    }

    @Override
    public void attach(Context context) {
        if (success) {
            uploadItem.setPhase(8);
            uploadItem.setStartOffset(uploadItem.getFileSize());
            uploadItem.setPercent(100);
            uploadItem.setErrorCount(TimeUtil.getElapsedSeconds());
            uploadedEntry.save();
            backgroundMgr.getFolderIndex().moveChild("-1", uploadItem.getCurrentCode(), uploadedEntry.getTaskId());
        } else if (taskState == 2) {
            uploadItem.setPhase(6);
        } else if (taskState == 5) {
            uploadItem.setPhase(11);
        } else {
            uploadItem.setPhase(7);
        }
        uploadItem.setSubPhase(-1);
        uploadItem.setAttempts(success ? 0 : resultCode);
        uploadItem.save();
        backgroundMgr.queueRefresh(uploadItem.getTaskId());
        backgroundMgr.sendSetStatusCode(uploadItem.getTaskId(), success ? 0 : resultCode);
    }
}
