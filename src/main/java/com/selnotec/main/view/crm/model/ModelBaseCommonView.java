/*
 * Base for CRM fields drawn as a single CommonViewRL row. It builds the row in code and exposes it
 * as contentView, then calls onShow and bindEvents, so subclasses can set the title and click
 * handlers on a view that already exists.
 */
package com.selnotec.main.view.crm.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnotec.main.objects.crm.createOrEdit.CRMModelFiled;
import com.selnotec.main.widget.CommonViewRL;

public abstract class ModelBaseCommonView extends ModelBaseView  {
    /**
     * The same object as rootView, cast once so subclasses can use the row's own methods.
     */
    protected CommonViewRL contentView;

    protected ModelBaseCommonView(boolean editable, CRMModelFiled modelField) {
        super(editable, modelField);
    }

    protected ModelBaseCommonView() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = new CommonViewRL(activity);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView = (CommonViewRL)rootView;
        onShow();
        bindEvents();
        return rootView;
    }

    abstract void bindEvents();

    public interface ClickCallback {

        void onClick();

    }
}
