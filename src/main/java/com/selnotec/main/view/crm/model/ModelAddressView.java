/*
 * Shows a CRM form field as a one-row address picker that holds province, city and locality in a
 * SimpleAddressData. create builds the view, attaches the activity, stores the click callback and
 * inflates it; inflation goes through the base class to onShow and bindEvents, which set the row
 * title and the click handler. When the field is editable, a click runs the callback and then
 * opens a three-level picker preselected from the current address. A pick writes the three names
 * back into the same addressData object and refreshes the row text; validate checks those three
 * parts when the field is required.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.view.pickerview.builder.OptionsPickerBuilder;
import com.view.pickerview.listener.OnOptionsSelectListener;
import com.view.pickerview.view.OptionsPickerView;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.misc.AddressManager;
import com.selnotec.main.objects.SimpleAddressData;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.widget.throttle.ThrottledClickListener;

@SuppressLint("ValidFragment")
public class ModelAddressView extends ModelBaseCommonView {
    /**
     * Shared with the picker listener, which changes it in place rather than replacing it.
     * setAddressData must have stored a non-null value before validate or the picker run, since
     * both read its fields directly.
     */
    private SimpleAddressData addressData;
    private ClickCallback clickCallback;

    @Override
    public Object getValue() {
        return getText();
    }

    @SuppressLint("ValidFragment")
    private ModelAddressView(CRMModelFiled modelField, boolean editable) {
        super(editable, modelField);
    }

    public static ModelAddressView create(BaseActivity activity, CRMModelFiled crmModelFiled, boolean editable, ClickCallback clickCallback) {
        ModelAddressView view = new ModelAddressView(crmModelFiled, editable);
        view.attachActivity(activity);
        view.clickCallback = clickCallback;
        view.inflateView();
        return view;
    }

    @Override
    public void onShow() {
        contentView.setTitleText(modelField.getID());
    }

    @Override
    void bindEvents() {
        bindClick();
    }

    /**
     * A null value is stored but leaves the row text as it was.
     */
    public void setAddressData(SimpleAddressData addressData) {
        this.addressData = addressData;
        if (this.addressData != null) {
            contentView.setRightContentText(this.addressData.getAddressDataString());
        }
    }

    @Override
    public boolean validate() {
        // A field is required only when it is editable and getMustInput() is anything but 2; a
        // read-only field always passes this check.
        boolean required = editable && modelField.getMustInput() != 2;
        // All three parts must be non-empty; for example, a province and city with an empty
        // locality fail a required field.
        boolean hasAddress = !TextUtils.isEmpty(addressData.getProvince())
                && !TextUtils.isEmpty(addressData.getCity()) && !TextUtils.isEmpty(addressData.getLocality());
        if (required && !hasAddress) {
            activity.showMessage(activity.getString(R.string.some_cannot_be_null, modelField.getID()));
            return false;
        }
        return super.validate();
    }

    private void showCityPicker() {
        AddressManager addressManager = AddressManager.getInstance();
        // parseData runs on every open, before getAddressPos, so the position lookup and the name
        // lists below both come from loaded data.
        addressManager.parseData(activity.getApplicationContext());
        // pos holds three wheel indexes for province, city and locality, used as the picker's
        // starting selection.
        int[] pos = addressManager.getAddressPos(addressData.getProvince(), addressData.getCity(), addressData.getLocality());
        OptionsPickerView areaOptionsPickerView
                = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                AddressManager addressManager = AddressManager.getInstance();
                // The three chosen wheel indexes are turned back into names; names[0], names[1]
                // and names[2] are stored as province, city and locality.
                String[] names = addressManager.getAddress(options1, options2, options3);
                addressData.setProvince(names[0]);
                addressData.setCity(names[1]);
                addressData.setLocality(names[2]);
                contentView.setRightContentText(addressData.getAddressDataString());
            }
        })
                .setTitleText(activity.getString(R.string.city_select))
                .setTitleColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setSelectOptions(pos[0], pos[1], pos[2]).build();
        // The name lists are set after build, and the picker is shown with the selection from pos.
        areaOptionsPickerView.setPicker(addressManager.getProvinceNames(), addressManager.getCityNames(), addressManager.getAreaNames());
        areaOptionsPickerView.show();
    }

    public String getText() {
        return null;
    }

    @Override
    public void setData(Object data) {
        // The argument must be a SimpleAddressData or null; any other type throws
        // ClassCastException here.
        setAddressData((SimpleAddressData) data);
    }

    @Override
    protected void bindClick() {
        // setEditable calls this again, so the listener is replaced or removed whenever
        // editability changes.
        if (editable) {
            contentView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected boolean onThrottledClick() {
                    // The callback runs before the picker opens, so clickCallback must be non-null
                    // for an editable field.
                    clickCallback.onClick();
                    // 弹出城市选择窗口
                    showCityPicker();
                    return true;
                }
            });
        } else {
            contentView.setOnClickListener(null);
        }
    }
}
