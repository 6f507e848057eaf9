/*
 * Form row with a label and a check image, toggled by tapping its container. A tap flips the
 * checked flag, swaps the image between the check and uncheck drawables, then reports the new
 * state to an optional listener. The label and starting state come from styled attributes.
 * setChecked changes the state without notifying the listener.
 */
package com.selnotec.main.widget.form;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

public class SwitchItem extends RelativeLayout {

    private OnCheckedChangedListener checkedListener = null;
    private boolean checked = false;

    private RelativeLayout container = null;
    private TextView textView = null;
    private ImageView imageView = null;

    public SwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_switch_button, this);

        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.Styleable.layoutItem);
        initFromAttributes(a);
        a.recycle();
    }

    private void initFromAttributes(TypedArray a){
        container = findViewById(R.id.rl);
        textView = findViewById(R.id.tv);
        imageView = findViewById(R.id.iv);

        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flip happens first so the listener receives the new value.
                setChecked(!checked);

                if (checkedListener != null){
                    checkedListener.onCheckedChanged(checked);
                }
            }
        });

        setText(a.getString(3));
        // Index 4 holds the initial state, defaulting to false when absent. setChecked then shows
        // the matching image.
        checked = a.getBoolean(4, false);
        setChecked(checked);
    }

    public void setText(String text){
        textView.setText(text);
    }

    public void setChecked(boolean b){
        // Always reloads the image, even when the value is unchanged, and never calls the
        // listener.
        checked = b;
        imageView.setImageResource(checked?R.drawable.check:R.drawable.uncheck);
    }

    public boolean isChecked(){
        return checked;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Replacing the container's click listener drops the built-in toggle, so taps stop
        // flipping the state unless the new listener does it.
        container.setOnClickListener(l);
    }

    public View getClickableView(){
        // Exposes the container, which is the view holding the toggle click handler.
        return container;
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener l){
        checkedListener = l;
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        imageView.setEnabled(b);
        container.setEnabled(b);
        textView.setEnabled(b);
    }

    public interface OnCheckedChangedListener{
        void onCheckedChanged(boolean checked);
    }
}
