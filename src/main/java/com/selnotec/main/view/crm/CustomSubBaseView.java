/*
 * Base for customer sub-pages: each takes customer data and a reload call, and may override
 * onDataChanged, which does nothing here.
 */
package com.selnotec.main.view.crm;

import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.view.BaseView;

public abstract class CustomSubBaseView extends BaseView {

    public abstract void setData(CRMCustomViewData customViewData);
    public abstract void reload();
    public void onDataChanged() {
        //do nothing by default
    }
}
