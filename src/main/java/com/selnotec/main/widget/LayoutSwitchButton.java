/*
 * Labeled checkbox-style row that inflates a layout with a caption and an icon. It reads the
 * caption (index 3) and the initial checked state (index 4, default false) from the layoutItem
 * attribute set and shows the check or uncheck drawable to match. Clicks are routed to the inner
 * row; setChecked is private, so the state is set only when the view is created.
 */
package com.selnotec.main.widget;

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

public class LayoutSwitchButton extends RelativeLayout {

    private final int layoutId = R.layout.layout_switch_button;

    private RelativeLayout clickableView = null;
    private TextView textView = null;
    private ImageView iconView = null;
    private boolean checked = false;

    public LayoutSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(layoutId, this);

        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.Styleable.layoutItem);
        bindAttributes(ta);
        ta.recycle();
    }

    private void bindAttributes(TypedArray ta) {
        this.clickableView = findViewById(R.id.rl);
        this.textView = findViewById(R.id.tv);
        this.iconView = findViewById(R.id.iv);
        setText(ta.getString(3));
        this.checked = ta.getBoolean(4,false);
        setChecked(checked);
    }

    private void setText(String text) {
        textView.setText(text);
    }

    /**
     * Keeps the flag and the icon in step; the icon is the only visible sign of the state.
     */
    private void setChecked(boolean checked) {
        this.checked = checked;
        iconView.setImageResource(this.checked?R.drawable.check:R.drawable.uncheck);
    }

    /**
     * Hands the listener to the inner row so the whole row is the touch target; this outer view
     * registers no listener of its own.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickableView.setOnClickListener(l);
    }

    /**
     * Returns the same row that receives clicks, for callers that need it directly.
     */
    public View getClickableView() {
        return clickableView;
    }
}
