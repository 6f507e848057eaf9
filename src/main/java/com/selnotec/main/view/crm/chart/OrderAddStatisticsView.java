/*
 * Charts new orders per period and shows the selected point's order money and order count.
 * onResume sends sub-command 70 with statisticFilter, and the command 47 handler rebuilds
 * orderDataMap from the reply and passes it to setChartData. Selecting a point, or the base's
 * updateLineChart, fills the two counters through showChartData, and clearing the selection shows
 * "-" in both.
 */
package com.selnotec.main.view.crm.chart;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.yun.qiao.iminc.R;
import com.selnotec.main.activity.BaseActivity;
import com.selnotec.main.annotation.ViewLayoutId;
import com.selnotec.main.core.CmdRouter;
import com.selnotec.main.filter.StatisticFilter;
import com.selnotec.main.misc.HashList;
import com.selnotec.main.objects.crm.CRMMoneyChartData;
import com.selnotec.main.objmgr.crm.CrmMainState;
import com.selnotec.main.processPM.CrmProcessMessage;

/**
 * 新增订单
 */
@ViewLayoutId(R.layout.crm_statistics_add_order)
public class OrderAddStatisticsView extends StatisticsChartBaseView {

    /**
     * Enterprise and privilege come from CrmMainState at attach time; the time mode starts at 3
     * and changes only through getHeadLoader.
     */
    private StatisticFilter statisticFilter;

    private TextView orderNumText;
    private TextView orderMoneyText;

    /**
     * Chart points keyed by getKey in reply order. The map is refilled by each successful
     * sub-command 70 reply and reused when the time mode changes.
     */
    private HashList<String, CRMMoneyChartData> orderDataMap;

    public static OrderAddStatisticsView newInstance(BaseActivity activity) {
        OrderAddStatisticsView view = new OrderAddStatisticsView();
        view.attachActivity(activity);
        return view;
    }

    @Override
    protected void getHeadLoader(int selectTime) {

        if (statisticFilter.setSelectTime(selectTime)) {
            setChartData(orderDataMap);
        }
    }

    @Override
    public void attachActivity(BaseActivity activity) {
        super.attachActivity(activity);
        CrmMainState mainState = this.activity.getMainApp().getCrmMainState();
        int privFlag = mainState.getPrivFlag();
        int enterpriseId = mainState.getFollowId();

        statisticFilter = new StatisticFilter();
        statisticFilter.setEnterpriseId(enterpriseId);
        statisticFilter.setPrivFlag(privFlag);
        statisticFilter.setSelectTime(3);

        orderDataMap = new HashList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView and chart are read only after this base call.
        super.onCreateView(inflater, container, savedInstanceState);

        orderMoneyText = (TextView) rootView.findViewById(R.id.tvOrderMoney);
        orderNumText = (TextView) rootView.findViewById(R.id.tvOrderNum);

        initChartStyle();


        return rootView;
    }

    public void initChartStyle() {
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
    }

    /**
     * Shows the point's money total and count; null shows "-" in both.
     */
    private void showChartData(CRMMoneyChartData crmMoneyChartData) {
        if (crmMoneyChartData != null) {
            orderMoneyText.setText(String.valueOf(crmMoneyChartData.getMoneyCount()));
            orderNumText.setText(String.valueOf(crmMoneyChartData.getNum()));
        } else {
            orderMoneyText.setText("-");
            orderNumText.setText("-");
        }
    }

    @Override
    protected int getTimeMode() {
        return statisticFilter.getSelectTime();
    }


    @Override
    public void onResume() {
        // Requested again on each resume; the answer comes back as sub-command 70.
        super.onResume();
        CrmProcessMessage pm = CrmProcessMessage.create(70);
        pm.setStatisticFilter(statisticFilter);
        activity.addTask(pm);
    }

    @Override
    protected float getMoneyValue(CRMMoneyChartData crmMoneyChartData) {
        return crmMoneyChartData.getNum();
    }


    @Override
    protected void updateLineChart() {
        super.updateLineChart();
        CRMMoneyChartData crmMoneyChartData = getLatestMoneyChartData();

        showChartData(crmMoneyChartData);
    }

    @Override
    public boolean handleKey(int key) {
        return activity.getMainApp().getCrmMainState().getFollowId() == key;
    }


    @Override
    protected void registerCallbacks() {
        // Replies arrive on command 47, and only sub-command 70 is handled.
        activity.registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage pm = CrmProcessMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 70: {
                        // On failure, orderDataMap and the chart keep their previous data.
                        if (!pm.isFlag5()) {
                            activity.showMessageRes(R.string.get_fail_and_retry);
                        } else {
                            //初始化 map
                            if (orderDataMap == null) {
                                orderDataMap = new HashList<>();
                            } else {
                                orderDataMap.clear();
                            }
                            // getValue12 is the number of points. Point i is stored under the
                            // class simple name plus i, for example "CRMMoneyChartData0" and then
                            // "CRMMoneyChartData1".
                            int listSize = pm.getValue12();
                            for (int i = 0; i < listSize; i++) {
                                CRMMoneyChartData chartData = (CRMMoneyChartData) pm.getSerializable(CRMMoneyChartData.class.getSimpleName() + i);
                                orderDataMap.putLast(chartData.getKey(), chartData);
                            }
                            setChartData(orderDataMap);
                        }
                        break;
                    }
                }
            }
        });
    }
}
