/*
 * ActionSpan that stores a click text and code and installs an empty listener, so a click reaches
 * ActionSpan but triggers no action here. Hint and index are only stored through their setters.
 */
package com.selnotec.main.chatMsg.span;

import android.view.View;

import com.selnotec.main.core.MainApp;

public class TextClickSpan extends ActionSpan
{
    private String text = null;
    private String hint = null;
    private int code = 0;
    private int index;

    public TextClickSpan(MainApp app, String clickText, int clickCode)
    {
        super(app);
        text = clickText;
        code = clickCode;

        setListener(new OnSpanClickListener(){
            @Override
            public void onSpanClick(View widget) {
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        // A null click text suppresses the click entirely, including the superclass handling.
        if(text == null) return;
        super.onClick(view);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
