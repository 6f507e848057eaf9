package com.selnotec.main.adapter.crm;

import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objmgr.crm.CustomListManager;

/**
 * The customer search results of a CustomListManager, shown in the customer row form.
 */
public class CRMCustomDataAdapter extends CRMCustomListAdapter {
    private final CustomListManager manager;

    public CRMCustomDataAdapter(BaseActivity activity, CustomListManager manager) {
        super(activity, manager.getEnterpriseId(), null);
        this.manager = manager;
    }

    @Override
    protected CRMCustomViewData getCustom(int position) {
        return manager.getSearchResult(position);
    }

    @Override
    public int getItemCount() {
        return manager.getSearchCount();
    }
}
