/*
 * Checks whether offline access is ready and forwards that result to the list background as the
 * auto-sync setting; the success value set in doExecute is what attach sends.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;

public class LoginTask extends NetDiskTask {
    public LoginTask(CoService service, NetdiskListBackground listBg,
                     OfflineFileMgr netDiskMgr) {
        super("login", service, listBg, netDiskMgr);
    }

    @Override
    public void doExecute() {
        success = isOfflineReady();
    }

    @Override
    public void attach(Context context) {
        AppLogger.logInfo("netDiskInfo", "TASK_login, onTaskNotify, result=" + success);
        backgroundMgr.sendSetAutoSync(success);
    }
}
