/*
 * Shows a chart of new customers per period, with the lost-customer and unfinished-order counts
 * for the selected point and a paged list of customers for that point's period. onResume sends
 * sub-command 40 with statisticFilter. The command 47 handler fills three series maps, and
 * initClickListeners builds the two display maps and charts the new-customer series. A chart
 * selection, or the latest point after updateLineChart, goes through showChartData, which fills
 * the three counters, narrows customListFilter to the point's period and reloads the list. List
 * pages come back as sub-command 71 and single-customer updates as 32; both are merged into
 * customDataMap, which the list adapter reads directly.
 */
package com.selnotec.main.view.crm.chart;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.crm.CRMCustomListAdapter;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.filter.CustomListFilter;
import com.selnotec.main.filter.StatisticFilter;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMCustomViewData;
import com.selnotec.main.objects.crm.CRMMoneyChartData;
import com.selnotec.main.objects.crm.CustomAddStatistics;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.viewData.UserViewData;
import com.selnotec.main.widget.NpaLinearLayoutManager;

import java.util.List;

/**
 * 新增客户、失联客户、未完成订单客户统计
 */

@ViewLayoutId(R.layout.act_custom_add_and_visitor)
public class CustomAddAndVisitorView extends StatisticsChartBaseView {

    /**
     * Inner list adapter, built over customDataMap. loadMoreAdapter wraps it and is the adapter
     * set on the RecyclerView, so map changes are shown by notifying loadMoreAdapter.
     */
    private CRMCustomListAdapter customAdapter = null;
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * Copied from pm.isFlag16() on each successful list reply; read by the load-more listener.
     */
    private boolean hasMoreData;


    //新增客户图表数据
    private HashList<String, CRMMoneyChartData> addCustomNumMap;
    /**
     * Raw series from a sub-command 40 reply, keyed by each point's getKey and kept in reply
     * order. The maps are created on the first reply and cleared on later ones, so they stay null
     * until a reply arrives.
     */
    private HashList<String, CRMMoneyChartData> lostCustomNumMap;
    private HashList<String, CRMMoneyChartData> unFinishOrderNumMap;


    /**
     * Request filter for the statistics. Enterprise and privilege are taken from CrmMainState at
     * attach time, and the time mode starts at 3 and changes only through getHeadLoader.
     */
    private StatisticFilter statisticFilter;
    private TextView addCountView;
    //失联客户
    private TextView lostCountView;
    private TextView unfinishedOrderCountView;

    /**
     * Filled by initShowList from the raw lost and unfinished series. showChartData looks them up
     * with the selected new-customer point's key, so a key missing here shows as 0.
     */
    private HashList<String, CRMMoneyChartData> lostCustomDisplayMap;
    private HashList<String, CRMMoneyChartData> unfinishedDisplayMap;
    /**
     * Backs the customer list and is keyed by customer id. The adapter reads it by position, and
     * loadCustomList pages on from its last value.
     */
    private HashList<Integer, CRMCustomViewData> customDataMap;

    /**
     * Query for the customer list. Enterprise, privilege and charge id are fixed at attach time,
     * year, quarter and month are set for each selected point, and the paging fields are set for
     * each request.
     */
    private CustomListFilter customListFilter;


    /**
     * attachActivity is called here, so both filters are built as soon as the instance exists.
     */
    public static CustomAddAndVisitorView newInstance(BaseActivity activity) {
        CustomAddAndVisitorView view = new CustomAddAndVisitorView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        // Both filters are scoped to CrmMainState's follow id. The statistics filter takes
        // getPrivFlag, while the list filter below takes refreshPrivFlag.
        CrmMainState crmMainState = this.activity.getMainApp().getCrmMainState();
        int privFlag = crmMainState.getPrivFlag();
        int enterpriseId = crmMainState.getFollowId();

        statisticFilter = new StatisticFilter();
        statisticFilter.setEnterpriseId(enterpriseId);
        statisticFilter.setPrivFlag(privFlag);
        statisticFilter.setSelectTime(3);
        lostCustomDisplayMap = new HashList<>();
        unfinishedDisplayMap = new HashList<>();

        customListFilter = new CustomListFilter();
        UserViewData userVD = this.activity.getMainApp().getUserViewData();
        // Without user view data the charge id is -1.
        int userId = userVD != null ? userVD.getIndex() : -1;
        customListFilter.setEnterpriseId(this.activity.getMainApp().getCrmMainState().getFollowId());
        customListFilter.setPrivilegeFlag(MainApp.getInstance().getCrmMainState().refreshPrivFlag(this.activity));
        customListFilter.setChargeId(userId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView and chart are read only after this base call.
        super.onCreateView(inflater, container, savedInstanceState);

        addCountView = (TextView) rootView.findViewById(R.id.tvAddCustomNum);
        lostCountView = (TextView) rootView.findViewById(R.id.tvLostCustomNum);
        unfinishedOrderCountView = (TextView) rootView.findViewById(R.id.tvNotFinishOrderNum);

        //客户列表
        customDataMap = new HashList<>();
        // customDataMap is created first because the adapter takes it as its data.
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rvCustomList);
        NpaLinearLayoutManager layoutManager = new NpaLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        customAdapter = new CRMCustomListAdapter(activity, activity.getMainApp().getCrmMainState().getFollowId(), customDataMap);
        loadMoreAdapter = new LoadMoreAdapter(activity, customAdapter);
        recyclerView.setAdapter(loadMoreAdapter);

        // Must run after customAdapter and loadMoreAdapter exist, since it installs listeners on
        // both.
        initChartStyle();

        return rootView;
    }


    /**
     * Wires chart selection to showChartData, list taps to the customer detail screen, and
     * load-more events to loadCustomList(false).
     */
    private void initChartStyle() {
        // 设置数值选择监听器
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight h) {
                // The entry's x value, truncated to int, is the point index passed to
                // getMoneyChartData.
                int x = (int) entry.getX();
                CRMMoneyChartData crmMoneyChartData = getMoneyChartData(x);
                showChartData(crmMoneyChartData);
            }

            @Override
            public void onNothingSelected() {
                // 放开手之后 回到初始状态
                showChartData(null);
            }
        });

        customAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A null entry at the tapped position is ignored.
                CRMCustomViewData viewData = customDataMap.getAt(position);
                if (viewData == null) return;
                // The detail screen opens only with hasPerm100; otherwise the tap does nothing.
                if (activity.getMainApp().getCrmMainState().hasPerm100()) {
                    ActivitySwitcher.switchToCRMCustomDetail(activity, viewData.getId());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
                // Retry repeats the paging request: it continues after the last loaded customer,
                // or asks for the first page if the list is empty.
                loadCustomList(false);
            }

            @Override
            public void onLoadMore() {
                AppLogger.logFatal("crm~", "CRMCustomMainView,onLoadMore, 下拉刷新");
                // When hasMoreData is true, the no-more footer is shown; when false, the next 10
                // after the last customer are requested.
                if (hasMoreData) {
                    loadMoreAdapter.showNoMore();
                } else {
                    loadCustomList(false);
                }
            }
        });

    }


    /**
     * Builds a sub-command 71 request from customListFilter, which is changed in place so the year
     * and period set by showChartData are kept. A reload or an empty list asks for the first 20
     * with a zeroed cursor and flag28 set. Otherwise the cursor is the last loaded customer's id
     * and update time, and 10 more are requested.
     */
    private void loadCustomList(boolean isReload) {
        CrmProcessMessage pm = CrmProcessMessage.create(71);
        CRMCustomViewData lastViewData = customDataMap.getLastValue();
        CustomListFilter filter = customListFilter;
        if (isReload || lastViewData == null) {
            filter.setLastCustomId(0);
            filter.setLastCustomUpdateTime(0);
            filter.setPageCount(20);
            // flag28 marks a first-page request; case 71 clears customDataMap when the reply has
            // it set.
            pm.setFlag28(true);
        } else {
            filter.setLastCustomId(lastViewData.getId());
            filter.setLastCustomUpdateTime(lastViewData.getUpdateTime());
            filter.setPageCount(10);
        }
        pm.setListFilter(filter);
        activity.addTask(pm);
    }


    @Override
    protected int getTimeMode() {
        return statisticFilter.getSelectTime();
    }

    @Override
    protected float getMoneyValue(CRMMoneyChartData crmMoneyChartData) {
        return crmMoneyChartData.getNum();
    }


    @Override
    public void onResume() {
        // Statistics are requested again on every resume, and the results arrive in case 40 of the
        // command 47 handler.
        super.onResume();
        CrmProcessMessage pm = CrmProcessMessage.create(40);
        pm.setStatisticFilter(statisticFilter);
        activity.addTask(pm);
    }

    @Override
    protected void registerCallbacks() {
        // All replies arrive on command 47 and are told apart by sub-command; sub-commands other
        // than 40, 71 and 32 are ignored.
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage pm = CrmProcessMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 40: {
                        //初始化 map
                        if (addCustomNumMap == null) {
                            addCustomNumMap = new HashList<>();
                        } else {
                            addCustomNumMap.clear();
                        }

                        // One CustomAddStatistics object carries all three series and is stored
                        // under its class's simple name.
                        CustomAddStatistics statistics = (CustomAddStatistics) pm.getSerializable(CustomAddStatistics.class.getSimpleName());
                        List<CRMMoneyChartData> addCustomNumList = statistics.getAddCustomNum();
                        CRMMoneyChartData chartData;
                        for (int i = 0; i < addCustomNumList.size(); i++) {
                            chartData = addCustomNumList.get(i);
                            // putLast appends each point under its key in reply order.
                            addCustomNumMap.putLast(chartData.getKey(), chartData);
                        }

                        if (lostCustomNumMap == null) {
                            lostCustomNumMap = new HashList<>();
                        } else {
                            lostCustomNumMap.clear();
                        }

                        List<CRMMoneyChartData> lostCustomList = statistics.getLostCustomNum();
                        for (int i = 0; i < lostCustomList.size(); i++) {
                            chartData = lostCustomList.get(i);
                            lostCustomNumMap.putLast(chartData.getKey(), chartData);
                        }

                        if (unFinishOrderNumMap == null) {
                            unFinishOrderNumMap = new HashList<>();
                        } else {
                            unFinishOrderNumMap.clear();
                        }

                        List<CRMMoneyChartData> notFinishOrder = statistics.getUnFinishOrderCustomNum();
                        for (int i = 0; i < notFinishOrder.size(); i++) {
                            chartData = notFinishOrder.get(i);
                            unFinishOrderNumMap.putLast(chartData.getKey(), chartData);
                        }

                        // Runs only after all three maps are refilled, since it builds the display
                        // maps and redraws the chart from them.
                        initClickListeners();
                        break;
                    }
                    case 71: {
                        // A failed reply leaves the list as it was and shows a retry message.
                        if (!pm.isFlag5()) {
                            activity.showMessageRes(R.string.get_fail_and_retry);
                        } else {
                            if (pm.isFlag28()) {
                                customDataMap.clear();
                            }
                            // getValue12 is the number of customers in this page; for each index
                            // i, getIndexedValue8 gives the id and getIndexedValue9 gives the
                            // update time.
                            int len = pm.getValue12();
                            for (int i = 0; i < len; i++) {
                                int customId = pm.getIndexedValue8(i);
                                // An id already in the list reuses its existing object instead of
                                // creating a new one.
                                CRMCustomViewData viewData = customDataMap.get(Integer.valueOf(customId));
                                if (viewData == null) {
                                    viewData = new CRMCustomViewData(customId);
                                }
                                viewData.setUpdateTime(pm.getIndexedValue9(i));
                                viewData.setNotRequestAndInit();
                                customDataMap.putLast(viewData.getId(), viewData);
                            }
                            hasMoreData = pm.isFlag16();
                            // The whole wrapped list is refreshed, since the page may have cleared
                            // rows or appended them.
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    case 32:
                        // A pushed update for one customer; only customers already in the list are
                        // updated.
                        CRMCustomViewData customViewData = pm.getViewData();
                        CRMCustomViewData originalViewData = customDataMap.get(Integer.valueOf(customViewData.getId()));
                        // 不在当前列表中的客户不处理
                        if (originalViewData == null) {
                            break;
                        }
                        originalViewData.setData(customViewData);

                        // The row is refreshed by its index in customDataMap, and a negative index
                        // skips the notify.
                        int position = customDataMap.valueIndex(Integer.valueOf(customViewData.getId()));
                        if (position >= 0) {
                            loadMoreAdapter.notifyItemChanged(position);
                        }
                        break;
                }
            }
        });
    }


    /**
     * Rebuilds the lost and unfinished display maps from the raw series through initShowList, each
     * only if its raw map exists, then charts the new-customer series. It is called after a
     * statistics reply and after a time-mode change.
     */
    private void initClickListeners() {
        if (unfinishedDisplayMap != null && unFinishOrderNumMap != null) {
            initShowList(unFinishOrderNumMap, unfinishedDisplayMap);
        }

        if (lostCustomDisplayMap != null && lostCustomNumMap != null) {
            initShowList(lostCustomNumMap, lostCustomDisplayMap);
        }
        setChartData(addCustomNumMap);
    }


    /**
     * With a point, fills the three counters, with lost and unfinished looked up under the point's
     * key and shown as 0 when absent. It then points customListFilter at the point's period and
     * reloads the list from the first page. With null, all three counters show "-" and the list is
     * left as it is.
     */
    private void showChartData(CRMMoneyChartData crmMoneyChartData) {
        if (crmMoneyChartData != null) {
            AppLogger.logFatal("crm~", "StatisticsSaleDetailView,setChartDataHint,  , " + crmMoneyChartData.getMoneyCount() + " , " + crmMoneyChartData.getNum());

            addCountView.setText(String.valueOf(crmMoneyChartData.getNum()));
            CRMMoneyChartData lostData = lostCustomDisplayMap.get(crmMoneyChartData.getKey());
            if (lostData == null) {
                lostCountView.setText("0");
            } else {
                lostCountView.setText(String.valueOf(lostData.getNum()));
            }

            CRMMoneyChartData unfinishedData = unfinishedDisplayMap.get(crmMoneyChartData.getKey());
            if (unfinishedData == null) {
                unfinishedOrderCountView.setText("0");
            } else {
                unfinishedOrderCountView.setText(String.valueOf(unfinishedData.getNum()));
            }

            //客户列表
            customListFilter.setYear(crmMoneyChartData.getYear());
            // A non-zero quarter marks a quarter point, so the filter gets that quarter and month
            // 0. Otherwise the quarter comes from the month: month 5 gives (5-1)/3+1 = 2, and
            // month 12 gives 11/3+1 = 4. Month 0 gives 1, because Java truncates -1/3 to 0.
            if (crmMoneyChartData.getQuarter() != 0) {
                //季度
                customListFilter.setQuarter(crmMoneyChartData.getQuarter());
                customListFilter.setMonth(0);
            } else {
                int month = crmMoneyChartData.getMonth();
                customListFilter.setMonth(month);
                int quarter = (month - 1) / 3 + 1;
                customListFilter.setQuarter(quarter);
            }
            //客户列表
            loadCustomList(true);
        } else {
            addCountView.setText("-");
            lostCountView.setText("-");
            unfinishedOrderCountView.setText("-");
        }
    }

    @Override
    public boolean handleKey(int key) {
        return activity.getMainApp().getCrmMainState().getFollowId() == key;
    }

    @Override
    protected void getHeadLoader(int selectTime) {
        if (statisticFilter.setSelectTime(selectTime)) {
            initClickListeners();
        }
    }

    @Override
    protected void updateLineChart() {
        super.updateLineChart();
        CRMMoneyChartData crmMoneyChartData = getLatestMoneyChartData();
        showChartData(crmMoneyChartData);
    }
}
