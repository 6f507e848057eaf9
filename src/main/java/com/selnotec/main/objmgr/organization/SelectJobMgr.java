/*
 * Holds job ids and names in an ordered HashList, filled from the sub command 10 reply on handler
 * 31. Each reply replaces the whole list and listeners get "1/". Lookups return the name for an
 * id, or "" when absent, and the id at a position, or -1 when out of range.
 */
package com.selnotec.main.objmgr.organization;

import android.os.Message;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.CmdListener;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objmgr.list.ListenerHolder;
import com.selnotec.main.processPM.StaffManageMessage;

public class SelectJobMgr extends ListenerHolder {
    public SelectJobMgr() {
        jobNames = new HashList<>();
    }

    private HashList<Integer, String> jobNames = null;

    public HashList<Integer, String> getJobNames() {
        return jobNames;
    }

    public int getJobIdAt(int index) {
        // Out-of-range positions give -1. Example: with 3 jobs, index 3 or -1 returns -1, and
        // index 2 returns the third key.
        if (index < 0 || jobNames.size() <= index) {
            return -1;
        }
        return jobNames.keyAt(index);
    }

    public String getJobName(int jobId) {
        if (jobNames.containsKey(jobId)) {
            return jobNames.get(jobId);
        }
        return "";
    }

    public void registerMsgHandlers(final BaseActivity activity) {
        activity.registerHandler(31, new CmdListener() {
            @Override
            public void onMessage(Message msg) {
                StaffManageMessage response = StaffManageMessage.fromBundle(msg.getData());
                switch (response.getSubCMD()) {
                    case 10: {
                        jobNames.clear();
                        int jobSize = response.getJobSize();
                        AppLogger.logFatal("debugTest", "SelectJobFG(onBackGroundMsg) : " + jobSize);
                        for (int i = 0; i < jobSize; i++) {
                            // Entries are appended in reply order, so positions used by getJobIdAt
                            // follow the order in which the reply lists the jobs.
                            jobNames.putLast(response.getStaffJobId(i), response.getStaffJobName(i));
                        }
                        notifyDataChanged("1/");
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        jobNames = null;
        super.release();
    }
}
