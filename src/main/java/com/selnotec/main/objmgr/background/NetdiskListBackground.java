/*
 * Keeps the in-memory list of netdisk file and transfer entries, each a TaskInfo keyed by a string
 * code, and connects it to the UI process through MemberListPM messages. UI requests arrive on
 * handler 39 and are dispatched by sub-command. Each request is either answered from the cached
 * entries or turned into upload, download and operation tasks, which are given this object and
 * submitted to the two task managers. FolderIndex keeps folder-to-children code lists that mirror
 * fields on each entry. SaveScheduler batches database saves and RefreshScheduler batches UI
 * refresh notices, each collecting requests on a Handler over 500 ms.
 */
package com.selnotec.main.objmgr.background;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.yun.qiao.iminc.R;
import com.selnotec.main.core.CoService;
import com.selnotec.main.core.NotifyRouter;
import com.selnotec.main.database.CCDatabaseManager;
import com.selnotec.main.database.WebAppDao;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.misc.ObjectComparator;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.NotifyManager;
import com.selnotec.main.objmgr.ObjectManager;
import com.selnotec.main.offlinefile.OfflineFileConfiguration;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.processPM.MemberListPM;
import com.selnotec.main.protocol.NickNameQuery;
import com.selnotec.main.task.taskMgr.TaskManager;
import com.selnotec.main.task.wptask.AbstractDownloadTask;
import com.selnotec.main.task.wptask.CancelShareTask;
import com.selnotec.main.task.wptask.CollectTask;
import com.selnotec.main.task.wptask.CopyDownloadTask;
import com.selnotec.main.task.wptask.CreateDirTask;
import com.selnotec.main.task.wptask.DeleteFileTask;
import com.selnotec.main.task.wptask.FileDownloadTask;
import com.selnotec.main.task.wptask.FileShareTask;
import com.selnotec.main.task.wptask.FolderDownloadTask;
import com.selnotec.main.task.wptask.GetDirFileListTask;
import com.selnotec.main.task.wptask.GetFileUrlTask;
import com.selnotec.main.task.wptask.GetPermissionListTask;
import com.selnotec.main.task.wptask.GetPreviewUrlTask;
import com.selnotec.main.task.wptask.LoginTask;
import com.selnotec.main.task.wptask.MoveFileTask;
import com.selnotec.main.task.wptask.NetdiskToWebFileTask;
import com.selnotec.main.task.wptask.ObjectUpdateTask;
import com.selnotec.main.task.wptask.RenameFileTask;
import com.selnotec.main.task.wptask.SearchFileListTask;
import com.selnotec.main.task.wptask.WpUploadTask;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 后台数据层: 网盘文件列表及传输列表;
 */
public class NetdiskListBackground extends BackgroundBase {
    /**
     * Taken from the service once in the constructor and passed to every task this class submits.
     * Its configuration supplies the directory ids that the listener copies into the priority of
     * the PC-folder and transfer-list entries.
     */
    private OfflineFileMgr offlineFileManager = null;
    private HashList<String, TaskInfo> entryMap = null; // 以 tasinfo code 为索引的 tasinfo 列表;
    /**
     * Filled by loadEntries and putIdKey. It is read by initDefaultData to name enterprise
     * entries, by sendAllKeys to publish the whole mapping, and by sub-command 0 to resolve a kind
     * -4 code. removeEntry and removeEntries do not touch it, so a mapping can outlive its entry
     * until clean runs.
     */
    private HashList<Long, String> idToKeyMap = null; // 以 ctx id 为索引的 tasinfo code 列表;
    private FolderIndex folderIndex = null;
    private SaveScheduler saveScheduler = null;
    private RefreshScheduler refreshScheduler = null;
    /**
     * Reset by sub-command 34, extended with member keys by sub-command 35, then passed to the
     * company-name query and to sendSyncRequest. It is assigned in the constructor and never set
     * back to null in this class.
     */
    private UniqueList<Integer> pendingIds; // 待查询的企业 id 列表
    
    /**
     * Every field is assigned before the configuration listener is registered, because the
     * listener calls getOrCreateEntry, which needs entryMap to exist.
     */
    public NetdiskListBackground(CoService service) {
        super(service);
        this.entryMap = new HashList<>();
        this.offlineFileManager = m_service.getOfflineFileManager();
        folderIndex = new FolderIndex(this);
        saveScheduler = new SaveScheduler(m_service, this);
        refreshScheduler = new RefreshScheduler(this);
        this.idToKeyMap = new HashList<>();
        pendingIds = new UniqueList<>();
        OfflineFileConfiguration config = offlineFileManager.getConfig();
        config.addListener("netdisk", new OfflineFileConfiguration.ConfigListener() {
            @Override
            public void onConfigChanged(OfflineFileConfiguration config) {
                int pcId = config.getPcDirId();
                // getOrCreateEntry is used rather than findEntry, so the listener still works if
                // the PC-folder entry has not been loaded yet. The entry is written only when the
                // stored priority differs from the configured id, so repeated events with the same
                // ids cause no saves.
                TaskInfo pcEntry = getOrCreateEntry("-2&-201&0");
                if (pcEntry.getPriority() != pcId) {
                    pcEntry.setPriority(pcId);
                    pcEntry.save();
                }
                int offlineId = config.getOfflineDirId();
                TaskInfo offlineEntry = getOrCreateEntry("-2&-202&0");
                if (offlineEntry.getPriority() != offlineId) {
                    offlineEntry.setPriority(offlineId);
                    offlineEntry.save();
                }
            }
        });
    }
    /**
     * Returns the cached entry, or creates one whose progress bytes, order and hidden flag are
     * decoded from the code itself (hidden when the decoded flag is 1) and appends it to entryMap.
     * Callers therefore never get null. An unknown code always becomes a new in-memory entry, even
     * if it is never saved.
     */
    public TaskInfo getOrCreateEntry(String entryCode) {
        TaskInfo entry = entryMap.get(entryCode);
        if (entry == null) {
            entry = new TaskInfo(m_service, entryCode);
            entry.setProgressBytes(TaskInfo.decodeSize(entryCode));
            entry.setOrder(TaskInfo.decodeKind(entryCode));
            entry.setHidden(TaskInfo.decodeFlag(entryCode) == 1);

            entryMap.putLast(entryCode, entry);
        }
        return entry;
    }
    /**
     * Same lookup keyed by parts. The code is built with TaskInfo.encode from the kind, the size
     * and a flag of 1 or 0, and a new entry receives those values directly instead of decoding
     * them. rebuildIndex uses it for sort-index folders and sub-command 12 uses it for new
     * uploads.
     */
    public TaskInfo getOrCreateEntryByKey(int kindValue, long size, boolean isLongErrorSize) {
        String entryCode = TaskInfo.encode(kindValue, size, isLongErrorSize ? 1 : 0);
        TaskInfo entry = entryMap.get(entryCode);
        if (entry == null) {
            entry = new TaskInfo(m_service, entryCode);
            entry.setProgressBytes(size);
            entry.setOrder(kindValue);
            entry.setHidden(isLongErrorSize);

            entryMap.putLast(entryCode, entry);
        }
        return entry;
    }
    /**
     * Unlike getOrCreateEntry, this returns null for an unknown code and never adds to entryMap.
     * Use it wherever a missing entry must be skipped rather than created, as the message handler
     * and both schedulers do.
     */
    public TaskInfo findEntry(String entryCode) {
        return entryMap.get(entryCode);
    }
    // 用一批 tasinfo 初始化列表;
    public void loadEntries(@NonNull HashList<String, TaskInfo> entries) {
        // Only the mapping from progress bytes to task code is recorded, both here and in the
        // object manager; the entries themselves are not added to entryMap. The complete mapping
        // is sent once after the loop, as sub-command 28.
        for (int nIndex = 0; nIndex < entries.size(); ++nIndex) {
            TaskInfo entry = entries.getAt(nIndex);
            idToKeyMap.putLast(entry.getProgressBytes(), entry.getTaskId());
            m_service.getObjectManager().saveExtra(entry.getProgressBytes(), entry.getTaskId());
        }
        sendAllKeys();
    }
    public void putIdKey(long id, String key) {
       idToKeyMap.putLast(id, key);
    }

    // 删除一个 tasinfo 节点;
    public void removeEntry(String entryCode) {
        // The code -1 is used throughout this class as the no-entry value, so removal requests for
        // it are ignored, as in the send helpers.
        if ("-1".equals(entryCode)) {
            return;
        }
        // 先从目录索引中删除, 再从列表中删除, 最后通知UI;
        folderIndex.removeFromIndex(entryCode);
        // The index is cleaned before the lookup. getOrCreateEntry builds a temporary entry if the
        // code was never loaded, so entry.remove() always has an object to act on. The entry
        // leaves entryMap before remove() runs, and idToKeyMap keeps its mapping.
        TaskInfo entry = getOrCreateEntry(entryCode);
        entryMap.remove(entryCode);
        entry.remove();
        sendRequestFlush(entryCode);
    }
    // 批量删除 tasinfo 节点;
    private void removeEntries(List<String> codeList) {
        for (String entryCode : codeList) {
            folderIndex.removeFromIndex(entryCode);
            entryMap.remove(entryCode);
        }
        m_service.getDataManager().getNetdiskFileDb().deleteByKeys(codeList);
        sendRequestFlushAll(codeList.toArray(new String[codeList.size()]));
    }
    @Override
    public void clean() {
        entryMap.clear();
        idToKeyMap.clear();
    }
    public FolderIndex getFolderIndex() { return folderIndex; }
    public SaveScheduler getSaveScheduler() { return saveScheduler; }

    // 创建缺失的默认节点, 并补填企业节点名称;
    public void initDefaultData() {
        StringBuilder otherList = new StringBuilder("[");
        for (int i = 0; i < TaskInfo.STATUS_CODES.length; ++i) {
            String entryCode = TaskInfo.STATUS_CODES[i];
            if (this.findEntry(entryCode) != null) continue;
            otherList.append(",").append(entryCode);

            TaskInfo entry = this.getOrCreateEntry(entryCode);
            entry.setKind(-1);
            if ("-1&-100&0".equals(entryCode)) {
                entry.setFileName(m_service.getResources().getString(R.string.netdisk_tag_homepage));
            } else if ("-2&-200&0".equals(entryCode)) {
                entry.setCurrentCode("-1&-100&0");
                entry.setFileName(m_service.getResources().getString(R.string.my_netdisk));
                entry.setPriority(0);
                entry.setOrder(-2);
            } else if ("-3&-205&0".equals(entryCode)) {
                entry.setCurrentCode("-1&-100&0");
                entry.setFileName(m_service.getResources().getString(R.string.company_file_netdisk));
                entry.setPriority(0);
                entry.setAutoStart(true);
            } else if ("-2&-201&0".equals(entryCode)) { // 接收 PC 文件夹
                entry.setCurrentCode("-2&-200&0");
                entry.setFileName(m_service.getResources().getString(R.string.transfer_file));
            } else if ("-2&-202&0".equals(entryCode)) { // 传输列表
                entry.setCurrentCode("-2&-200&0");
                entry.setFileName(m_service.getResources().getString(R.string.webfile_download_list));
            } else if ("-2&-203&0".equals(entryCode)) {
                entry.setCurrentCode("-1&-100&0");
                entry.setFileName(m_service.getResources().getString(R.string.share_list));
            } else if ("-2&-204&0".equals(entryCode)) {
                entry.setCurrentCode("-1&-100&0");
                entry.setFileName(m_service.getResources().getString(R.string.favorite_list));
            } else if ("-2&-101&0".equals(entryCode)) {
                entry.setFileName(m_service.getResources().getString(R.string.netdisk_tag_doc));
            } else if ("-2&-102&0".equals(entryCode)) {
                entry.setFileName(m_service.getResources().getString(R.string.netdisk_tag_img));
            } else if ("-2&-103&0".equals(entryCode)) {
                entry.setFileName(m_service.getResources().getString(R.string.netdisk_tag_video));
            } else if ("-2&-104&0".equals(entryCode)) {
                entry.setFileName(m_service.getResources().getString(R.string.netdisk_tag_music));
            } else if ("-2&-105&0".equals(entryCode)) {
                entry.setFileName(m_service.getResources().getString(R.string.netdisk_tag_other));
            }
            entry.save();
        }
        // 补填企业节点名称
        ObjectManager objectManager = m_service.getObjectManager();
        for (int index = 0; index < idToKeyMap.size(); ++index) {
            long id = idToKeyMap.keyAt(index);
            TaskInfo currentInfo = this.findEntry(idToKeyMap.getAt(index));
            if (currentInfo != null && objectManager.hasEnterprise((int)id) && TextUtils.isEmpty(currentInfo.getFileName())) {
                String cName = objectManager.getEnterprise((int) id).getName();
                // A null enterprise name is stored as an empty string. TextUtils.isEmpty still
                // treats it as missing, so the entry is tried again on the next call.
                if (cName == null) {
                    cName = "";
                }
                currentInfo.setFileName(cName);
                currentInfo.save();
            }
        }

        // otherList starts with "[" and each new code adds a comma before it, so the log reads
        // like "[,-1&-100&0,-2&-200&0]". A plain "[]" means every default entry already existed.
        AppLogger.logInfo("netDiskInfo", "initDefaultData, newItem, " + otherList + "]");
    }
    // 在列表前部插入接收 PC 文件夹和传输列表两个节点;
    public void addDefaultEntries(HashList<String, TaskInfo> entries) {
        String[] tagNames = new String[] { "-2&-201&0", "-2&-202&0" };
        for (int nIndex = 0; nIndex < tagNames.length; ++nIndex) {
            entries.insert(tagNames[nIndex], nIndex, getOrCreateEntry(tagNames[nIndex]));
        }
    }
    // 检查阶段值为 2 或 8 的节点的本地文件是否存在, 更新对应的取消标识; checkIDs 为 null 时检查全部节点;
    public void refreshLocalState(String[] checkIDs) {
        // With a null array the loop walks entryMap by position; otherwise it walks the given
        // codes and skips any that findEntry cannot resolve. Only phases 2 and 8 are examined, and
        // other entries keep their cancel flag.
        boolean checkAll = (checkIDs == null);
        int loopSize = checkAll ? entryMap.size() : checkIDs.length;
        for (int nIndex = 0; nIndex < loopSize; ++nIndex) {
            TaskInfo target = checkAll ? entryMap.getAt(nIndex) : findEntry(checkIDs[nIndex]);
            if (target == null) continue;

            int curState = target.getPhase();
            if (curState == 2 || curState == 8) {
                String ppath = target.getLocalPath();
                // The entry becomes cancelable when its local path is empty or no longer exists on
                // disk. Example: a path that exists gives false, while a deleted file or an empty
                // path gives true.
                boolean isCancel = !(!TextUtils.isEmpty(ppath) && new File(ppath).exists());
                target.setCancelable(isCancel);
            }
        }
    }

    // 断点续传: 根据每个任务节点的阶段值和网络情况重新提交或停止任务;
    public void dispatchPendingTasks() {
        TaskManager taskHelper = m_service.getWpUDTaskMgr();
        // Runs first so that the cancel flags set on the entries reflect the files on disk right
        // now.
        refreshLocalState(null);
        // When this setting is true, tasks are resubmitted only while the network type is 0, and
        // running or failed transfers are stopped when it is 1. Any other network type leaves the
        // entry unchanged. When the setting is false, every eligible entry is resubmitted whatever
        // the network type.
        boolean isWifi = m_service.getBackgroundManager().getSettings().netdiskFileTransfer;
        List<String> cancelKeys = new LinkedList<>();
        for (int nIndex = 0; nIndex < entryMap.size(); ++nIndex) {
            TaskInfo target = entryMap.getAt(nIndex);
            // Read again for each entry, so a network change during the loop affects the remaining
            // entries.
            int netState = m_service.getNetStateMgr().getNetworkType();
            switch (target.getPhase()) {
                case 10:
                    // Phases 10 and 11 first cancel single notification 5 and are then resubmitted
                    // as a download or an upload. Those are the phases this method itself assigns
                    // when it stops a transfer, so a stopped transfer resumes on a later dispatch.
                    NotifyManager.cancelSingleNotify(m_service, 5, null);
                    if (isWifi) {
                        if (netState == 0) {
                            submitDownload(taskHelper, target);
                        }
                    } else {
                        submitDownload(taskHelper, target);
                    }
                    break;
                case 11:
                    NotifyManager.cancelSingleNotify(m_service, 5, null);
                    if (isWifi) {
                        if (netState == 0) {
                            taskHelper.submit(new WpUploadTask(m_service, this, offlineFileManager, target.getTaskId()));
                        }
                    } else {
                        taskHelper.submit(new WpUploadTask(m_service, this, offlineFileManager, target.getTaskId()));
                    }
                    break;
                case 5:
                    if (isWifi) {
                        if (netState == 0) {
                            taskHelper.submit(new WpUploadTask(m_service, this, offlineFileManager, target.getTaskId()));
                        } else if (netState == 1) {
                            // 停止上传并更新状态
                            int opRet = m_service.getWpUDTaskMgr().cancelTask(WpUploadTask.buildTaskKey(target.getTaskId(), true));
                            AppLogger.logDebug("netDiskInfo", "NetdiskFileList STATE_UPLOAD " + target.getFileName() + ", _optRet = " + opRet);
                            target.setPhase(11);
                            queueRefresh(target.getTaskId());
                            NotifyManager.showNetdiskStopped(m_service);
                            cancelKeys.add(target.getTaskId());
                        }
                    } else {
                        taskHelper.submit(new WpUploadTask(m_service, this, offlineFileManager, target.getTaskId()));
                    }
                    break;
                case 7:
                    // Failed uploads are only retried when the attempt counter is exactly 4 or 1;
                    // any other value leaves the entry in phase 7. Failed downloads in case 3
                    // follow the same rule.
                    if (target.getAttempts() == 4 || target.getAttempts() == 1) {
                        if (isWifi) {
                            if (netState == 0) {
                                taskHelper.submit(new WpUploadTask(m_service, this, offlineFileManager, target.getTaskId()));
                            } else if (netState == 1) {
                                target.setPhase(11);
                                queueRefresh(target.getTaskId());
                                NotifyManager.showNetdiskStopped(m_service);
                                cancelKeys.add(target.getTaskId());
                            }
                        } else {
                            taskHelper.submit(new WpUploadTask(m_service, this, offlineFileManager, target.getTaskId()));
                        }
                    }
                    break;
                case 3:
                    // The seconds since the entry's weight value are computed only for the debug
                    // log and do not affect the decision.
                    int tmpTime = TimeUtil.getElapsedSeconds() - target.getWeight();
                    String tmpMsg = "NetdiskFileList STATE_DOWNLOAD_FAIL " + target.getFileName() + ", getTaskResult = " + target.getAttempts() + " result =" + target.getPhase() + ",tmpTime=" + tmpTime;
                    AppLogger.logDebug("netDiskInfo", tmpMsg);
                    if (target.getAttempts() == 4 || target.getAttempts() == 1) {
                        if (isWifi) {
                            if (netState == 0) {
                                submitDownload(taskHelper, target);
                            } else if (netState == 1) {
                                target.setPhase(10);
                                queueRefresh(target.getTaskId());
                                NotifyManager.showNetdiskStopped(m_service);
                                cancelKeys.add(target.getTaskId());
                            }
                        } else {
                            submitDownload(taskHelper, target);
                        }
                    }
                    break;
                case 1:
                    String tmpWarnMsg = "NetdiskFileList STATE_DOWNLOADING " + target.getFileName() + ", getTaskResult = " + target.getAttempts() + " result =" + target.getPhase();
                    AppLogger.logDebug("netDiskInfo", tmpWarnMsg);
                    if (isWifi) {
                        if (netState == 0) {
                            submitDownload(taskHelper, target);
                        } else if (netState == 1) {
                            // A running download is cancelled through its download key and moved
                            // to phase 10. Case 10 resubmits that phase, so the download resumes
                            // when a later dispatch allows it.
                            int optRet = m_service.getWpUDTaskMgr().cancelTask(AbstractDownloadTask.buildKey(target.getTaskId(), true));
                            AppLogger.logDebug("netDiskInfo", "NetdiskFileList STATE_DOWNLOAD_FAIL " + target.getFileName() + ", optRet = " + optRet);
                            target.setPhase(10);
                            queueRefresh(target.getTaskId());
                            NotifyManager.showNetdiskStopped(m_service);
                            cancelKeys.add(target.getTaskId());
                        }
                    } else {
                        submitDownload(taskHelper, target);
                    }
                    break;
                default:
                    break;
            }
        }
        // Stopped entries are reported together in one sub-command 26 message, and only when at
        // least one was stopped.
        if (cancelKeys.size() > 0) {
            sendRemoveFiles(cancelKeys.toArray(new String[cancelKeys.size()]));
        }
    }
    private void submitDownload(TaskManager taskHelper, TaskInfo target) {
        // Kind 0 entries are downloaded as single files; every other kind goes through the folder
        // download task.
        if (target.getKind() == 0) {
            taskHelper.submit(new FileDownloadTask(m_service, this, offlineFileManager, target.getTaskId()));
        } else {
            taskHelper.submit(new FolderDownloadTask(m_service, this, offlineFileManager, target.getTaskId()));
        }
    }

    /**
     * Paging is done by MemberListPM.buildPages. Each resulting message is sent in order, and
     * nothing is sent for the -1 code.
     */
    public void sendFilePage(String code, String pageStart, int pageSize, int pageNum, UniqueList<TaskInfo> entries, long confirmSize) {
        if ("-1".equals(code)) {
            return;
        }
        for (MemberListPM pm : MemberListPM.buildPages(code, pageStart, pageSize, pageNum, entries, confirmSize)) {
            m_service.sendPm(pm);
        }
    }
    /**
     * Sub-command 9 carries the folder code as title and only the child codes. FolderIndex sends
     * it for codes that leave a folder: in moveChild and moveChildren, for updateCache deletions,
     * and to the old folder of a moved entry. Nothing is sent for the -1 code or for a null or
     * empty list.
     */
    public void sendAddFiles(String code, String[] subIDs) {
        if ("-1".equals(code)) {
            return;
        }
        if (subIDs == null || subIDs.length == 0) {
            return;
        }
        MemberListPM pm = MemberListPM.create(9);
        pm.setTitle(code);
        pm.setCount(subIDs.length);
        for (int nIndex = 0; nIndex < subIDs.length; ++nIndex) {
            pm.setItemAt(nIndex, subIDs[nIndex]);
        }
        m_service.sendPm(pm);
    }
    /**
     * Publishes the whole id-to-code mapping as parallel stamp and item slots, in map order. An
     * empty map still sends a message with count 0.
     */
    private void sendAllKeys() {
        MemberListPM pm = MemberListPM.create(28);
        pm.setCount(idToKeyMap.size());
        for (int index = 0; index < idToKeyMap.size(); ++index) {
            pm.setStampAt(index, idToKeyMap.keyAt(index));
            pm.setItemAt(index, idToKeyMap.getAt(index));
        }
        m_service.sendPm(pm);
    }
    /**
     * Keeps only the login user's item ids whose web-app table exists and has visible app 16,
     * packed into consecutive size slots. The count is set after the loop, so it equals the number
     * kept. Example: ids [a, b, c] where only b and c qualify fill slots 0 and 1, with a count of
     * 2.
     */
    public void sendFilterFileIds() {
        MemberListPM pm = MemberListPM.create(29);
        List<Integer> enterProHasCommunity = m_service.getObjectManager().loadLoginUser(m_service.getSessionState().msgKey).getItemIds();
        CCDatabaseManager setDB = m_service.getDataManager();
        int usefulNum = 0;
        for (int i = 0; i < enterProHasCommunity.size(); i++) {
            int enterPro = enterProHasCommunity.get(i);
            WebAppDao sql = setDB.getWebAppDao(enterPro);
            if (sql != null && sql.hasVisibleApp(16)) {
                pm.setSizeAt(usefulNum,enterPro);
                usefulNum++;
            }
        }
        pm.setCount(usefulNum);

        m_service.sendPm(pm);
    }
    /**
     * Sub-command 10 carries the full member data of each child, built by fillMember, under the
     * folder code as title. FolderIndex sends it for codes that join a folder. Unknown codes are
     * created by getOrCreateEntry rather than skipped.
     */
    private void sendOpFiles(String code, String[] subIDs) {
        if ("-1".equals(code)) {
            return;
        }
        if (subIDs == null || subIDs.length == 0) {
            return;
        }
        MemberListPM pm = MemberListPM.create(10);
        pm.setTitle(code);
        pm.setCount(subIDs.length);
        for (int nIndex = 0; nIndex < subIDs.length; ++nIndex) {
            TaskInfo entry = getOrCreateEntry(subIDs[nIndex]);
            MemberListPM.fillMember(nIndex, entry, pm);
        }
        m_service.sendPm(pm);
    }
    // 通知UI界面刷新指定节点;
    public void queueRefresh(String filePath) {
        // Goes through RefreshScheduler instead of sending directly, so many calls within 500 ms
        // collapse into one message. The code does not have to exist yet, because unknown codes
        // are dropped at flush time.
        refreshScheduler.enqueuePath(filePath);
    }
    public void queueRefreshAll(String[] filePaths) {
        refreshScheduler.enqueuePaths(filePaths);
    }
    /**
     * Sends the entry's full data built by fromContact, with the hidden flag set from isRemove.
     * RefreshScheduler calls it with false for a single refreshed code, and sub-command 0 calls it
     * with true for an id-mapped code.
     */
    public void sendSetFlagForFile(String key, boolean isRemove) {
        if ("-1".equals(key)) {
            return;
        }
        MemberListPM pm = MemberListPM.fromContact(getOrCreateEntry(key));
        pm.setHidden(isRemove);
        m_service.sendPm(pm);
    }
    /**
     * Sub-command 0 with the full data of every listed entry, in the given order. RefreshScheduler
     * uses it when more than one valid code is pending, so keys are not filtered again here.
     */
    private void sendBatchDelete(String[] keyIDs) {
        MemberListPM pm = MemberListPM.create(0);
        pm.setCount(keyIDs.length);

        for (int i = 0; i < keyIDs.length; ++i) {
            TaskInfo entry = getOrCreateEntry(keyIDs[i]);
            MemberListPM.fillMember(i, entry, pm);
        }
        m_service.sendPm(pm);
    }
    // 递归收集所有子节点的 ID;
    private void collectSubtree(List<String> dest, String entryCode) {
        dest.add(entryCode);
        UniqueList<String> children = getFolderIndex().getChildren(entryCode);
        for (int nIndex = 0; nIndex < children.size(); ++nIndex) {
            collectSubtree(dest, children.get(nIndex));
        }
    }
    public void sendSetAutoSync(boolean autoSync) {
        // pageSize carries the flag inverted, 0 for true and 1 for false. The same 0/1 convention
        // is used by sendSetPinned, sendBatchCheck, sendSetParentLink, sendSetLinkAlt and
        // sendSetNameFlag.
        MemberListPM pm = MemberListPM.create(2);
        pm.setPageSize(autoSync ? 0 : 1);
        m_service.sendPm(pm);
    }

    public void sendSetState(String targetCode, int newState) {
        MemberListPM pm = MemberListPM.create(3);
        pm.setItemAt(0, targetCode);
        pm.setPageSize(newState);
        m_service.sendPm(pm);
    }

    /**
     * Besides the code, slot 0 carries the entry's url in its author field. Sub-command 6 calls
     * this with true when the entry already has a url, instead of starting a new share task.
     */
    public void sendSetPinned(String targetCode, boolean isPinned) {
        MemberListPM pm = MemberListPM.create(6);
        pm.setItemAt(0, targetCode);
        pm.setAuthorAt(0, getOrCreateEntry(targetCode).getUrl());
        pm.setPageSize(isPinned ? 0 : 1);
        m_service.sendPm(pm);
    }
    /**
     * entries and flags are read in parallel up to entries.length, so flags must be at least as
     * long. The mode goes into pageSize as given, not mapped to 0/1.
     */
    public void sendBatchFlags(String[] entries, boolean[] flags, int newMode) {
        MemberListPM msg = MemberListPM.create(21);
        msg.setCount(entries.length);
        msg.setPageSize(newMode);
        for (int i = 0; i < entries.length; ++i) {
            msg.setItemAt(i, entries[i]);
            msg.setVisibleAt(i, flags[i]);
        }
        m_service.sendPm(msg);
    }
    /**
     * Same layout as sendBatchFlags, but with sub-command 7 and a boolean that is mapped to 0 for
     * true and 1 for false.
     */
    public void sendBatchCheck(String[] entries, boolean[] flags, boolean newCheck) {
        MemberListPM msg = MemberListPM.create(7);
        msg.setCount(entries.length);
        msg.setPageSize(newCheck ? 0 : 1);
        for (int i = 0; i < entries.length; ++i) {
            msg.setItemAt(i, entries[i]);
            msg.setVisibleAt(i, flags[i]);
        }
        m_service.sendPm(msg);
    }
    public void sendSetParentLink(String entry, boolean isPresent, String newParent) {
        MemberListPM msg = MemberListPM.create(8);
        msg.setItemAt(0, entry);
        msg.setOwnerAt(0, newParent);
        msg.setPageSize(isPresent ? 0 : 1);
        m_service.sendPm(msg);
    }
    /**
     * Identical to sendSetParentLink except for sub-command 27.
     */
    public void sendSetLinkAlt(String entry, boolean isPresent, String newParent) {
        MemberListPM msg = MemberListPM.create(27);
        msg.setItemAt(0, entry);
        msg.setOwnerAt(0, newParent);
        msg.setPageSize(isPresent ? 0 : 1);
        m_service.sendPm(msg);
    }
    public void sendSetStatusCode(String targetCode, int statusCode) {
        MemberListPM pm = MemberListPM.create(12);
        pm.setItemAt(0, targetCode);
        pm.setPageSize(statusCode);
        m_service.sendPm(pm);
    }
    /**
     * Only slot 0 is used: the name goes in the item field and the source path in the name field,
     * with the folder code as title and the file code in pageSize.
     */
    public void sendCreateFile(String keyID, String origFilePAth, String keyName, int filecode) {
        MemberListPM pm = MemberListPM.create(16);
        pm.setTitle(keyID);
        pm.setPageSize(filecode);
        pm.setItemAt(0, keyName);
        pm.setNameAt(0, origFilePAth);
        m_service.sendPm(pm);
    }
    private void sendVisibleList() {
        // Packs, in entryMap order, only entries with slice count 0 and a non-zero error count.
        // Sub-commands 3 and 12 set that count to a work timestamp. The count is set after the
        // loop so it equals the number packed. Example: three such entries with error counts 0,
        // 500 and 501 produce a list of two.
        MemberListPM msg = MemberListPM.create(17);
        int count = 0;
        for (int i = 0; i < entryMap.size(); ++i) {
            TaskInfo entry = entryMap.getAt(i);
            if (entry.getSliceCount() == 0 && entry.getErrorCount() != 0) {
                MemberListPM.fillMember(count, entry, msg);
                ++count;
            }
        }
        msg.setCount(count);
        m_service.sendPm(msg);
    }
    // 通知UI刷新指定节点;
    private void sendRequestFlush(String code) {
        MemberListPM msg = MemberListPM.create(18);
        msg.setCount(1);
        msg.setItemAt(0, code);
        m_service.sendPm(msg);
    }
    /**
     * Same sub-command 18 as sendRequestFlush, carrying all codes at once. removeEntries uses it
     * so that a whole subtree deletion reaches the UI as one message.
     */
    private void sendRequestFlushAll(String[] codes) {
        MemberListPM msg = MemberListPM.create(18);
        msg.setCount(codes.length);
        msg.setItems(codes);
        m_service.sendPm(msg);
    }
    /**
     * Same parallel-array layout as sendBatchFlags with sub-command 20, and sendBatchSetMode below
     * does the same with sub-command 24. In both, the integer in pageSize is passed through
     * unchanged.
     */
    public void sendBatchSetFlags(String[] entries, boolean[] flags, int newCheck) {
        MemberListPM msg = MemberListPM.create(20);
        msg.setPageSize(newCheck);
        msg.setCount(entries.length);
        for (int i = 0; i < entries.length; ++i) {
            msg.setItemAt(i, entries[i]);
            msg.setVisibleAt(i, flags[i]);
        }
        m_service.sendPm(msg);
    }

    public void sendBatchSetMode(String[] entries, boolean[] flags, int fileKind) {
        MemberListPM msg = MemberListPM.create(24);
        msg.setPageSize(fileKind);
        msg.setCount(entries.length);
        for (int i = 0; i < entries.length; ++i) {
            msg.setItemAt(i, entries[i]);
            msg.setVisibleAt(i, flags[i]);
        }
        m_service.sendPm(msg);
    }

    public void sendSetNameFlag(String nameTag, boolean isOwn) {
        MemberListPM msg = MemberListPM.create(25);
        msg.setPageSize(isOwn ? 0 : 1);
        msg.setTag(nameTag);
        m_service.sendPm(msg);
    }

    /**
     * fillIndex always ends equal to searchFiles.size(), because every result is packed in list
     * order. The parent code goes in the title and the operation result in pageSize.
     */
    public void sendSearchResult(String parentKeyID, int optResult, UniqueList<TaskInfo> searchFiles) {
        AppLogger.logInfo("netDiskInfo", "NetdiskFileListBG_notifyFGResultSearchFile, parentKeyID=" + parentKeyID + ", optResult=" + optResult + ", searchFiles=" + searchFiles);
        MemberListPM msg = MemberListPM.create(23);
        msg.setTitle(parentKeyID);
        msg.setPageSize(optResult);
        int fillIndex = 0;
        for (int index = 0; index < searchFiles.size(); ++index) {
            MemberListPM.fillMember(index, searchFiles.get(index), msg);
            ++fillIndex;
        }
        msg.setCount(fillIndex);
        m_service.sendPm(msg);
    }
    /**
     * Sub-command 26 carries only the codes, with no count set. dispatchPendingTasks sends it with
     * the entries it stopped.
     */
    private void sendRemoveFiles(String[] allCode) {
        MemberListPM msg = MemberListPM.create(26);
        msg.setItems(allCode);
        m_service.sendPm(msg);
    }

    @Override
    public void registerActivityMsgHandlers() {
        m_service.registerHandler(39, new NotifyRouter.NotifyListener() {
            @Override public void onMessage(Message msg) {
                MemberListPM pm = MemberListPM.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 0: {
                        int count = pm.getCount();
                        boolean isRemove = pm.isSuccess();
                        // An empty request is ignored. A single code whose decoded kind is -4 is
                        // not an entry: its decoded size is looked up in idToKeyMap, the mapped
                        // code is refreshed with the hidden flag set, and processing stops there.
                        if (count == 0) {
                            return;
                        }
                        if (count == 1) {
                            String tmpCode = pm.getItemAt(0);
                            if (TaskInfo.decodeKind(tmpCode) == -4) {
                                long refreshId = TaskInfo.decodeSize(tmpCode);
                                if (idToKeyMap.containsKey(refreshId)) {
                                    sendSetFlagForFile(idToKeyMap.get(refreshId), true);
                                }
                                return;
                            }
                        }
                        String[] items = new String[pm.getCount()];
                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            items[nIndex] = pm.getItemAt(nIndex);
                        }
                        refreshLocalState(items);
                        queueRefreshAll(items);
                        // When the success flag is set, each code is also queued for a server
                        // update, except special codes, codes with an error size and codes whose
                        // flag is 1. submitFirst means the most recently queued update runs first.
                        if (isRemove) {
                            for (int i = 0; i < items.length; ++i) {
                                if (TaskInfo.isSpecialCode(items[i])) continue;
                                if (TaskInfo.isErrorSize(TaskInfo.decodeSize(items[i]))) continue;
                                if (TaskInfo.decodeFlag(items[i]) == 1) continue;
                                m_service.getWpOptTaskMgr().submitFirst(new ObjectUpdateTask(m_service, NetdiskListBackground.this, offlineFileManager, items[i]));
                            }
                        }
                        break;
                    }
                    case 1: {
                        String workParentID = pm.getTitle();
                        String startPointTmp = pm.getSortKey();
                        // The cache is read when the request has no success flag, or when the
                        // parent is -1 or the homepage. Example: success with parent "-2&-200&0"
                        // fetches from the server, while the homepage is always served locally.
                        boolean readLocal = !(pm.isSuccess() && !"-1".equals(workParentID) && !"-1&-100&0".equals(workParentID));
                        long pcParentSize = 0L;
                        // A parent with flag 1 that is not in entryMap is treated as a PC-side
                        // folder, and its decoded size is passed on as pcParentSize.
                        boolean mayPc = (TaskInfo.decodeFlag(workParentID) == 1 && !entryMap.containsKey(workParentID));
                        if (mayPc) {
                            pcParentSize = TaskInfo.decodeSize(workParentID);
                        }
                        if (readLocal) {
                            int tmpMode;
                            // Mode 0 serves the first page of a known parent straight from its
                            // cached children; any start point gives mode 5; a PC-side parent
                            // forces mode 4. Example: parent X with start -1 gives mode 0, but if
                            // X has no cached children the mode falls back to 5.
                            if (!"-1".equals(workParentID) && "-1".equals(startPointTmp)) {
                                tmpMode = 0;
                            } else {
                                tmpMode = 5;
                            }
                            if (mayPc) { tmpMode = 4; }
                            UniqueList<TaskInfo> allItems = null;
                            if (tmpMode == 0) {
                                allItems = getOrCreateEntry(workParentID).getChildTasks();
                                if (allItems.size() == 0) {
                                    tmpMode = 5;
                                } else {
                                    String[] allIDs = new String[allItems.size()];
                                    for (int nIndex = 0; nIndex < allItems.size(); ++nIndex) {
                                        allIDs[nIndex] = allItems.get(nIndex).getTaskId();
                                    }
                                    refreshLocalState(allIDs);
                                }
                            }
                            sendFilePage(workParentID, startPointTmp, 50, tmpMode, allItems, pcParentSize);
                        } else {
                            String filePath = workParentID;
                            // A PC-side parent with a positive size is fetched from the company
                            // root code, with the size passed as the last argument; otherwise the
                            // parent code is fetched directly, 50 items per page.
                            if (pcParentSize > 0) {
                                filePath = "-3&-205&0";
                            }
                            m_service.getWpOptTaskMgr().submitFirst(new GetDirFileListTask(m_service, NetdiskListBackground.this, offlineFileManager, filePath, startPointTmp, 50, pcParentSize));
                        }
                        break;
                    }
                    case 2: {
                        // A login task is submitted only when the offline login info lacks
                        // terminal 0, so repeated requests while logged in do nothing.
                        if (!offlineFileManager.getLoginInfo().hasTerminal(0)) {
                            m_service.getWpOptTaskMgr().submitFirst(new LoginTask(m_service, NetdiskListBackground.this, offlineFileManager));
                        }
                        break;
                    }
                    case 3: {
                        int baseTime = TimeUtil.getElapsedSeconds();
                        // On network type 1 the UI first gets a sub-command 22 message, before any
                        // download is queued.
                        if (m_service.getNetStateMgr().getNetworkType() == 1) {
                            MemberListPM switchTabInfo = MemberListPM.create(22);
                            m_service.sendPm(switchTabInfo);
                        }
                        UniqueList<TaskInfo> opUpdate = new UniqueList<>();
                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            String entryKey = pm.getItemAt(nIndex);
                            String downloadPath = pm.getUrlAt(nIndex);
                            TaskInfo entry = findEntry(entryKey);

                            // Missing entries, entries with an error size and entries already in
                            // phase 1 are skipped, so a running download is never submitted twice.
                            if (entry == null || TaskInfo.isErrorSize(entry.getProgressBytes())) continue;
                            if (entry.getPhase() == 1) continue;
                            // An entry starts again unless it is in phase 2 or 8 with its local
                            // file still present. Example: a phase 2 entry whose file was deleted
                            // is cancelable and downloads again. For phases 0 and 2 the stamp is
                            // baseTime plus the position, so 1000, 1001, 1002 for three items,
                            // which keeps the request order.
                            if ((entry.getPhase() != 2 && entry.getPhase() != 8) || entry.isCancelable()) {
                                opUpdate.add(entry);
                                if (entry.getPhase() == 0 || entry.getPhase() == 2) {
                                    entry.setErrorCount(baseTime + nIndex); // 用来表示最后工作时间;
                                }
                                entry.setLabel(entry.getFileName());
                                // Entries of non-zero kind download as folders. A file with a path
                                // supplied in the url slot is copied through CopyDownloadTask; any
                                // other file uses FileDownloadTask.
                                if (entry.getKind() != 0) {
                                    m_service.getWpUDTaskMgr().submit(new FolderDownloadTask(m_service, NetdiskListBackground.this, offlineFileManager, entryKey));
                                } else if (!TextUtils.isEmpty(downloadPath)) {
                                    m_service.getWpUDTaskMgr().submit(new CopyDownloadTask(m_service, NetdiskListBackground.this, offlineFileManager, entryKey, downloadPath));
                                } else {
                                    m_service.getWpUDTaskMgr().submit(new FileDownloadTask(m_service, NetdiskListBackground.this, offlineFileManager, entryKey));
                                }
                            } else {
                                // Entries already complete on disk are only stamped, refreshed and
                                // reported with state 0, and they are not added to the save list.
                                entry.setErrorCount(baseTime + nIndex);
                                queueRefresh(entryKey);
                                sendSetState(entryKey, 0);
                            }
                        }
                        // Only entries that were submitted are saved, asynchronously, after the
                        // whole loop.
                        m_service.getObjectManager().saveNetdiskFilesAsync(opUpdate);
                        break;
                    }
                    case 4: {
                        UniqueList<TaskInfo> needChange = new UniqueList<>();
                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            String code = pm.getItemAt(nIndex);
                            TaskInfo entry = findEntry(code);
                            if (entry == null) continue;
                            // Entries not in phase 1 are saved and refreshed unchanged. A running
                            // download is paused, and moved to phase 4 only when pauseTask returns
                            // -3 or 0; it is saved and refreshed whatever the result.
                            if (entry.getPhase() != 1) {
                                needChange.add(entry);
                            } else {
                                int taskResult = m_service.getWpUDTaskMgr().pauseTask(AbstractDownloadTask.buildKey(code, true));
                                if (taskResult == -3 || taskResult == 0) {
                                    entry.setPhase(4);
                                }
                                needChange.add(entry);
                            }
                        }
                        if (needChange.size() > 0) {
                            m_service.getObjectManager().saveNetdiskFilesAsync(needChange);

                            String[] allIDs = new String[needChange.size()];
                            needChange.forEachIndexed(new UniqueList.IndexedConsumer<TaskInfo>() {
                                @Override
                                public void accept(int index, TaskInfo last) {
                                    allIDs[index] = last.getTaskId();
                                }
                            });
                            queueRefreshAll(allIDs);
                        }
                        break;
                    }
                    case 6: {
                        // Exactly one code is accepted. If the entry already has a url, the UI is
                        // told it is shared (sendSetPinned with true) and no share task is
                        // started.
                        if (pm.getCount() != 1) {
                            return;
                        }
                        String tmpKey = pm.getItemAt(0);
                        TaskInfo entry = findEntry(tmpKey);
                        if (entry == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(entry.getUrl())) {
                            sendSetPinned(tmpKey, true);
                            return;
                        }
                        m_service.getWpOptTaskMgr().submitFirst(new FileShareTask(m_service, NetdiskListBackground.this, offlineFileManager, tmpKey));
                        break;
                    }
                    case 7: {
                        String[] needDelete = new String[pm.getCount()];
                        // An empty request returns before the task is built. Otherwise all codes
                        // go to one DeleteFileTask.
                        if (needDelete.length == 0) return;

                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            needDelete[nIndex] = pm.getItemAt(nIndex);
                        }
                        m_service.getWpOptTaskMgr().submitFirst(new DeleteFileTask(m_service, NetdiskListBackground.this, offlineFileManager, needDelete));
                        break;
                    }
                    case 8: {
                        // One url task per code, skipping -1. With submitFirst, the last code in
                        // the request is queued ahead of the earlier ones.
                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            String fileCode = pm.getItemAt(nIndex);
                            if (!"-1".equals(fileCode)) {
                                m_service.getWpOptTaskMgr().submitFirst(new GetFileUrlTask(m_service, NetdiskListBackground.this, offlineFileManager, fileCode));
                            }
                        }
                        break;
                    }
                    case 11:
                        // Only switches the operation task manager's running flag off; queued
                        // tasks are not removed here.
                        m_service.getWpOptTaskMgr().setRunning(false);
                        break;
                    case 12: { // 批量上传本地文件到指定文件夹;
                        // The destination's priority becomes each new entry's state, and its
                        // auto-start flag and order are copied to each entry, the order serving as
                        // the kind of the new codes.
                        String pFileCode = pm.getTitle();
                        TaskInfo targetFileTask = getOrCreateEntry(pFileCode);
                        int targetCode = targetFileTask.getPriority();
                        boolean setAutoLogin = targetFileTask.isAutoStart();
                        // New codes use sizes just below the database's first id: with 100
                        // returned, files get sizes 99, 98 and so on, so each file in the batch
                        // gets a distinct code.
                        long sizeId = m_service.getDataManager().getNetdiskFileDb().getFirstId();
                        int opStamp = TimeUtil.getElapsedSeconds();
                        int localOpTaskKind = targetFileTask.getOrder();
                        UniqueList<TaskInfo> entrySave = new UniqueList<>();
                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            String readFilePath = pm.getUrlAt(nIndex);
                            File netfile = new File(readFilePath);
                            TaskInfo target = getOrCreateEntryByKey(localOpTaskKind, sizeId - nIndex - 1, false);
                            target.loadFromFile(netfile);
                            target.setState(targetCode);
                            target.setCurrentCode(pFileCode);
                            target.setAutoStart(setAutoLogin);
                            entrySave.add(target);
                            // Stamps run opStamp, opStamp+1 and so on, in request order, matching
                            // the timestamps that sub-command 3 writes.
                            target.setErrorCount(opStamp + nIndex);
                            AppLogger.logDebug("NetdiskFileListBG, onActivityMsg, id=" + target.getTaskId() + ", optTime" + target.getErrorCount() + " pKeyId=" + pFileCode);
                            m_service.getWpUDTaskMgr().submit(new WpUploadTask(m_service, NetdiskListBackground.this, offlineFileManager,  target.getTaskId()));
                        }
                        // All new entries are saved together, asynchronously, after every upload
                        // has been submitted.
                        m_service.getObjectManager().saveNetdiskFilesAsync(entrySave);
                        break;
                    }
                    case 13: {
                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            String tmpKey = pm.getItemAt(nIndex);
                            TaskInfo opTask = findEntry(tmpKey);
                            if (opTask == null) continue;
                            // Uploads are resubmitted unless the entry is in phase 5 or 8; missing
                            // codes are skipped.
                            if (opTask.getPhase() != 5 && opTask.getPhase() != 8) {
                                m_service.getWpUDTaskMgr().submit(new WpUploadTask(m_service, NetdiskListBackground.this, offlineFileManager, tmpKey));
                            }
                        }
                        break;
                    }
                    case 14: {
                        UniqueList<TaskInfo> needChange = new UniqueList<>();
                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            String tmpGroup = pm.getItemAt(nIndex);
                            TaskInfo linkEntry = findEntry(tmpGroup);
                            if (linkEntry == null) continue;
                            // A running upload in phase 5 is paused and, only when pauseTask
                            // returns -3 or 0, saved in phase 6 and refreshed. Unlike sub-command
                            // 4, an upload whose pause fails is left out of the refresh.
                            if (linkEntry.getPhase() != 5) {
                                needChange.add(linkEntry);
                            } else {
                                int taskResult = m_service.getWpUDTaskMgr().pauseTask(WpUploadTask.buildTaskKey(tmpGroup, true));
                                if (taskResult == -3 || taskResult == 0) {
                                    linkEntry.setPhase(6);
                                    linkEntry.save();
                                    needChange.add(linkEntry);
                                }
                            }
                        }
                        if (needChange.size() > 0) {
                            m_service.getObjectManager().saveNetdiskFilesAsync(needChange);
                            String[] allIDs = new String[needChange.size()];
                            for (int index = 0; index < needChange.size(); ++index) {
                                allIDs[index] = needChange.get(index).getTaskId();
                            }
                            queueRefreshAll(allIDs);
                        }
                        break;
                    }
                    case 15: {
                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            String tmpKey = pm.getItemAt(nIndex);
                            TaskInfo opTask = findEntry(tmpKey);
                            if (opTask == null) continue;
                            // Only uploads in phase 5, 6 or 7 are cancelled and removed; an entry
                            // in any other phase is kept as it is.
                            if (opTask.getPhase() == 5 || opTask.getPhase() == 7 || opTask.getPhase() == 6) {
                                m_service.getWpUDTaskMgr().cancel(WpUploadTask.buildTaskKey(tmpKey, true));
                                removeEntry(tmpKey);
                            }
                        }
                        break;
                    }
                    case 16: { // 创建文件夹
                        String pCode = pm.getTitle();
                        String fileName = pm.getNameAt(0);
                        m_service.getWpOptTaskMgr().submitFirst(new CreateDirTask(m_service, NetdiskListBackground.this, offlineFileManager, pCode, fileName));
                        break;
                    }
                    case 17:
                        refreshLocalState(null);
                        sendVisibleList();
                        break;
                    case 19: { // 取消或清除传输任务
                        // The expanded flag chooses how phase 2 is handled. Phase 0 entries are
                        // skipped. A running download is cancelled and set to phase 0; phases 3,
                        // 4, 10 and unlisted phases reset progress; uploads in phase 5 are
                        // cancelled and removed; 6, 7 and 11 are removed; phase 8 only clears the
                        // timestamp.
                        boolean resetLeft = pm.isExpanded();

                        UniqueList<String> keys = new UniqueList<>();
                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            String tmpCode = pm.getItemAt(nIndex);
                            TaskInfo entry = findEntry(tmpCode);
                            if (entry == null) continue;
                            if (entry.getPhase() == 0) continue;
                            int oldPhase = entry.getPhase();
                            switch (entry.getPhase()) {
                                case 1:
                                    m_service.getWpUDTaskMgr().cancel(AbstractDownloadTask.buildKey(tmpCode, true));
                                    entry.setPhase(0);
                                    break;
                                case 2:
                                    if (resetLeft) {
                                        entry.resetProgress(resetLeft);
                                    } else {
                                        entry.setErrorCount(0);
                                    }
                                    break;
                                case 3:
                                case 4:
                                case 10:
                                    entry.resetProgress(true);
                                    break;
                                case 5:
                                    m_service.getWpUDTaskMgr().cancel(WpUploadTask.buildTaskKey(tmpCode, true));
                                    removeEntry(tmpCode);
                                    break;
                                case 6:
                                case 7:
                                case 11:
                                    removeEntry(tmpCode);
                                    break;
                                case 8:
                                    entry.setErrorCount(0);
                                    break;
                                default:
                                    entry.resetProgress(true);
                                    break;
                            }
                            // Entries that were in phase 6 or 7 have been removed, so they are
                            // left out of the save and the refresh list. Every other entry handled
                            // here is saved and refreshed.
                            if (oldPhase != 7 && oldPhase != 6) {
                                keys.add(tmpCode);
                                entry.save();
                            }
                        }
                        String[] allCode = new String[keys.size()];
                        for (int i = 0; i < keys.size(); ++i) {
                            allCode[i] = keys.get(i);
                        }
                        queueRefreshAll(allCode);
                        break;
                    }
                    case 20: {
                        // Sub-commands 20 and 24 both submit CollectTask with the codes from the
                        // message items. They differ only in the last argument, 1 here and 0 in
                        // sub-command 24.
                        String[] favoriteFileCode = pm.getItems();
                        m_service.getWpOptTaskMgr().submitFirst(new CollectTask(m_service, NetdiskListBackground.this, offlineFileManager, favoriteFileCode, 1));
                        break;
                    }
                    case 21: {
                        String[] tmpFileCode = pm.getItems();
                        m_service.getWpOptTaskMgr().submitFirst(new CancelShareTask(m_service, NetdiskListBackground.this, offlineFileManager, tmpFileCode));
                        break;
                    }
                    case 23: { // 搜索文件
                        // The search runs under the given parent with a page size of 50. The
                        // editable flag is passed on as the inner-search switch.
                        String pFileID = pm.getTitle();
                        String searchKey = pm.getDisplayName();
                        boolean innerSearch = pm.isEditable();
                        m_service.getWpOptTaskMgr().submitFirst(new SearchFileListTask(m_service, NetdiskListBackground.this, offlineFileManager, pFileID, 50, searchKey, innerSearch));
                        break;
                    }
                    case 24: {
                        String[] fileCode = pm.getItems();
                        m_service.getWpOptTaskMgr().submitFirst(new CollectTask(m_service, NetdiskListBackground.this, offlineFileManager, fileCode, 0));
                        break;
                    }
                    case 25: {
                        String[] corKeys = pm.getItems();
                        // The codes and the tag from the message go to one NetdiskToWebFileTask;
                        // the tag is also logged.
                        String hk = pm.getTag();
                        AppLogger.logInfo("netDiskInfo", "NetdiskFileListBG_netdiskToWebFile, hk=" + hk);
                        m_service.getWpOptTaskMgr().submitFirst(new NetdiskToWebFileTask(m_service, NetdiskListBackground.this, offlineFileManager, corKeys, hk));
                        break;
                    }
                    case 27: { // 获取预览地址
                        // One preview task per code, skipping -1, each queued ahead of pending
                        // operations.
                        for (int nIndex = 0; nIndex < pm.getCount(); ++nIndex) {
                            String code = pm.getItemAt(nIndex);
                            if (!"-1".equals(code)) {
                                m_service.getWpOptTaskMgr().submitFirst(new GetPreviewUrlTask(m_service, NetdiskListBackground.this, offlineFileManager, code));
                            }
                        }
                        break;
                    }
                    case 28:
                        sendAllKeys();
                        break;
                    case 29:
                        sendFilterFileIds();
                        break;
                    case 30: { // 重命名
                        String opFile = pm.getItemAt(0);
                        String newName = pm.getNameAt(0);
                        // The rename needs a loaded entry. An unknown code is logged as an error,
                        // and the handler returns without a task.
                        TaskInfo netDiskFile = findEntry(opFile);
                        if (netDiskFile == null) {
                            AppLogger.logError("netDiskInfo","NetdiskFileListBG,SUB_RENAME_NET_DISK_FILE,not find netDiskFile");
                            return;
                        }
                        m_service.getWpOptTaskMgr().submitFirst(new RenameFileTask(NetdiskListBackground.this, offlineFileManager, netDiskFile, newName));
                        break;
                    }
                    case 32: {
                        String socFile = pm.getItemAt(0);
                        // Both the moved entry and the destination must be loaded; if either is
                        // missing the request is logged and dropped.
                        TaskInfo tobeMoveFile = findEntry(socFile);
                        if (tobeMoveFile == null) {
                            AppLogger.logError("netDiskInfo","NetdiskFileListBG,SUB_MOVE_FILE,not find netDiskFile");
                            return;
                        }
                        String targetFile = pm.getItemAt(1);
                        TaskInfo destFile = findEntry(targetFile);
                        if (destFile == null) {
                            AppLogger.logError("netDiskInfo","NetdiskFileListBG,SUB_MOVE_FILE,not find netDiskFile");
                            return;
                        }

                        m_service.getWpOptTaskMgr().submitFirst(new MoveFileTask(NetdiskListBackground.this, offlineFileManager,  destFile, tobeMoveFile));
                        break;
                    }
                    // Clears the ids left from an earlier request before the permission-list task
                    // is submitted, so sub-command 35 appends to a fresh list.
                    case 34: {
                        // 获取关联公司权限列表
                        if (pendingIds == null) {
                            pendingIds = new UniqueList<>();
                        } else{
                            pendingIds.clear();
                        }
                        pendingIds.add(2001546);
                        m_service.getWpOptTaskMgr().submitFirst(new GetPermissionListTask(m_service, NetdiskListBackground.this, offlineFileManager));
                        break;
                    }
                    case 35: {
                        // Appends each member key from the reply, starts the company-name query
                        // with the message's company key, and sends the same message back
                        // unchanged.
                        int count = pm.getMemberNum();
                        for (int index = 0; index < count; ++index) {
                            pendingIds.add(pm.getMemberKeyAt(index));
                        }
                        NickNameQuery.queryCompanyNames(pendingIds, pm.getCompanyKey(), 12);
                        m_service.sendPm(pm);
                        break;
                    }
                    case 36: {
                        int currentFilePMS = pm.getCurrentMemberKey();
                        String permission = pm.getMemberPermission();
                        // The permission string must be non-empty and contain '#'; otherwise the
                        // handler returns without sending anything. When both hold, the unchanged
                        // message is sent back.
                        if (TextUtils.isEmpty(permission)) {
                            return;
                        }
                        int lastIndex = permission.lastIndexOf("#");
                        if (lastIndex == -1){
                            return;
                        }
                        String schoolPermission = permission.substring(0, lastIndex);
                        String auditPermission = permission.substring(lastIndex);

                        m_service.sendPm(pm);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Sub-command 37 carries a letter index built from pendingIds, as collected by sub-commands 34
     * and 35.
     */
    public void sendSyncRequest() {
        MemberListPM msg = MemberListPM.create(37);
        msg.buildLetterIndex(CoService.getInstance(),msg.getCompanyKey(),pendingIds,true);
        CoService.getInstance().sendPm(msg);
    }

    /**
     * 节点保存调度器: 收集待保存节点, 延迟 500ms 后批量保存到数据库;
     */
    public static class SaveScheduler {
        /**
         * Created with only a callback, so it binds to the Looper of the thread that builds the
         * owning object, and flushPending runs on that thread.
         */
        private Handler handler = null;
        /**
         * A sorted concurrent set: a code scheduled several times before a flush is saved once,
         * and codes are flushed in string order rather than in scheduling order.
         */
        private ConcurrentSkipListSet<String> pendingKeys = null;
        private CoService service = null;
        private NetdiskListBackground owner = null;
        SaveScheduler(CoService _service, NetdiskListBackground _owner) {
            pendingKeys = new ConcurrentSkipListSet<>();
            this.service = _service;
            this.owner = _owner;
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    flushPending();
                    return true;
                }
            });
        }
        /**
         * Drains every pending code, keeping only those findEntry still resolves, so entries
         * removed in the meantime are dropped silently.
         */
        private void flushPending() {
            UniqueList<TaskInfo> needSaveList = new UniqueList<>();
            for (;!pendingKeys.isEmpty();) {
                TaskInfo entry = owner.findEntry(pendingKeys.pollFirst());
                if (entry != null) { needSaveList.add(entry); }
            }
            if (needSaveList.size() != 0) {
                if (needSaveList.size() == 1) {
                    // A single entry goes through saveNetdiskFile. Several go through the
                    // synchronous batch save on this thread, and the time taken is logged only
                    // when more than 100 entries were saved.
                    service.getObjectManager().saveNetdiskFile(needSaveList.last());
                } else {
                    long tmpTime = System.currentTimeMillis();
                    service.getObjectManager().saveNetdiskFilesSync(needSaveList);
                    if (needSaveList.size() > 100) {
                        AppLogger.logInfo("netDiskInfo", "NetdiskFileListBG, saveMgr, realSave, size=" + needSaveList.size() + ", timeCost=" +
                                (System.currentTimeMillis() - tmpTime) + "ms.");
                    }
                }
            }
        }
        /**
         * The first call arms one delayed message 500 ms ahead; later calls before it fires only
         * add codes. The delay therefore counts from the first pending request: calls at 0, 200
         * and 450 ms are all saved together at about 500 ms.
         */
        public void scheduleSave(TaskInfo entry) {
            pendingKeys.add(entry.getTaskId());
            if (handler.hasMessages(0)) {
                return;
            }
            handler.sendEmptyMessageDelayed(0, 500);
        }
        /**
         * List form of scheduleSave with the same timing. An empty list still arms the timer, and
         * its flush then finds nothing to save.
         */
        public void scheduleSave(UniqueList<TaskInfo> entries) {
            for (int nIndex = 0; nIndex < entries.size(); ++nIndex) {
                pendingKeys.add(entries.get(nIndex).getTaskId());
            }
            if (handler.hasMessages(0)) {
                return;
            }
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * 刷新请求调度器: 合并待刷新节点后通知UI;
     */
    private static class RefreshScheduler {
        /**
         * Stays 0 until the first flush. Each flush stores the current time, and enqueue compares
         * it with the clock to decide whether to flush at once.
         */
        private long lastRunTime = 0;
        private Handler handler = null;
        private ConcurrentSkipListSet<String> pendingPaths = null;
        private NetdiskListBackground owner = null;
        RefreshScheduler(NetdiskListBackground _owner) {
            this.owner = _owner;
            this.lastRunTime = 0;
            pendingPaths = new ConcurrentSkipListSet<>();
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    flushPending();
                    return true;
                }
            });
        }
        /**
         * Records the run time first, then drains the pending set, dropping codes no longer in
         * entryMap. Nothing is sent when no valid code remains.
         */
        private void flushPending() {
            lastRunTime = System.currentTimeMillis();

            List<String> validNodes = new LinkedList<>();
            for (;!pendingPaths.isEmpty();) {
                String current = pendingPaths.pollFirst();
                if (owner.findEntry(current) != null) {
                    validNodes.add(current);
                }
            }
            if (validNodes.size() != 0) {
                // One valid code goes out as a single entry message with the hidden flag false;
                // two or more go out together through sendBatchDelete.
                if (validNodes.size() == 1) {
                    owner.sendSetFlagForFile(validNodes.get(0), false);
                } else {
                    owner.sendBatchDelete(validNodes.toArray(new String[validNodes.size()]));
                }
            }
        }
        /**
         * Flushes immediately only when no flush has run yet or the stored time is ahead of the
         * clock. Otherwise, however long ago the last flush was, the code waits for a 500 ms
         * delayed flush shared with every code added meanwhile.
         */
        void enqueuePath(String filePath) {
            pendingPaths.add(filePath);
            if (handler.hasMessages(0)) {
                return;
            }
            if (lastRunTime == 0 || lastRunTime > System.currentTimeMillis()) {
                flushPending();
                return;
            }
            handler.sendEmptyMessageDelayed(0, 500);
        }
        /**
         * Batch form of enqueuePath with the same timing rules. Codes already pending are not
         * added twice, because the target is a set.
         */
        void enqueuePaths(String[] filePaths) {
            Collections.addAll(pendingPaths, filePaths);
            if (handler.hasMessages(0)) {
                return;
            }
            if (lastRunTime == 0 || lastRunTime > System.currentTimeMillis()) {
                flushPending();
                return;
            }
            handler.sendEmptyMessageDelayed(0, 500);
        }
    }

    /* 内部类: 维护文件夹 code -> 子节点 code 列表的索引 */
    public static class FolderIndex {
        private NetdiskListBackground owner = null;
        private HashList<String, UniqueList<String>> childIndex = null; // 文件夹 code -> 文件或文件夹 code 的队列

        FolderIndex(NetdiskListBackground _owner) {
            this.owner = _owner;
            childIndex = new HashList<>();
        }
        private String[] toArray(UniqueList<String> keyList) {
            String[] result = new String[keyList.size()];
            for (int nIndex = 0; nIndex < keyList.size(); ++nIndex) {
                result[nIndex] = keyList.get(nIndex);
            }
            return result;
        }
        /**
         * Always returns a live list. A missing folder gets a new empty list registered under its
         * code, so even read-only lookups from collectSubtree or updateCache grow childIndex, and
         * callers change the index by changing the returned list.
         */
        public UniqueList<String> getChildren(String codeStr) {
            UniqueList<String> tmpList = childIndex.get(codeStr);
            if (tmpList == null) {
                tmpList = new UniqueList<>();
                childIndex.putLast(codeStr, tmpList);
            }
            return tmpList;
        }
        // 根据全部节点重建目录索引;
        public void rebuildIndex() {
            long tmpTime = System.currentTimeMillis();

            // Clearing first and then registering the share and favorites lists means both folders
            // exist in the index even when they have no members.
            childIndex.clear();
            UniqueList<String> tmpList = getChildren("-2&-203&0"); // 分享列表;
            UniqueList<String> favorites = getChildren("-2&-204&0"); // 收藏列表;
            for (int nIndex = 0; nIndex < owner.entryMap.size(); ++nIndex) {
                TaskInfo entry = owner.entryMap.getAt(nIndex);
                String entryCode = entry.getTaskId();

                // Entries with a non-zero slice count or an error size are left out of every list.
                if (entry.getSliceCount() != 0) continue;
                if (TaskInfo.isErrorSize(entry.getProgressBytes())) continue;

                // Membership is derived only from fields on the entry. One entry can appear under
                // several folders at once: share, favorites, its mode folder, a sort-index folder
                // and its current parent.
                if (entry.isPaused()) {
                    tmpList.add(entryCode);
                }
                if (entry.isFinished()) {
                    favorites.add(entryCode);
                }
                String modeCode = TaskInfo.kindToCode(entry.getMode());
                if (!"-1".equals(modeCode)) {
                    getChildren(modeCode).add(entryCode);
                }

                // 对文件夹的索引
                if (entry.getSortIndex() != -1) {
                    // A sort index other than -1 names a folder through the size part of a kind-2
                    // code. getOrCreateEntryByKey creates that folder entry if it is not loaded.
                    TaskInfo dirEntry = owner.getOrCreateEntryByKey(2, entry.getSortIndex(), false);
                    if (dirEntry != null) {
                        getChildren(dirEntry.getTaskId()).add(entry.getTaskId());
                    }
                }
                // The current parent code links the entry to its folder, and -1 means it has none.
                // This is how the default entries from initDefaultData end up under their parents.
                String ppath = entry.getCurrentCode();
                if (!"-1".equals(ppath)) {
                    getChildren(ppath).add(entry.getTaskId());
                }
            }
            long timeCost = System.currentTimeMillis() - tmpTime;
            AppLogger.logInfo("netDiskInfo", "NetdiskCache, initCache, folderSize=" + childIndex.size() + ", timeCost=" + timeCost + "ms.");
        }
        // 删除索引中对 code 的所有引用;
        void removeFromIndex(String code) {
            if ("-1".equals(code)) {
                return;
            }
            // The code's own child list is dropped, then every folder list is scanned, so the cost
            // grows with the number of folders. Children of a removed folder are not removed with
            // it, which is why removeEntries is given a whole subtree.
            childIndex.remove(code);
            for (int nIndex = 0; nIndex < childIndex.size(); ++nIndex) {
                UniqueList<String> subList = childIndex.getAt(nIndex);
                subList.remove(code);
            }
        }
        /**
         * Moves one code between folder lists and tells the UI about each side that actually
         * changed. The source gets sendAddFiles only when the code was listed there, and the
         * destination gets sendOpFiles only when it was not already listed. A -1 source or
         * destination skips that side, and a missing source list is not created.
         */
        public void moveChild(String sourceCode, String destCode, String localFileCode) {
            if ("-1".equals(localFileCode)) {
                return;
            }
            if (!"-1".equals(sourceCode)) {
                UniqueList<String> sourceList = childIndex.get(sourceCode);
                if (sourceList != null && sourceList.contains(localFileCode)) {
                    sourceList.remove(localFileCode);
                    owner.sendAddFiles(sourceCode, new String[] { localFileCode });
                }
            }
            if (!"-1".equals(destCode)) {
                UniqueList<String> destList = getChildren(destCode);
                if (!destList.contains(localFileCode)) {
                    destList.add(localFileCode);
                    owner.sendOpFiles(destCode, new String[] { localFileCode });
                }
            }
        }
        /**
         * Unlike moveChild, neither folder code is checked for -1, and the UI gets at most one
         * message per side. Example: moving [x, y] when the source holds only x and the
         * destination already holds y sends [x] to the source and [x] to the destination.
         */
        public void moveChildren(String sourceCode, String destCode, String[] groupFiles) {
            if (groupFiles == null || groupFiles.length == 0) {
                return;
            }
            UniqueList<String> sourceList = childIndex.get(sourceCode);
            UniqueList<String> destList = getChildren(destCode);

            UniqueList<String> srcRemove = new UniqueList<>();
            UniqueList<String> destAdd = new UniqueList<>();
            for (String localFileCode : groupFiles) {
                if (sourceList != null && sourceList.contains(localFileCode)) {
                    sourceList.remove(localFileCode);
                    srcRemove.add(localFileCode);
                }
                if (!destList.contains(localFileCode)) {
                    destList.add(localFileCode); // 添加到目标队列中;
                    destAdd.add(localFileCode);
                }
            }
            if (srcRemove.size() > 0) {
                owner.sendAddFiles(sourceCode, toArray(srcRemove));
            }
            if (destAdd.size() > 0) {
                owner.sendOpFiles(destCode, toArray(destAdd));
            }
        }
        // 同步企业网盘节点的子节点: 补挂未登记的节点, 删除已不存在的节点及其子树;
        public void syncCompanyChildren(HashList<String, TaskInfo> tmpMap) {
            if (tmpMap == null) { return; }
            UniqueList<String> tmpSet = getChildren("-3&-205&0");
            List<String> allDel = new LinkedList<>();
            // Codes in tmpMap that are not listed under the company root get the root as parent
            // and are saved. This loop does not add them to the root's index list.
            for (int nIndex = 0; nIndex < tmpMap.size(); ++nIndex) {
                if (tmpSet.contains(tmpMap.keyAt(nIndex)) == false) {
                    TaskInfo entry = tmpMap.getAt(nIndex);
                    entry.setCurrentCode("-3&-205&0");
                    entry.save();
                }
            }
            // Listed children that tmpMap no longer contains are collected together with their
            // subtrees and removed in one batch. Nothing is deleted when every listed child is
            // still present.
            for (int nIndex = 0; nIndex < tmpSet.size(); ++nIndex) {
                String entryCode = tmpSet.get(nIndex);
                if (tmpMap.containsKey(entryCode) == false) {
                    owner.collectSubtree(allDel, entryCode);
                }
            }

            if (allDel.size() > 0) {
                owner.removeEntries(allDel);
            }
        }
        /**
         * 用一页子节点更新文件夹 rootPath 的索引: 删除该页范围内已不存在的子节点, 添加新子节点, 并通知UI;
         */
        public void updateCache(String rootPath,String pageStart, int pageNum, HashList<String, TaskInfo> subNodes) {
            if ("-1".equals(rootPath) || subNodes == null || pageNum <= 0) {
                return;
            }
            long tmpTime = System.currentTimeMillis();
            UniqueList<String> lastIDs = getChildren(rootPath);
            // The comparator is built on TaskInfo.compareWith. Both range scans below walk the
            // list from the front and stop at the first child that compares greater, so they
            // depend on the list being in that order.
            lastIDs.setSorter(new ObjectComparator<String>() {
                @Override
                public int compare(String obj1, String obj2) {
                    return owner.getOrCreateEntry(obj1).compareWith(owner.getOrCreateEntry(obj2));
                }
            });

            // 计算本页在旧列表中的范围;
            int rightPos = 0;
            // rightPos counts the leading cached children that compare at or below the page's
            // start entry, and is 0 for a first page (-1). Example: cached [a, b, c, d, e] with
            // start b gives rightPos 2.
            if (!"-1".equals(pageStart)) {
                TaskInfo startVal = owner.getOrCreateEntry(pageStart);
                for (int nIndex = 0; nIndex < lastIDs.size(); ++nIndex) {
                    if (owner.getOrCreateEntry(lastIDs.get(nIndex)).compareWith(startVal) > 0) { break; }
                    rightPos++;
                }
            }
            // A short page, with fewer than pageNum items, is treated as the last page, and the
            // range runs to leftPos = size. A full page ends the range after the last cached
            // child that compares at or below the page's last value.
            int leftPos = lastIDs.size();
            // Continuing the example with pageNum 2 and a full page ending at d: leftPos starts at
            // 2, counts c and d, and stops at e, giving the range [2, 4), which is c and d.
            if (subNodes.size() >= pageNum) {
                TaskInfo endVal = subNodes.getLastValue();
                leftPos = rightPos;
                for (int nIndex = rightPos; nIndex < lastIDs.size(); ++nIndex) {
                    if (owner.getOrCreateEntry(lastIDs.get(nIndex)).compareWith(endVal) > 0) { break; }
                    leftPos++;
                }
            }

            UniqueList<TaskInfo> delAssist = new UniqueList<>();
            UniqueList<TaskInfo> addAssist = new UniqueList<>();
            // Only cached children inside that range are considered for deletion, and only when
            // the page lacks them and they are not special codes, so entries outside the page are
            // never dropped.
            for (int nIndex = rightPos; nIndex < leftPos; ++nIndex) {
                String tmpCode = lastIDs.get(nIndex);
                if (subNodes.containsKey(tmpCode) == false && TaskInfo.isSpecialCode(tmpCode) == false) {
                    delAssist.add(owner.getOrCreateEntry(tmpCode));
                    AppLogger.logTrace("测试", "NetdiskRelationCache, updateCache, delID=" + tmpCode);
                }
            }
            // Every page item missing from the cached list is added, wherever it falls in the
            // order.
            for (int nIndex = 0; nIndex < subNodes.size(); ++nIndex) {
                String tmpCode = subNodes.keyAt(nIndex);
                TaskInfo entry = subNodes.getAt(nIndex);
                if (lastIDs.contains(tmpCode) == false) {
                    addAssist.add(owner.getOrCreateEntry(tmpCode));
                }

                // 节点已移到其他文件夹时, 通知原文件夹;
                if ("-1".equals(entry.getPreviousCode()))  continue;
                if (entry.getPreviousCode().equals(entry.getCurrentCode())) continue;
                // Runs once per move: saveCurrentAsPrevious makes the previous code equal the
                // current one, so a later page with the same entry skips this step.
                owner.sendAddFiles(entry.getPreviousCode(), new String[] { tmpCode });
                entry.saveCurrentAsPrevious();
            }
            // Each deleted entry has the field that rebuildIndex reads for this folder type reset,
            // so a later rebuild will not restore the link. The old folder is then told in one
            // sub-command 9 message.
            if (delAssist.size() > 0) {
                String[] delKeyInfo = new String[delAssist.size()];
                for (int nIndex = 0; nIndex < delAssist.size(); ++nIndex) {
                    TaskInfo entry = delAssist.get(nIndex);
                    delKeyInfo[nIndex] = entry.getTaskId();

                    lastIDs.remove(delKeyInfo[nIndex]);
                    if ("-2&-203&0".equals(rootPath)) {
                        entry.setPaused(false);
                    } else if ("-2&-204&0".equals(rootPath)) {
                        entry.setFinished(false);
                    } else if (TaskInfo.codeToKind(rootPath) != 0) {
                        entry.setMode(0);
                    } else if (owner.getOrCreateEntry(rootPath).getKind() == 2) {
                        entry.setSortIndex(-1);
                    } else {
                        entry.clearCodes();
                    }
                    entry.save();
                }
                owner.sendAddFiles(rootPath, delKeyInfo);
                owner.m_service.getObjectManager().saveNetdiskFilesAsync(delAssist);
            }
            // Additions set the same fields that deletions reset, so rebuildIndex reproduces this
            // folder's membership. They are saved asynchronously, and no sub-command 10 message is
            // sent here.
            if (addAssist.size() > 0) {
                String[] addKeyInfo = new String[addAssist.size()];
                for (int nIndex = 0; nIndex < addAssist.size(); ++nIndex) {
                    TaskInfo entry = addAssist.get(nIndex);
                    addKeyInfo[nIndex] = entry.getTaskId();

                    lastIDs.add(addKeyInfo[nIndex]);
                    if ("-2&-203&0".equals(rootPath)) {
                        entry.setPaused(true);
                    } else if ("-2&-204&0".equals(rootPath)) {
                        entry.setFinished(true);
                    } else if (TaskInfo.codeToKind(rootPath) != 0) {
                        entry.setMode(TaskInfo.codeToKind(rootPath));
                    } else if (owner.getOrCreateEntry(rootPath).getKind() == 2) {
                        // For a kind-2 folder, the folder's priority is stored as the child's sort
                        // index, which rebuildIndex later resolves back to a kind-2 code.
                        entry.setSortIndex(owner.getOrCreateEntry(rootPath).getPriority());
                    } else {
                        entry.setCurrentCode(rootPath);
                    }
                }
                owner.m_service.getObjectManager().saveNetdiskFilesAsync(addAssist);
            }

            long timeCost = System.currentTimeMillis() - tmpTime;
            AppLogger.logInfo("netDiskInfo", "NetdiskCache, updateCache, pKeyID=" + rootPath + ", breakPoint=" + pageStart +
                    ", pageNum=" + pageNum + ", files=" + subNodes.size() + ", dels=" + delAssist.size() + ", adds=" + addAssist.size() + ", " +
                    ", timeCost=" + timeCost + "ms.");
        }
    }
}
