/*
 * A compound view inflated from common_text_view that shows a title and a content line. The title
 * is read once from attribute index 0, and the content is set in code through setContentText,
 * where a non-empty string takes priority over a resource id.
 */
package com.selnotec.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.Styleable;

/**
 * 可设标题内容的TextView
 *
 */

public class CommonTitleTextView extends RelativeLayout {

    private TextView titleTv = null;
    private TextView contentTv = null;

    public CommonTitleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.common_text_view, this);

        this.titleTv = (TextView) this.findViewById(R.id.titleTv);
        this.contentTv = (TextView) this.findViewById(R.id.contentTv);

        // Attributes are read by index, so index 0 must stay the title in
        // Styleable.CommonTitleTextView.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CommonTitleTextView);
        this.applyAttributes(a);
        a.recycle();
    }

    public String getTitle() {
        return this.titleTv.getText().toString();
    }

    /**
     * 设置内容，优先使用传过来的字符内容
     */
    public void setContentText(String text, @StringRes int resId) {
        // Example: ("", id) shows the resource text; ("abc", id) shows "abc"; (null, 0) sets null
        // and clears the line.
        if (TextUtils.isEmpty(text) && resId != 0)
            this.contentTv.setText(this.getResources().getString(resId));
        else
            this.contentTv.setText(text);
    }

    private void applyAttributes(TypedArray a) {
        String title = a.getString(0);
        this.titleTv.setText(title);
    }

}
