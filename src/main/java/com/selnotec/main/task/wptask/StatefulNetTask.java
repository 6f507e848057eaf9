/*
 * Adds a taskState that can be changed from outside while the task runs: doExecute() resets it to
 * 0 and calls handle(), and subclasses poll it to stop early. Here attach() does nothing, so
 * subclasses supply the reporting.
 */
package com.selnotec.main.task.wptask;

import android.content.Context;

import com.selnotec.main.core.CoService;
import com.selnotec.main.objmgr.background.NetdiskListBackground;
import com.selnotec.main.offlinefile.OfflineFileMgr;

public abstract class StatefulNetTask extends NetDiskTask {
    int taskState = 0;

    StatefulNetTask(String tag, CoService service, NetdiskListBackground backgroundMgr,
                    OfflineFileMgr fileMgr) {
        super(tag, service, backgroundMgr, fileMgr);
    }

    @Override
    public void doExecute() {
        taskState = 0;
        handle();
    }

    @Override
    public void attach(Context context) {

    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    protected abstract void handle();
}
