package com.selnotec.main.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;

/**
 * 显示文本和未阅读数目的容器.
 */
public class NotReadBadgeView extends RelativeLayout {
    private TextView textView;
    private TextView badgeView;

    public NotReadBadgeView(Context context) {
        this(context, null);
    }

    public NotReadBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this attaches the layout, so findViewById below searches it.
        inflater.inflate(R.layout.view_not_read_layout, this);
        initViews();
    }

    private void initViews() {
        this.textView = (TextView) findViewById(R.id.textTv);
        this.badgeView = (TextView) findViewById(R.id.notRedNumTv);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }

    public void setText(@StringRes int text) {
        this.textView.setText(text);
    }

    /**
     * The size is passed in the TextView default unit, scaled pixels.
     */
    public void setTextSize(int size) {
        this.textView.setTextSize(size);
    }

    public void setTextColor(int color) {
        this.textView.setTextColor(color);
    }

    public void setTextColorByColorRes(int colorRes) {
        this.textView.setTextColor(colorRes);
    }

    /**
     * Counts below 1 hide the badge. The text is set either way, with no cap, so 120 shows "120".
     */
    public void setNotReadNum(int num) {
        if (num < 1) {
            this.badgeView.setVisibility(GONE);
        } else {
            this.badgeView.setVisibility(VISIBLE);
        }
        this.badgeView.setText(String.valueOf(num));
    }
}
