/*
 * A bottom-bar button showing an icon and a label, with a selected flag that swaps the icon and
 * the label color; its icons and title come from layout attributes.
 */
package com.selnotec.main.widget.rtv.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;

/**
 * 底部按钮栏客户控件单独按钮
 */

public class RTVBottomButton extends LinearLayout {
    private Context context;

    private boolean selected = false;
    private TextView label = null;
    private ImageView icon = null;

    private @DrawableRes int iconSelected;
    private @DrawableRes int iconNormal;
    private @StringRes int titleRes;

    public RTVBottomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, AttrIds.Styleable.RTVBottomButton, 0, 0);
        // Styled attribute 2 gives the normal icon, 1 gives the selected icon and 0 gives the
        // title; any missing one falls back to the launcher icon or the app name. These must be
        // read before initView uses them.
        iconNormal = a.getResourceId(2, R.drawable.ic_launcher);
        iconSelected = a.getResourceId(1, R.drawable.ic_launcher);
        titleRes = a.getResourceId(0, R.string.app_name);

        initView();
        a.recycle();
    }

    private void initView() {
        View view = inflate(context, R.layout.rtv_call_button, this);
        icon = view.findViewById(R.id.rtvIv);
        label = view.findViewById(R.id.rtvTv);
        label.setText(titleRes);

        label.setTextColor(ActivityCompat.getColor(context, R.color.font_btn_off));
        icon.setBackgroundResource(iconNormal);
    }

    /**
     * Reports this class's own flag, set only through setIsSelected or toggle, not View's selected
     * state.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void toggle() {
        setIsSelected(!selected);
    }

    public void setIsSelected(boolean isSelected) {
        selected = isSelected;

        // The color and icon are reapplied on every call, even when the flag does not change.
        int color = ActivityCompat.getColor(context,
                selected ? R.color.font_btn_on : R.color.font_btn_off);
        label.setTextColor(color);
        icon.setBackgroundResource(selected ? iconSelected : iconNormal);
    }
}
