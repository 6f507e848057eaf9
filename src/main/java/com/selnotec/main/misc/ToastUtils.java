package com.selnotec.main.misc;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for screens that have a context but no activity message helper at hand.
 */
public class ToastUtils {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
