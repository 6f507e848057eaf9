/*
 * Shows one customer's orders in a paged RecyclerView with an empty-state hint. create attaches
 * the activity, builds a CustomOrderManager for the customer, registers it with the activity and
 * then inflates. onCreateView wraps a CRMOrderAdapter over that manager in a LoadMoreAdapter and
 * sets the empty hint text. Load-more, retry and resume request orders through the manager unless
 * it is refreshing. The manager's listener under key "1/" updates the hint and redraws or shows
 * the no-more footer. Tapping an order opens its detail screen.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.CRMOrderAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objmgr.crm.CustomOrderManager;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

public class CustomSubOrderView extends CustomSubBaseView {
    private CustomOrderManager orderDataManager;
    private CRMOrderAdapter orderAdapter;
    private RecyclerView orderList;
    private RelativeLayout nullHintLayout;
    private LoadMoreAdapter loadMoreAdapter;

    public static CustomSubOrderView create(BaseActivity activity, CRMCustomViewData customViewData) {
        CustomSubOrderView view = new CustomSubOrderView();
        view.attachActivity(activity);
        view.initDataManager(customViewData);
        return view;
    }

    /**
     * The layout resource must be set before inflateView runs, so it is set in the constructor.
     */
    public CustomSubOrderView() {
        setLayoutRes(R.layout.sub_act_custom_list);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }

    /**
     * The manager is built and registered before inflateView, and onCreateView then passes it to
     * the adapter.
     */
    private void initDataManager(CRMCustomViewData customViewData) {
        orderDataManager = new CustomOrderManager(customViewData);
        orderDataManager.registerListener(activity);
        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        orderList = (RecyclerView) rootView.findViewById(R.id.rvList);
        orderAdapter = new CRMOrderAdapter(orderDataManager);
        orderList.setLayoutManager(new LinearLayoutManager(activity));
        loadMoreAdapter = new LoadMoreAdapter(activity, orderAdapter);
        orderList.setAdapter(loadMoreAdapter);
        nullHintLayout = (RelativeLayout) rootView.findViewById(R.id.rlNullHint);
        TextView nullHintTv = (TextView) rootView.findViewById(R.id.nullStateTv);
        nullHintTv.setText(R.string.not_have_order_data);

        bindListeners();
        return rootView;
    }

    @Override
    public void reload() {
        orderDataManager.setRefreshing(true);
        updateNullHint();
        loadMoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        orderDataManager.reloadOrders(activity);
        updateNullHint();
        loadMoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void setData(CRMCustomViewData customViewData) {
        orderDataManager.setCustomView(customViewData);
    }

    private void bindListeners() {
        orderDataManager.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean reload) {
                // The hint is updated before either branch, so it tracks the count after every
                // manager report.
                updateNullHint();
                if (reload) {
                    loadMoreAdapter.showNoMore();
                } else {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemChanged(int id, int destIDLen, String destID) {

            }
        });

        orderAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Taps are ignored while refreshing or when the position maps to no order. The
                // detail screen receives a new CRMOrderItemData carrying only the business ID,
                // with mode 0.
                CRMOrderItemData orderItemData = orderDataManager.getOrder(position);
                if (orderDataManager.isRefreshing() || orderItemData == null) {
                    return;
                }
                CRMOrderItemData ci = new CRMOrderItemData(orderItemData.getBusinessID());
                ActivitySwitcher.switchToCRMOrderDetail(activity, ci, 0);
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });

        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (orderDataManager.isRefreshing()) {
                    return;
                }
                // An order page is requested when isHasMore returns false. When it returns true,
                // the no-more footer is shown instead.
                if (!orderDataManager.isHasMore()) {
                    orderDataManager.requestOrders(activity);
                } else {
                    loadMoreAdapter.showNoMore();
                }
            }

            @Override
            public void onRetry() {
                if (orderDataManager.isRefreshing()) {
                    return;
                }
                orderDataManager.requestOrders(activity);
            }
        });
    }

    /**
     * A count of 0 shows the empty hint, and any positive count hides it.
     */
    private void updateNullHint() {
        if (orderDataManager.getOrderCount() > 0) {
            nullHintLayout.setVisibility(View.GONE);
        } else {
            nullHintLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.logFatal("crm~", "CustomSubOrderView,onResume, ");
        // Requests on resume only when not refreshing and fewer than 20 orders are loaded. For
        // example, 19 loaded orders trigger a request, while 20 skip it.
        if (!orderDataManager.isRefreshing() && orderDataManager.getOrderCount() < 20) {
            orderDataManager.requestOrders(activity);
        }
    }
}
