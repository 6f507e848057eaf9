package com.selnotec.main;

import com.selnotec.main.core.MainApp;
import com.zallarix.statisticscollectorlib.core.StatisticsService;

/**
 * The application as the device hosts it: shared storage is mounted, and the service that MainApp binds while it starts (the
 * statistics collector's) answers that binding, as the device's service manager does. Robolectric
 * hands every bindService the binding set when it is called, so it is set before MainApp starts.
 */
public class HostedApp extends MainApp {
    @Override
    public void onCreate() {
        // the device's shared storage is mounted (the app keeps its files there, per test here)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new ServiceJoin(this).join(StatisticsService.class);
        super.onCreate();
    }
}
