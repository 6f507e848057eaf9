/*
 * Shows a CRM form text field, either as a read-only row or as an input whose style follows the
 * field's control type. A FrameLayout root holds at most one child, and bindClick rebuilds that
 * child from scratch. The text is cached in textValue, so a rebuild shows the last value given to
 * setData. getValue reads the input only when the field is editable, and validate demands
 * non-empty input only for required editable fields.
 */
package com.selnotec.main.view.crm.model;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.widget.CommonEditView;
import com.selnotec.main.widget.CommonViewRL;

@SuppressLint("ValidFragment")
public class ModelTextView extends ModelBaseView {
    /**
     * Root view; holds the current child, which is either the read-only row or the editor, or
     * holds nothing.
     */
    private FrameLayout container;
    /**
     * Null when read-only or when the control type is not 1, 2 or 3; getText and validate check
     * for this.
     */
    private CommonEditView editView;
    /**
     * Last value given through setData; copied into whichever child bindClick creates.
     */
    private String textValue = "";
    @Override
    public Object getValue(){return getText();}
    @SuppressLint("ValidFragment")
    public ModelTextView(boolean editable, CRMModelFiled field) {
        super(editable,field);
    }

    public static ModelTextView create(CRMModelFiled field, BaseActivity activity, boolean editable) {
        ModelTextView textView = new ModelTextView(editable, field);
        textView.attachActivity(activity);
        textView.inflateView();
        return textView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.container = new FrameLayout(activity);
        this.container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView = this.container;
        // bindClick needs the container assigned first, because it clears and refills it.
        bindClick();
        return rootView;
    }

    private CommonViewRL createReadOnlyView(CRMModelFiled field) {
        CommonViewRL readOnlyView = new CommonViewRL(activity);
        readOnlyView.setRightArrowVisible(false);
        readOnlyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        readOnlyView.setTitleText(field.getID());
        readOnlyView.setRightContentText(textValue);
        return readOnlyView;
    }

    private CommonEditView createEditView(CRMModelFiled field, int maxLen, boolean isMultiline) {
        CommonEditView editView = new CommonEditView(activity);
        editView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // mustInput 0 and 1 get the must-input hint, 2 gets the click-to-input hint, and any other
        // value leaves no hint.
        switch (field.getMustInput()) {
            case 0:
                editView.setHint(R.string.must_input);
                break;
            case 1:
                editView.setHint(R.string.must_input);
                break;
            case 2:
                editView.setHint(R.string.click_input_select_input);
                break;
        }
        editView.setTvTitle(field.getID());
        if (isMultiline) {
            editView.setMultiLine();
        } else {
            editView.setTextInput();
        }
        editView.setMaxTextNum(maxLen);
        return editView;
    }

    @Override
    public boolean validate() {
        // Required only when editable, an editor exists and mustInput is not 2; e.g. an editable
        // field with an unknown control type is never required.
        boolean shouldNotNull = editable && (editView!=null) && (modelField.getMustInput()!=2);
        if(shouldNotNull) {
            if(TextUtils.isEmpty(editView.getEditContent())) {
                activity.showMessage(activity.getString(R.string.some_cannot_be_null, modelField.getID()));
                return false;
            }
        }
        return super.validate();
    }

    /**
     * Returns "" for read-only fields even after setData gave text, because only the editor is
     * read.
     */
    public String getText(){
        if(editable) {
            if (editView != null) {
                return editView.getEditContent();
            }
            else return "";
        }
        else return "";
    }
    @Override
    public void setData(Object data) {
        // A null value clears the cache and returns without touching the child on screen.
        if( data == null ) {
            textValue = "";
            return;
        }
        textValue = data.toString();
        // Needs onCreateView to have run, since the container is created there.
        if(container.getChildCount() > 0) {
            View view = container.getChildAt(0);
            if(view instanceof CommonViewRL) {
                ((CommonViewRL)view).setRightContentText(textValue);
            }
            else if(view instanceof CommonEditView) {
                ((CommonEditView)view).setEditText(textValue);
            }
        }
    }

    @Override
    protected void bindClick() {
        // The old child is removed and editView reset first, so a switch from editable to
        // read-only leaves no old editor for getText or validate.
        container.removeAllViews();
        editView = null;
        if (!editable) {
            CommonViewRL readOnlyView = createReadOnlyView(modelField);
            container.addView(readOnlyView);
        }
        else {
            switch (modelField.getControlType()) {
                case 1://单行文本
                    editView = createEditView(modelField,modelField.getLength(),false);
                    break;
                case 2://手机(可拨号字符串)
                    editView = createEditView(modelField,modelField.getLength(),false);
                    editView.setNumberInput();
                    break;
                case 3://多行文本
                    editView = createEditView(modelField,modelField.getLength(),true);
                    break;
                // Any other control type leaves an editable field with no child.
                default:break;
            }
            if(editView!=null) {
                editView.setEditText(textValue);
                container.addView(editView);
            }
        }
    }

    @Override
    public void onPrepare() {
        if(editView != null) {
            // Hides the soft keyboard that the editor may have opened.
            activity.closeSoftInput(editView);
        }
    }
}
