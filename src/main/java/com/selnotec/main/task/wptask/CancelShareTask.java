/*
 * Cancels sharing for a batch of netdisk entries and reports how each one turned out. doExecute
 * fills results in parallel with keyIds, one slot per key. An entry with no referer URL counts as
 * done. Otherwise DeleteShareOpt.cancelShare is called: on success the entry is unpaused and its
 * URL cleared, and on failure its info is fetched again and saved. attach reads the results that
 * doExecute left behind, sends the batch flags, and moves only the successful ids between two
 * folder-index nodes.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;
import android.text.TextUtils;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.netdisk.BaseOpt;
import com.selnotec.main.offlinefile.netdisk.DeleteShareOpt;
import com.selnotec.main.offlinefile.netdisk.GetFileInfoOpt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CancelShareTask extends NetDiskTask {
    /**
     * Parallel to results: results[i] holds the outcome for keyIds[i], and both keep the length
     * fixed in the constructor.
     */
    private String[] keyIds = null;
    private boolean[] results=null;
    public CancelShareTask(CoService service, NetdiskListBackground backgroundMgr,
                           OfflineFileMgr fileMgr, String[] keyIds) {
        super("fileCancelShare_"+keyIds, service, backgroundMgr, fileMgr);
        this.keyIds = keyIds;
        results= new boolean[this.keyIds.length];
        AppLogger.logInfo("netDiskInfo","TASK_fileShare, onCreate, keyID=" + Arrays.toString(this.keyIds));

    }

    @Override
    public void doExecute() {
        // Reset every slot so a rerun of the task starts from all-false instead of reusing earlier
        // outcomes.
        for(int i=0;i<results.length;i++){
            results[i]=false;
        }
        for (int i = 0; i < keyIds.length; i++) {
            TaskInfo fileInfo= backgroundMgr.getOrCreateEntry(keyIds[i]);
            String _shareUrl=fileInfo.getRefererUrl();
            AppLogger.logInfo("netDiskInfo", "TASK_cancelShareFile , keyID=" +
                    Arrays.toString(this.keyIds)+",_shareUrl ="+_shareUrl);
            // An entry without a share URL has nothing to cancel, so it is marked successful
            // without any network call.
            if(!TextUtils.isEmpty(_shareUrl)){
                BaseOpt.FileInfo op = new BaseOpt.FileInfo(fileInfo);
                boolean result = DeleteShareOpt.cancelShare(service,
                        fileMgr, _shareUrl);
                if(result){
                    fileInfo.setPaused(false);
                    fileInfo.setUrl(null);
                }else{
                    // refresh the entry from the server when sharing could not be cancelled
                    if (convertWpFileSimple(GetFileInfoOpt.execute(service, fileMgr, op),
                            fileInfo.getCurrentCode()) != null) {
                        // Saved only when convertWpFileSimple returns non-null for the freshly
                        // fetched file info.
                        fileInfo.save();
                    }
                }
                results[i]=result;
            }else{
                results[i]=true;
            }
        }
    }

    @Override
    public void attach(Context context) {
        // ret stays 0 only if every result is true; the first false sets it to 5 and ends the
        // scan, so {true,false,true} gives 5.
        int ret = 0;
        for (boolean result: results) {
            if(!result){
                ret=5;
                break;
            }
        }

        backgroundMgr.sendBatchFlags(keyIds, results, ret);
        // Collects the successful keys in keyIds order; keyIds {a,b,c} with results
        // {true,false,true} yields ids {a,c}.
        List<String> successIds=new ArrayList<String>();
        for (int i = 0; i < keyIds.length; i++) {
            if(results[i]){
                successIds.add(keyIds[i]);
            }
        }
        String[] ids = new String[successIds.size()];
        for (int i = 0; i < successIds.size(); i++) {
            ids[i] = successIds.get(i);
        }
        // Only the successful ids are moved, so failed entries stay under the "-2&-203&0" node.
        backgroundMgr.getFolderIndex().moveChildren("-2&-203&0", "-1", ids);
        AppLogger.logInfo("netDiskInfo", "TASK_cancelShareFile, onNotify"
                + ", ids=" + StringUtils.arrayToString(keyIds)
                + ", results=" + StringUtils.booleanArrayToString(results));
    }
}
