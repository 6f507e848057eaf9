/*
 * A broadcast receiver: for every action except the start signal, it queues a PushServiceStarter
 * on a single-thread pool and starts each service of its own package whose meta-data sets
 * attach_component to true. The start-signal action only stores an extra into Misc.PACKAGE.
 * PushServiceStartController keeps static state that decides which package's service to launch.
 * The first request for another package caches its intent and starts a 5-second timer;
 * updateControllerFlag either confirms receipt or, on timeout or a false flag, replays the cached
 * intent through the same pool.
 */
package com.jallenia.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.jallenia.pushservice.sdk.misc.LogTool;
import com.jallenia.pushservice.sdk.shared.Misc;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Starts the push service for incoming broadcasts and the services that ask to be attached.
 * <p>
 * define static class PushServiceStartController , use adjustSelectedPkgName method to get current package name when a ACTION broadcast has arrived .
 * when launching PushService of a package, A static agency class is used as mediator for single application .
 */
public class PushServiceInvoker extends BroadcastReceiver {

    /**
     * One worker with an unbounded queue, so starters run one at a time in arrival order.
     */
    private static ExecutorService sPool;

    static {
        sPool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>());
    }

    public PushServiceInvoker() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogTool.init(context);
        LogTool.i("PushServiceInvoker", "onReceive:" + intent.getAction());

        if ("com.jallenia.pushservice.sdk.action.SERVICE_START_SIGNAL".equals(intent.getAction())) {
            Misc.PACKAGE = intent.getStringExtra("WX_PACKAGE");
            return;
        } else {
            // The starter runs on the pool thread while the component starts run on the receiver
            // thread.
            sPool.execute(new PushServiceStarter(context, intent));
            //启动注册在framework上的业务后台service
            checkComponentToStart(context);
        }
    }

    /**
     * The service list is loaded once per process, but each receive reads every service's
     * meta-data again. The try wraps the whole loop, so one failing lookup skips the remaining
     * services.
     */
    private void checkComponentToStart(Context context) {
        if (Misc.SERVICE_COMPONENTS == null) {
            loadServiceComponents(context);
        }
        try {
            for (String service : Misc.SERVICE_COMPONENTS ) {
                ComponentName componentName = new ComponentName(context, service);
                final ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);
                // The key must be present and true; a missing or false value skips the service.
                if (serviceInfo.metaData != null && serviceInfo.metaData.containsKey("attach_component") && serviceInfo.metaData.getBoolean("attach_component")) {
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    context.startService(intent);
                    LogTool.i("Start server " + service);
                }
            }
        }catch (Exception e){
            LogTool.e(e.getMessage());
        }
    }

    private void loadServiceComponents(Context context){
        // The list is set before the query, so a failure leaves it empty but non-null, and the
        // load is not retried.
        Misc.SERVICE_COMPONENTS  = new ArrayList<>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SERVICES);

            ServiceInfo[] serviceInfos = packageInfo.services;
            if (serviceInfos != null) {
                for ( ComponentInfo serviceInfo: serviceInfos) {
                    Misc.SERVICE_COMPONENTS.add(serviceInfo.name);
                }
            }
        }catch (Exception e){
            LogTool.e(e.getMessage());
        }

    }

    public static class PushServiceStartController {

        private static final int FLAG_INIT = 0;
        private static final int FLAG_NOT_RECEIVED = -1;
        private static final int FLAG_RECEIVED = 1;

        private static Timer mTimer;
        /**
         * The state starts at FLAG_INIT and is only ever changed by updateControllerFlag, to
         * received or not received; it never returns to init.
         */
        private static int mControllerFlag;
        private static Intent mCachedIntent;

        static {
            mControllerFlag = FLAG_INIT;
        }

        private static String getReadableFlag() {
            switch (mControllerFlag) {
                case FLAG_INIT:
                    return "[init]";
                case FLAG_NOT_RECEIVED:
                    return "[not received]";
                case FLAG_RECEIVED:
                    return "[received]";
                default:
                    return "[not define: " + mControllerFlag + "]";
            }
        }

        /**
         * Returns its own package when the preselected name is empty or equals it. Otherwise: init
         * caches the intent, starts the timer and returns the preselected name; not received
         * returns its own package; received returns the preselected name. Example: with its own
         * package "a" and "b" preselected, the first call returns "b"; with no confirmation within
         * 5000 ms, later calls return "a".
         */
        public static String adjustSelectedPkgName(final Context context, Intent cachedIntent, String preSelectedName) {
            String selfPkgName = context.getPackageName();
            if (TextUtils.isEmpty(preSelectedName) || preSelectedName.equals(selfPkgName)) {
                LogTool.i("PushServiceStartController, adjustSelectedPkgName, pickSelf, " + preSelectedName);
                return selfPkgName;
            }

            LogTool.i("PushServiceStartController, adjustSelectedPkgName, " + getReadableFlag() + ", " + preSelectedName);//当前状态和包名
            switch (mControllerFlag) {
                case FLAG_INIT:
                    // Each init-state call overwrites the cached intent, so only the latest one is
                    // replayed; the timer is created just once.
                    mCachedIntent = cachedIntent;
                    if(mTimer == null) {
                        mTimer = new Timer();
                        mTimer.schedule(new TimerTask() {

                            @Override
                            public void run() {

                                LogTool.w("PushServiceStartController, timeout, " + mCachedIntent);
                                // A timeout counts as not received, which replays the cached
                                // intent.
                                updateControllerFlag(context, false);
                                if (mTimer != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                }
                            }
                        }, 5000);
                    }
                    break;
                case FLAG_NOT_RECEIVED:
                    return selfPkgName;
            }
            return preSelectedName;
        }

        /**
         * True sets received, fills Misc.PACKAGE with its own package if empty, stops the timer
         * and drops the cached intent. False sets not received and submits the cached intent once.
         */
        public static void updateControllerFlag(final Context context, boolean receivedFlag) {
            LogTool.d("updateControllerFlag, receivedFlag=" + receivedFlag + ", " + (mCachedIntent == null ? "null" : "something"));
            mControllerFlag = receivedFlag ? FLAG_RECEIVED : FLAG_NOT_RECEIVED;
            if(mControllerFlag == FLAG_RECEIVED) {
                if(TextUtils.isEmpty(Misc.PACKAGE)) {
                    Misc.PACKAGE = context.getPackageName();
                    LogTool.e("WX_PACKAGE receive broadcast "+ Misc.PACKAGE );
                }
                if(mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mCachedIntent = null;
                return;
            }
            // On the false path the timer is not cancelled; when it fires it calls this again with
            // false, and since the intent is already cleared, that only resets the flag.
            if(mCachedIntent != null) {
                sPool.execute(new PushServiceStarter(context, mCachedIntent));
                mCachedIntent = null;
            }
        }
    }
}
