package com.selnotec.main.widget.modifyselfhead.clipwindow;

import android.content.Context;

/**
 * Window measures for the clipping and floating windows.
 */
public class ClipWindowUtil {

    /** The status bar's height in px, 0 when the system doesn't say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
