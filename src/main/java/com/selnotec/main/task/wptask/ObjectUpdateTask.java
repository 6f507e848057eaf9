/*
 * Refreshes the stored information of one cloud-disk entry. doExecute fetches the file info and
 * remembers the entry's state value from before the fetch. attach compares that state with the
 * current one and, if it changed, announces the entry to its current parent. Depending on the
 * slice count and phase, attach starts or cancels the entry's download task or resets its
 * progress. For every key except "-1" it finishes by queuing a list refresh.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.GetFileInfoOpt;

public class ObjectUpdateTask extends NetDiskTask {
    private String keyId = "-1";
    private int oldUpdateTime = 0;

    public ObjectUpdateTask(CoService service, NetdiskListBackground listBg,
                            OfflineFileMgr fileMgr, String keyId) {
        super("objectUpdate_" + keyId, service, listBg, fileMgr);
        this.keyId = keyId;
        AppLogger.logInfo("netDiskInfo", "TASK_objectUpdate, onCreate, keyID=" + this.keyId);
    }

    @Override
    public void doExecute() {
        // A key that is "-1", is a special code, decodes to an error size or decodes to kind -4 is
        // rejected, and success keeps its previous value.
        if ("-1".equals(keyId) || TaskInfo.isSpecialCode(keyId) || TaskInfo.isErrorSize(TaskInfo.decodeSize(keyId))
                || TaskInfo.decodeKind(keyId) == -4) {
            AppLogger.logError("errorPoint", "WPObjectUpdateTask, onTaskHandle, cannot objUpdate for keyID=" + keyId);
            return;
        }

        this.success = false;
        TaskInfo fileEntry = backgroundMgr.getOrCreateEntry(keyId);
        // This is the state before the fetch; attach compares it with the state afterwards to
        // detect a change.
        oldUpdateTime = fileEntry.getState();
        BaseOpt.FileInfo requestInfo = new BaseOpt.FileInfo(fileEntry);
        FileItem fileItem = GetFileInfoOpt.execute(service, fileMgr, requestInfo);
        if(null != fileItem) {
            // The fetched info is merged into the entry under its current code; success depends
            // only on whether the fetch returned an item.
            convertWpFileSimple(fileItem, fileEntry.getCurrentCode());
        }

        this.success = (fileItem != null);
    }

    @Override
    public void attach(Context context) {
        AppLogger.logInfo("netDiskInfo", "TASK_objectUpdate, onNotify, keyID=" + keyId + ", result=" + success);
        if ("-1".equals(keyId)) return;
        if (success) {
            TaskInfo fileEntry = backgroundMgr.getOrCreateEntry(keyId);
            if (!"-1".equals(fileEntry.getCurrentCode())
                    && oldUpdateTime != fileEntry.getState()) {
                backgroundMgr.sendAddFiles(fileEntry.getCurrentCode(), new String[]{keyId});
            }
            int sliceCount = fileEntry.getSliceCount();
            int saveStep = fileEntry.getPhase();
            // With slice count 1, phase 1 starts the download task; with slice count 3, phase 1
            // cancels it. For either count, phase 3 or 4 resets progress and saves the entry. Any
            // other count or phase does nothing here.
            if (sliceCount == 1) {
                if (saveStep==1) { //登记下载任务
                    service.getWpUDTaskMgr().startTask(FileDownloadTask2.buildTaskKey(keyId, true));
                } else if (saveStep==4||saveStep==3) { //重置进度
                    fileEntry.resetProgress(true);
                    fileEntry.save();
                }
            } else if (sliceCount==3) {
                if (saveStep==1) { //移除已有任务
                    service.getWpUDTaskMgr().cancelTask(FileDownloadTask2.buildTaskKey(keyId, true));
                } else if (saveStep==4||saveStep==3) { //重置进度
                    fileEntry.resetProgress(true);
                    fileEntry.save();
                }
            }
        }

        backgroundMgr.queueRefresh(keyId);
    }
}
