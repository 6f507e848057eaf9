/*
 * Form row combining a label and a text field, inflated from a layout into this view. The
 * constructor reads the label, hint and initial text from styled attributes. The setters and
 * getters delegate to the inner views.
 */
package com.selnotec.main.widget.form;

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

public class EditTextItem extends RelativeLayout {
    private EditText editText = null;
    private TextView introView = null;
    public EditTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_edit_text, this);

        // The attribute array is recycled right after use, so every value must be read inside
        // initFromAttributes.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.layoutItem);
        initFromAttributes(a);
        a.recycle();
    }

    private void initFromAttributes(TypedArray a)
    {
        introView = findViewById(R.id.tv);
        editText = findViewById(R.id.et);

        // Styleable indexes used here: 3 is the label, 1 the hint and 2 the initial text. The
        // views must be looked up before these setters run.
        setIntroText(a.getString(3));
        setHint(a.getString(1));
        setText(a.getString(2));
    }

    public void setIntroText(String text){
        introView.setText(text);
    }

    public void setHint(String hint){
        editText.setHint(hint);
    }

    public void setText(String text){
        editText.setText(text);
    }

    public void setOnTextChangedListener(TextWatcher watcher){
        // Adds rather than replaces, so repeated calls stack watchers.
        editText.addTextChangedListener(watcher);
    }

    public String getText(){
        return editText.getText().toString();
    }

    public void setSelection(String text){
        // Only the length of the argument is used: the cursor moves to that offset, so "abc"
        // places it after the third character. The length must not exceed the field's current text
        // length.
        editText.setSelection(text.length());
    }

    @Override
    public void setEnabled(boolean b) {
        // Only the inner text field is toggled; this row's own enabled state is left as it was.
        editText.setEnabled(b);
    }

}
