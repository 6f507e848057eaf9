/*
 * Helpers around android.hardware.Camera: a permission probe, choice of preview and picture sizes
 * and of a frame-rate range, the display rotation, focus areas in camera coordinates, and picking
 * the first supported option from a list. The methods are independent and share no state.
 */
package com.zallarix.record.utils;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

/** 获取摄像头相关的信息和设置 */
public class CameraUtils {

  /**判断 Camera 是否已获得使用权限*/
  @SuppressWarnings({"rawtypes", "unchecked"})
  public static boolean hasPermission(Camera camera) {
    // Without a camera there is nothing to probe, so the answer is no permission.
    if(camera == null) {
      return false;
    }

    try {
      // Reading the parameters and writing them back unchanged is a probe: any exception is taken
      // to mean the camera cannot be used.
      Camera.Parameters p = camera.getParameters();
      camera.setParameters(p);
    } catch(Exception e) {
      e.printStackTrace();
      return false;
    }
    try {
      // Reads the camera object's private mHasPermission flag by reflection, and if that field
      // cannot be read, the probe's success counts as permission.
      Field mHasPermissionField = camera.getClass().getDeclaredField("mHasPermission");
      mHasPermissionField.setAccessible(true);
      return (Boolean) mHasPermissionField.get(camera);
    } catch(Exception e) {
    }
    return true;
  }


  /**为预览选择最佳的分辨率*/
  public static Camera.Size getOptimalPreviewSize(
      Camera camera, int requestWidth, int requestHeight) {
    // Building a Camera.Size lets equals find an exact match in the supported list.
    Camera.Size requestSize = camera.new Size(requestWidth, requestHeight);
    float requestRatio = (float) requestSize.width / requestSize.height;
    // A tolerance of 100 accepts nearly any aspect ratio, so in practice the nearest ratio wins
    // and null comes back only for an empty list.
    final float ASPECT_TOLERANCE = 100f;
    Camera.Size optimalSize = null;
    float minDiff = ASPECT_TOLERANCE;
    List<Camera.Size> list = camera.getParameters().getSupportedPreviewSizes();
    Camera.Size size;
    for(Camera.Size next : list) {
      size = next;
      // An exact width and height match returns at once; otherwise the loop keeps the first size
      // with the smallest ratio difference.
      if(size.equals(requestSize)) {
        return size;
      }
      // Find a size with a similar aspect ratio and resolution.
      float ratio = (float) size.width / size.height;
      float diff = Math.abs(ratio - requestRatio);
      if(diff < minDiff) {
        optimalSize = size;
        minDiff = diff;
      }
    }
    // The choice is by aspect ratio alone, so for 1280x720 any 16:9 size in the list, such as
    // 640x360, can win if it comes first.
    return optimalSize;
  }

  /**为拍照选择最佳的分辨率*/
  public static Camera.Size getOptimalPictureSize(
      Camera camera, int requestWidth, int requestHeight) {
    Camera.Size requestSize = camera.new Size(requestWidth, requestHeight);
    float requestRatio = (float) requestSize.width / requestSize.height;
    final float ASPECT_TOLERANCE = 100f;
    Camera.Size optimalSize = null;
    float minDiff = ASPECT_TOLERANCE;

    // The same selection as for preview sizes, here applied to the supported picture sizes.
    List<Camera.Size> list = camera.getParameters().getSupportedPictureSizes();
    Camera.Size size;
    for(Camera.Size next : list) {
      size = next;
      // Perfect match!
      if(size.equals(requestSize)) {
        return size;
      }
      // Find a size with a similar aspect ratio and resolution.
      float ratio = (float) size.width / size.height;
      float diff = Math.abs(ratio - requestRatio);
      if(diff < minDiff) {
        optimalSize = size;
        minDiff = diff;
      }
    }
    return optimalSize;
  }

  /**获取最接近指定帧率的可用范围,list 中的帧率单位为 1/1000 帧每秒*/
  public static int[] getClosestFpsRange(int fps, List<int[]> list) {
    // The first range is the starting answer even if it does not contain the target, and an empty
    // list throws.
    int[] closestRange = list.get(0);
    int desiredFps = 1000 * fps;
    int measure = Math.abs(closestRange[0] - desiredFps) + Math.abs(closestRange[1] - desiredFps);
    for(int[] range : list) {
      // Only ranges that contain the target can replace it, and the score is the sum of both ends'
      // distances: for 30 fps, [15000,30000] scores 15000 and [30000,30000] scores 0.
      if(range[0] <= desiredFps && range[1] >= desiredFps) {
        int curMeasure = Math.abs(range[0] - desiredFps) + Math.abs(range[1] - desiredFps);
        if(curMeasure < measure) {
          closestRange = range;
          measure = curMeasure;
        }
      }
    }
    return closestRange;
  }

  /**根据系统方向调整预览方向*/
  public static int getCameraDisplayOrientation(int cameraId, int systemOrientation) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    int degrees = 0;
    // The result is the rotation the preview needs for the given screen orientation; any other
    // orientation value gives 0.
    if(systemOrientation == Configuration.ORIENTATION_PORTRAIT) {
      if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        // The front camera is mirrored, so its angle is negated: a sensor orientation of 270 in
        // portrait gives 90.
        degrees = (info.orientation + 360) % 360;
        degrees = (360 - degrees) % 360;
      } else {
        // In portrait a back camera uses its sensor orientation as is, for example 90.
        degrees = (info.orientation + 360) % 360;
      }
    } else if(systemOrientation == Configuration.ORIENTATION_LANDSCAPE) {
      if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        // In landscape the front camera adds 90 and negates, so a sensor orientation of 270 gives
        // (270+90)%360 = 0.
        degrees = (info.orientation + 90 + 360) % 360;
        degrees = (360 - degrees) % 360;
      } else {
        // In landscape the back camera adds 270, so a sensor orientation of 90 gives 0.
        degrees = (info.orientation + 270 + 360) % 360;
      }
    }
    return degrees;
  }

  /**创建一个 Rect,以摄像头坐标定义的为中心点*/
  public static Rect calculateFocusRect(int x, int y, int focusSize) {
    // The rectangle reaches focusSize from the centre on each side, so its width and height are
    // twice focusSize.
    int left = x - focusSize;
    int top = y - focusSize;
    int right = x + focusSize;
    int bottom = y + focusSize;
    // Clamps to the camera's -1000..1000 area coordinates, so x=950 with size 100 gives
    // right=1000; only the outer limits are checked.
    left = left < -1000 ? -1000 : left;
    top = top < -1000 ? -1000 : top;
    right = right > 1000 ? 1000 : right;
    bottom = bottom > 1000 ? 1000 : bottom;
    return new Rect(left, top, right, bottom);
  }

  /**Returns the first of <code>nodes</code> contained in <code>supportList</code>, or null.*/
  public static String findSupportedString(Collection<String> supportList, String... nodes) {
    if(supportList == null) {
      return null;
    }
    // Options are tried in the caller's order, so earlier arguments have priority.
    for(String node : nodes) {
      if(supportList.contains(node)) {
        return node;
      }
    }
    return null;
  }

  /**
   * Integer form of findSupportedString, returning the first of nodes that is supported, or -1
   * when none is or the list is null.
   */
  public static int findSupportedInt(Collection<Integer> supportList, int... nodes) {
    if(supportList == null) {
      return -1;
    }
    for(int node : nodes) {
      if(supportList.contains(node)) {
        return node;
      }
    }
    return -1;
  }
}
