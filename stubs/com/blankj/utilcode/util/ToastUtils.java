/*
 * Stand-in for utilcode's ToastUtils (see FileUtils).
 */
package com.blankj.utilcode.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    /** Shows the string resource in a short toast, from any thread. */
    public static void showShort(final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context app = application();
                if (app != null) {
                    Toast.makeText(app, resId, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }
}
