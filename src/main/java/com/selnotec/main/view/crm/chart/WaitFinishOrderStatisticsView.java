/*
 * Shows a money chart over time with an order list below it. attachActivity sets up the statistics
 * filter in monthly mode, onResume requests the series with sub-command 67, and the reply is kept
 * in monthDataMap and drawn through setChartData. After each redraw, and when a point is tapped,
 * showMoneyChartData fills the total fields and rebuilds the order filter for that month or
 * quarter. It then requests a fresh order list with sub-command 68, whose pages the same handler
 * appends; load-more uses the last order as the cursor.
 */
package com.selnotec.main.view.crm.chart;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.ActivitySwitcher;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.adapter.ItemClickRecyclerAdapter;
import com.selnotec.main.adapter.crm.OrderListAdapter;
import com.selnotec.main.adapter.loadmore.LoadMoreAdapter;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.core.MainApp;
import com.selnotec.main.filter.OrderListFilter;
import com.selnotec.main.filter.StatisticFilter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMMoneyChartData;
import com.selnotec.main.objects.crm.createOrEdit.CRMOrderItemData;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;
import com.selnotec.main.widget.NpaLinearLayoutManager;

@ViewLayoutId(R.layout.statistics_wait_finish_order_view)
public class WaitFinishOrderStatisticsView extends StatisticsChartBaseView {
    private TextView orderCountView;
    private TextView moneyView;

    private LoadMoreAdapter orderChartAdapter;
    /**
     * The raw monthly series as last received, kept unchanged so that a mode switch can rebuild
     * the chart from it without a new request.
     */
    private HashList<String, CRMMoneyChartData> monthDataMap;

    /**
     * Orders shown in the list, keyed by business ID in arrival order; OrderListAdapter reads this
     * same map.
     */
    private HashList<Integer, CRMOrderItemData> orderItemMap;
    private OrderListAdapter orderAdapter;
    /**
     * Created in onCreateView and null until then, which resetOrderFilter checks.
     */
    private OrderListFilter orderFilter = null;
    private StatisticFilter statisticFilter;

    public static WaitFinishOrderStatisticsView newInstance(BaseActivity act) {
        WaitFinishOrderStatisticsView view = new WaitFinishOrderStatisticsView();
        view.attachActivity(act);
        return view;
    }

    /**
     * Redraws from the stored series only when setSelectTime returns true; no new request is sent.
     * Before the first series reply, monthDataMap is null and setChartData ignores it.
     */
    @Override
    protected void getHeadLoader(int timeMode) {
        if (statisticFilter.setSelectTime(timeMode)) {
            setChartData(monthDataMap);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        TextView titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        orderCountView = (TextView) rootView.findViewById(R.id.tvWaitFinishOrder);
        moneyView = (TextView) rootView.findViewById(R.id.tvWaitPaybackMoney);
        // The same chart the base found in the filter head; setChart has already been applied to
        // it in super.onCreateView.
        chart = (LineChart) rootView.findViewById(R.id.lcStatistics);
        RecyclerView orderListView = (RecyclerView) rootView.findViewById(R.id.rvOrderList);

        titleView.setText(R.string.new_add_order_statistics);

        // The adapter is given this map itself, so changes made by the reply handler show after
        // notifyDataSetChanged.
        orderItemMap = new HashList<>();
        orderListView.setLayoutManager(new NpaLinearLayoutManager(activity));
        orderAdapter = new OrderListAdapter(activity, orderItemMap);
        orderChartAdapter = new LoadMoreAdapter(activity, orderAdapter);
        orderListView.setAdapter(orderChartAdapter);

        // Needs the chart and the adapters set above.
        initListeners();
        initOrderFilter();

        return rootView;
    }

    private void initOrderFilter() {
        orderFilter = new OrderListFilter();
        orderFilter.setPrivFlag(MainApp.getInstance().getCrmMainState().refreshPrivFlag(activity));
        orderFilter.setEnterpriseId(activity.getMainApp().getCrmMainState().getFollowId());

        resetOrderFilter();
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        CrmMainState crmMainState = this.activity.getMainApp().getCrmMainState();

        statisticFilter = new StatisticFilter();
        statisticFilter.setEnterpriseId(crmMainState.getFollowId());
        statisticFilter.setPrivFlag(crmMainState.getPrivFlag());
        // Mode 3 (months), so the first draw is monthly.
        statisticFilter.setSelectTime(3);
    }

    @Override
    protected void updateLineChart() {
        // After each redraw shows the latest entry, which resets the order filter and reloads the
        // list for it; an empty chart shows dashes.
        super.updateLineChart();

        showMoneyChartData(getLatestMoneyChartData());
    }

    private void initListeners() {
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight h) {
                // The point's x value is its position in the base map.
                int index = (int) entry.getX();
                CRMMoneyChartData data = getMoneyChartData(index);
                showMoneyChartData(data);
            }

            @Override
            public void onNothingSelected() {
                // Clearing the selection blanks the totals and the order list.
                showMoneyChartData(null);
            }
        });

        orderChartAdapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onLoadMore() {
                // 单页不满的情况下，可以确定是已经到末尾了
                if (orderItemMap.size() < 10) {
                    orderChartAdapter.showNoMore();
                    return;
                }

                // Otherwise the last order's business ID and update time act as the cursor for the
                // next page, and false makes the reply append.
                CRMOrderItemData orderItemData = orderItemMap.getLastValue();
                if (orderItemData == null) {
                    return;
                }

                orderFilter.setLastOrderId(orderItemData.getBusinessID());
                orderFilter.setLastUpdateTime(orderItemData.getUpdateTime());
                requestOrderList(false);
            }
        });

        orderAdapter.setItemClickListener(new ItemClickRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The detail screen opens only when hasPerm200 passes; otherwise the tap does
                // nothing.
                if (activity.getMainApp().getCrmMainState().hasPerm200()) {
                    ActivitySwitcher.switchToCRMOrderDetail(activity, orderItemMap.getAt(position), 0);
                }
            }

            @Override
            public void onItemLongClick(View v, int position) {

            }
        });
    }

    /**
     * Each call starts from a clean statistics filter. A quarter bucket filters by year and
     * quarter. A monthly entry also sets the month and its quarter, e.g. month 8 gives (8-1)/3+1 =
     * 3.
     */
    private void showMoneyChartData(CRMMoneyChartData data) {
        resetOrderFilter();

        if (data == null) {
            moneyView.setText("-");
            orderCountView.setText("-");

            orderItemMap.clear();
            orderChartAdapter.notifyDataSetChanged();
        } else {
            orderCountView.setText(String.valueOf(data.getNum()));
            moneyView.setText(String.valueOf(data.getMoneyCount()));

            orderFilter.setYear(data.getYear());

            if (data.getQuarter() != 0) {
                orderFilter.setQuarter(data.getQuarter());
            } else {
                int month = data.getMonth();
                orderFilter.setMonth(month);
                orderFilter.setQuarter((month - 1) / 3 + 1);
            }

            requestOrderList(true);
        }
    }
    
    /**
     * The refresh flag goes out with the request and comes back on the reply, where it decides
     * whether the list is cleared.
     */
    private void requestOrderList(boolean isRefresh) {
        CrmProcessMessage msg = CrmProcessMessage.create(68);
        msg.setOrderListFilter(orderFilter);
        msg.setFlag28(isRefresh);

        activity.addTask(msg);
    }

    /**
     * Clears the previous selection's fields and reapplies the statistics state; skipped before
     * onCreateView creates the filter.
     */
    private void resetOrderFilter() {
        if (orderFilter != null) {
            orderFilter.clean();
            orderFilter.setStatisticsState();
        }
    }

    @Override
    protected int getTimeMode() {
        return statisticFilter.getSelectTime();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests the series every time the view resumes, using the current mode.
        CrmProcessMessage msg = CrmProcessMessage.create(67);
        msg.setStatisticFilter(statisticFilter);
        activity.addTask(msg);
    }

    @Override
    protected void registerCallbacks() {
        registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage callbackMsg = CrmProcessMessage.fromBundle(msg.getData());
                int subCmd = callbackMsg.getSubCMD();

                switch (subCmd) {
                    // Rebuilds the stored series from entries serialized under the class simple
                    // name plus an index, then redraws.
                    case 67: {
                        if (monthDataMap == null) {
                            monthDataMap = new HashList<>();
                        } else {
                            monthDataMap.clear();
                        }

                        int count = callbackMsg.getValue12();
                        for (int i = 0; i < count; ++i) {
                            CRMMoneyChartData data = (CRMMoneyChartData) callbackMsg.
                                    getSerializable(CRMMoneyChartData.class.getSimpleName() + i);
                            monthDataMap.putLast(data.getKey(), data);
                        }

                        setChartData(monthDataMap);
                    }
                    break;
                    case 68: {
                        boolean isSuccess = callbackMsg.isFlag5();
                        // On failure the list and the load-more state stay as they were.
                        if (!isSuccess) {
                            activity.showMessageRes(R.string.get_fail_and_retry);
                            return;
                        }

                        boolean isRefresh = callbackMsg.isFlag28();
                        if (isRefresh) {
                            orderItemMap.clear();
                        }

                        int count = callbackMsg.getValue12();
                        for (int i = 0; i < count; ++i) {
                            CRMOrderItemData orderItemData = callbackMsg.getOrderItem13(i);
                            orderItemMap.putLast(orderItemData.getBusinessID(), orderItemData);
                        }

                        if (orderChartAdapter != null) {
                            orderChartAdapter.notifyDataSetChanged();
                            // An empty page ends load-more.
                            if (count == 0) {
                                orderChartAdapter.showNoMore();
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }
}
