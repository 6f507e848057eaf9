/*
 * Creates a folder named newName under a parent entry on the net disk and reports the outcome.
 * doExecute() rejects an empty name, or a parent whose kind is neither 1 nor -1, with code 5. It
 * then calls CreateDirOpt and turns the returned item into a saved record owned by the parent.
 * attach() moves that child from "-1" to the parent in the folder index and then sends the
 * create-file message.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.netdisk.CreateDirOpt;

public class CreateDirTask extends NetDiskTask {

    private String pKeyId = "-1";
    private String childKeyId = "-1";
    private String newName = "";
    /**
     * Code sent with the create-file message: 0 for success, 1 when no record could be built, 5
     * for bad input.
     */
    private int opResult = 0;

    public CreateDirTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr, String parentId, String newName) {
        super("createDir_" + parentId + "_" + newName, service, backgroundMgr, fileMgr);
        this.pKeyId = parentId;
        this.newName = newName;
        AppLogger.logInfo("netDiskInfo", "TASK_createDir, onCreate, pKeyID=" + pKeyId + ", newName=" + newName);
    }

    @Override
    public void doExecute() {
        success = false;
        if (TextUtils.isEmpty(newName)) {
            opResult = 5;
            return;
        }
        TaskInfo pFile = backgroundMgr.getOrCreateEntry(pKeyId);
        if (pFile.getKind() != 1 && pFile.getKind() != -1) {
            opResult = 5;
            return;
        }
        Object[] priValue = CreateDirOpt.createDir(service, fileMgr, pFile, newName);
        // createDir returns a status code and an item; a null result counts as status -1 with no
        // item, which then fails conversion with code 1.
        Integer funValue = priValue == null ? -1 : (Integer) priValue[0];
        FileItem netData = priValue == null ? null : (FileItem) priValue[1];
        TaskInfo downData = convertWpFileOpt(netData, pFile.isAutoStart(), pFile.getTaskId());
        if (downData == null) {
            opResult = 1;
            return;
        }
        if (funValue == 99001) {
            opResult = 9;
        }
        AppLogger.logInfo("netDiskInfo", "ysz WPCreateDirTask(onTaskHandle) :  _pFile.getDirId()=" + pFile.getPriority() + " ispdl=" + pFile.isAutoStart());
        downData.save();
        success = true;
        opResult = 0;
        childKeyId = downData.getTaskId();
    }

    /**
     * If execute() skipped doExecute() because the network was down, success is false and opResult
     * is still 0.
     */
    @Override
    public void attach(Context context) {
        AppLogger.logInfo("netDiskInfo", "TASK_createDir, onNotify, result=" + success + ", opt=" + opResult + ", childKeyID=" + childKeyId);
        if (success) {
            backgroundMgr.getFolderIndex().moveChild("-1", pKeyId, childKeyId);
        }
        backgroundMgr.sendCreateFile(pKeyId, newName, childKeyId, opResult);
    }
}
