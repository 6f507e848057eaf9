/*
 * Form heading row that inflates a single-text layout. Its text is set from the label attribute at
 * index 3 of the shared styleable set. Later changes go through setText.
 */
package com.selnotec.main.widget.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

public class HintTitleItem extends RelativeLayout {
    private TextView textView = null;

    public HintTitleItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_hint_title, this);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.layoutItem);
        initFromAttributes(a);
        a.recycle();
    }

    private void initFromAttributes(TypedArray a) {
        textView = findViewById(R.id.tv);

        // Index 3 is the same label slot that the other form rows read.
        setText(a.getString(3));
    }

    public void setText(String text){
        textView.setText(text);
    }
}
