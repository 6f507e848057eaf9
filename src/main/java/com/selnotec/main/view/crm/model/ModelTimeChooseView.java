/*
 * Shows a date/time field in a CRM form and holds the picked time in seconds in selectedTime,
 * where 0 means nothing is picked. create sets the click callback, picker mode and time format
 * before inflating. A tap on an editable field first calls the callback and then opens a
 * DateTimePicker that starts at the current time. The picked value is formatted with timeFormat
 * into the row and becomes the field's value; setData does the same for stored values.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.view.View;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.TimeUtil;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.widget.DateTimePicker.DateTimePicker;

@SuppressLint("ValidFragment")
public class ModelTimeChooseView extends ModelBaseCommonView {
    private int pickerMode;//日期类型
    /**
     * 0 stands for no time chosen; validate and setData both rely on this.
     */
    private int selectedTime=0;
    private String timeFormat;
    /**
     * Called on each tap before the picker opens; it must be non-null for editable fields, or the
     * tap throws.
     */
    private ClickCallback listener;
   @Override
   public Object getValue(){
       return getSelectedTime();
   }
   @SuppressLint("ValidFragment")
    public ModelTimeChooseView(boolean editable, CRMModelFiled field) {
        super(editable, field);
    }

    public static ModelTimeChooseView create(BaseActivity activity, CRMModelFiled field, boolean editable,ClickCallback listener, int pickerMode,String timeFormat) {
        ModelTimeChooseView dateTimeView=new ModelTimeChooseView(editable,field);
        dateTimeView.attachActivity(activity);
        dateTimeView.setListener(listener);
        dateTimeView.setPickerMode(pickerMode);
        dateTimeView.setTimeFormat(timeFormat);
        dateTimeView.inflateView();
        return dateTimeView;
    }
    @Override
    public void onShow() {
        contentView.setTitleText(modelField.getID());
    }

    @Override
    void bindEvents() {
        bindClick();
    }
    public void setListener(ClickCallback listener){
        this.listener=listener;
    }
    public void setPickerMode(int pickerMode){
        this.pickerMode=pickerMode;
    }
    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }
    public Integer getSelectedTime(){
        return selectedTime;
    }
    @Override
    public void setData(Object data) {
        // Unboxes the argument, so null throws NullPointerException.
        int time=(int) data;
        // A value of 0 is ignored, leaving any earlier time and text in place.
        if(time==0)return;
        contentView.setRightContentText(TimeUtil.formatSeconds(time,timeFormat));
        selectedTime=time;
    }
    @Override
    protected void bindClick() {
        if (editable) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                    new DateTimePicker(activity)
                            .setMode(pickerMode)
                            .setTime(TimeUtil.getElapsedSeconds())
                            .setListener(new DateTimePicker.DateSelectListener() {
                                @Override
                                public boolean onDateSelected(int selectedValue) {
                                    // Text and value are updated together, so what is shown always
                                    // matches what getValue returns after a pick.
                                    contentView.setRightContentText(TimeUtil.formatSeconds(selectedValue,timeFormat));
                                    selectedTime=selectedValue;
                                    return true;
                                }
                            })
                            .show();
                }
            });
        } else {
            contentView.setOnClickListener(null);
        }
    }

    @Override
    public boolean validate() {
        // Required when editable and mustInput is not 2; then selectedTime 0 fails, whether no
        // time was ever picked or 0 was set.
        boolean canBeNull = !(editable && modelField.getMustInput() != 2);
        if (!canBeNull) {
            if(selectedTime==0) {
                activity.showMessage(activity.getString(R.string.some_cannot_be_null, modelField.getID()));
                return false;
            }
        }
        return super.validate();
    }
}
