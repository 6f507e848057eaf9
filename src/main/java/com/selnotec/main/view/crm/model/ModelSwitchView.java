/*
 * Shows a titled row with a check box on the right and gives its checked state as the field's
 * Boolean value. The row is built in code in onCreateView and becomes the root view. setData and
 * getValue both go through that row, so neither works before the view is created. Clicks are
 * enabled only when the field is editable.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.widget.CommonViewRL;

@SuppressLint("ValidFragment")
public class ModelSwitchView extends ModelBaseView{
    private CommonViewRL switchView;

    @Override
    public Object getValue(){return getChecked();}
    @SuppressLint("ValidFragment")
    public ModelSwitchView(boolean editable, CRMModelFiled field) {
        super(editable,field);
    }

    public static ModelSwitchView create(BaseActivity activity, CRMModelFiled field, boolean editable) {
        ModelSwitchView switchView = new ModelSwitchView(editable, field);
        switchView.attachActivity(activity);
        switchView.inflateView();
        return switchView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        switchView = new CommonViewRL(activity, true);
        switchView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        switchView.setRightCheckBox(true);
        switchView.setTitleText(modelField.getID());
        rootView = switchView;
        // bindClick runs only after switchView is assigned, because it calls setClickable on it.
        bindClick();
        return rootView;
    }
    public Boolean getChecked(){
        return switchView.isChecked();
    }
    @Override
    public void setData(Object data) {
        // Cast to Boolean, so any other type throws ClassCastException.
        Boolean open=(Boolean)data;
        switchView.setIsChecked(open);
    }

    @Override
    protected void bindClick() {
        switchView.setClickable(editable);
    }
}
