/*
 * Sets or clears the favorite mark on a batch of netdisk entries with a single request and records
 * how each entry turned out. The constructor builds the task name from the sorted keys. Because
 * the sort happens on the passed array itself, the stored keyIds and the parallel results follow
 * sorted order. doExecute decodes each key to a file id, sends all ids together, and maps each
 * returned id back to the first key with that id. attach moves the returned entries in the folder
 * index, then reports the results with a call chosen by m_flag.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.StringUtils;
import com.selnotec.main.objects.other.TaskInfo;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.offlinefile.netdisk.SetFavoriteRequest;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CollectTask extends NetDiskTask{
    private String[] keyIds=null;
    private boolean[] results=null;
    private String[] resultKeys=null;
    /**
     * 1 sends true to setFavorite and reports through sendBatchSetFlags; 0 sends false and reports
     * through sendBatchSetMode; any other value sends false and reports nothing.
     */
    private int m_flag=1;
    /**
     * Arrays.sort reorders the caller's array in place, then the keys are joined with no
     * separator, e.g. {"b","a"} becomes "ab".
     */
    private static String joinIds(String[] keyIds) {
        Arrays.sort(keyIds);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < keyIds.length; i++) {
            ids.append(keyIds[i]);
        }

        return ids.toString();
    }
    public CollectTask(CoService service, NetdiskListBackground backgroundMgr,
                           OfflineFileMgr fileMgr, String[] keyIds, int flag) {
        super("fileCollect_"+joinIds(keyIds), service, backgroundMgr, fileMgr);
        this.keyIds = keyIds;
        m_flag=flag;
        results= new boolean[this.keyIds.length];
        AppLogger.logInfo("netDiskInfo","TASK_collect, onCreate, ids=" + Arrays.toString(this.keyIds)
                +", m_flag= "+m_flag);

    }

    @Override
    public void doExecute() {
        for(int i=0;i<results.length;i++){
            results[i]=false;
        }
        List<Long> cids=new LinkedList<Long>();
        for (String keyId: keyIds) {
            // Keys that decode to -1 are left out of the request, so their results stay false.
            long fileId = TaskInfo.decodeSize(keyId);
            if (fileId != -1L) {
                cids.add(fileId);
            }
        }
        List<Long>successes= SetFavoriteRequest.setFavorite(service,fileMgr,cids, m_flag==1);

        // A null reply leaves every result false and resultKeys unset.
        if(successes!=null){
            resultKeys=new String[successes.size()];
            for (int i = 0; i < successes.size(); i++) {
                long fileId = successes.get(i);
                // The key for each returned id is rebuilt with -2 and 0 around it; these keys, not
                // keyIds, are what moveChildren receives in attach.
                resultKeys[i] = TaskInfo.encode(-2, fileId, 0);
                int index=-1;
                // Stops at the first key whose decoded id matches, so if keys k1 and k2 both
                // decode to 7 and 7 comes back, only results[0] becomes true.
                for (int j = 0; j < keyIds.length && index < 0; j++) {
                    if (TaskInfo.decodeSize(keyIds[j]) == fileId) {
                        index = j;
                    }
                }
                if(index>=0&&index<results.length){
                    results[index]=true;
                }
            }
        }
    }

    @Override
    public void attach(Context context) {
        // ret is 0 only if every key succeeded; otherwise it is 5.
        int ret = 0;
        for (boolean result: results) {
            if(!result){
                ret=5;
                break;
            }
        }
        backgroundMgr.getFolderIndex().moveChildren("-1", "-2&-204&0", resultKeys);
        if(m_flag==1){
            backgroundMgr.sendBatchSetFlags(keyIds, results, ret);
        }else if(m_flag==0){
            backgroundMgr.sendBatchSetMode(keyIds, results, ret);
        }
        AppLogger.logInfo("netDiskInfo", "TASK_collect, onNotify"
                + ", ids=" + Arrays.toString(this.keyIds)
                + ", results=" + StringUtils.booleanArrayToString(this.results));
    }
}
