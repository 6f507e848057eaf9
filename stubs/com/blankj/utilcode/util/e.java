/*
 * Stand-in for utilcode's screen helper (obfuscated class e; see FileUtils).
 */
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class e {
    private e() {
    }

    /** Screen width in pixels. */
    public static int a() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int b() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
