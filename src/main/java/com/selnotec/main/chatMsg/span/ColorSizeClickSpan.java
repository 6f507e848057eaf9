/*
 * ActionSpan that draws its text in a fixed colour and size. Clicks are ignored because onClick
 * neither calls super nor acts.
 */
package com.selnotec.main.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.selnotec.main.core.MainApp;

public class ColorSizeClickSpan extends ActionSpan {
    private int color = 0;
    private float textSize = 0;

    public ColorSizeClickSpan(MainApp app_, int color_, int size) {
        super(app_);
        color = color_;
        // The int size is stored as a float and applied as raw pixels by setTextSize, with no
        // density scaling here.
        textSize = size;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setTextSize(textSize);
    }

    @Override
    public void onClick(View widget) {

    }
}
