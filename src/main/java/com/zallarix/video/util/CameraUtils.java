/*
 * Helpers around the legacy android.hardware.Camera API: probing whether an opened camera is
 * usable, choosing a preview fps range and preview and picture sizes by closest aspect ratio, and
 * computing rotation angles from a camera's CameraInfo. The size helpers return new Size objects
 * built through the camera, and determinePictureSize expects the preview size chosen earlier.
 */
package com.zallarix.video.util;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;

import java.lang.reflect.Field;
import java.util.List;

public class CameraUtils {

    public static boolean isCameraAvailable(Camera camera){
        if ( camera == null){
            return false;
        }
        // A get/set round trip of the parameters fails on a camera that can't be configured, which
        // counts as unavailable.
        try {
            Camera.Parameters localParameters = camera.getParameters();
            camera.setParameters(localParameters);
        } catch( Exception e){
            return false;
        }
        // Reads the private mHasPermission field by reflection; if the field is absent or
        // unreadable, the camera is assumed available.
        try {
            Field mHasPermissionField = camera.getClass().getDeclaredField("mHasPermission");
            mHasPermissionField.setAccessible(true);
            return ( (Boolean) mHasPermissionField.get(camera) ).booleanValue();
        } catch( Exception e){
            return true;
        }
    }

    public static int[] findClosestRange( int fps, List<int[]> ranges){

        // Preview fps ranges from Camera.Parameters are scaled by 1000, so 30 becomes 30000.
        fps *= 1000;
        // The first range is the fallback even if it does not contain fps; an empty list throws
        // here. Only ranges that contain fps can replace it.
        int[] closestRange = ranges.get( 0 );
        int measure = Math.abs( closestRange[0] - fps ) + Math.abs( closestRange[1] - fps );
        for( int[] range : ranges){
            if( range[0] <= fps && range[1] >= fps){
                // Sum of distances from both ends; for 30000, [15000,30000] scores 15000 and
                // [30000,30000] scores 0, so the fixed range wins.
                int curMeasure = Math.abs( range[0] - fps ) + Math.abs( range[1] - fps );
                if( curMeasure < measure){
                    closestRange = range;
                    measure = curMeasure;
                }
            }
        }
        return closestRange;
    }

    public static Size determinePreviewSize( Camera camera, float ratio, int maxWidth, int minWidth){
        float bestWidth;
        List<Size> s = camera.getParameters().getSupportedPreviewSizes();
        float bestRatioDifference = Float.MAX_VALUE;
        float targetRatio = ratio;

        float r;

        Log2.warn("CameraUtils", "determinePreviewSize rr:" + ratio);

        Size best = null;
        for( Size possibleSize : s){

            // Width limits are inclusive; when no size passes them the method returns null.
            if( possibleSize.width > maxWidth || possibleSize.width < minWidth)
                continue;
            bestWidth = (float)possibleSize.width;
            r = (bestWidth / (float)possibleSize.height);
            Log2.warn("CameraUtils", "determinePreviewSize size> w:"+possibleSize.width+""+possibleSize.height+ " ratio:" + r);

            float ratioDiff = Math.abs( targetRatio - r );
            // Strict less-than keeps the earliest size among equal ratio differences.
            if( ratioDiff < bestRatioDifference){
                best = camera.new Size( possibleSize.width , possibleSize.height );
                bestRatioDifference = ratioDiff;
            }
        }

        return best;
    }

    public static Size determinePreviewSizeForOrientation(Camera camera, boolean needRotate, int w, int h, int maxWidth, int minWidth){
        // Swapping makes the ratio follow the sensor's axes, so 720x1280 with needRotate becomes
        // 1280/720, about 1.78.
        if (needRotate) {
            int temp = w;
            w = h;
            h = temp;
        }
        return determinePreviewSize(camera, w / (float) h, maxWidth, minWidth);
    }

    public static Size determinePictureSize( Size previewSize, Camera camera, int defWidth, int defHeight){
        List<Size> sizes = camera.getParameters().getSupportedPictureSizes();
        // A supported picture size equal in width and height to the preview size is taken as is,
        // before any ratio search.
        for( Size size : sizes){
            if( size.equals( previewSize ))
                return camera.new Size( size.width , size.height );
        }
        float ratio = (float)previewSize.width / (float)previewSize.height;
        Size best = null;
        float curDiff = Float.MAX_VALUE;
        for( Size possibleSize : sizes){
            // Same closest-ratio search as determinePreviewSize, returning null when no size
            // passes this filter.
            if( possibleSize.width > defWidth || possibleSize.width < defHeight)
                continue;
            float r = (float)possibleSize.width / (float)possibleSize.height ;
            float diff = Math.abs( ratio - r );
            if( diff < curDiff){
                best = camera.new Size( possibleSize.width, possibleSize.height );
                curDiff = diff;
            }
        }
        return best;
    }

    public static int getCameraDisplayOrientation(int index, int orientation){
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(index, info);

        // Orientation values other than 1 and 2 give 0.
        int result = 0;
        if(orientation == 1){
            if(info.facing == CameraInfo.CAMERA_FACING_FRONT)
                result = (540 - info.orientation%360) % 360;
            else
                result = (360 + info.orientation) % 360;
        }else if(orientation == 2){
            if(info.facing == CameraInfo.CAMERA_FACING_FRONT)
                result = (360 - (info.orientation+90)%360) % 360;
            else
                result = (270 + info.orientation) % 360;
        }
        return result;
    }

    public static int getCameraRecordOrientation(int index, int orientation){
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(index, info);
        int result = 0;
        if(orientation == 1){
            if(info.facing == CameraInfo.CAMERA_FACING_FRONT)
                result = (360 - info.orientation%360) % 360;
            else
                result = (360 + info.orientation ) % 360;
        }else if(orientation == 2){
            if(info.facing == CameraInfo.CAMERA_FACING_FRONT)
                result = (360 - (info.orientation+90)%360) % 360;
            else
                result = (270 + info.orientation ) % 360;
        }
        return result;
    }

    public static boolean isFrontFacing(int index){
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing == CameraInfo.CAMERA_FACING_FRONT;
    }
}
