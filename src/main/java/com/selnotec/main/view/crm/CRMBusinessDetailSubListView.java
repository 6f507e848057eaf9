/*
 * Holds one CRM business detail item at a time inside a relative layout, built from a numeric tab
 * key. onCreateView finds the layout and createListItem clears it before attaching the new item,
 * so each call replaces the previous content.
 */
package com.selnotec.main.view.crm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.activity.crm.CRMBusinessDetailActivity;
import com.selnotec.main.objects.crm.detail.DetailContractItem;
import com.selnotec.main.objects.crm.detail.DetailDeliveryItem;
import com.selnotec.main.objects.crm.detail.DetailItemBase;
import com.selnotec.main.objects.crm.detail.DetailBasicItem;
import com.selnotec.main.objects.crm.detail.DetailDynamicItem;
import com.selnotec.main.objects.crm.detail.DetailPaybackItem;
import com.selnotec.main.objects.crm.detail.DetailSaleItem;
import com.selnotec.main.view.BaseView;

@SuppressLint("ValidFragment")
public class CRMBusinessDetailSubListView  extends BaseView{
    private RelativeLayout contentLayout =null;

    public static CRMBusinessDetailSubListView create(CRMBusinessDetailActivity activity) {
        CRMBusinessDetailSubListView view = new CRMBusinessDetailSubListView();
        view.attachActivity(activity);
        return view;
    }
    public CRMBusinessDetailSubListView(){
        // The layout resource is set in the constructor, before the inflateView call made by
        // attachActivity.
        setLayoutRes(R.layout.crm_business_detail_list_view);
    }
    @Override
    public void attachActivity(BaseActivity activity) {
        // Inflation runs only when a different activity is attached.
        if (this.activity != activity) {
            super.attachActivity(activity);
            inflateView();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentLayout = (RelativeLayout)rootView.findViewById(R.id.contentLl);
        return rootView;
    }
    /**
     * contentLayout is assigned only in onCreateView, so this must run after it. Keys map 0 basic,
     * 1 sale, 2 contract, 3 delivery, 4 payback, 5 dynamic; any other key falls back to the basic
     * item.
     */
    public DetailItemBase createListItem(int key){
        contentLayout.removeAllViews();
        DetailItemBase target;
        switch (key){
            case 0:
                target = new DetailBasicItem(activity);
                break;
            case 1:
                target = new DetailSaleItem(activity);
                break;
            case 2:
                target = new DetailContractItem(activity);
                break;
            case 3:
                target = new DetailDeliveryItem(activity);
                break;
            case 4:
                target = new DetailPaybackItem(activity);
                break;
            case 5:
                target = new DetailDynamicItem(activity);
                break;
            default:
                target = new DetailBasicItem(activity);

        }
        target.attachTo(contentLayout);
        return target;
    }
    @Override
    protected void registerCallbacks(){
        super.registerCallbacks();
    }
}
