/*
 * Labeled text field that inflates a layout with a caption and an edit box. It fills the caption,
 * hint and initial text from the shared layoutItem attribute set (indices 3, 1 and 2) and exposes
 * only text watching and reading of the entered text.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

public class LayoutEditText extends RelativeLayout {

    private final int layoutId = R.layout.layout_edittext;

    private RelativeLayout rootLayout = null;
    private TextView introView = null;
    private EditText editText = null;

    public LayoutEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);

        // Uses the same styleable as LayoutSwitchButton, so index 3 is the caption in both
        // widgets.
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.Styleable.layoutItem);
        bindAttributes(ta);
        ta.recycle();
    }

    private void bindAttributes(TypedArray ta) {
        rootLayout = findViewById(R.id.rl);
        introView = findViewById(R.id.tv);
        editText = findViewById(R.id.et);
        setIntroText(ta.getString(3));
        setHint(ta.getString(1));
        setText(ta.getString(2));
    }

    private void setIntroText(String introText) {
        introView.setText(introText);
    }

    private void setHint(String hint) {
        editText.setHint(hint);
    }

    private void setText(String text) {
        editText.setText(text);
    }

    public void setOnTextChangedListener(TextWatcher watcher) {
        // Watchers are added, not replaced, so calling this twice leaves both active.
        editText.addTextChangedListener(watcher);
    }

    /**
     * Returns the current text without trimming.
     */
    public String getText() {
        return editText.getText().toString();
    }

}
