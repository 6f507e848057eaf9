/*
 * Reports how this app's notifications and the device's sound settings are set up, and opens the
 * system notification settings page for the app. A singleton reads the package name and uid once,
 * when it is built. The notification check uses a reflective app-ops query below API 26 and a
 * reflective notification-service query from API 26 on; both ask about that stored package and
 * uid. The ringer, vibration, volume and channel getters read live system state through the
 * context kept from the first call, so their results can change between calls.
 */
package com.selnotec.main.utils;

import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备通知状态
 */
public class DeviceNotifyStatus {
    /**
     * Created by the first getInstance call; later calls ignore the context they pass in.
     */
    private static DeviceNotifyStatus instance;
    /**
     * Context from the first getInstance call. The ringer, vibration, volume and channel getters
     * all use it.
     */
    private Context context;

    private ApplicationInfo appInfo;
    private String packageName;
    /**
     * This app's uid. It is passed with packageName to both notification-enabled checks.
     */
    private int uid;

    public static DeviceNotifyStatus getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new DeviceNotifyStatus(context);
        }
        return instance;
    }

    private DeviceNotifyStatus(Context context)
    {
        this.context = context;
        appInfo = context.getApplicationInfo();
        packageName = context.getApplicationContext().getPackageName();
        uid = appInfo.uid;
    }

    /** Opens the system's notification settings of this app. */
    public void openNotificationSettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName);
        // Besides the standard package extra, the package and uid are also put under the plain
        // "app_package" and "app_uid" keys, which older settings screens read.
        intent.putExtra("app_package", packageName);
        intent.putExtra("app_uid", uid);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK; an activity context launches into its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Both branches ask about the package and uid stored at construction, not about the package of
     * the context passed here.
     */
    public boolean areNotificationsEnabled(Context context) {
        if(Build.VERSION.SDK_INT < 26) {            // SDK < 26

            return isOpNotificationAllowed(context);
        } else {                                    // sdk >= 26
            return areNotificationsEnabledReflect(context);                //使用反射
        }
    }

    /**
     * Gets the hidden notification service through NotificationManager's private getService
     * method, then calls its areNotificationsEnabledForPackage with the stored package and uid.
     * Any failure, such as a missing or blocked hidden method, is caught and reported as enabled.
     */
    private boolean areNotificationsEnabledReflect(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            Class<?> mNotificationManagerCls = mNotificationManager.getClass();
            Method method = mNotificationManagerCls.getDeclaredMethod("getService");

            method.setAccessible(true);
            Object mINotificationManager = method.invoke(mNotificationManager);

            Class<?> mINotificationManagerCls = mINotificationManager.getClass();
            Method method2 = mINotificationManagerCls.getDeclaredMethod("areNotificationsEnabledForPackage",String.class,int.class);

            method2.setAccessible(true);
            Object mMethodInvoke = method2.invoke(mINotificationManager,packageName,uid);
            return (boolean)mMethodInvoke;
        } catch(Exception e) {
            return true;
        }
    }

    /**
     * 获取状态  this.uid是当前app的uid
     */
    private boolean isOpNotificationAllowed(Context context) {

        // Asks app-ops, through reflection, whether OP_POST_NOTIFICATION is allowed for the stored
        // uid and package. Any exception is printed and reported as disabled, the opposite default
        // to the API 26+ check.
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Class<?> mAppOpsManagerCls = Class.forName(AppOpsManager.class.getName());
            Class<?>[] typeArgs = new Class[3];
            typeArgs[0] = int.class;
            typeArgs[1] = int.class;
            typeArgs[2] = String.class;

            Field field = mAppOpsManagerCls.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is a static field, so the argument given to get is ignored.
            int mOpPostNotificationVal = (Integer)field.get(Integer.class);
            Method checkOpNoThrowMtd = mAppOpsManagerCls.getMethod("checkOpNoThrow", typeArgs);

            Object[] valueArgs = new Object[3];
            valueArgs[0] = mOpPostNotificationVal;
            valueArgs[1] = this.uid;
            valueArgs[2] = this.packageName;

            Object returnVal = checkOpNoThrowMtd.invoke(manager,valueArgs);
            // Only MODE_ALLOWED returns true; ignored, errored and default modes all return false.
            return  ((Integer)returnVal).intValue() == AppOpsManager.MODE_ALLOWED ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }

    }

    /**
     * 获取ringer mode
     */
    public int getRingerMode()
    {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Stays -1 when the audio service is missing; otherwise it holds one of AudioManager's
        // RINGER_MODE values.
        int result = -1;
        if(am != null) {
            result = am.getRingerMode();
        }

        return result;
    }

    /**
     * 响铃时是否振动
     */
    public boolean isVibrateOnRinging()
    {
        boolean vibrateOnRinging  = false;

        // A missing setting reads as 0. Only the value 1 means vibrate; any other value gives
        // false.
        int isVibreate = Settings.System.getInt(context.getContentResolver(),"vibrate_when_ringing",0);
        if(isVibreate == 1){
            vibrateOnRinging = true;
        }
        return vibrateOnRinging;
    }

    /**
     * 获取音量占比（音量保持）
     */
    public int getVolumePercent()
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volumePercent = -1;
        if(audioManager != null) {
            int max_volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);//取得最大音量
            int current_vol = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);//取得当前音量

            // Integer percentage of the system stream, with the remainder dropped: current 5 of
            // max 7 gives 500 / 7 = 71. Multiplying before dividing keeps the result from
            // collapsing to 0.
            volumePercent = 100 * current_vol / max_volume;
        }

        return volumePercent;
    }

    /**
     * 获取Android O上系统设置对于此App大类分类的设置（只能判断有通知的）
     */
    public String getChannelSettingsJson()
    {
        boolean channelVibrate= false;
        boolean channelLight= false;
        boolean channelSound= false;
        boolean channelBypassDnd= false;
        // Stays empty and serializes to "{}" below Android O, when the manager is missing, or when
        // the channel does not exist.
        JSONObject jsonData = new JSONObject();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null)
        {
            // The channel id is the package name with "shock.ring" appended directly, with no
            // separator.
            NotificationChannel channelGroup = notificationManager.getNotificationChannel(context.getPackageName() + "shock.ring");
            if(channelGroup != null) {
                channelVibrate = channelGroup.shouldVibrate();
                channelLight = channelGroup.shouldShowLights();
                Uri soundUri = channelGroup.getSound();
                // The channel counts as having sound whenever any sound URI is set on it.
                channelSound = soundUri != null ? true:false;
                channelBypassDnd = channelGroup.canBypassDnd();
                try {
                    // Values are stored as the strings "true" or "false", not as JSON booleans,
                    // and the last key contains spaces.
                    jsonData.put("vibrate", (channelVibrate)?"true":"false");
                    jsonData.put("light", (channelLight)?"true":"false");
                    jsonData.put("sound", (channelSound)?"true":"false");
                    jsonData.put("pass not disturb", (channelBypassDnd)?"true":"false");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        return jsonData.toString();
    }
}
