/*
 * Stand-in for the wheel picker library (com.view, a repackaged Android-PickerView called under
 * obfuscated names; not served).
 * Builder of an options picker (obfuscated class a).
 */
package com.view.a.b;

import android.content.Context;

import com.view.a.d.d;
import com.view.a.f.b;

public class a {
    private final Context context;
    private final d listener;
    private String title = "";
    private int titleColor = 0xFF000000;
    private int textColor = 0xFF000000;
    private int textSize = 18;
    private final int[] selected = new int[3];

    public a(Context context, d listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Title shown above the wheels. */
    public a a(String title) {
        this.title = title;
        return this;
    }

    /** Colour of the title and the buttons. */
    public a b(int color) {
        titleColor = color;
        return this;
    }

    /** Colour of the options in the wheels. */
    public a c(int color) {
        textColor = color;
        return this;
    }

    /** Text size of the options, in sp. */
    public a a(int sizeSp) {
        textSize = sizeSp;
        return this;
    }

    /** The options selected when the picker opens. */
    public a a(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
        return this;
    }

    public b a() {
        return new b(context, listener, title, titleColor, textColor, textSize, selected);
    }
}
