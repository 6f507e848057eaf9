/*
 * Row-style view that inflates an icon-plus-label layout into itself and fills it once from styled
 * attributes: attribute 0 is the icon and attribute 1 the label, drawn in black. Only the label
 * can be changed afterwards, through setText.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

public class ImageTextRelativeLayout extends RelativeLayout {

    private CharSequence text;
    private int imageRes;

    private ImageView imageView;
    private TextView textView;

    public ImageTextRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.image_text_view_item, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.Styleable.ImageTextRelativeLayout);
        applyAttributes(ta);
        ta.recycle();
    }

    private void applyAttributes(TypedArray ta) {
        this.text = ta.getText(1);
        // With no icon attribute, the list-image drawable is shown rather than an empty image.
        this.imageRes = ta.getResourceId(0, R.drawable.icon_list_image);
        this.imageView = findViewById(R.id.imageView_logo);
        this.textView = findViewById(R.id.txt);
        imageView.setImageResource(imageRes);
        textView.setText(this.text);
        textView.setTextColor(Color.BLACK);
    }

    /**
     * Replaces the label read from attributes; the color stays black.
     */
    public void setText(String text) {
        textView.setText(text);
    }

}
