/*
 * Static checks on device hardware: whether cameras facing a given way exist, a screen-ratio test
 * for specific devices, and a lookup of the first listed string present in a collection. Camera
 * presence is found by walking every camera index and comparing its facing.
 */
package com.jallenia.videolib.util;

import android.hardware.Camera;
import android.os.Build;

import java.util.Collection;

public class DeviceUtils {
    
    
    /**
     * With matching model and brand markers, the result is whether long side over short side
     * exceeds 4:3. For example, 1080x2340 gives 2.17 and returns true, while 1536x2048 gives 1.33
     * and returns false. Other devices return whether a front camera exists.
     */
    public static boolean isNonStandardRatio() {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        if (model.contains("HUAWEI") && brand.contains("TAH-")) {
            int screenWidth = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
            int screenHeight = com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
            if (screenWidth <0 || screenHeight < 0 ) {
                return true;
            }
            float ratio;
            if (screenWidth < screenHeight) {
                ratio = screenHeight * 1.f / screenWidth;
            } else {
                ratio = screenWidth * 1.f / screenHeight;
            }
            double standardRatio =  4 * 1.0 / 3;
            return !(ratio <= standardRatio);

        } else {
            return hasFrontCamera();
        }
    }
    
    /**
     * The first listed item present wins; a null collection or no match gives null.
     */
    public static String findFirstContained(Collection<String> collection, String... items) {
        if(collection == null) {
            return null;
        }
        for(String current: items){
            if(collection.contains(current)){
                return current;
            }
        }
        return null;
    }
    
    
    private static boolean hasCameraFacing(int facing) {
        // Below Gingerbread the camera count is not queried and false is returned.
        if (getSdkVersion() < android.os.Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (facing == cameraInfo.facing) {
                return true;
            }
        }
        return false;
    }
    
    
    public static boolean hasCamera() {
        return hasBackCamera() || hasFrontCamera();
    }
    
    
    public static boolean hasBackCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }
    
    public static boolean hasFrontCamera() {
        return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }
    
    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
    
}
