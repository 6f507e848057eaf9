/*
 * Charts new paybacks per period and shows the selected point's payback count and money. onResume
 * sends sub-command 69 with statisticFilter, and the command 47 handler rebuilds paybackDataMap
 * from the reply and passes it to setChartData. A chart selection, or the latest point after the
 * base's updateLineChart, fills the two counters through showChartData, and clearing the selection
 * puts "-" in both.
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

@ViewLayoutId(R.layout.statistics_new_payback_view)
public class PaybackAddStatisticsView extends StatisticsChartBaseView {
    /**
     * Scoped to CrmMainState's follow id and privilege at attach time; the time mode starts at 3
     * and changes only through getHeadLoader.
     */
    private StatisticFilter statisticFilter;

    private TextView paybackNumText;
    private TextView paybackMoneyText;

    /**
     * Chart points keyed by getKey in reply order. The map is refilled by each successful
     * sub-command 69 reply and kept for redraws after a time-mode change.
     */
    private HashList<String, CRMMoneyChartData> paybackDataMap;

    public static PaybackAddStatisticsView newInstance(BaseActivity activity) {
        PaybackAddStatisticsView view = new PaybackAddStatisticsView();
        view.attachActivity(activity);
        return view;
    }


    @Override
    protected void getHeadLoader(int selectTime) {
        // When setSelectTime returns true, the cached points are redrawn for the new mode without
        // sending a new request.
        if (statisticFilter.setSelectTime(selectTime)) {
            setChartData(paybackDataMap);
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

        paybackDataMap = new HashList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView and chart are read only after this base call.
        super.onCreateView(inflater, container, savedInstanceState);

        paybackMoneyText = (TextView) rootView.findViewById(R.id.tvPaybackMoney);
        paybackNumText = (TextView) rootView.findViewById(R.id.tvPaybackNum);

        initChartStyle();

        return rootView;
    }

    public void initChartStyle() {
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight h) {
                // The entry's x value, truncated to int, picks the point through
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
     * Fills count and money from the point; null resets both to "-".
     */
    private void showChartData(CRMMoneyChartData crmMoneyChartData) {
        if (crmMoneyChartData != null) {
            paybackNumText.setText(String.valueOf(crmMoneyChartData.getNum()));
            paybackMoneyText.setText(String.valueOf(crmMoneyChartData.getMoneyCount()));
        } else {
            paybackMoneyText.setText("-");
            paybackNumText.setText("-");
        }
    }

    @Override
    protected int getTimeMode() {
        return statisticFilter.getSelectTime();
    }

    @Override
    protected void updateLineChart() {
        // Redraws through the base, then shows the latest point in the counters as if it had been
        // selected.
        super.updateLineChart();
        CRMMoneyChartData crmMoneyChartData = getLatestMoneyChartData();
        showChartData(crmMoneyChartData);
    }

    @Override
    public boolean handleKey(int key) {
        // True only when key equals CrmMainState's current follow id.
        return activity.getMainApp().getCrmMainState().getFollowId() == key;
    }

    @Override
    public void onResume() {
        // The statistics are fetched again on every resume; the reply is handled as sub-command
        // 69.
        super.onResume();
        CrmProcessMessage pm = CrmProcessMessage.create(69);
        pm.setStatisticFilter(statisticFilter);
        activity.addTask(pm);
    }

    @Override
    protected float getMoneyValue(CRMMoneyChartData crmMoneyChartData) {
        return crmMoneyChartData.getNum();
    }

    @Override
    protected void registerCallbacks() {
        // Replies arrive on command 47, and only sub-command 69 is handled here.
        activity.registerHandler(47, new CmdRouter.CmdListener() {
            @Override
            public void onMessage(Message msg) {
                CrmProcessMessage pm = CrmProcessMessage.fromBundle(msg.getData());
                switch (pm.getSubCMD()) {
                    case 69: {
                        // A failed reply keeps the previous points and chart and shows a retry
                        // message.
                        if (!pm.isFlag5()) {
                            activity.showMessageRes(R.string.get_fail_and_retry);
                        } else {
                            //初始化 map
                            if (paybackDataMap == null) {
                                paybackDataMap = new HashList<>();
                            } else {
                                paybackDataMap.clear();
                            }

                            // getValue12 gives the point count, and point i is read under the
                            // class simple name plus i, such as "CRMMoneyChartData0".
                            int listSize = pm.getValue12();
                            for (int i = 0; i < listSize; i++) {
                                CRMMoneyChartData chartData = (CRMMoneyChartData) pm.getSerializable(CRMMoneyChartData.class.getSimpleName() + i);
                                paybackDataMap.putLast(chartData.getKey(), chartData);
                            }
                            setChartData(paybackDataMap);
                        }
                        break;
                    }
                }
            }
        });
    }
}
