/*
 * Watches the proximity sensor during a call-like session and switches the screen off while
 * something is near and back on when it moves away. A near reading schedules acquisition of a
 * proximity-screen-off wake lock 500 ms later. A far reading schedules its release, and if the
 * screen is off it also lights the screen, disables the keyguard and resets the top activity's
 * brightness. The `released` field is shared between the sensor callback, `unregister` and the
 * delayed tasks, so only the latest decision takes effect. In speaker mode, each real acquire or
 * release posts message 1 to `handler`, which calls the `SpeakerCallback` and sets `flag`;
 * `setCallback` must therefore be called before speaker mode is enabled.
 */
package com.selnotec.main.misc;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.WindowManager;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.core.MainApp;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 距离传感器唤醒工具类
 */
public class ProximityWakeUtil implements SensorEventListener {

    private SensorManager sensorManager;//传感器控制类

    private Sensor proximitySensor;//距离传感器

    private PowerManager powerManager;

    private PowerManager.WakeLock wakeLock;//距离传感器触发的唤醒锁

    private PowerManager.WakeLock screenWakeLock;//屏幕解锁自动唤醒锁

    private boolean registered = false;

    private MainApp app;

    private Handler handler;

    /**
     * True when the latest decision is "far" or the listener is unregistered.
     * `acquireWakeLockTask` checks it when it runs, so a stale acquire is dropped. For example, a
     * near reading followed by a far reading within 500 ms sets this false and then true, and the
     * pending acquire finds it true and does nothing.
     */
    private boolean released = true;//是否释放锁标识符

    private boolean speakerMode = false;//免提模式标志符

    /**
     * Set to true by the handler after the callback fires; it is cleared only through `setFlag`.
     */
    private boolean flag = false;//免提模式下回调触发后置位的标志

    /**
     * The delayed acquire and release tasks run on this pool, so they may run on different threads
     * from the sensor callback.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4);

    public boolean isReleased() {
        return released;
    }

    /**
     * 注册距离传感器
     */
    public void register() {
        AppLogger.logInfo("CCSensorUtil register=" + registered);

        // Guards against registering twice; repeated calls only log.
        if (!registered) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            registered = true;
        }
    }

    /**
     * 注销传感器并释放唤醒锁
     */
    public void unregister() {
        AppLogger.logInfo("CCSensorUtil unregister=" + registered);
        if (registered) {
            // Set before unregistering so that an acquire task already scheduled will skip
            // acquiring.
            released = true;
            sensorManager.unregisterListener(this);
            if (screenWakeLock != null && screenWakeLock.isHeld()) screenWakeLock.release();
            if (wakeLock != null && wakeLock.isHeld()) {
                AppLogger.logFatal("realTimeVoice ", "CCSensorUtil(unregister) : m_wakeLock release");
                wakeLock.release();
            }
            registered = false;
        }
    }

    /**
     * 延迟释放距离传感器唤醒锁
     */
    private void releaseWakeLock() {
        released = true;
        // The release is delayed 500 ms, like the acquire; the task checks `isHeld` itself, so
        // scheduling it more than once is harmless.
        scheduler.schedule(releaseWakeLockTask, 500L, TimeUnit.MILLISECONDS);
        AppLogger.logDebug("rtv wakelock release done");
    }

    /**
     * 延迟获取距离传感器唤醒锁
     */
    private void acquireWakeLock() {
        released = false;
        scheduler.schedule(acquireWakeLockTask, 500L, TimeUnit.MILLISECONDS);

        AppLogger.logDebug("rtv wakelock acquire done");
    }

    private void wakeScreenAndUnlock() {
        // Only acts when the screen is off; a far reading with the screen already on only releases
        // the proximity lock.
        if (!powerManager.isScreenOn()) {
            // After 500 ms the bright lock is acquired and released at once.
            // `ACQUIRE_CAUSES_WAKEUP` turns the screen on, and `ON_AFTER_RELEASE` keeps it on for
            // a while after the immediate release.
            new Timer().schedule(new TimerTask() {
                @Override
                @SuppressLint("WakelockTimeout")
                public void run() {
                    screenWakeLock.acquire();
                    screenWakeLock.release();
                }
            }, 500);

            KeyguardManager keyguardManager = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock kl = null;

            if (keyguardManager != null) {
                kl = keyguardManager.newKeyguardLock("unLock");
            }
            if (kl != null) {
                try {
                    kl.disableKeyguard();
                } catch (SecurityException e) {
                    AppLogger.logError("SecurityException : Requires DISABLE_KEYGUARD permission");
                }
            }

            BaseActivity runningActivity = app.getActivityStackManager().getTopActivity();
            if (runningActivity != null) {
                WindowManager.LayoutParams params = runningActivity.getWindow().getAttributes();
                // A value of -1 removes any window brightness override, so the system brightness
                // setting applies again.
                params.screenBrightness = -1;
                runningActivity.getWindow().setAttributes(params);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public ProximityWakeUtil(MainApp app) {
        this.app = app;
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service, `proximitySensor` stays null.
        if (null != sensorManager) {
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }

        powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);

        if (null != powerManager) {
            // While this lock is held, the platform turns the screen off whenever the proximity
            // sensor reports near.
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "sample_inc");
            screenWakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "sample_inc"
            );
        }

        // A Handler built without a Looper argument binds to the constructing thread's looper, so
        // this constructor must run on a looper thread such as the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                AppLogger.logFatal("debug", "DEV CCSensorUtil(handleMessage) : m_isSpeaker = " + speakerMode);
                // Only message 1 matters, and only while speaker mode is on when the message is
                // handled.
                if (speakerMode && msg.what == 1) {
                    AppLogger.logFatal("debug", "DEV CCSensorUtil(handleMessage) : ");
                    callback.onTrigger();
                    setFlag(true);
                }
            }
        };
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private Runnable releaseWakeLockTask = new Runnable() {
        @SuppressLint("WakelockTimeout")
        @Override
        public void run() {
            AppLogger.logFatal("realTimeVoice ", "CCSensorUtil(release) : held=" + wakeLock.isHeld());
            // Releases only a held lock, and notifies speaker mode only when a release actually
            // happened.
            if (wakeLock.isHeld()) {
                wakeLock.release();
                if (speakerMode) handler.sendEmptyMessage(1);
            }
        }
    };

    private Runnable acquireWakeLockTask = new Runnable() {
        @SuppressLint("WakelockTimeout")
        @Override
        public void run() {
            AppLogger.logFatal("debugTest", "DEV CCSensorUtil(run) : acquire() m_wakeLock.isHeld() =" + wakeLock.isHeld());
            // Acquires only if the latest decision is still "near" and the lock is not already
            // held.
            if (!released && !wakeLock.isHeld()) {
                wakeLock.acquire();
                if (speakerMode) {
                    handler.sendEmptyMessage(1);
                }
                AppLogger.logDebug("rtv wakelock acquire done");
            }
        }
    };

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Drops events that are still delivered after `unregister`.
        if (!registered) return;
        float[] its = event.values;
        AppLogger.logFatal("realTimeVoice ", "CCSensorUtil(onSensorChanged) : its=" + Arrays.toString(its) + ",type =" + event.sensor.getType());
        if (its == null) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float _median = event.sensor.getMaximumRange();
            AppLogger.logFatal("realTimeVoice ", "CCSensorUtil(onSensorChanged) : _median=" + _median);
            // Near means a reading of 0 or any value below the sensor's maximum range. With a
            // maximum of 5.0, readings of 0 or 3 acquire the lock, while a reading of 5.0 releases
            // it and wakes the screen.
            if (its[0] == 0.0 || its[0] < _median) {
                AppLogger.logFatal("debugTest", "DEV CCSensorUtil(onSensorChanged) : acquire");
                acquireWakeLock();
            } else {
                AppLogger.logFatal("debugTest", "DEV CCSensorUtil(onSensorChanged) : release");
                releaseWakeLock(); //去除锁
                wakeScreenAndUnlock();//点亮屏幕并解锁屏幕
            }
        }
    }

    public void setSpeakerMode(boolean isSpeaker) {
        AppLogger.logFatal("debug", "DEV CCSensorUtil(setSpeakerMode) :m_isRegister = " + registered + ",m_isSpeaker = " + speakerMode);
        // The log above prints the previous mode, before it is updated.
        speakerMode = isSpeaker;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public interface SpeakerCallback {

        void onTrigger();
    }

    private SpeakerCallback callback;

    public void setCallback(SpeakerCallback callback) {
        this.callback = callback;
    }

    /**
     * 是否处于可交互界面
     */
    public boolean isInteractive() {
        boolean interactive;
        // On API 20 and above, `isInteractive` is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
            interactive = powerManager.isInteractive();     // true表示屏幕亮起，否则熄屏
        }else {
            interactive = powerManager.isScreenOn();       // 与isInteractive一样，只是过期的方法而已
        }
        if (interactive){
            KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
            // A screen that is on but behind the lock screen is reported as not interactive.
            if( km != null && km.inKeyguardRestrictedInputMode() ){     // true表示锁屏了，否则没锁屏
                interactive = false;
            }
        }
        return interactive;
    }
}
