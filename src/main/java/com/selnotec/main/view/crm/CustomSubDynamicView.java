/*
 * Shows one customer's dynamics in a paged RecyclerView. create attaches the activity, builds a
 * CustomDynamicManager for the customer, registers it with the activity and then inflates.
 * onCreateView wraps a CRMDynamicAdapter over that manager in a LoadMoreAdapter. Load-more, retry
 * and resume send page requests through the manager unless it is already refreshing. The manager
 * reports results back through the listener set under key "1/", which redraws the list or shows
 * the no-more footer.
 */
package com.selnotec.main.view.crm;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.crm.CRMDynamicAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objmgr.crm.CustomDynamicManager;
import com.selnotec.main.widget.ConfirmDialogs.DataChangeListener;

public class CustomSubDynamicView extends CustomSubBaseView {
    private CustomDynamicManager dynamicDataManager;
    private CRMDynamicAdapter dynamicAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private RecyclerView dynamicList;

    public static CustomSubDynamicView create(BaseActivity activity, CRMCustomViewData customViewData) {
        CustomSubDynamicView view = new CustomSubDynamicView();
        view.attachActivity(activity);
        view.initDataManager(customViewData);
        return view;
    }

    /**
     * The layout resource must be set before inflateView runs, so it is set in the constructor.
     */
    public CustomSubDynamicView() {
        setLayoutRes(R.layout.sub_act_custom_list);
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
    }

    /**
     * The manager is built and registered before inflateView is called. onCreateView later hands
     * that same manager to the adapter.
     */
    private void initDataManager(CRMCustomViewData customViewData) {
        dynamicDataManager = new CustomDynamicManager(customViewData);
        dynamicDataManager.registerListener(activity);
        inflateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        dynamicList = (RecyclerView) rootView.findViewById(R.id.rvList);
        dynamicAdapter = new CRMDynamicAdapter(dynamicDataManager);
        dynamicList.setLayoutManager(new LinearLayoutManager(activity));
        loadMoreAdapter = new LoadMoreAdapter(activity, dynamicAdapter);
        dynamicList.setAdapter(loadMoreAdapter);

        bindListeners();
        return rootView;
    }

    @Override
    public void reload() {
        dynamicDataManager.setRefreshing(true);
        loadMoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        dynamicDataManager.reloadDynamics(activity);
        loadMoreAdapter.notifyDataSetChanged();
    }

    @Override
    public void setData(CRMCustomViewData customViewData) {
        if (dynamicDataManager != null) {
            dynamicDataManager.setCustomView(customViewData);
        }
    }

    private void bindListeners() {
        // A reload result shows the no-more footer, and any other result redraws the list.
        dynamicDataManager.setListener("1/", new DataChangeListener() {
            @Override
            public void onDataChanged(boolean reload) {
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

        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (dynamicDataManager.isRefreshing()) {
                    return;
                }
                // A page is requested when isHasMore returns false. When it returns true, the
                // no-more footer is shown instead.
                if (!dynamicDataManager.isHasMore()) {
                    dynamicDataManager.requestDynamics(activity);
                } else {
                    loadMoreAdapter.showNoMore();
                }
            }

            @Override
            public void onRetry() {
                if (dynamicDataManager.isRefreshing()) {
                    return;
                }
                dynamicDataManager.requestDynamics(activity);
            }
        });
    }

    @Override
    public void onResume() {
        // Every resume requests dynamics unless a refresh is already running.
        super.onResume();
        AppLogger.logFatal("crm~", "CustomSubDynamicView,onResume, ");
        if (!dynamicDataManager.isRefreshing()) {
            dynamicDataManager.requestDynamics(activity);
        }
    }

    @Override
    protected void registerCallbacks() {

    }
}
