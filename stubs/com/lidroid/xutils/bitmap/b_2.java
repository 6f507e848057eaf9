/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, called partly under obfuscated names; not served).
 * Screen size helper (obfuscated class b_2).
 */
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;

public final class b_2 {
    private b_2() {
    }

    /** The screen's size in pixels. */
    public static Size a(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
