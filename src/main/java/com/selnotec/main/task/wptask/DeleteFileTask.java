/*
 * Deletes a batch of netdisk entries one server call at a time and then reports the outcome.
 * doExecute walks ids, records a per-entry flag in results at the same index, and leaves success
 * true only if every entry succeeded. attach reads those results afterwards to reset the local
 * records of deleted entries, notify their parent folders and send the batch outcome. ids and
 * results are shared by both methods and must stay the same length and index-aligned.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.download.FileItem;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.DeleteAlbumOpt;
import com.selnotec.main.offlinefile.netdisk.DeleteDirOpt;
import com.selnotec.main.offlinefile.netdisk.DeleteFileOpt;
import com.selnotec.main.offlinefile.netdisk.GetFileInfoOpt;

import java.util.Arrays;

/*
 * 删除文件/文件夹
 */
public class DeleteFileTask extends NetDiskTask {

    /**
     * Holds the caller's array, which joinIds has already sorted in place during the super call,
     * so entries are processed in sorted order.
     */
    private String[] ids	= null;
    private boolean[] results  = null;
    /**
     * Sorts the ids in place and concatenates them with no separator, e.g. {"b","a"} gives "ab",
     * so the task name does not depend on the input order.
     */
    private static String joinIds(String[] ids) {
        Arrays.sort(ids);
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < ids.length; i++) {
            sb.append(ids[i]);
        }
        return sb.toString();
    }

    public DeleteFileTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr, String[] ids) {
        super("fileDelete_" + joinIds(ids), service, backgroundMgr,fileMgr);

        this.ids = ids;
        // One flag per id, all false until doExecute sets them.
        this.results = new boolean[this.ids.length];

        AppLogger.logInfo("netDiskInfo", "TASK_delete, onCreate, ids=" + Arrays.toString(ids));
    }

    @Override
    public void doExecute() {
        // Starts true and is ANDed with each entry's outcome, so an empty ids array leaves it
        // true.
        this.success = true;
        boolean runSuc;
        //一个一个的去删除目录和文件
        for(int i = 0; i < ids.length; i++) {
            TaskInfo entryInfo = this.backgroundMgr.getOrCreateEntry(ids[i]);

            entryInfo.getSliceCount();
            // Kind 0 uses the file delete call, kind 2 deletes an album by its sort index, and any
            // other kind uses the directory delete call.
            if (entryInfo.getKind() == 0) {
                BaseOpt.FileInfo fileRef = new BaseOpt.FileInfo(entryInfo);
                runSuc = DeleteFileOpt.execute(this.service, this.fileMgr, fileRef);
            } else if (entryInfo.getKind() == 2) {
                runSuc = DeleteAlbumOpt.execute(this.service, this.fileMgr, entryInfo.getSortIndex());
            } else {
                BaseOpt.FileInfo fileRef = new BaseOpt.FileInfo(entryInfo);
                runSuc = DeleteDirOpt.deleteDir(this.service, this.fileMgr, fileRef);
            }
            // After a failed delete the entry is re-read from the server and its local record is
            // refreshed. The entry then counts as succeeded when its slice count is non-zero. If
            // the lookup returns null, the failure stands.
            if (!runSuc) {
                BaseOpt.FileInfo fileRef = new BaseOpt.FileInfo(entryInfo);
                FileItem entry = GetFileInfoOpt.execute(this.service, this.fileMgr, fileRef);
                if (entry != null) {
                    convertWpFileSimple(entry, entryInfo.getCurrentCode());
                    entryInfo.save();
                    runSuc = (entryInfo.getSliceCount() != 0);
                }
            }
            // results must be filled here, because attach reads them by the same index.
            results[i] = runSuc;
            this.success = (this.success && runSuc);
        }
    }

    @Override
    public void attach(Context context) {
        StringBuilder okStr = new StringBuilder();
        StringBuilder fileFolders = new StringBuilder();
        // The same elapsed-seconds value is stored through setErrorCode on every deleted entry.
        int  curTime = TimeUtil.getElapsedSeconds();
        for(int i = 0; i < ids.length; i++) {
            String modId	= ids[i];
            boolean modSucFlag  = results[i];
            // Builds ",{id,flag}" for each id, only for the log line below.
            okStr.append(",{").append(modId).append(",").append(modSucFlag).append("}");
            if(modSucFlag){
                TaskInfo entryInfo = this.backgroundMgr.getOrCreateEntry(modId);
                entryInfo.setSliceCount(0);
                entryInfo.setErrorCode(curTime);
                entryInfo.save();

                // A parent code of "-1" means the parent folder is not notified; any other parent
                // receives sendAddFiles with this id and is listed in the log.
                String pKey = entryInfo.getCurrentCode();
                if (!"-1".equals(pKey)) {
                    this.backgroundMgr.sendAddFiles(pKey, new String[]{modId});
                    fileFolders.append(",").append(pKey);
                }
            }
        }

        AppLogger.logInfo("netDiskInfo", "TASK_delete, onNotify, result=" + this.success + ", info=[" + okStr + "], refreshPKeys=[" + fileFolders + "]");

        // Both calls receive every id, failed ones included; sendBatchCheck gets the per-id
        // results together with the overall flag.
        this.backgroundMgr.queueRefreshAll(ids);
        this.backgroundMgr.sendBatchCheck(ids, results, this.success);
    }


}
