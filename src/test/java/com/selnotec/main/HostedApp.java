package com.selnotec.main;

import android.hardware.Camera;
import android.os.Environment;

import java.io.File;

import com.selnotec.main.core.MainApp;
import com.zallarix.statisticscollectorlib.core.StatisticsService;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The application as the device hosts it: shared storage is mounted, with its usual folders and free space; the
 * device has a back and a front camera, a microphone, encoders and a GPU (the Device* stand-ins of
 * robolectric.properties) and a display whose frames come as the clock runs; the apps whose SDK stand-ins are in
 * stubs/ (WeChat, QQ, Weibo) are installed; and the service that MainApp binds while it starts (the
 * statistics collector's) answers that binding, as the device's service manager does. Robolectric
 * hands every bindService the binding set when it is called, so it is set before MainApp starts.
 */
public class HostedApp extends MainApp {
    @Override
    public void onCreate() {
        // the device's shared storage is mounted (the app keeps its files there, per test here), with free space
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String folder : new String[] {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
                Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_MOVIES}) {
            new File(Environment.getExternalStorageDirectory(), folder).mkdirs();
        }
        ShadowStatFs.registerStats("/", 262144, 131072, 131072);
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        // the device's auto-rotate setting (every device has one; the photo editor reads it)
        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        // the share clients, whose SDKs (stubs/) hand them the app's shares
        for (String client : new String[] {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
            installed.packageName = client;
            org.robolectric.Shadows.shadowOf(getPackageManager()).installPackage(installed);
        }
        // the display's frames come at its refresh rate as the clock runs, not ahead of it (an animator set to repeat
        // forever, ShadowRepeatingAnimator, such as the voice recording bar's seconds, goes on with the clock)
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        DeviceEncoder.install();
        DeviceMicrophone.pcm();
        DeviceMp4.install();
        new ServiceJoin(this).join(StatisticsService.class);
        super.onCreate();
    }
}
