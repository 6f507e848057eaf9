/*
 * Stand-in for xUtils 2 (com.lidroid.xutils; not served).
 * Screen size helper.
 */
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

public final class BitmapCommonUtils {
    private BitmapCommonUtils() {
    }

    /** The screen's size in pixels. */
    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
