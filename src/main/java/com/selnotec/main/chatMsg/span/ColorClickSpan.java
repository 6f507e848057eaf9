/*
 * ActionSpan that only recolours its text. onClick is overridden empty and never calls super, so
 * clicks do nothing.
 */
package com.selnotec.main.chatMsg.span;

import android.text.TextPaint;
import android.view.View;

import com.selnotec.main.core.MainApp;

public class ColorClickSpan extends ActionSpan
{
    private int color = 0;

    public ColorClickSpan(MainApp app_, int color_)
    {
        super(app_);
        color = color_;
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        ds.setColor(color);
    }

    @Override
    public void onClick(View widget) {}
}
