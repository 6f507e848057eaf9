/*
 * Stand-in for the wheel picker library (com.view, a repackaged Android-PickerView, here under
 * the library's own class and member names; not served).
 * An options picker: up to three linked wheels in a dialog, where the
 * second wheel lists the options under the first one's choice and the third those under the
 * second's. Android's NumberPicker does the wheels.
 */
package com.view.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.view.pickerview.listener.OnOptionsSelectListener;
import com.view.wheel.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int titleColor;
    private final int textColor;
    private final int textSize;
    private final int[] selected;
    private List<?> options1 = Collections.emptyList();
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;
    private final NumberPicker[] wheels = new NumberPicker[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int titleColor, int textColor, int textSize, int[] selected) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.titleColor = titleColor;
        this.textColor = textColor;
        this.textSize = textSize;
        this.selected = selected.clone();
    }

    /** The options: the first wheel's, then per first option the second's, then per pair the third's. */
    public void setPicker(List<?> first, List<? extends List<?>> second, List<? extends List<? extends List<?>>> third) {
        options1 = first != null ? first : Collections.emptyList();
        options2 = second;
        options3 = third;
    }

    /** Shows the picker; confirming tells the listener the chosen index of each wheel. */
    public void show() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int n = 0; n < 3; n++) {
            final int wheel = n;
            wheels[n] = new NumberPicker(context);
            wheels[n].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels[n].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                    selected[wheel] = newValue;
                    for (int later = wheel + 1; later < 3; later++) {
                        selected[later] = 0;
                    }
                    if (wheel < 2) {
                        fill(wheel + 1);
                    }
                }
            });
            row.addView(wheels[n], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        fill(0);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onOptionsSelect(selected[0], selected[1], selected[2], wheels[0]);
                        }
                    }
                })
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(titleColor);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(titleColor);
    }

    /** Puts the options of this wheel (under the choices of the wheels before it) in it, and so on. */
    private void fill(int wheel) {
        List<?> options = optionsOf(wheel);
        NumberPicker picker = wheels[wheel];
        picker.setDisplayedValues(null);
        if (options == null || options.isEmpty()) {
            picker.setVisibility(wheel == 0 ? View.VISIBLE : View.GONE);
            picker.setMinValue(0);
            picker.setMaxValue(0);
            selected[wheel] = 0;
        } else {
            String[] texts = new String[options.size()];
            for (int n = 0; n < texts.length; n++) {
                Object option = options.get(n);
                texts[n] = option instanceof IPickerViewData ? ((IPickerViewData) option).getPickerViewText() : String.valueOf(option);
            }
            picker.setVisibility(View.VISIBLE);
            picker.setMinValue(0);
            picker.setMaxValue(texts.length - 1);
            picker.setDisplayedValues(texts);
            selected[wheel] = Math.max(0, Math.min(selected[wheel], texts.length - 1));
            picker.setValue(selected[wheel]);
        }
        for (int n = 0; n < picker.getChildCount(); n++) {
            if (picker.getChildAt(n) instanceof EditText) {
                ((EditText) picker.getChildAt(n)).setTextColor(textColor);
                ((EditText) picker.getChildAt(n)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
        if (wheel < 2) {
            fill(wheel + 1);
        }
    }

    private List<?> optionsOf(int wheel) {
        if (wheel == 0) {
            return options1;
        }
        if (wheel == 1) {
            return options2 != null && selected[0] < options2.size() ? options2.get(selected[0]) : null;
        }
        if (options3 == null || selected[0] >= options3.size()) {
            return null;
        }
        List<? extends List<?>> under = options3.get(selected[0]);
        return under != null && selected[1] < under.size() ? under.get(selected[1]) : null;
    }
}
