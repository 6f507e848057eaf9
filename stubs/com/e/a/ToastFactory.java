/*
 * Stand-in for the toast library's factory (com.e.a, obfuscated, not identifiable).
 */
package com.e.a;

import android.content.Context;

public final class ToastFactory {
    private ToastFactory() {
    }

    /** A toast of text for duration (Toast.LENGTH_SHORT or LENGTH_LONG), not yet shown. */
    public static CustomToast makeText(Context context, CharSequence text, int duration, OnToastDismissListener listener) {
        return new CustomToast(context, text, duration, listener);
    }
}
