/*
 * Holds what every CRM form field shares: the field definition, the editable flag, and the value,
 * data and validation calls that a form uses.
 */
package com.selnotec.main.view.crm.model;

import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.view.BaseView;

abstract public class ModelBaseView extends BaseView {
    protected CRMModelFiled modelField;
    protected boolean editable;

    protected ModelBaseView() {}

    protected ModelBaseView(boolean editable, CRMModelFiled modelField) {
        this.editable = editable;
        this.modelField = modelField;
    }

    /**
     * Rebinds the click handling at once. Call this only after inflation, because subclass
     * bindClick methods use the row view.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        bindClick();
    }

    public void onPrepare() {
    }

    public abstract Object getValue();

    public abstract void setData(Object data);

    public boolean validate() {return true;}

    protected abstract void bindClick();
}
