/*
 * Builds a row with a title and a checkbox from the item_with_checkbox layout. A tap anywhere on
 * the row toggles the box, and each change goes to an optional listener. The title, the initial
 * checked state and the checkbox background come from styled attributes; when attrs is null, the
 * defaults apply (no title, unchecked, bg_checkbox_selector).
 */
package com.selnotec.main.view.factory;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.iminc.AttrIds;
import com.selnotec.main.misc.AppLogger;

public class CheckBoxItemView extends RelativeLayout {
    private String typeIndex;

    private final int layoutRes = R.layout.item_with_checkbox;

    private RelativeLayout rootLayout;
    private TextView titleView;
    private CheckBox checkBox;

    private CheckedChangeListener listener;

    public CheckBoxItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(layoutRes, this);

        TypedArray attributes = context.obtainStyledAttributes(attrs, AttrIds.Styleable.LayoutItemWithCheckBox);
        applyAttributes(attributes);
    }

    private void applyAttributes(TypedArray attributes){
        // The views must be found before setTitleText runs, because it writes to titleView.
        rootLayout = (RelativeLayout)findViewById(R.id.rl_root);
        titleView = (TextView)findViewById(R.id.tv_title);
        setTitleText(attributes.getString(2));
        checkBox = (CheckBox)findViewById(R.id.cb_select);
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the box, which then fires the change listener below.
                checkBox.performClick();
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLogger.logInfo("debugTest", "DEV LayoutItemWithCheckBox(onCheckedChanged) : isChecked=" + isChecked);
                if(listener != null){
                    listener.onCheckedChanged(isChecked);
                }
            }
        });

        // The listener field is still null during construction, so this initial state never
        // reaches a listener.
        setCheckBoxChecked(attributes.getBoolean(1, false));
        setCheckBoxBg(attributes.getResourceId(3, R.drawable.bg_checkbox_selector));
        // The TypedArray is recycled only after every attribute has been read.
        attributes.recycle();
    }

    public void setTitleText(String text){
        titleView.setText(text);
    }

    public void setTypeIndex(String index){
        typeIndex = index;
    }

    private void setCheckBoxBg(int resId){
        checkBox.setBackgroundResource(resId);
    }

    public void setCheckBoxChecked(boolean selected){
        // An unchanged value returns early, so no change callback fires; a real change does fire
        // the listener.
        if(selected == checkBox.isChecked()){
            return;
        }
        checkBox.setChecked(selected);
    }

    public void setCheckedBoxChangeListener(CheckedChangeListener listener){
        this.listener = listener;
    }

    public interface CheckedChangeListener{
        void onCheckedChanged(boolean isChecked);
    }

}
