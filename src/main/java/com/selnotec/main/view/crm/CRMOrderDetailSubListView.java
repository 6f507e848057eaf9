/*
 * Provides a container page whose content area holds exactly one order detail sub-view, chosen by
 * key in createPage. The constructor sets the layout, and the view is inflated once each time a
 * different activity is attached.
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
import com.selnotec.main.activity.crm.CRMOrderDetailActivity;
import com.selnotec.main.objects.crm.detail.BaseDetailView;
import com.selnotec.main.objects.crm.detail.DeliveryListView;
import com.selnotec.main.objects.crm.detail.OrderInfoView;
import com.selnotec.main.objects.crm.detail.PaybackListView;
import com.selnotec.main.view.BaseView;

@SuppressLint("ValidFragment")
public class CRMOrderDetailSubListView extends BaseView{
    private RelativeLayout contentLayout = null ;
    public CRMOrderDetailSubListView(){
        setLayoutRes(R.layout.crm_order_detail_list_view);
    }

    public static CRMOrderDetailSubListView newInstance(CRMOrderDetailActivity activity) {
        CRMOrderDetailSubListView view = new CRMOrderDetailSubListView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity){
        // Attaching the same activity again returns early, so the view is not inflated twice.
        if(this.activity == activity){
            return;
        }
        super.attachActivity(activity);
        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentLayout = (RelativeLayout)rootView.findViewById(R.id.contentLl);
        return rootView;
    }

    /**
     * contentLayout is assigned in onCreateView, so that must have run first. Old content is
     * cleared, then key 0 gives order info, 3 the delivery list and 4 the payback list, and any
     * other key falls back to order info. The caller keeps the returned view and gives it its
     * data.
     */
    public BaseDetailView createPage(int key) {
        contentLayout.removeAllViews();

        BaseDetailView baseView;
        switch (key) {
            case 0:
                baseView = new OrderInfoView(activity);
                break;
            case 3:
                baseView = new DeliveryListView(activity);
                break;
            case 4:
                baseView = new PaybackListView(activity);
                break;
            default:
                baseView = new OrderInfoView(activity);
                break;
        }
        baseView.inflateView(contentLayout);
        return baseView;
    }

    @Override
    protected void registerCallbacks()
    {
        super.registerCallbacks();
    }
}
