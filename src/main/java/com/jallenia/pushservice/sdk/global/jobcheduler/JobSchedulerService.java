/*
 * Android job that binds the push service of this package with auto-create when the job starts and
 * unbinds when the system stops the job. The binding is the whole effect, since both connection
 * callbacks are empty. onStartJob and onStopJob share the conn field under a lock on this
 * instance.
 */
package com.jallenia.pushservice.sdk.global.jobcheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jallenia.pushservice.sdk.global.JalleniaPushService;
import com.jallenia.pushservice.sdk.misc.LogTool;

/**
 * Runs as a scheduled job whose only work is binding JalleniaPushService, which keeps that service
 * created and running while the job lasts.
 */
public class JobSchedulerService extends JobService {

    /**
     * Connection stored by the latest onStartJob; null before any start and after onStopJob has
     * unbound it.
     */
    ServiceConnection conn = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTool.d("JobSchedulerService onStartCommand");
        // Called only if the service is also started with startService; START_STICKY asks the
        // system to recreate it after it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogTool.d("JobSchedulerService onStartJob");
        synchronized (this) {
            conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }; //anonymous class
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), JalleniaPushService.class.getName()));
            // Lets the intent reach the component even when the package is in the stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            LogTool.d("JobSchedulerService bindService");
            try {
                // BIND_AUTO_CREATE creates the service if it is not running; a failure is only
                // logged, and the job still reports itself as running.
                bindService(intent, conn, BIND_AUTO_CREATE);
            } catch (Throwable e) {
                LogTool.d("JobSchedulerService bindService error " + e.toString());
            }
        }
        // True tells the scheduler the job keeps running after this returns, so the binding holds
        // until onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        LogTool.d("JobSchedulerService onStopJob");
        synchronized (this) {
            if (conn != null) {
                LogTool.d("JobSchedulerService unbindService");
                try {
                    unbindService(conn);
                } catch (Throwable e) {
                    LogTool.d("JobSchedulerService unbindService error " + e.toString());
                }
                // Cleared so a repeated stop does not unbind the same connection twice.
                conn = null;
            }
        }
        // False asks the scheduler not to reschedule this job.
        return false;
    }

}
