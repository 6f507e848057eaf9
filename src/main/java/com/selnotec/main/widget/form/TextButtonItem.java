/*
 * Form row with a title and a button. The title comes from the label attribute at index 3 and the
 * button text from the attribute at index 0. Click listeners attach to the button, and enabling or
 * disabling also swaps the button's background between two drawables.
 */
package com.selnotec.main.widget.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

public class TextButtonItem extends RelativeLayout {

    private TextView titleText = null;
    private TextView button = null;
    public TextButtonItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_button, this);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.layoutItem);
        initFromAttributes(a);
        a.recycle();
    }

    private void initFromAttributes(TypedArray a){
        titleText = findViewById(R.id.tv);
        button = findViewById(R.id.btn);

        setText(a.getString(3));
        // Index 0 of the shared styleable set supplies the button caption.
        setBtnText(a.getString(0));
    }

    public void setText(String text){
        titleText.setText(text);
    }

    public void setBtnText(String text){
        button.setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Routed to the button, so taps elsewhere in the row do not reach the listener.
        button.setOnClickListener(l);
    }

    public View getClickableView(){return button;}

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // false selects cc_btn_lightblue_enabled_false and true selects cc_btn_light_blue, so the
        // look follows the flag.
        button.setBackgroundResource(b?R.drawable.cc_btn_light_blue:R.drawable.cc_btn_lightblue_enabled_false);
        button.setEnabled(b);
    }
}
