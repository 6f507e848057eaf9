package com.jallenia.videolib.util;

import android.app.Activity;
import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/**
 * The screen's rotation and the window brightness, for the recorders.
 */
public class DisplayUtils {

    /** Surface.ROTATION_0 to ROTATION_270 of the default display. */
    public static int getRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRotation();
    }

    /** The display rotation in degrees: 0, 90, 180 or 270. */
    public static int getOrientation(Context context) {
        switch (getRotation(context)) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Window brightness 0 to 255; a negative value gives the brightness back to the system. */
    public static void setScreenBrightness(Context context, int brightness) {
        if (!(context instanceof Activity)) {
            return;
        }
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.min(brightness, 255) / 255f;
        ((Activity) context).getWindow().setAttributes(params);
    }
}
