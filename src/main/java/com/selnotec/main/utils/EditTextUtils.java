package com.selnotec.main.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Input set-up shared by the code, password and message fields: emoticon characters (symbols
 * outside the Basic Multilingual Plane and the other-symbol class) are dropped as they are typed,
 * the field's own filters (e.g. its maximum length) stay.
 */
public class EditTextUtils {

    public static void setupInput(EditText editText) {
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = null;
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    int n = Character.charCount(cp);
                    boolean emoji = n > 1 || Character.getType(cp) == Character.OTHER_SYMBOL;
                    if (emoji && kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    } else if (!emoji && kept != null) {
                        kept.appendCodePoint(cp);
                    }
                    i += n;
                }
                return kept;
            }
        };
        editText.setFilters(filters);
    }
}
