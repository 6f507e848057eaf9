/*
 * Moves one cloud-disk entry into a target folder. The constructor keys the task by the source
 * entry's task id. doExecute sends the move request, built from the source entry and the target
 * folder's getPriority() value. attach then reports the returned string together with the target
 * folder's task id in a member-list message of type 33.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.MoveFileRequest;
import com.selnotec.main.processPM.MemberListPM;

public class MoveFileTask extends NetDiskTask {
    private TaskInfo sourceFile;
    private TaskInfo targetFolder;
    private String resultPath;

    public MoveFileTask(NetdiskListBackground listBg, OfflineFileMgr fileMgr, TaskInfo file, TaskInfo targetFolder) {
        super("move_" + file.getTaskId(), CoService.getInstance(), listBg, fileMgr);
        this.sourceFile = file;
        this.targetFolder = targetFolder;
        AppLogger.logFatal("netDiskInfo", "WPMoveFileTask,WPMoveFileTask, "
                + file.getFileName() + " , " + file.getPriority() + " , " + this.targetFolder.getFileName() + " , " + this.targetFolder.getPriority());
    }

    @Override
    public void doExecute() {
        BaseOpt.FileInfo fileInfo = new BaseOpt.FileInfo(sourceFile);
        // The target folder is identified to the request only by its getPriority() value. Whatever
        // the request returns is kept in resultPath, and attach forwards it unchanged.
        resultPath = MoveFileRequest.moveFile(fileMgr, fileInfo, this.targetFolder.getPriority());
        AppLogger.logInfo("netDiskInfo", "WPMoveFileTask,onTaskHandle, " + resultPath);
    }

    @Override
    public void attach(Context context) {
        MemberListPM pm = MemberListPM.create(33);
        // Slot 0 carries the destination's task id and the header carries the request's returned
        // text, so the receiver gets both in one message.
        pm.setItemAt(0, targetFolder.getTaskId());
        pm.setHeaderText(resultPath);
        service.sendPm(pm);
    }
}
