/*
 * Base for net-disk tasks. It holds the service, the list manager and the offline-file manager,
 * prefixes every task name with "netdisk_", and runs doExecute() only when the network is up
 * unless a subclass turns netRequired off. It also maps server items onto TaskInfo records. Each
 * record is fetched or created by an owner key and a server time, and an item whose server time is
 * -1 is skipped. The list variants keep the non-null records keyed by task id and log their ids.
 */
package com.selnotec.main.task.wptask;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.download.FileTypeGroup;
import com.selnotec.main.task.taskMgr.BaseTask;

import java.util.List;

public abstract class NetDiskTask extends BaseTask {

    CoService service = null;
    NetdiskListBackground backgroundMgr = null;
    OfflineFileMgr fileMgr = null;
    private boolean netRequired = true;
    /**
     * Set by subclasses during doExecute() and read back in attach().
     */
    boolean success = false;

    NetDiskTask(String tag, CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr) {
        super("netdisk_" + tag);
        this.service = service;
        this.backgroundMgr = backgroundMgr;
        this.fileMgr = fileMgr;
    }

    void setNetRequired(boolean isRequired) {
        netRequired = isRequired;
    }

    @Override
    public void execute() {
        int netType = service.getHandlerRegistry().getCurrentState();
        // When the network is required, doExecute() runs only on network type 2 or 3. Otherwise
        // nothing runs and success stays false.
        if (!netRequired || netType == 3 || netType == 2) {
            doExecute();
        }
    }

    boolean isOfflineReady() {
        return fileMgr.loginWebDisk(false, 0);
    }

    /**
     * Owner "-3&-205&0" marks the trash: the record is keyed by the item's status and its state is
     * -1. Owner "-1" maps to key -2, and any other owner is decoded by TaskInfo.decodeKind.
     * autoStart is written only when isNewBorn is true, so the simple variants leave an existing
     * entry's setting alone. The file size is copied only for kind 0, and the owner is stored as
     * the current code, which checkPrecondition() passes back on refresh.
     */
    private TaskInfo convertWpFile(FileItem data, boolean isNewBorn, boolean autoStart, String owner) {
        if (data == null) {
            return null;
        }
        long serverTime = data.getCreateTime();
        if (serverTime == -1L) {
            return null;
        }
        boolean isTrash = "-3&-205&0".equals(owner);
        int ownerId = "-1".equals(owner) ? -2 : TaskInfo.decodeKind(owner);
        int entryOwner = isTrash ? data.getStatus() : ownerId;
        TaskInfo downData = backgroundMgr.getOrCreateEntryByKey(entryOwner, serverTime, isTrash);
        if(isNewBorn){
            downData.setAutoStart(autoStart);
        }
        downData.setSavePath(data.getPath());
        downData.setFileName(data.getName());
        downData.setKind(data.getFileType());
        if (downData.getKind() == 0) {
            downData.setFileSize(data.getFileSize());
        }
        downData.setRetryCount(data.getFolderFlag());
        downData.setState(isTrash ? -1 : data.getItemId());
        downData.setPriority(data.getOwnerId());
        downData.setSliceCount(data.getHiddenFlag());
        downData.setErrorCode(data.getVersion());
        downData.setCurrentCode(owner);
        return downData;
    }

    TaskInfo convertWpFileOpt(FileItem data, boolean autoStart, String owner) {
        return convertWpFile(data, true, autoStart, owner);
    }

    TaskInfo convertWpFileSimple(FileItem data, String owner) {
        return convertWpFile(data, false, false, owner);
    }

    /**
     * Returns null for a null list and drops each item that converts to null, so the logged
     * netFileSize can be smaller than itemSize.
     */
    private HashList<String, TaskInfo> convertWpFileList(List<FileItem> list, boolean isNewBorn, boolean autoStart, String owner) {
        HashList<String, TaskInfo> resultsMap = new HashList<>();
        if (list == null) {
            AppLogger.logError("netDiskInfo", "baseTask, transformWPData, fail. list = null.");
            return null;
        }
        StringBuilder idsLog = new StringBuilder();
        for (FileItem netData : list) {
            TaskInfo downData = convertWpFile(netData, isNewBorn, autoStart, owner);
            if (downData != null) {
                resultsMap.putLast(downData.getTaskId(), downData);
                idsLog.append(",");
                idsLog.append(downData.getTaskId());
            }
        }
        AppLogger.logInfo("netDiskInfo", "baseTask, transformWPData, itemSize=" + list.size() + ", netFileSize=" + resultsMap.size() + ", ids=[" + idsLog.toString() + "]");
        return resultsMap;
    }

    HashList<String, TaskInfo> convertWpFileListSimple(List<FileItem> list, String owner) {
        return convertWpFileList(list, false, false, owner);
    }

    HashList<String, TaskInfo> convertWpFileListOpt(List<FileItem> list, boolean autoStart, String owner) {
        return convertWpFileList(list, true, autoStart, owner);
    }

    /**
     * Groups always use key -2 with total bytes as the server time; used bytes become the file
     * size only for kind 0, and the level sets the sort index.
     */
    private TaskInfo convertWpGroup(FileTypeGroup data) {
        long serverTime = data.getTotalBytes();
        if (serverTime == -1L) {
            return null;
        }
        TaskInfo downData = backgroundMgr.getOrCreateEntryByKey(-2, serverTime, false);
        downData.setSavePath(data.getIconUrl());
        downData.setFileName(data.getName());
        downData.setKind(data.getDirCount());
        downData.setState(data.getTypeId());
        if (downData.getKind() == 0) {
            downData.setFileSize(data.getUsedBytes());
        }
        downData.setRetryCount(data.getCheckedCount());
        downData.setPriority(data.getFileCount());
        downData.setSliceCount(data.getGroupId());
        downData.setErrorCode(data.getItemCount());
        downData.setSortIndex(data.getLevel());
        return downData;
    }

    HashList<String, TaskInfo> convertWpGroupList(List<FileTypeGroup> list) {
        HashList<String, TaskInfo> resultsMap = new HashList<>();
        if (list == null) {
            AppLogger.logError("netDiskInfo", "baseTask, transformGrpData, fail. list = null.");
            return null;
        }
        StringBuilder idsLog = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            FileTypeGroup netData = list.get(i);
            TaskInfo downData = convertWpGroup(netData);
            if (downData != null) {
                resultsMap.putLast(downData.getTaskId(), downData);
                idsLog.append(",");
                idsLog.append(downData.getTaskId());
            }
        }
        AppLogger.logInfo("netDiskInfo", "baseTask, transformGrpData, itemSize=" + list.size() + ", netFileSize=" + resultsMap.size() + ", ids=[" + idsLog.toString() + "]");
        return resultsMap;
    }

    /**
     * Called from execute() once the network check passes; it leaves success and any result state
     * for attach() to read.
     */
    protected abstract void doExecute();
}
