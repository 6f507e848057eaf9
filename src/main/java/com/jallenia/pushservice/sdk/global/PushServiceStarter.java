/*
 * Picks which installed app should host the push service and starts that app's
 * JalleniaPushService. run() excludes a package that is being fully uninstalled, asks
 * ServiceAppSelector for a target, and falls back to this app's own package when none is chosen.
 * It forwards the bind package name and the exclusion as extras. It starts the service only when a
 * start flag in shared preferences is set or the invoking action is INVOKE_PUSH_SERVICE. If
 * startService is refused with IllegalStateException, a one-off JobScheduler job is scheduled
 * instead, and a successful start cancels any such job.
 */
package com.jallenia.pushservice.sdk.global;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.jallenia.pushservice.sdk.global.jobcheduler.JobSchedulerService;
import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.ServiceAppSelector;

public class PushServiceStarter implements Runnable {
    private Context mContext;
    private Intent mInvokedIntent;
    /**
     * Shared by startJob and cancelJob so both act on the same single pending job.
     */
    public static final int PUSH_SERVER_JOB_ID = 1000 ;
    /**
     * Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000.
     */
    public static final long PER_TIME = 15 * 60 * 1000;
    public PushServiceStarter(Context context, Intent invokedIntent) {
        mContext = context;
        mInvokedIntent = invokedIntent;
    }

    @Override
    public void run() {
        String excludePackage = null;

        // EXTRA_REPLACING is true when the package is being updated rather than removed, and the
        // package then still exists, so it is only excluded on a real uninstall.
        if (mInvokedIntent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !mInvokedIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // For a "package:com.example.app" URI the scheme-specific part is the package name.
            excludePackage = mInvokedIntent.getData().getSchemeSpecificPart();
            LogTool.i("Uninstall detected: " + excludePackage + ", will exclude this package.");
        }

        String targetPackage = ServiceAppSelector.select(mContext, excludePackage);
        // Covers both a null and an empty result from the selector.
        if (TextUtils.isEmpty(targetPackage)) {
            targetPackage = mContext.getPackageName();
        }

        LogTool.i("WX_PACKAGE PushServiceStarter start " + targetPackage);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(targetPackage, JalleniaPushService.class.getName()));
        // Lets the intent reach a target package that is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        if (mInvokedIntent.hasExtra("BIND_APPLICATION_PACKAGE_NAME")) {
            intent.putExtra("BIND_APPLICATION_PACKAGE_NAME", mInvokedIntent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME"));
        }

        if (excludePackage != null) {
            intent.putExtra("EXCLUDE_PACKAGE_WHEN_SELECTING", excludePackage);
        }

        // MODE_MULTI_PROCESS makes the preferences be reloaded, so a flag written by another
        // process is seen here.
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                "JALLENIA_PUSH_STORAGE", Context.MODE_MULTI_PROCESS);
        boolean startFlag = sharedPrefs.getBoolean(
                "KEY_EVENT_HANDLER_START_FLAG", false);
        if (startFlag || "com.jallenia.pushservice.sdk.action.INVOKE_PUSH_SERVICE".equals(mInvokedIntent.getAction())) {
            try{
                mContext.startService(intent);
                LogTool.i("PushServiceStarter, start, startFlag: " + startFlag + ", action: " + intent.getAction());
                // The service started directly, so a fallback job scheduled earlier is no longer
                // needed.
                cancelJob(mContext);
            } catch (IllegalStateException e) {
                LogTool.e("IllegalStateException in startService :" + e.getMessage());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startJob(mContext);
                }else {
                    LogTool.e("startJob need LOLLIPOP");
                }
            } catch (Throwable e) {
                LogTool.e("exception in startService :" + e.getMessage());
            }
        } else {
            LogTool.w("PushServiceStarter do not need to start.");
        }

    }


    public static void startJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogTool.d("PushServiceStarter set Job");
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                return;
            }
            try {
                // Cancelling first keeps at most one pending job under this ID.
                jobScheduler.cancel(PUSH_SERVER_JOB_ID);

                JobInfo.Builder builder = new JobInfo.Builder(PUSH_SERVER_JOB_ID, new ComponentName(context.getPackageName(),
                        JobSchedulerService.class.getName()));

                // Minimum latency and override deadline are both 30000 ms, so the job runs about
                // 30 s after scheduling; the deadline lets it run then even if the network
                // requirement is not yet met.
                builder.setMinimumLatency(30000L);
                builder.setOverrideDeadline(30000L);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                int schedule = jobScheduler.schedule(builder.build());
                LogTool.i("schedule result code =" + schedule);
                // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so any value of 0 or
                // below is a failure.
                if (schedule <= 0) {
                    LogTool.e("schedule error！code =" + schedule);
                }
            } catch (Throwable e) {
                LogTool.e("exception in startJob :" + e.getMessage());
            }
        }
    }

    public static void cancelJob(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(PUSH_SERVER_JOB_ID);
            }catch (Throwable e) {
                LogTool.e("exception in startJob :" + e.getMessage());
            }
        }
    }
}
