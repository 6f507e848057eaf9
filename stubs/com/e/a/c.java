/*
 * Stand-in for the toast library's factory (com.e.a, obfuscated, not identifiable).
 */
package com.e.a;

import android.content.Context;

public final class c {
    private c() {
    }

    /** A toast of text for duration (Toast.LENGTH_SHORT or LENGTH_LONG), not yet shown. */
    public static a a(Context context, CharSequence text, int duration, b listener) {
        return new a(context, text, duration, listener);
    }
}
