/*
 * Stand-in for the toast library's toast (com.e.a, obfuscated, not identifiable): an Android
 * Toast that tells its listener when it has gone.
 */
package com.e.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class CustomToast {
    private final Toast toast;
    private final int duration;
    private final OnToastDismissListener listener;

    CustomToast(Context context, CharSequence text, int duration, OnToastDismissListener listener) {
        this.toast = Toast.makeText(context, text, duration);
        this.duration = duration;
        this.listener = listener;
    }

    /** Shows the toast; the listener hears of it when its time (2 s short, 3.5 s long) is up. */
    public void show() {
        toast.show();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onDismiss(CustomToast.this.hashCode());
                }
            }, duration == Toast.LENGTH_LONG ? 3500 : 2000);
        }
    }
}
