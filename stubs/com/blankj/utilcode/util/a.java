/*
 * Stand-in for utilcode's size helper (obfuscated class a; see FileUtils).
 */
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class a {
    private a() {
    }

    /** Pixels for a size in dp on this screen, rounded. */
    public static int a(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
