/*
 * Stand-in for the torch helper of the zxing capture helpers (the app's copy of the zxing Android
 * client is not served), through Android's Camera parameters.
 */
package zxing.util;

import android.hardware.Camera;

import java.util.List;

public final class FlashUtils {
    private FlashUtils() {
    }

    /** Switches the torch on; false when there is no open camera or it has no torch. */
    public static boolean turnFlashOn(Camera camera) {
        return setFlashMode(camera, Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static boolean turnFlashOff(Camera camera) {
        return setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF);
    }

    private static boolean setFlashMode(Camera camera, String mode) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
