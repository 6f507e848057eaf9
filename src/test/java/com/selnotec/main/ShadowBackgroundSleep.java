package com.selnotec.main;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Test set-up (robolectric.properties): SystemClock.sleep on a background thread sleeps for real,
 * as on a device, so the app's polling threads (BaseLoopThread: the node server loop and its
 * heartbeats, the task loops) keep their pace instead of spinning on the paused clock. On the main
 * thread it advances the paused clock as Robolectric does.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowBackgroundSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        Looper main = Looper.getMainLooper();
        if (main == null || main.isCurrentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
