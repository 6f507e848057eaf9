/*
 * Compound button that inflates an image-and-text layout into itself and fills it from styled
 * attributes: attribute 1 becomes the label, attribute 0 the image background, and the label is
 * forced to white. Afterwards callers switch between an image-only look (setBackgroundResource)
 * and a text-only look (setTextBackgroundResource); each switch shows one child and hides the
 * other.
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

public class ImageTextButton extends RelativeLayout {

    private CharSequence text;
    private int backgroundRes;//正常按钮背景

    private ImageView imageView;
    private TextView textView;

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.image_text_button, this);
        // Attributes are read after inflation so the child views exist when applyAttributes looks
        // them up; the array is recycled right after use.
        TypedArray ta = context.obtainStyledAttributes(attrs, AttrIds.Styleable.ImageTextButton);
        applyAttributes(ta);
        ta.recycle();
    }

    private void applyAttributes(TypedArray ta) {
        this.text = ta.getText(1);
        // A missing background attribute yields 0, and passing 0 to setBackgroundResource leaves
        // the image without a background.
        this.backgroundRes = ta.getResourceId(0, 0);
        this.imageView = findViewById(R.id.iv_btn);
        this.textView = findViewById(R.id.txt_btn);
        imageView.setBackgroundResource(backgroundRes);
        textView.setText(this.text);
        textView.setTextColor(Color.WHITE);
    }

    /**
     * Takes a string resource id, unlike the String overload below.
     */
    public void setText(int text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    public void setBackgroundResource(int backGround) {
        this.imageView.setVisibility(VISIBLE);
        this.textView.setVisibility(GONE);
        this.imageView.setBackgroundResource(backGround);
    }

    public void setTextBackgroundResource(int backGround) {
        this.textView.setVisibility(VISIBLE);
        this.imageView.setVisibility(GONE);
        this.textView.setBackgroundResource(backGround);
    }

}
