/*
 * Callback letting a host start download and upload tasks by key.
 */
package com.selnotec.main.adapter.netdisk;

public interface TaskOperationListener {
    public void startTasks( String[] taskIDs_downloading, String[] taskIDs_uploading );
}
