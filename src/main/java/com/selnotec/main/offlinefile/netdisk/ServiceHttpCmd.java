/*
 * Intermediate command type that only passes the service and offline-file context through to
 * BaseHttpCmd.
 */
package com.selnotec.main.offlinefile.netdisk;

import com.selnotec.main.core.CoService;
import com.selnotec.main.offlinefile.OfflineFileMgr;

/**
 * http命令
 */
class ServiceHttpCmd extends BaseHttpCmd {

    ServiceHttpCmd(CoService coService, OfflineFileMgr offlineCtx) {
        super(coService, offlineCtx);
    }
}
