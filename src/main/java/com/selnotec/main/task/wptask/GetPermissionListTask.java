/*
 * Queries company names for a fixed one-item member list with two fixed numeric arguments. attach
 * does nothing, so this task reports no result.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;
import android.util.Log;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.UniqueList;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;
import com.selnotec.main.protocol.NickNameQuery;

public class GetPermissionListTask extends NetDiskTask {

    public GetPermissionListTask(CoService service, NetdiskListBackground backgroundMgr, OfflineFileMgr fileMgr) {
        super("getpermissionlist", service, backgroundMgr,fileMgr);
    }


    @Override
    public void doExecute() {
        UniqueList<Integer> memberIds = new UniqueList<>();
        memberIds.add(2001546);
      // The return value is not used and success is never set.
      NickNameQuery.queryCompanyNames(memberIds,5384848,12);
        Log.e("lalala", "onTaskHandle: WPGetPermissionMembersTask ");
    }



    @Override
    public void attach(Context context) {

    }

}
